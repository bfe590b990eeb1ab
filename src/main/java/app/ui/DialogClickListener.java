/*
 * Click listener whose mode picks both the action and the types the untyped owner, target and
 * payload fields are cast to. Modes 0 and 1 close a PopupView shown through a ToastWindow's window
 * manager, report false or true to an ApiCallback and then finish it. The default branch drives
 * the picker library's audio preview. Fields of the wrong type for the chosen mode fail with a
 * ClassCastException on click.
 */
package app.ui;

import android.view.View;
import android.view.WindowManager;

import bridge.ApiCallback;
import com.luck.picture.lib.adapter.holder.PreviewAudioHolder;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;

import toast.ToastWindow;

public final class DialogClickListener implements View.OnClickListener {
    public final int mode;
    public final Object owner;
    public final Object target;
    public final Object payload;

    public DialogClickListener(Object owner, Object target, int mode, Object payload) {
        this.mode = mode;
        this.owner = owner;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void onClick(View view) {
        switch (mode) {
            case 0: {
                WindowManager manager = ((ToastWindow) owner).windowManager;
                PopupView target = (PopupView) this.target;
                manager.removeView(target);
                ApiCallback payload = (ApiCallback) this.payload;
                // Mode 0 reports false and mode 1 reports true; in both, the popup is removed
                // first and finish runs only after the result is pushed.
                payload.result.pushResult(false);
                payload.finish();
                break;
            }
            case 1: {
                WindowManager manager = ((ToastWindow) owner).windowManager;
                PopupView target = (PopupView) this.target;
                manager.removeView(target);
                ApiCallback payload = (ApiCallback) this.payload;
                payload.result.pushResult(true);
                payload.finish();
                break;
            }
            // Any other mode is the picker library's audio preview play button (nothing here
            // creates it): the library's holder pauses a playing clip or resumes a paused one.
            default: {
                PreviewAudioHolder holder = (PreviewAudioHolder) this.owner;

                try {
                    // A rapid second tap returns before any work is done. The surrounding try
                    // catches exceptions from these calls and prints them, so they do not reach
                    // the click dispatcher.
                    if (DoubleUtils.isFastDoubleClick()) {
                        return;
                    }

                    LocalMedia media = (LocalMedia) this.target;
                    holder.tvAudioName.setText(media.getFileName());
                    holder.resumePausePlay();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
