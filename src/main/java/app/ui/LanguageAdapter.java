/*
 * Shows the language choices as rows. Each row has the item's text, a tick shown only when the
 * item is selected, and a divider hidden on the last row. Row clicks go to ItemClickListener in
 * mode 1, the same class the game grid uses in mode 0.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import global.sud.hellopink.R;

import java.util.ArrayList;

import media.picker.DownloadCallback;
import language.LanguageItem;

public final class LanguageAdapter extends RecyclerView.Adapter {
    public ArrayList items;
    public DownloadCallback clickHandler;

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        // A null list shows as empty rather than throwing.
        if (arrayList == null) {
            return 0;
        }
        return arrayList.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        LanguageViewHolder languageViewHolder = (LanguageViewHolder) viewHolder;
        ArrayList arrayList = this.items;
        LanguageItem languageItem = (LanguageItem) arrayList.get(i);
        languageViewHolder.title.setText(languageItem.text);
        if (languageItem.selected) {
            // INVISIBLE keeps the tick's space, so titles stay aligned whether or not a row is
            // selected.
            languageViewHolder.logo.setVisibility(View.VISIBLE);
        } else {
            languageViewHolder.logo.setVisibility(View.INVISIBLE);
        }
        // With three items, rows 0 and 1 show the divider and row 2 hides it. GONE also removes
        // the divider's space.
        if (i == arrayList.size() - 1) {
            languageViewHolder.divider.setVisibility(View.GONE);
        } else {
            languageViewHolder.divider.setVisibility(View.VISIBLE);
        }
        languageViewHolder.itemView.setOnClickListener(new ItemClickListener(this, languageViewHolder, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new LanguageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_setting_language, viewGroup, false));
    }
}
