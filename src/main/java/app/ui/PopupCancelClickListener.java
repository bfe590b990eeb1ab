/*
 * Cancel handler for an action-sheet popup: it removes the PopupView from the ToastWindow's window
 * manager and reports the cancellation to the ApiCallback. Both mode branches run the same steps,
 * so mode does not change the outcome.
 */
package app.ui;

import android.view.View;
import android.view.WindowManager;

import bridge.ApiCallback;
import toast.ToastWindow;

public final class PopupCancelClickListener implements View.OnClickListener {
    public final int mode;
    public final ToastWindow holder;
    public final PopupView view;
    public final ApiCallback callback;

    public PopupCancelClickListener(
            ToastWindow holder,
            PopupView view,
            ApiCallback callback,
            int mode
    ) {
        this.mode = mode;
        this.holder = holder;
        this.view = view;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                WindowManager wm = holder.windowManager;
                wm.removeView(this.view);

                // fail is called before complete, both with the same message, and only after the
                // popup has been removed.
                callback.fail("showActionSheet:fail cancel");

                callback.complete("showActionSheet:fail cancel");

                break;
            }

            default: {
                WindowManager wm = holder.windowManager;
                wm.removeView(this.view);

                callback.fail("showActionSheet:fail cancel");

                callback.complete("showActionSheet:fail cancel");

                break;
            }
        }

    }
}
