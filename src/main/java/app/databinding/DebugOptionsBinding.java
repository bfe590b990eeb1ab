/*
 * Binds a debug-options screen to a DebugViewModel: switches for the timing log, FPS, debugger,
 * debugger waiting and a virtual console, a port field, a label text and two buttons. Each
 * observable of the view model is registered under a local field id, and a change of it sets one
 * bit in mDirtyFlags. executeBindings later takes a snapshot of those bits, clears them and pushes
 * only the affected values into the views. The pending flag gates most controls, and the loading
 * flag hides the whole root view. The two buttons route through onOptionAction: one shares the
 * device's IP address and debugger port, and the other saves the chosen options and starts loading
 * the game.
 */
package app.databinding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import global.sud.hellopink.R;

import callback.ActionHandler;
import callback.ClickListener;

import app.playback.ComponentHolder;
import app.ui.DebugViewModel;
import app.ui.GameEnv;
import app.ui.GameInfo;
import app.ui.GameViewModel;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;

public final class DebugOptionsBinding extends SettingsBinding implements ActionHandler {

    /**
     * Maps layout ids to binding slots 12 to 14 for views that have ids but no bound expressions,
     * so mapBindings can place them in the binding array.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    /**
     * Attribute-changed callbacks that executeBindings hands to the switches and the text field on
     * the first pass. Each one gets this binding and a distinct index within its class.
     */
    public final CheckedChangeListener timingSwitchAttrChanged = new CheckedChangeListener(this, 0);
    public final CheckedChangeListener fpsSwitchAttrChanged = new CheckedChangeListener(this, 1);
    public final TextChangeListener debugSwitchAttrChanged = new TextChangeListener(this, 0);
    public final ToggleCheckListener waitingSwitchAttrChanged = new ToggleCheckListener(this, 0);
    public final ToggleCheckListener enableSwitchAttrChanged = new ToggleCheckListener(this, 1);
    public final TextChangeListener editTextandroidTextAttrChanged = new TextChangeListener(this, 1);
    /**
     * Bit set of pending work, read and cleared under this object's lock. Bits 0x1 to 0x100 follow
     * local field ids 0 to 8 (debugger, waiting, FPS, timing, port, pending, virtual console,
     * data, loading). 0x200 marks a new view model and 0x400 a full rebind. It starts at -1, which
     * is every bit, until the constructor's invalidateAll sets it to 0x400.
     */
    public long mDirtyFlags = -1L;
    public final RelativeLayout mboundView0;
    public final Switch mboundView1;
    public final Button mboundView11;
    public final Switch mboundView2;
    public final Switch mboundView4;
    public final Switch mboundView5;
    public final TextView mboundView9;
    /**
     * Click listeners whose ids, 2 and 1, select the case that onOptionAction runs.
     */
    public final ClickListener mboundView111;
    public final ClickListener mboundView51;

    static {
        sViewsWithIds.put(R.id.toolbar, 12);
        sViewsWithIds.put(R.id.btn_back, 13);
        sViewsWithIds.put(R.id.bottom_rl, 14);
    }

    public DebugOptionsBinding(View root, DataBindingComponent bindingComponent) {
        // mapBindings walks the inflated tree and returns 15 views indexed by binding slot. The
        // private constructor then casts each slot to its view type.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 15, null, sViewsWithIds));
    }

    private DebugOptionsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Slots 13, 3, 8, 10, 7 and 6 go to the superclass, which exposes them as the inherited
        // view fields used below.
        super(bindingComponent, root
            , (ImageButton) bindings[13]
            , (Switch) bindings[3]
            , (Button) bindings[8]
            , (TextView) bindings[10]
            , (EditText) bindings[7]
            , (TextView) bindings[6]
            );
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clearing the tag removes the layout's binding marker from each mapped view.
        this.mboundView0.setTag(null);
        this.mboundView1 = (Switch) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView11 = (Button) bindings[11];
        this.mboundView11.setTag(null);
        this.mboundView2 = (Switch) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView4 = (Switch) bindings[4];
        this.mboundView4.setTag(null);
        this.mboundView5 = (Switch) bindings[5];
        this.mboundView5.setTag(null);
        this.mboundView9 = (TextView) bindings[9];
        this.mboundView9.setTag(null);
        enableSwitch.setTag(null);
        submitButton.setTag(null);
        labelText.setTag(null);
        inputField.setTag(null);
        hintText.setTag(null);
        // Tags the root view with this binding.
        setRootTag(root);
        // listeners
        this.mboundView111 = new ClickListener(this, 2);
        this.mboundView51 = new ClickListener(this, 1);
        // Schedules the first rebind, which reads every observable and attaches the listeners.
        invalidateAll();
    }

    @Override
    public final void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs. 0x400 alone is enough because every value mask in
                // executeBindings includes it, so all values are re-read and the one-time listener
                // setup runs.
                mDirtyFlags = 0x400L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean setVariable(int variableId, Object variable)  {
        boolean variableSet = true;
        // Variable id 8 is the view model. Any other id is rejected with false.
        if (8 == variableId) {
            setViewModel((DebugViewModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public final void setViewModel(DebugViewModel viewModel) {
        this.viewModel = viewModel;
        synchronized(this) {
            // 0x200 is part of every value mask in executeBindings, so a new view model re-reads
            // all observables and re-registers them against the new instance.
            mDirtyFlags |= 0x200L;
        }
        // Property id 8 matches the id accepted by setVariable.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Called when a registered observable changes. localFieldId is the slot passed to
        // updateRegistration, so case n marks bit 1<<n. For example, pending.set(true) arrives as
        // local field 5 and sets 0x20.
        switch (localFieldId) {
            case 0 :
                return onDebugEnabledChanged(fieldId);
            case 1 :
                return onWaitingEnabledChanged(fieldId);
            case 2 :
                return onFpsEnabledChanged(fieldId);
            case 3 :
                return onTimingEnabledChanged(fieldId);
            case 4 :
                return onPortChanged(fieldId);
            case 5 :
                return onReadyChanged(fieldId);
            case 6 :
                return onEnabledChanged(fieldId);
            case 7 :
                return onLabelChanged(fieldId);
            case 8 :
                // Only field id 0, a change of the whole observable, marks the bit. Any other
                // field id returns false and leaves the flags alone.
                if (fieldId == 0) {
                    synchronized(this) {
                        mDirtyFlags |= 0x100L;
                        return true;
                    }
                }
                break;
            default:
                break;
        }
        return false;
    }
    /**
     * Each handler below sets its own field's bit only for field id 0, and reports whether it
     * marked anything dirty.
     */
    public final boolean onDebugEnabledChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onWaitingEnabledChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onFpsEnabledChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onTimingEnabledChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onPortChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onReadyChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onEnabledChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
                    return true;
            }
        }
        return false;
    }
    public final boolean onLabelChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
                    return true;
            }
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags = 0;
        // Takes a snapshot of the flags and clears them under the lock. A change that arrives
        // during binding then sets fresh bits and causes another pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // fields
        ObservableBoolean debugEnabled = null;
        boolean debugEnabledGet = false;
        boolean waitingEnabledGet = false;
        ObservableBoolean fpsEnabled = null;
        boolean fpsEnabledGet = false;
        boolean timingEnabledGet = false;
        String port = null;
        boolean readyNot = false;
        boolean enabledGet = false;
        String label = null;
        // variables
        DebugViewModel viewModel = this.viewModel;
        int logEnabled_1 = 0;

        // 0x7ff covers the nine field bits plus the view-model and full-rebind bits. The higher
        // bits 0x800 to 0x10000 are only ever added to this local copy below.
        if (((dirtyFlags & 0x7ffL) != 0)) {

                // Each mask is 0x600 plus the field's own bit. 0x601 is 0x400 | 0x200 | 0x1, so
                // the debugger switch is re-read on a full rebind, on a new view model, or on a
                // change of debuggerEnabled.
                if (((dirtyFlags & 0x601L) != 0)) {

                        if (viewModel != null) {
                            // read viewModel.debuggerEnabled
                            debugEnabled = viewModel.debuggerEnabled;
                        }
                        // updateRegistration runs even when the observable is null, which drops
                        // the listener from whatever object slot 0 held before.
                        updateRegistration(0, debugEnabled);


                        if (debugEnabled != null) {
                            // read viewModel.debuggerEnabled.get()
                            debugEnabledGet = debugEnabled.get();
                        }
                }
                if (((dirtyFlags & 0x602L) != 0)) {
                        ObservableBoolean waitingEnabled = null;

                        if (viewModel != null) {
                            // read viewModel.debuggerWaiting
                            waitingEnabled = viewModel.debuggerWaiting;
                        }
                        updateRegistration(1, waitingEnabled);


                        if (waitingEnabled != null) {
                            // read viewModel.debuggerWaiting.get()
                            waitingEnabledGet = waitingEnabled.get();
                        }
                }
                if (((dirtyFlags & 0x604L) != 0)) {

                        if (viewModel != null) {
                            // read viewModel.showFps
                            fpsEnabled = viewModel.showFps;
                        }
                        updateRegistration(2, fpsEnabled);


                        if (fpsEnabled != null) {
                            // read viewModel.showFps.get()
                            fpsEnabledGet = fpsEnabled.get();
                        }
                }
                if (((dirtyFlags & 0x608L) != 0)) {
                        ObservableBoolean timingEnabled = null;

                        if (viewModel != null) {
                            // read viewModel.timingLogEnabled
                            timingEnabled = viewModel.timingLogEnabled;
                        }
                        updateRegistration(3, timingEnabled);


                        if (timingEnabled != null) {
                            // read viewModel.timingLogEnabled.get()
                            timingEnabledGet = timingEnabled.get();
                        }
                }
                if (((dirtyFlags & 0x610L) != 0)) {
                        ObservableField portField = null;

                        if (viewModel != null) {
                            // read viewModel.debugPort
                            portField = viewModel.debugPort;
                        }
                        updateRegistration(4, portField);


                        if (portField != null) {
                            // read viewModel.debugPort.get()
                            port = (String) portField.get();
                        }
                }
                // 0x625 also includes the FPS bit 0x4 and the debugger bit 0x1, because the
                // enabled state of the dependent views combines pending with those two switches.
                if (((dirtyFlags & 0x625L) != 0)) {
                        ObservableBoolean ready = null;

                        if (viewModel != null) {
                            // read viewModel.pending
                            ready = viewModel.pending;
                        }
                        updateRegistration(5, ready);

                        boolean readyGet = false;
                        if (ready != null) {
                            // read viewModel.pending.get()
                            readyGet = ready.get();
                        }

                    // read !viewModel.pending
                    readyNot = !readyGet;


                    // Picks a branch bit for the FPS-dependent expression: 0x1000 when not
                    // pending, which makes the block below read showFps, or 0x800 when pending,
                    // where the result is false anyway.
                    if (((dirtyFlags & 0x624L) != 0)) {
                        if (readyNot) {
                                dirtyFlags |= 0x1000L;
                        }
                        else {
                                dirtyFlags |= 0x800L;
                        }
                    }
                    // Same branch choice for the debugger-dependent views: 0x4000 leads to reading
                    // debuggerEnabled, and 0x2000 stands for the constant false.
                    if (((dirtyFlags & 0x621L) != 0)) {
                        if (readyNot) {
                                dirtyFlags |= 0x4000L;
                        }
                        else {
                                dirtyFlags |= 0x2000L;
                        }
                    }
                }
                if (((dirtyFlags & 0x640L) != 0)) {
                        ObservableBoolean enabled = null;

                        if (viewModel != null) {
                            // read viewModel.vConsoleEnabled
                            enabled = viewModel.vConsoleEnabled;
                        }
                        updateRegistration(6, enabled);


                        if (enabled != null) {
                            // read viewModel.vConsoleEnabled.get()
                            enabledGet = enabled.get();
                        }
                }
                if (((dirtyFlags & 0x680L) != 0)) {
                        ObservableField labelField = null;

                        if (viewModel != null) {
                            // read viewModel.data
                            labelField = viewModel.data;
                        }
                        updateRegistration(7, labelField);


                        if (labelField != null) {
                            // read viewModel.data.get()
                            label = (String) labelField.get();
                        }
                }
                if (((dirtyFlags & 0x700L) != 0)) {
                        ObservableBoolean logEnabled = null;

                        if (viewModel != null) {
                            // read viewModel.loading
                            logEnabled = viewModel.loading;
                        }
                        updateRegistration(8, logEnabled);

                        boolean logEnabledGet = false;
                        if (logEnabled != null) {
                            // read viewModel.loading.get()
                            logEnabledGet = logEnabled.get();
                        }

                        // Branch bits 0x10000 and 0x8000 record which side of the visibility
                        // choice was taken. Only the result computed next is used.
                        if (logEnabledGet) {
                                dirtyFlags |= 0x10000L;
                        }
                        else {
                                dirtyFlags |= 0x8000L;
                        }


                        // read logEnabledGet ? View.GONE : View.VISIBLE
                        logEnabled_1 = ((logEnabledGet) ? (View.GONE) : (View.VISIBLE));
                }
        }
        // Re-reads debuggerEnabled on the not-pending branch. If only the pending bit 0x20
        // triggered this pass, the 0x601 block did not run, and debugEnabledGet would still be
        // false without this read.
        if (((dirtyFlags & 0x4000L) != 0)) {

                if (viewModel != null) {
                    // read viewModel.debuggerEnabled
                    debugEnabled = viewModel.debuggerEnabled;
                }
                updateRegistration(0, debugEnabled);


                if (debugEnabled != null) {
                    // read viewModel.debuggerEnabled.get()
                    debugEnabledGet = debugEnabled.get();
                }
        }
        // Same for showFps when a change of pending alone forced the FPS-dependent expression.
        if (((dirtyFlags & 0x1000L) != 0)) {

                if (viewModel != null) {
                    // read viewModel.showFps
                    fpsEnabled = viewModel.showFps;
                }
                updateRegistration(2, fpsEnabled);


                if (fpsEnabled != null) {
                    // read viewModel.showFps.get()
                    fpsEnabledGet = fpsEnabled.get();
                }
        }

        // !viewModel.pending ? viewModel.showFps.get() : false
        boolean fpsSwitchListenerFpsEnabled = false;
        // Example: pending false and showFps true give true, while pending true gives false
        // whatever showFps holds.
        if ((dirtyFlags & 0x624L) != 0 && readyNot) {
            fpsSwitchListenerFpsEnabled = fpsEnabledGet;
        }
        // !viewModel.pending ? viewModel.debuggerEnabled.get() : false
        boolean debugSwitchListenerFpsEnabled = false;
        // Example: pending false and debugger on give true, while a null view model gives false
        // because debugEnabledGet stays false.
        if ((dirtyFlags & 0x621L) != 0 && readyNot) {
            debugSwitchListenerFpsEnabled = debugEnabledGet;
        }
        if ((dirtyFlags & 0x700L) != 0) {
                // Root visibility follows the loading flag through logEnabled_1.
                this.mboundView0.setVisibility(logEnabled_1);
        }
        if ((dirtyFlags & 0x608L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.mboundView1, timingEnabledGet);
        }
        // Once the game is ready, the timing, FPS and debug switches and the share button are
        // locked. This happens because pending.set(true) runs when loading starts.
        if ((dirtyFlags & 0x620L) != 0) {
            // Enabled only while pending is false. Once the start action sets pending to true,
            // these four views are disabled, including mboundView11, the button that triggered it.
            this.mboundView1.setEnabled(readyNot);
            this.mboundView11.setEnabled(readyNot);
            this.mboundView2.setEnabled(readyNot);
            this.mboundView4.setEnabled(readyNot);
        }
        // Listeners are attached only on passes that carry 0x400, the first pass and any later
        // invalidateAll. setViewModel and field changes never set that bit.
        if ((dirtyFlags & 0x400L) != 0) {
            CompoundButtonBindingAdapter.setListeners(this.mboundView1, null, this.timingSwitchAttrChanged);
            this.mboundView11.setOnClickListener(this.mboundView111);
            CompoundButtonBindingAdapter.setListeners(this.mboundView2, null, this.fpsSwitchAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.mboundView4, null, this.debugSwitchAttrChanged);
            CompoundButtonBindingAdapter.setListeners(this.mboundView5, null, this.waitingSwitchAttrChanged);
            CompoundButtonBindingAdapter.setListeners(enableSwitch, null, this.enableSwitchAttrChanged);
            this.submitButton.setOnClickListener(this.mboundView51);
            TextViewBindingAdapter.setTextWatcher(this.inputField, null, null, null, this.editTextandroidTextAttrChanged);
        }
        if ((dirtyFlags & 0x604L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.mboundView2, fpsEnabledGet);
        }
        if ((dirtyFlags & 0x601L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.mboundView4, debugEnabledGet);
        }
        if ((dirtyFlags & 0x602L) != 0) {
            CompoundButtonBindingAdapter.setChecked(this.mboundView5, waitingEnabledGet);
        }
        if ((dirtyFlags & 0x621L) != 0) {
            // The waiting switch, the button in submitButton, the port field and two text views
            // are usable only when not pending and the debugger switch is on.
            this.mboundView5.setEnabled(debugSwitchListenerFpsEnabled);
            this.mboundView9.setEnabled(debugSwitchListenerFpsEnabled);
            this.submitButton.setEnabled(debugSwitchListenerFpsEnabled);
            this.inputField.setEnabled(debugSwitchListenerFpsEnabled);
            this.hintText.setEnabled(debugSwitchListenerFpsEnabled);
        }
        if ((dirtyFlags & 0x640L) != 0) {
            CompoundButtonBindingAdapter.setChecked(enableSwitch, enabledGet);
        }
        if ((dirtyFlags & 0x624L) != 0) {
            // The virtual-console switch is usable only when not pending and FPS is on.
            enableSwitch.setEnabled(fpsSwitchListenerFpsEnabled);
        }
        if ((dirtyFlags & 0x680L) != 0) {
            TextViewBindingAdapter.setText(this.labelText, label);
        }
        if ((dirtyFlags & 0x610L) != 0) {
            // The port field shows debugPort. Its text-change callback was attached on the first
            // pass.
            TextViewBindingAdapter.setText(this.inputField, port);
        }
    }

    @Override
    public final void onOptionAction(int functionId) {
         DebugViewModel viewModel;
         // functionId comes from the click listeners built in the constructor: 1 for mboundView51
         // on submitButton, and 2 for mboundView111 on mboundView11. With no view model, neither
         // case does anything.
         switch(functionId) {
             case 1: {
                 viewModel = this.viewModel;
                 if (viewModel != null) {
                     Activity activity = viewModel.activity;
                     // An invalid port ends the action with a long toast before any address
                     // lookup.
                     if (viewModel.isDebugPortInvalid()) {
                         Toast.makeText(activity, activity.getResources().getText(R.string.game_loading_test_view_check_port_invalid), Toast.LENGTH_LONG).show();
                         return;
                     }
                     // Looks for an IPv4 address of the active network. ipAddress stays null when
                     // a system service, the active network or a matching address is missing, or
                     // when the network is neither Wi-Fi nor mobile.
                     ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
                     String ipAddress = null;
                     if (connectivityManager == null) {
                         Log.w("rt_loading_view_model", "can't find CONNECTIVITY_SERVICE from system");
                     }
                     else {
                         NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                         if (activeNetworkInfo != null) {
                             if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                                 WifiManager wifiManager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                                 if (wifiManager != null) {
                                     // the Wi-Fi address is stored with the lowest byte first
                                     int address = wifiManager.getConnectionInfo().getIpAddress();
                                     ipAddress = (address & 0xff) + "." + (address >> 8 & 0xff) + "."
                                             + (address >> 16 & 0xff) + "." + (address >> 24 & 0xff);
                                 }
                                 else {
                                     Log.w("rt_loading_view_model", "can't find WIFI_SERVICE from system");
                                 }
                             }
                             else if (activeNetworkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                                 try {
                                     Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
                                     // On mobile data, takes the first non-loopback IPv4 address
                                     // across all interfaces. The labelled break leaves both loops
                                     // at the first match.
                                     search:
                                     while (networkInterfaces.hasMoreElements()) {
                                         Enumeration<InetAddress> inetAddresses = networkInterfaces.nextElement().getInetAddresses();
                                         while (inetAddresses.hasMoreElements()) {
                                             InetAddress address = inetAddresses.nextElement();
                                             if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                                                 ipAddress = address.getHostAddress();
                                                 break search;
                                             }
                                         }
                                     }
                                 }
                                 catch (SocketException e) {
                                     // A SocketException leaves ipAddress null, which leads to the
                                     // connect-to-Wi-Fi toast below.
                                     e.printStackTrace();
                                 }
                             }
                         }
                     }
                     if (ipAddress == null) {
                         Toast.makeText(activity, activity.getString(R.string.game_loading_test_view_please_connect_wifi), Toast.LENGTH_LONG).show();
                     }
                     else {
                         Intent intent = new Intent();
                         intent.setAction(Intent.ACTION_SEND);
                         intent.setType("text/plain");
                         intent.putExtra(Intent.EXTRA_TEXT,
                                 String.format(activity.getString(R.string.game_loading_test_view_debugger_ip), ipAddress, viewModel.debugPort.get()));
                         Intent shareIntent = Intent.createChooser(intent, activity.getString(R.string.game_loading_test_view_share_debugger_address));
                         // Opens a chooser so the user picks the app that sends the address text.
                         activity.startActivity(shareIntent);
                     }
                 }

             }
             break;
             case 2: {
                 viewModel = this.viewModel;
                 if (viewModel != null) {
                     Context activity = viewModel.activity;
                     // Same port check as the share action. When it fails, nothing is saved and
                     // loading does not start.
                     if (viewModel.isDebugPortInvalid()) {
                         Toast.makeText(activity, activity.getResources().getText(R.string.game_loading_test_view_check_port_invalid), Toast.LENGTH_LONG).show();
                         return;
                     }
                     // Copies each switch into the state bundle that is later handed to
                     // startLoading.
                     viewModel.state.putBoolean("rt_game_debug_option_enable_fps", viewModel.showFps.get());
                     // The virtual console follows its switch.
                     viewModel.state.putBoolean("rt_game_debug_option_enable_v_console", viewModel.vConsoleEnabled.get());
                     viewModel.state.putBoolean("rt_runtime_enable_timing_log", viewModel.timingLogEnabled.get());
                     viewModel.state.putBoolean("rt_game_debug_option_enable_debugger", viewModel.debuggerEnabled.get());
                     viewModel.state.putBoolean("rt_game_debug_option_enable_debugger_waiting", viewModel.debuggerWaiting.get());
                     ObservableField port = viewModel.debugPort;
                     String portString = (String) port.get();
                     // parseInt turns the port text into the int stored in the bundle. The string
                     // form is also kept in shared preferences below.
                     viewModel.state.putInt("rt_game_debug_option_enable_debugger_port", Integer.parseInt(portString));
                     String portGet = (String) port.get();
                     HashMap hashMap = GameEnv.cache;
                     SharedPreferences.Editor editor = activity.getSharedPreferences("sp_account", Context.MODE_MULTI_PROCESS).edit();
                     editor.putString("enable_debugger_port", portGet);
                     // apply writes the preferences asynchronously, so the click handler does not
                     // block on disk.
                     editor.apply();
                     // Setting pending to true reaches onReadyChanged and marks 0x20. The next
                     // rebind then disables the gated switches, buttons and fields.
                     viewModel.pending.set(true);
                     // host.target is cast to GameViewModel, and its model loader receives the
                     // game info and the bundle filled above.
                     ComponentHolder componentHolder = viewModel.host;
                     GameInfo gameInfo = viewModel.gameInfo;
                     Bundle outerBundle = viewModel.state;
                     ((GameViewModel) componentHolder.target).modelLoader.startLoading(gameInfo, outerBundle);
                     return;
                 }

             }
             break;
         }
    }
}
