/*
 * Binds a loading layout to a FinishFlag view model: the title text follows the model's data
 * field, and the root layout is hidden while its loading flag is true. Setters, invalidation and
 * observable callbacks only set bits in dirtyFlags and request a rebind; executeBindings later
 * reads and clears those bits and updates just the views they touch. Bit 1 marks a title change,
 * bit 2 a loading change, bit 4 a new view model and bit 8 a full invalidation.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import global.sud.hellopink.R;

import app.ui.FinishFlag;

public final class LoadingBinding extends ViewModelBinding {
    /**
     * Puts the loading image at index 2 of the array built by mapBindings; it has no binding
     * expression, so it is looked up but never updated.
     */
    public static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.loading_iv, 2);
    }

    public long dirtyFlags = -1L;
    public final LinearLayout rootLayout;
    public final TextView titleText;

    public LoadingBinding(View root, DataBindingComponent bindingComponent) {
        // Reserves two observable slots: 0 for the title field and 1 for the loading flag,
        // matching the updateRegistration calls and the cases in onFieldChange.
        super(bindingComponent, root, 2);
        Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 3, null, sViewsWithIds);
        ImageView loadingImage = (ImageView) bindings[2];

        rootLayout = (LinearLayout) bindings[0];
        // Clears the tag that mapBindings used to find the view.
        rootLayout.setTag(null);
        titleText = (TextView) bindings[1];
        titleText.setTag(null);

        setRootTag(root);
        // Sets bit 8 so the first executeBindings fills in both the title and the visibility.
        invalidateAll();
    }

    @Override
    public final void setViewModel(FinishFlag viewModel) {
        this.viewModel = viewModel;
        synchronized (this) {
            // Bit 4 appears in both masks 0xd and 0xe, so a new view model refreshes the title and
            // the visibility together.
            dirtyFlags |= 4L;
        }
        notifyPropertyChanged(8);
        super.requestRebind();
    }

    /**
     * Only fieldId 0, a change to the observable's whole value, marks the title dirty; any other
     * id is reported as unhandled.
     */
    public final boolean onTitleChanged(int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                dirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public final void executeBindings() {
        long dirtyFlags;
        // Takes the bits and zeroes them under the lock, so a change arriving during this pass
        // sets fresh bits and schedules another pass.
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0L;
        }

        FinishFlag viewModel = this.viewModel;
        ObservableBoolean hidden = null;
        String title = null;
        int visibility = 0;

        if ((dirtyFlags & 0xfL) != 0L) {
            if ((dirtyFlags & 0xdL) != 0L) {
                ObservableField<String> titleField = null;
                if (viewModel != null) {
                    titleField = viewModel.data;
                }
                // Moves slot 0 onto the current field, or clears it when the field is null, so
                // later set calls on the field come back through onFieldChange case 0.
                updateRegistration(0, titleField);
                if (titleField != null) {
                    title = titleField.get();
                }
            }
            long hiddenDirty = dirtyFlags & 0xeL;
            if (hiddenDirty != 0L) {
                if (viewModel != null) {
                    hidden = viewModel.loading;
                }
                updateRegistration(1, hidden);
                boolean computed = false;
                if (hidden != null) {
                    computed = hidden.get();
                }
                if (hiddenDirty != 0L) {
                    // The result bit, 32 for true and 16 for false, goes only into the local copy,
                    // so pending state is not affected.
                    dirtyFlags |= computed ? 32L : 16L;
                }
                // A value of 8 is View.GONE, and 0 is VISIBLE. For example, loading.set(true) sets
                // bit 2; 2 & 0xd is 0, so the title is left alone, while 2 & 0xe is nonzero, so
                // the layout is hidden.
                if (computed) {
                    visibility = 8;
                }
            }
        }

        if ((dirtyFlags & 0xeL) != 0L) {
            this.rootLayout.setVisibility(visibility);
        }
        if ((dirtyFlags & 0xdL) != 0L) {
            // The title becomes null when there is no view model or data field.
            TextViewBindingAdapter.setText(this.titleText, title);
        }
    }

    @Override
    public final boolean hasPendingBindings() {
        synchronized (this) {
            if (dirtyFlags == 0L) {
                return false;
            }
            return true;
        }
    }

    @Override
    public final void invalidateAll() {
        synchronized (this) {
            // Bit 8 alone covers both masks, so every view is rewritten.
            dirtyFlags = 8L;
        }
        super.requestRebind();
    }

    @Override
    public final boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0: {
                ObservableField<String> titleField = (ObservableField<String>) object;
                return onTitleChanged(fieldId);
            }
            case 1: {
                ObservableBoolean ob = (ObservableBoolean) object;
                if (fieldId == 0) {
                    synchronized (this) {
                        dirtyFlags |= 2L;
                    }
                    return true;
                }
                return false;
            }
            default:
                return false;
        }
    }

    @Override
    public final boolean setVariable(int variableId, Object variable) {
        // Variable id 8 is the id passed to notifyPropertyChanged in setViewModel.
        if (8 == variableId) {
            setViewModel((FinishFlag) variable);
            return true;
        }
        return false;
    }
}
