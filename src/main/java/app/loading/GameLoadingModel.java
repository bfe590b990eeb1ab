/*
 * Steps sit in a raw list walked by stepIndex, which starts at 0. The callback, view model and
 * game info are kept for the whole sequence, and params and extras match the arguments that a
 * step's run takes.
 */
package app.loading;

import android.content.Context;

import java.util.ArrayList;

import app.fsm.FsmCallback;
import tech.sud.gip.core.GameInfo;

/** The loading sequence of one game: its steps, the current index and the view model that shows it. */
public final class GameLoadingModel {
    public static final String TAG = "SudGameLoadingModel";
    public final ArrayList steps = new ArrayList();
    public int stepIndex;
    public FsmCallback callback;
    public LoadingViewModel viewModel;
    public GameInfo gameInfo;
    public Context context;
    public Object params;
    public Object extras;
}
