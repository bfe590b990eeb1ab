/*
 * Handles a package removal result for one grid item. Owner must be a MainActivity and item a
 * GameItem, since both are cast only when a result arrives, and a wrong type throws there. A
 * success only logs.
 */
package tech.sud.gip.asr.base;

import android.util.Log;

import app.ui.GameItem;

import gameruntime.PackageRemoveCallback;

import global.sud.hellopink.MainActivity;

/**
 * Result of deleting a game from the main screen's grid (kind 7). The game already left the grid;
 * if its package could not be removed it is put back into the list.
 */
public final class GameRemoveAction implements PackageRemoveCallback {
    public final int kind;
    public final Object owner;
    public final Object item;

    public GameRemoveAction(int kind, Object owner, Object item) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
    }

    @Override
    public final void onRemoveSuccess() {
        Log.d("global.sud.hellopink.MainActivity", "removed " + ((GameItem) item).item.packageName);
    }

    @Override
    public final void onRemoveFailure(Throwable error) {
        MainActivity activity = (MainActivity) owner;
        Log.e("global.sud.hellopink.MainActivity", "remove failed: " + error);
        // The game is appended at the end of allGames, so it returns last rather than at its old
        // place.
        activity.allGames.add((GameItem) item);
        // The filter is re-run with the current search text, so the restored game shows only if it
        // matches.
        MainActivity.filterGames(activity, activity.etSearch.getText().toString());
    }
}
