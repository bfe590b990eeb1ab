// Stand-in for androidx.databinding.ObservableField of the AndroidX data-binding runtime, which is
// not served.
package androidx.databinding;

/** An object reference that tells its callbacks when it is set to another object. */
public class ObservableField<T> extends BaseObservable {
    private T value;

    public ObservableField(T value) {
        this.value = value;
    }

    public ObservableField() {
    }

    public T get() {
        return value;
    }

    /** Stores the value; only a different reference notifies. */
    public void set(T value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
