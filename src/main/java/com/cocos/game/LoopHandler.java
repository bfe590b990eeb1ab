/*
 * Turns messages on the given looper into calls on the loop model's native pointer: what 1 reports
 * a timeout and passes arg1 through, what 2 reports an async notification, and other codes are
 * ignored.
 */
package com.cocos.game;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public final class LoopHandler extends Handler {
    public final LoopModelJNI loopModel;

    public LoopHandler(LoopModelJNI loopModel, Looper loop) {
        super(loop);
        this.loopModel = loopModel;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                this.loopModel.jniOnTimeout(this.loopModel.nativePtr, msg.arg1);
                break;
            case 2:
                this.loopModel.jniOnNotifyAsync(this.loopModel.nativePtr);
        }

    }
}
