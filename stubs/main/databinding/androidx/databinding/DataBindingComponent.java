// Stand-in for androidx.databinding.DataBindingComponent, the interface the data-binding compiler
// generates for an app. This app declares no instance binding adapters, so it has no methods.
package androidx.databinding;

public interface DataBindingComponent {
}
