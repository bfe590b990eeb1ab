/*
 * Holds a game screen's state and the objects it wires together: loaders, sessions, a map of media
 * views and three callback objects that each receive this model. close marks the model closed,
 * stops any model loading in progress, quits the current session and finishes the activity unless
 * a game had started. handleCommand reads a runtime command name from a Bundle and, for each
 * media-view command, reads its arguments and looks the target view up by id.
 */
package app.ui;

import android.app.Application;
import android.os.Bundle;
import android.widget.FrameLayout;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import global.sud.hellopink.GameActivity;

import app.playback.ComponentHolder;
import handlers.ActivityResultHandler;
import media.picker.DownloadCallback;
import runtime.RuntimeCommandHandler;

import java.util.ArrayList;
import java.util.HashMap;

public class GameViewModel extends AndroidViewModel {
    /**
     * The string form of this value, "0", is the Bundle key for the command name, while the
     * arguments sit under the keys "1" to "4".
     */
    public static final int defaultMode = 0;
    public final MutableLiveData state = new MutableLiveData();
    public boolean closed = false;
    /**
     * Lookups use the boxed Long id read from the command Bundle, so entries must be stored with
     * Long keys to be found.
     */
    public final HashMap mediaViews = new HashMap();
    public FrameLayout container;
    public GameSession2 currentSession;
    public GameActivity activity;
    public GameLoader gameLoader;
    public ModelLoader modelLoader;
    public GameSession gameSession;
    public RuntimeCommandHandler commandHandler;
    public final DownloadCallback clickHandler;
    public final ActivityResultHandler loadCallback;
    public final ComponentHolder longPressHandler;

    public GameViewModel(Application application) {
        super(application);
        new MutableLiveData();
        new MutableLiveData();
        int i = 21;
        this.clickHandler = new DownloadCallback(i, this);
        int i2 = 19;
        this.loadCallback = new ActivityResultHandler(i2, this);
        this.longPressHandler = new ComponentHolder(i2, this);
    }

    /**
     * modelLoader, currentSession and activity must all be set before close runs, because each is
     * read without a null check.
     */
    public final void close() {
        this.closed = true;
        ModelLoader modelLoader = this.modelLoader;
        ArrayList arrayList = modelLoader.loaders;
        int i = modelLoader.currentIndex;
        // stopLoading runs only while currentIndex points at a loader. With the two loaders
        // ModelLoader adds, index 0 or 1 triggers it and index 2 does not.
        if (i >= 0 && i < arrayList.size()) {
            modelLoader.stopLoading();
        }
        GameSession2 gameSession2 = this.currentSession;
        // A game counts as started only when both game and currentGame are non-null. This is read
        // before quit2, so the decision reflects the session as it was before quitting, and a
        // started game leaves the activity open.
        boolean started = (gameSession2.game == null || gameSession2.currentGame == null) ? false : true;
        gameSession2.quit2();
        if (started) {
            return;
        }
        this.activity.finish();
    }

    public final void handleCommand(Bundle bundle) {
        // A missing name yields the empty string, which matches no command, so the call does
        // nothing.
        String string = bundle.getString(String.valueOf(defaultMode), "");
        HashMap views = this.mediaViews;
        // no stored entry has the media view type, so any hit fails the cast
        if ("rt-set-media-view-background-color".equals(string)) {
            // A missing id reads as 0, which is then looked up like any other id.
            long id = bundle.getLong("1", 0L);
            bundle.getString("2", "#FF0000");
            if (views.get(id) != null) {
                throw new ClassCastException();
            }
            return;
        }
        if ("rt-set-media-view-posx".equals(string)) {
            long id = bundle.getLong("1", 0L);
            bundle.getLong("2", 0L);
            if (views.get(id) != null) {
                throw new ClassCastException();
            }
            return;
        }
        if ("rt-set-media-view-posy".equals(string)) {
            long id = bundle.getLong("1", 0L);
            bundle.getLong("2", 0L);
            if (views.get(id) != null) {
                throw new ClassCastException();
            }
            return;
        }
        if ("rt-set-media-view-width".equals(string)) {
            long id = bundle.getLong("1", 0L);
            bundle.getLong("2", 0L);
            if (views.get(id) != null) {
                throw new ClassCastException();
            }
            return;
        }
        if ("rt-set-media-view-height".equals(string)) {
            long id = bundle.getLong("1", 0L);
            bundle.getLong("2", 0L);
            if (views.get(id) != null) {
                throw new ClassCastException();
            }
            return;
        }
        // This command carries only the id and no argument.
        if ("rt-set-media-view-disable".equals(string)) {
            if (views.get(bundle.getLong("1", 0L)) != null) {
                throw new ClassCastException();
            }
            return;
        }
        // This command carries three arguments; the last one is a fit-mode string that defaults to
        // "contain".
        if ("rt-set-media-view-objectfit".equals(string)) {
            long id = bundle.getLong("1", 0L);
            bundle.getLong("2", 0L);
            bundle.getLong("3", 0L);
            bundle.getString("4", "contain");
            if (views.get(id) != null) {
                throw new ClassCastException();
            }
        }
    }
}
