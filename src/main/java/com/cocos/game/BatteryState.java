/*
 * Registers for battery broadcasts on the game system's context when the game moves from state 0
 * to 1. It unregisters when the game returns to 0 or when that move fails. Each broadcast, and the
 * sticky one returned at registration, goes through update, which overwrites the shared static
 * level and charging fields. The registered flag keeps registering and unregistering paired, so
 * neither runs twice.
 */
package com.cocos.game;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Follows the battery broadcast while the game exists and keeps the last level (0 to 100) and
 * charging flag in the static fields that ModuleRuntimeBatteryJNI and the system info read.
 */
public final class BatteryState extends BroadcastReceiver implements CocosGameHandleV2.GameStateChangeListener {
    /**
     * Static, so all instances share them; they read 100 and not charging until the first
     * broadcast arrives.
     */
    public static int level = 100;
    public static boolean charging = false;

    public final GameSystemJNI gameSystem;
    /**
     * Keeps the receiver from being registered twice, and from being unregistered when it was
     * never registered, which Context.unregisterReceiver rejects.
     */
    public boolean registered = false;

    public BatteryState(GameSystemJNI gameSystem) {
        this.gameSystem = gameSystem;
        // Registers itself in the constructor, so a new instance hears state changes from the
        // start.
        gameSystem.addGameStateChangeListener(this);
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        update(intent);
    }

    /**
     * Charging counts a full battery that is still plugged in.
     */
    public static void update(Intent intent) {
        // registerReceiver returns null when no battery broadcast has been sent yet; the fields
        // then keep their last values.
        if (intent == null) {
            return;
        }
        int value = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // Missing extras default to -1 and leave level unchanged; requiring a positive scale also
        // avoids dividing by zero. Example: 45 of 50 gives 45 * 100 / 50 = 90, and integer
        // division makes 1 of 3 give 33.
        if (value >= 0 && scale > 0) {
            level = value * 100 / scale;
        }
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // Any other status, including a missing one, sets charging to false.
        charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    @Override
    public final void preStateChange(int oldState, int newState) {
        // The battery broadcast is sticky, so registering returns the current state at once.
        if (oldState == 0 && newState == 1 && !this.registered) {
            update(this.gameSystem.context.registerReceiver(this, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
            this.registered = true;
        }
    }

    @Override
    public final void onStateChanged(int oldState, int newState) {
        if (newState == 0) {
            unregister();
        }
    }

    @Override
    public final void onFailure(int oldState, int newState, Throwable error) {
        if (oldState == 0 && newState == 1) {
            unregister();
        }
    }

    public final void unregister() {
        if (this.registered) {
            this.gameSystem.context.unregisterReceiver(this);
            this.registered = false;
        }
    }
}
