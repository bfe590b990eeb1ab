/*
 * Caches the title, tick image and divider of one language row from item_setting_language, so
 * binding can set text and visibility without searching the view tree again.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import global.sud.hellopink.R;

public final class LanguageViewHolder extends RecyclerView.ViewHolder {
    public final TextView title;
    public final ImageView logo;
    public final View divider;

    public LanguageViewHolder(View view) {
        super(view);
        this.title = (TextView) view.findViewById(R.id.setting_item_tick_title);
        this.logo = (ImageView) view.findViewById(R.id.setting_item_tick_logo);
        this.divider = view.findViewById(R.id.fenge_xian);
    }
}
