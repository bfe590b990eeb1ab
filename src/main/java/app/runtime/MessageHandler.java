package app.runtime;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.blankj.utilcode.util.MessengerUtils;

/**
 * One Handler whose behaviour is chosen by kind. The target is cast to the type that kind expects,
 * so a target of the wrong type fails with ClassCastException on the first message it handles.
 */
public final class MessageHandler extends Handler {
    // Selects how the target is treated: 0 result dispatcher, 1-3 ignored (see handleMessage),
    // 4 wrapped handler for dispatching, anything else a delegate handler.
    public final int kind;
    public Object target;

    /**
     * Kind 4 hands the whole dispatch to the wrapped handler, so this handler's own callback and
     * handleMessage never run; anything it throws is printed and swallowed so the looper keeps
     * going. Every other kind uses normal Handler dispatch, which ends in handleMessage below.
     */
    @Override
    public void dispatchMessage(Message msg) {
        switch (this.kind) {
            case 4: {
                try {
                    ((Handler) this.target).dispatchMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }
            default: {
                super.dispatchMessage(msg);
                break;
            }
        }
    }

    @Override  // android.os.Handler
    public final void handleMessage(Message msg) {

        switch (this.kind) {
            case 0: {
                ((DownloadResponseHandler) this.target).dispatchMessage(msg);
                break;
            }
            case 1:
            case 2:
            case 3: {
                // Kinds 1-3 were an image loader's stats and dispatcher handlers and utilcodex's
                // messenger-service handler, copies of library internals that are not in this
                // build. Nothing creates these kinds, so their messages are ignored.
                break;
            }
            default: {
                // Calls the delegate's handleMessage directly, so the delegate's callback is
                // skipped.
                Handler delegate = (Handler) this.target;
                delegate.handleMessage(msg);
                break;
            }
        }
    }

    /**
     * Binds to the calling thread's Looper, and Handler throws if that thread has none. target
     * stays null until it is assigned, and it must be assigned before the first message arrives.
     */
    public MessageHandler() {
        super();
        this.kind = 4;
    }

    /**
     * kind selects how target is cast; see the kind field.
     */
    public MessageHandler(Looper looper, Object target, int kind) {
        super(looper);
        this.kind = kind;
        this.target = target;
    }

    public MessageHandler(DownloadResponseHandler dispatcher, Looper looper) {
        super(looper);
        this.kind = 0;
        this.target = dispatcher;
    }


    /**
     * Binds to the calling thread's Looper.
     */
    public MessageHandler(MessengerUtils.ServerService messengerUtils) {
        super();
        this.kind = 3;
        this.target = messengerUtils;
    }
}
