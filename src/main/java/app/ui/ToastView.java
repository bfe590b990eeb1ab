/*
 * Toast-like view inflated from a layout and shown in a window by its ToastWindow. dismiss takes
 * it out of the window manager and clears the manager's reference to it. dismissTask must be set
 * by the code that shows the view; while it is null, dismiss only logs a warning.
 */
package app.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import app.core.PackageListFailTask;
import global.sud.hellopink.R;
import toast.ToastWindow;

public final class ToastView extends RelativeLayout {
    public final String tag = ToastView.class.getSimpleName();
    public final Handler handler;
    public final ToastWindow manager;
    public final boolean cancelable;
    public PackageListFailTask dismissTask;

    public ToastView(ToastWindow manager, Context context, boolean cancelable) {
        super(context);
        this.manager = manager;
        this.cancelable = cancelable;
        // Handler() binds to the calling thread's Looper, so the view must be built on a thread
        // that has one.
        handler = new Handler();
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        View.inflate(getContext(), R.layout.interface_interaction_toast_layout, this);
    }

    public final void dismiss() {
        if (this.dismissTask == null) {
            Log.w(tag, "ToastView is canceled!");
            return;
        }
        // The scheduled task is cancelled before removal. Clearing dismissTask turns a second
        // dismiss into a logged no-op instead of a second removeView.
        this.handler.removeCallbacks(this.dismissTask);
        this.dismissTask = null;
        this.manager.toastView = null;

        final WindowManager wm = manager.windowManager;
        wm.removeView(this);
    }
}
