/*
 * Keeps the phone-state broadcast receiver registered while the game runs. Before the move from
 * state 0 to 1 it is registered once, guarded by receiverRegistered. Before any move to state 0,
 * or when the 0-to-1 move fails, it is unregistered. The flag keeps the two calls paired, since
 * Android rejects unregistering a receiver that is not registered.
 */
package com.cocos.game;

import android.content.IntentFilter;
import android.telephony.TelephonyManager;

public final class PhoneReceiverStateListener implements CocosGameHandleV2.GameStateChangeListener {
    public final GameRuntimeState manager;

    public PhoneReceiverStateListener(GameRuntimeState manager) {
        this.manager = manager;
    }

    @Override
    public final void preStateChange(int currentState, int nextState) {
        if (currentState == 0 && nextState == 1) {
            if (!this.manager.receiverRegistered) {
                IntentFilter intentFilter = new IntentFilter();
                // Only phone-state changes are subscribed here; this registration drives
                // AlarmPhoneReceiver's call-state path.
                intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
                this.manager.appLevelEvent.gameSystem.context.registerReceiver(this.manager.alarmPhoneReceiver, intentFilter);
                this.manager.receiverRegistered = true;
                return;
            }
            return;
        }
        if (nextState == 0 && this.manager.receiverRegistered) {
            this.manager.appLevelEvent.gameSystem.context.unregisterReceiver(this.manager.alarmPhoneReceiver);
            this.manager.receiverRegistered = false;
        }
    }

    @Override
    public final void onStateChanged(int currentState, int nextState) {
    }

    @Override
    public final void onFailure(int currentState, int nextState, Throwable err) {
        if (currentState == 0 && nextState == 1 && this.manager.receiverRegistered) {
            this.manager.appLevelEvent.gameSystem.context.unregisterReceiver(this.manager.alarmPhoneReceiver);
            this.manager.receiverRegistered = false;
        }
    }
}
