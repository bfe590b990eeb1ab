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
        if (this.manager.paused && (!isAlarmDone && this.manager.callState == 0)) {
            isAlarm = false;
        }
        if (isAlarmAlert && isAlarm) {
            this.manager.appLevelEvent.audioInterruptionBegin();
        } else if (isAlarmDone && this.manager.appLevelEvent.audioInterrupted && isAlarm) {
            this.manager.appLevelEvent.audioInterruptionEnd();
        }
        if (isAlarm && "android.intent.action.PHONE_STATE".equals(action)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService("phone");
            if (telephonyManager != null) {
                int newCallState = telephonyManager.getCallState();
                // Idle (0) to ringing (1) begins an interruption; any non-idle state back to idle
                // ends it.
                if (this.manager.callState == 0 && newCallState == 1) {
                    this.manager.appLevelEvent.audioInterruptionBegin();
                } else if (this.manager.callState != 0 && newCallState == 0) {
                    this.manager.appLevelEvent.audioInterruptionEnd();
                }
                // Stored so the next broadcast compares against this state.
                this.manager.callState = newCallState;
            }
        }
    }
}
