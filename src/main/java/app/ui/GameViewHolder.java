/*
 * Holds the title text and icon image of one game cell, looked up once from the inflated game_item
 * layout so binding needs no repeated view searches.
 */
package app.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import global.sud.hellopink.R;

public final class GameViewHolder extends RecyclerView.ViewHolder {
    public final TextView name;
    public final ImageView icon;

    public GameViewHolder(View view) {
        super(view);
        this.name = (TextView) view.findViewById(R.id.game_name);
        this.icon = (ImageView) view.findViewById(R.id.game_icon);
    }
}
