/*
 * Binds the list of GameItem entries to grid cells; each cell shows the game's title and a fixed
 * logo and gets three listeners. TouchCoordListener records the raw touch point on the cell's
 * view, and GameLongClickListener later reads that point to start a drag that reports through
 * longPressHandler.
 */
package app.ui;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import global.sud.hellopink.R;

import java.util.ArrayList;

import app.playback.ComponentHolder;
import util.PathFormatter;

public final class GameAdapter extends RecyclerView.Adapter {
    /**
     * Must be set before the adapter is attached, since getItemCount and binding read it without a
     * null check; elements are GameItem.
     */
    public ArrayList games;
    public PackageListener packageListener;
    public ComponentHolder longPressHandler;

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.games;
        Log.d("ADAPTER", "itemCount=" + arrayList.size());
        return arrayList.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        GameViewHolder gameViewHolder = (GameViewHolder) viewHolder;
        PathFormatter.logValue(i, "onBind pos=", "ADAPTER");
        GameInfo gameItem = ((GameItem) this.games.get(i)).item;
        String str = gameItem.packageName;
        if (str.contains(".")) {
            str.substring(str.lastIndexOf(".") + 1);
        }
        String str2 = gameItem.title;
        gameViewHolder.name.setText(str2);
        // Every cell shows the same logo resource, so only the title differs from game to game.
        gameViewHolder.icon.setImageResource(R.mipmap.game_logo);
        // Listeners are set anew on each bind, so a recycled cell never keeps the handlers of the
        // game it showed before. The long click looks the game up by the holder's current position
        // rather than by i.
        gameViewHolder.itemView.setOnClickListener(new ItemClickListener(this, gameViewHolder, 0));
        gameViewHolder.itemView.setOnTouchListener(new TouchCoordListener());
        gameViewHolder.itemView.setOnLongClickListener(new GameLongClickListener(this, gameViewHolder));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new GameViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.game_item, viewGroup, false));
    }
}
