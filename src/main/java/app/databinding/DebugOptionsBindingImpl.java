/*
 * Keeps a settings screen's rows and checkboxes in step with ten ObservableBoolean fields of a
 * SettingsViewModel, and hands each checkbox an inverse listener so toggles can flow back. Changes
 * arrive through setViewModel, which marks the view-model bit, or through onFieldChange, which
 * marks the bit of the slot whose observable fired; both lead to a rebind. executeBindings takes
 * and clears the dirty flags under the lock, re-reads and re-registers only the observables whose
 * masks are hit, and applies visibility or checked state to the matching views. Five fields drive
 * row visibility and five drive checkbox state, while onOptionAction flips the view model's
 * changeNotifier.
 */
package app.databinding;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.CompoundButtonBindingAdapter;

import callback.ActionHandler;
import callback.ClickListener;
import media.picker.DownloadCallback;
import app.ui.SettingsViewModel;

/**
 * Binds an SettingsViewModel's ObservableBoolean fields to row visibility and checkbox state.
 * Each observed field has its own registration slot and dirty bit, so one change rebinds only the
 * views that depend on it.
 */
public final class DebugOptionsBindingImpl extends BaseDebugOptionsBinding implements ActionHandler {

    // InverseBinding Callbacks
    public final FirstToggleInverseListener debugCheckedListener = new FirstToggleInverseListener(this, 0);
    /**
     * This field and its four neighbours are passed as the inverse-binding argument of
     * CompoundButtonBindingAdapter.setListeners during the initial bind, one each for debugCheck,
     * fpsCheck, waitingCheck, timingCheck and logCheck, so a user toggle has a path back toward
     * the model.
     */
    public final SecondToggleInverseListener fpsCheckedListener = new SecondToggleInverseListener(this, 0);
    public final DownloadCallback waitingCheckedListener = new DownloadCallback(27, this);
    public final FirstToggleInverseListener timingCheckedListener = new FirstToggleInverseListener(this, 1);
    public final SecondToggleInverseListener logCheckedListener = new SecondToggleInverseListener(this, 1);
    // Dirty bits: 0x1..0x200 observable fields, 0x400 view model, 0x800 initial bind
    public long mDirtyFlags = -1L;
    /**
     * Built in the constructor with this binding and id 1, and installed as iconView's click
     * listener only when the initial-bind bit 0x800 is set.
     */
    public final ClickListener mCallback1;

    /**
     * mapBindings walks the inflated layout once and returns the 12 tagged views in an array,
     * which the private constructor unpacks.
     */
    public DebugOptionsBindingImpl(View itemView, DataBindingComponent bindingComponent) {
        this(itemView, bindingComponent, ViewDataBinding.mapBindings(bindingComponent, itemView, 12, null, null));
    }

    private DebugOptionsBindingImpl(View itemView, DataBindingComponent bindingComponent, Object[] bindings) {
        // Array positions follow the layout's tag numbering; index 0 is the root LinearLayout,
        // which is not passed to the superclass and only has its tag cleared below.
        super(bindingComponent, itemView, (ImageView) bindings[1], (RelativeLayout) bindings[4], (RelativeLayout) bindings[2], (RelativeLayout) bindings[8], (RelativeLayout) bindings[10], (RelativeLayout) bindings[6], (CheckBox) bindings[5], (CheckBox) bindings[3], (CheckBox) bindings[9], (CheckBox) bindings[11], (CheckBox) bindings[7]);
        // Tags are cleared after mapping so the views no longer carry the markers mapBindings
        // read; the root then gets this binding as its tag through setRootTag.
        this.iconView.setTag(null);
        ((LinearLayout) bindings[0]).setTag(null);
        this.timingRow.setTag(null);
        this.shareRow.setTag(null);
        this.statusRow.setTag(null);
        this.portRow.setTag(null);
        this.connectRow.setTag(null);
        this.debugCheck.setTag(null);
        this.fpsCheck.setTag(null);
        this.waitingCheck.setTag(null);
        this.timingCheck.setTag(null);
        this.logCheck.setTag(null);
        setRootTag(itemView);
        mCallback1 = new ClickListener(this, 1);
        // Must come last: it sets 0x800, which every mask in executeBindings includes, so the
        // first pass binds every view and installs every listener.
        invalidateAll();
    }

    @Override
    public final boolean setVariable(int variableId, Object value) {
        // Only variable id 8 is accepted, the same id setViewModel later reports through
        // notifyPropertyChanged; any other id returns false so the caller knows the value was not
        // taken.
        switch (variableId){
            case 8 : {
                setViewModel((SettingsViewModel) value);
                return true;
            }
        }
        
        return false;
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateRegistration in executeBindings, so slot
        // n maps to bit 1 << n; returning true asks the library to schedule a rebind.
        switch (localFieldId) {
            case 0 : {
                return onChangedViewModelA(fieldId);
            }
            case 1 : {
                return onChangedViewModelB(fieldId);
            }
            case 2 : {
                return onChangedViewModelC(fieldId);
            }
            case 3 : {
                return onChangedViewModelD(fieldId);
            }
            case 4 : {
                return onChangedViewModelE(fieldId);
            }
            case 5 : {
                return onChangedViewModelF(fieldId);
            }
            case 6 : {
                return onChangedViewModelG(fieldId);
            }
            case 7 : {
                return onChangedViewModelH(fieldId);
            }
            case 8 : {
                return onChangedViewModelI(fieldId);
            }
            // Slot 9 (cameraValue) is handled inline rather than by its own method, with bit
            // 0x200.
            case 9 : {
                // As in the per-slot methods, only fieldId 0 marks the slot dirty; any other id
                // falls through to return false and leaves the flags untouched.
                if (fieldId == 0) {
                    synchronized (this) {
                        mDirtyFlags |= 0x200L;
                        return true;
                    }
                }
                break;
            }
        }
        
        return false;
    }

    @Override
    public final void onOptionAction(int viewId) {
        // viewId is ignored; with no view model the call does nothing, otherwise it reads
        // changeNotifier and stores the negated value, so true becomes false and false becomes
        // true.
        SettingsViewModel viewModel = this.viewModel;
        if (viewModel != null) { 
            ObservableBoolean expanded = viewModel.changeNotifier; 
            expanded.set(!expanded.get());
        }
    }

    public final boolean onChangedViewModelA(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelB(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x2L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelC(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x4L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelD(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x8L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelE(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x10L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelF(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x20L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelG(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x40L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelH(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x80L;
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean onChangedViewModelI(int fieldId) {
        switch (fieldId) {
            case 0: {
                synchronized (this) {
                    mDirtyFlags |= 0x100L;
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public final void invalidateAll() {
        // Assigns rather than ORs, dropping any pending slot bits; that loses nothing because
        // 0x800 alone satisfies every mask in executeBindings.
        synchronized (this) {
            mDirtyFlags = 0x800L;
        }
        requestRebind();
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            // Any set bit, including the -1 the field starts with, counts as pending work.
            if (mDirtyFlags == 0L) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // The flags are copied and zeroed under the lock, so a field that changes while the views
        // are being updated sets a fresh bit and triggers another pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }
        SettingsViewModel viewModel = this.viewModel;
        int connectRowVisibility;
        boolean waitingChecked;
        int shareRowVisibility;
        boolean fpsChecked;
        boolean logChecked;
        int statusRowVisibility;
        boolean timingChecked;
        boolean debugChecked;
        int portRowVisibility;
        int timingRowVisibility;
        // 0xfff covers slot bits 0x1 to 0x200 plus 0x400 and 0x800; if none is set, every local
        // falls to the defaults below and no setter runs.
        if ((dirtyFlags & 0xfffL) != 0L) {
            // 0xc01 = 0x800 | 0x400 | 0x1, meaning initial bind, view model replaced, or
            // cameraScope changed. The other rows use 0xc02, 0xc04 and so on in the same
            // way.
            if ((dirtyFlags & 0xc01L) != 0L) {
                ObservableBoolean showExchangeTiming;
                if (viewModel != null) {
                    showExchangeTiming = viewModel.cameraScope;
                } else {
                    showExchangeTiming = null;
                }
                // Re-registering on each pass moves slot 0's listener to whatever observable the
                // current view model holds, or unregisters it when that observable is null, so
                // later changes reach onFieldChange with localFieldId 0.
                updateRegistration(0, showExchangeTiming);
                boolean visible;
                // A missing view model or missing observable is treated as false, which hides the
                // row.
                if (showExchangeTiming != null) {
                    visible = showExchangeTiming.get();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xc01L) != 0L) {
                    dirtyFlags |= visible ? 0x2000L : 0x1000L;
                }
                // For example, cameraScope set to true gives View.VISIBLE (0); false or null gives
                // View.GONE (8).
                timingRowVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                // This placeholder is never applied, because the setVisibility call for timingRow
                // is guarded by the same 0xc01 mask.
                timingRowVisibility = 0;
            }

            if ((dirtyFlags & 0xc02L) != 0L) {
                ObservableBoolean showServer;
                if (viewModel != null) {
                    showServer = viewModel.writePhotosScope;
                } else {
                    showServer = null;
                }
                updateRegistration(1, showServer);
                boolean visible;
                if (showServer != null) {
                    visible = showServer.get();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xc02L) != 0L) {
                    dirtyFlags |= visible ? 0x200000L : 0x100000L;
                }
                portRowVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                portRowVisibility = 0;
            }

            if ((dirtyFlags & 0xc04L) != 0L) {
                ObservableBoolean showConnect;
                if (viewModel != null) {
                    showConnect = viewModel.recordScope;
                } else {
                    showConnect = null;
                }
                // Slot 2 is recordScope and drives connectRow; slot 1 above is writePhotosScope
                // and drives portRow.
                updateRegistration(2, showConnect);
                boolean visible;
                if (showConnect != null) {
                    visible = showConnect.get();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xc04L) != 0L) {
                    dirtyFlags |= visible ? 0x80000L : 0x40000L;
                }
                connectRowVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                connectRowVisibility = 0;
            }

            if ((dirtyFlags & 0xc08L) != 0L) {
                ObservableBoolean waitingDebugger;
                if (viewModel != null) {
                    waitingDebugger = viewModel.userInfoValue;
                } else {
                    waitingDebugger = null;
                }
                // Slot 3, userInfoValue, drives waitingCheck's checked state rather than a row's
                // visibility.
                updateRegistration(3, waitingDebugger);
                if (waitingDebugger != null) {
                    waitingChecked = waitingDebugger.get();
                } else {
                    waitingChecked = false;
                }
            } else {
                waitingChecked = false;
            }

            if ((dirtyFlags & 0xc10L) != 0L) {
                ObservableBoolean showShare;
                if (viewModel != null) {
                    showShare = viewModel.userLocationScope;
                } else {
                    showShare = null;
                }
                // Slot 4, userLocationScope, controls shareRow.
                updateRegistration(4, showShare);
                boolean visible;
                if (showShare != null) {
                    visible = showShare.get();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xc10L) != 0L) {
                    dirtyFlags |= visible ? 0x20000L : 0x10000L;
                }
                shareRowVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                shareRowVisibility = 0;
            }

            if ((dirtyFlags & 0xc20L) != 0L) {
                ObservableBoolean showFps;
                if (viewModel != null) {
                    showFps = viewModel.userLocationValue;
                } else {
                    showFps = null;
                }
                // Slot 5, userLocationValue, sets fpsCheck.
                updateRegistration(5, showFps);
                if (showFps != null) {
                    fpsChecked = showFps.get();
                } else {
                    fpsChecked = false;
                }
            } else {
                fpsChecked = false;
            }

            if ((dirtyFlags & 0xc40L) != 0L) {
                ObservableBoolean showLog;
                if (viewModel != null) {
                    showLog = viewModel.recordValue;
                } else {
                    showLog = null;
                }
                // Slot 6, recordValue, sets logCheck.
                updateRegistration(6, showLog);
                if (showLog != null) {
                    logChecked = showLog.get();
                } else {
                    logChecked = false;
                }
            } else {
                logChecked = false;
            }

            if ((dirtyFlags & 0xc80L) != 0L) {
                ObservableBoolean showStatus;
                if (viewModel != null) {
                    showStatus = viewModel.userInfoScope;
                } else {
                    showStatus = null;
                }
                // Slot 7, userInfoScope, controls statusRow.
                updateRegistration(7, showStatus);
                boolean visible;
                if (showStatus != null) {
                    visible = showStatus.get();
                } else {
                    visible = false;
                }
                if ((dirtyFlags & 0xc80L) != 0L) {
                    dirtyFlags |= visible ? 0x8000L : 0x4000L;
                }
                statusRowVisibility = visible ? View.VISIBLE : View.GONE;
            } else {
                statusRowVisibility = 0;
            }

            // 0xd00 = 0x800 | 0x400 | 0x100, for slot 8, writePhotosValue.
            if ((dirtyFlags & 0xd00L) != 0L) {
                ObservableBoolean exchangeTimingChecked;
                if (viewModel != null) {
                    exchangeTimingChecked = viewModel.writePhotosValue;
                } else {
                    exchangeTimingChecked = null;
                }
                updateRegistration(8, exchangeTimingChecked);
                if (exchangeTimingChecked != null) {
                    timingChecked = exchangeTimingChecked.get();
                } else {
                    timingChecked = false;
                }
            } else {
                timingChecked = false;
            }

            // 0xe00 = 0x800 | 0x400 | 0x200, for slot 9, cameraValue.
            if ((dirtyFlags & 0xe00L) != 0L) {
                ObservableBoolean ignoreDebug;
                if (viewModel != null) {
                    ignoreDebug = viewModel.cameraValue;
                } else {
                    ignoreDebug = null;
                }
                updateRegistration(9, ignoreDebug);
                if (ignoreDebug != null) {
                    debugChecked = ignoreDebug.get();
                } else {
                    debugChecked = false;
                }
            } else {
                debugChecked = false;
            }
        } else {
            // Reached only when no bit in 0xfff is set; these defaults are never written to the
            // views because each setter below is guarded by a mask inside 0xfff.
            portRowVisibility = 0;
            timingRowVisibility = 0;
            debugChecked = false;
            connectRowVisibility = 0;
            timingChecked = false;
            waitingChecked = false;
            shareRowVisibility = 0;
            fpsChecked = false;
            logChecked = false;
            statusRowVisibility = 0;
        }

        // Listeners are attached only on the initial bind or after invalidateAll, not when the
        // view model or a field changes, so they stay on the views across rebinds.
        if ((dirtyFlags & 0x800L) != 0L) {
            this.iconView.setOnClickListener(mCallback1);
            CompoundButtonBindingAdapter.setListeners(this.debugCheck, null, debugCheckedListener);
            CompoundButtonBindingAdapter.setListeners(this.fpsCheck, null, fpsCheckedListener);
            CompoundButtonBindingAdapter.setListeners(this.waitingCheck, null, waitingCheckedListener);
            CompoundButtonBindingAdapter.setListeners(this.timingCheck, null, timingCheckedListener);
            CompoundButtonBindingAdapter.setListeners(this.logCheck, null, logCheckedListener);
        }

        // Each setter reuses the mask of the block that computed its value. For instance, a change
        // to cameraValue alone sets 0x200, only the 0xe00 block runs, and only debugCheck is
        // updated.
        if ((dirtyFlags & 0xc01L) != 0L) {
            this.timingRow.setVisibility(timingRowVisibility);
        }

        if ((dirtyFlags & 0xc10L) != 0L) {
            this.shareRow.setVisibility(shareRowVisibility);
        }

        if ((dirtyFlags & 0xc80L) != 0L) {
            this.statusRow.setVisibility(statusRowVisibility);
        }

        if ((dirtyFlags & 0xc02L) != 0L) {
            this.portRow.setVisibility(portRowVisibility);
        }

        if ((dirtyFlags & 0xc04L) != 0L) {
            this.connectRow.setVisibility(connectRowVisibility);
        }

        if ((dirtyFlags & 0xe00L) != 0L) {
            // debugCheck follows slot 9, cameraValue, whose dirty bit is set inline in
            // onFieldChange.
            CompoundButtonBindingAdapter.setChecked(this.debugCheck, debugChecked);
        }

        if ((dirtyFlags & 0xc20L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.fpsCheck, fpsChecked);
        }

        if ((dirtyFlags & 0xc08L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.waitingCheck, waitingChecked);
        }

        if ((dirtyFlags & 0xd00L) != 0L) {
            // timingCheck follows slot 8, writePhotosValue, so its mask is 0xd00 rather than a 0xc
            // mask.
            CompoundButtonBindingAdapter.setChecked(this.timingCheck, timingChecked);
        }

        if ((dirtyFlags & 0xc40L) != 0L) {
            CompoundButtonBindingAdapter.setChecked(this.logCheck, logChecked);
        }
    }

    @Override
    public final void setViewModel(SettingsViewModel viewModel) {
        // The reference is stored before the bit is set, so the rebind this triggers reads the new
        // model; 0x400 is in every field mask, so every observable is re-read and re-registered.
        this.viewModel = viewModel;
        synchronized (this) {
            mDirtyFlags |= 0x400L;
        }
        // Reports the change under variable id 8, the same id setVariable accepts, then requests a
        // rebind.
        notifyPropertyChanged(8);
        super.requestRebind();
    }

}
