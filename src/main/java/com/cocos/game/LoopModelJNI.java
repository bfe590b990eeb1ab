/*
 * Main-looper bridge for native timers: native code stores its pointer through _jniSetNativePtr
 * and schedules timers by id, and each timer arrives at LoopHandler as a delayed message whose
 * what is 1 and whose arg1 is the timer id.
 */
package com.cocos.game;

import android.os.Looper;
import android.os.Message;

final class LoopModelJNI {
    public final LoopHandler handler;
    public long nativePtr = 0;

    public LoopModelJNI() {
        this.handler = new LoopHandler(this, Looper.getMainLooper());
    }

    private void _jniPostDelay(int timerId, long ms) {
        Message msg = new Message();
        msg.arg1 = timerId;
        msg.what = 1;
        this.handler.sendMessageDelayed(msg, ms);
    }

    @SuppressWarnings("unused")
    private void _jniSetNativePtr(long nativePTR) {
        this.nativePtr = nativePTR;
    }

    final native void jniOnNotifyAsync(long nativePtr);

    final native void jniOnTimeout(long nativePtr, int timerId);
}
