/*
 * Forwards each checked-state change to the OnCheckedChangeListener read from chip.e, and does
 * nothing when that field is null.
 */
package material.chip;

import android.widget.CompoundButton;

import com.google.android.material.chip.Chip;

public final class ChipCheckedListener implements CompoundButton.OnCheckedChangeListener {
    public final Chip chip;

    public ChipCheckedListener(Chip chip) {
        this.chip = chip;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        CompoundButton.OnCheckedChangeListener listener = this.chip.e;
        if (listener != null) {
            listener.onCheckedChanged(button, isChecked);
        }
    }
}
