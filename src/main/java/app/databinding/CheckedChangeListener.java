/*
 * Pushes a checkbox's checked state from the debug options layout back into the bound
 * DebugViewModel, as an inverse-binding callback. The kind given at construction picks the pair: 0
 * copies mboundView1 into timingLogEnabled, and any other value copies mboundView2 into showFps.
 */
package app.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import app.ui.DebugViewModel;

public final class CheckedChangeListener implements InverseBindingListener {
    public final int kind;
    public final DebugOptionsBinding binding;

    public CheckedChangeListener(DebugOptionsBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }

    @Override
    public final void onChange() {
        switch (this.kind) {
            case 0: {
                boolean checked = this.binding.mboundView1.isChecked();
                DebugViewModel vm = this.binding.viewModel;
                // If the view model or its field is null the change is dropped, so the checkbox
                // keeps its new state but nothing is stored.
                if (vm != null) {
                    ObservableBoolean timingEnabled = vm.timingLogEnabled;
                    if (timingEnabled != null) {
                        timingEnabled.set(checked);
                    }
                }
                break;
            }
            default: {
                boolean checked = this.binding.mboundView2.isChecked();
                DebugViewModel vm = this.binding.viewModel;
                if (vm != null) {
                    ObservableBoolean fpsEnabled = vm.showFps;
                    if (fpsEnabled != null) {
                        fpsEnabled.set(checked);
                    }
                }
                break;
            }
        }
    }
}
