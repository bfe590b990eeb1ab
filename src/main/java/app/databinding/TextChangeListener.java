/*
 * Copies user edits from the debug options layout back into the bound DebugViewModel as an
 * inverse-binding callback. Kind 0 stores mboundView4's checked state in debuggerEnabled, and any
 * other kind stores the input field's text in debugPort.
 */
package app.databinding;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.adapters.TextViewBindingAdapter;

import app.ui.DebugViewModel;

public final class TextChangeListener implements InverseBindingListener {
    public final int kind;
    public final DebugOptionsBinding binding;

    public TextChangeListener(DebugOptionsBinding binding, int kind) {
        this.kind = kind;
        this.binding = binding;
    }

    @Override
    public final void onChange() {
        switch (this.kind) {
            case 0: {
                boolean checked = this.binding.mboundView4.isChecked();
                DebugViewModel vm = this.binding.viewModel;
                // A null view model or field makes the change a no-op.
                if (vm != null) {
                    ObservableBoolean debuggerEnabled = vm.debuggerEnabled;
                    if (debuggerEnabled != null) {
                        debuggerEnabled.set(checked);
                    }
                }
                break;
            }
            default: {
                // getTextString converts the view's text to a String; it is stored exactly as
                // typed, with no parsing or range check of the port here.
                String text = TextViewBindingAdapter.getTextString(binding.inputField);
                DebugViewModel vm = this.binding.viewModel;
                if (vm != null) {
                    ObservableField<String> inputText = vm.debugPort;
                    if (inputText != null) {
                        inputText.set(text);
                    }
                }
                break;
            }
        }
    }
}
