/*
 * Observable, serializable wrapper holding one GameInfo for the game lists.
 */
package app.ui;

import androidx.databinding.BaseObservable;

import java.io.Serializable;

public final class GameItem extends BaseObservable implements Serializable {
    public GameInfo item;
}
