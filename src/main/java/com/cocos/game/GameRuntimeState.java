/*
 * For one game system, builds the app-level event module and three helpers that report into it.
 * Each helper gets this object, so they share its paused, interruption and registration flags.
 * Only the phone receiver's state listener is registered with the game system here.
 */
package com.cocos.game;

/**
 * App-level state of one game: paused or not, audio focus and the alarm and phone-call
 * interruptions, all reported through one ModuleRuntimeAppLevelEventJNI.
 */
public final class GameRuntimeState {
    public final ModuleRuntimeAppLevelEventJNI appLevelEvent;
    public final AudioFocusListener focusListener;
    public final AudioInterruptionHost interruptionHost;
    public final AlarmPhoneReceiver alarmPhoneReceiver;
    // Set by the handle's pause() and cleared by start().
    public boolean paused = false;
    public boolean audioInterrupted = false;
    public boolean receiverRegistered = false;
    // Last TelephonyManager call state seen by the receiver; 0 is idle.
    public int callState = 0;

    public GameRuntimeState(GameSystemJNI gameSystem) {
        // Assigned first, so the helpers built next already find it if their constructors read it
        // through this object.
        this.appLevelEvent = new ModuleRuntimeAppLevelEventJNI(gameSystem);
        this.focusListener = new AudioFocusListener(this);
        this.interruptionHost = new AudioInterruptionHost(this);
        this.alarmPhoneReceiver = new AlarmPhoneReceiver(this);
        gameSystem.addGameStateChangeListener(new PhoneReceiverStateListener(this));
    }
}
