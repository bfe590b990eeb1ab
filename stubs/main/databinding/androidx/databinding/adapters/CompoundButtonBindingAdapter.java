// Stand-in for androidx.databinding.adapters.CompoundButtonBindingAdapter of the AndroidX
// data-binding adapters (androidx.databinding:databinding-adapters), which are not served.
package androidx.databinding.adapters;

import android.widget.CompoundButton;

import androidx.databinding.InverseBindingListener;

/** The "android:checked" binding of a CompoundButton, both ways. */
public class CompoundButtonBindingAdapter {

    /** Sets the checked state, leaving the button alone when it already has it. */
    public static void setChecked(CompoundButton view, boolean checked) {
        if (view.isChecked() != checked) {
            view.setChecked(checked);
        }
    }

    /**
     * Sets listener as the button's check listener; with attrChange, every check change also calls
     * attrChange, which copies the state back into the bound model.
     */
    public static void setListeners(CompoundButton view, final CompoundButton.OnCheckedChangeListener listener,
            final InverseBindingListener attrChange) {
        if (attrChange == null) {
            view.setOnCheckedChangeListener(listener);
            return;
        }
        view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, isChecked);
                }
                attrChange.onChange();
            }
        });
    }
}
