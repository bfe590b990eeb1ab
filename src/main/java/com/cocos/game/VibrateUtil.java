/*
 * Static helper for a one-shot vibration that returns false without vibrating when there is no
 * vibrator service or hardware, and true otherwise.
 */
package com.cocos.game;

import android.app.Service;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;

public abstract class VibrateUtil {
    public static boolean vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Service.VIBRATOR_SERVICE);
        if (vibrator == null || !vibrator.hasVibrator()) {
            return false;
        }
        // From API 26 a one-shot effect is used; older releases use a pattern with no initial
        // delay and a repeat index of -1, so it plays once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(androidx.core.graphics.drawable.Api26Impl.createOneShot(milliseconds));
        } else {
            vibrator.vibrate(new long[]{0, milliseconds}, -1);
        }
        return true;
    }
}
