/*
 * Turns alarm-clock and phone-call broadcasts into audio interruption begin and end events on the
 * shared GameRuntimeState. It also tracks the last seen call state there, so a call starting to
 * ring begins an interruption and a return to idle ends it.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public final class AlarmPhoneReceiver extends BroadcastReceiver {
    public final GameRuntimeState manager;

    public AlarmPhoneReceiver(GameRuntimeState manager) {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        boolean isAlarm = true;
        String action = intent.getAction();
        boolean isAlarmAlert = "com.android.deskclock.ALARM_ALERT".equals(action);
        boolean isAlarmDone = "com.android.deskclock.ALARM_DONE".equals(action);
        // isAlarm is false only when the game is paused, the action is not ALARM_DONE and
        // callState is 0; then all handling below is skipped.
        if (this.manager.paused && (!isAlarmDone && this.manager.callState == TelephonyManager.CALL_STATE_IDLE)) {
            isAlarm = false;
        }
        if (isAlarmAlert && isAlarm) {
            this.manager.appLevelEvent.audioInterruptionBegin();
        } else if (isAlarmDone && this.manager.appLevelEvent.audioInterrupted && isAlarm) {
            this.manager.appLevelEvent.audioInterruptionEnd();
        }
        if (isAlarm && TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                int newCallState = telephonyManager.getCallState();
                // Example: stored state 0 (idle) and new state 1 (ringing) begin an interruption;
                // any non-idle stored state followed by idle ends it; ringing followed by offhook
                // (2) emits nothing but still updates the stored state.
                if (this.manager.callState == TelephonyManager.CALL_STATE_IDLE && newCallState == TelephonyManager.CALL_STATE_RINGING) {
                    this.manager.appLevelEvent.audioInterruptionBegin();
                } else if (this.manager.callState != TelephonyManager.CALL_STATE_IDLE && newCallState == TelephonyManager.CALL_STATE_IDLE) {
                    this.manager.appLevelEvent.audioInterruptionEnd();
                }
                this.manager.callState = newCallState;
            }
        }
    }
}
