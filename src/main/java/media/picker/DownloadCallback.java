package media.picker;

import androidx.databinding.InverseBindingListener;
import androidx.databinding.ObservableBoolean;

import app.databinding.BaseDebugOptionsBinding;
import app.ui.SettingsViewModel;

/**
 * One class for several small callbacks; kind selects the role and target is what it acts on.
 * Kind 27: the two-way binding of the permission dialog's waitingCheck box (target is the
 * BaseDebugOptionsBinding), copying the tick into the view model's userInfoValue.
 */
public final class DownloadCallback implements InverseBindingListener {
    public final int kind;
    public final Object target;

    public DownloadCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onChange() {
        switch (kind) {
            case 27: {
                BaseDebugOptionsBinding binding = (BaseDebugOptionsBinding) target;
                boolean checked = binding.waitingCheck.isChecked();
                SettingsViewModel viewModel = binding.viewModel;
                // If the view model or the field is null, the change is dropped.
                if (viewModel != null) {
                    ObservableBoolean value = viewModel.userInfoValue;
                    if (value != null) {
                        value.set(checked);
                    }
                }
                return;
            }
            default:
                return;
        }
    }
}
