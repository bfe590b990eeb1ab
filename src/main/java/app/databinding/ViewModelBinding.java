/*
 * Abstract base for bindings whose variable is a FinishFlag view model, stored in viewModel and
 * assigned through a subclass's setViewModel.
 */
package app.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import app.ui.FinishFlag;

public abstract class ViewModelBinding extends ViewDataBinding {
    public FinishFlag viewModel;

    public ViewModelBinding(Object _bindingComponent, View _root, int _localFieldCount) {
        super(_bindingComponent, _root, _localFieldCount);
    }

    public abstract void setViewModel(FinishFlag viewModel);
}
