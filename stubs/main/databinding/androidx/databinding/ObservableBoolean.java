// Stand-in for androidx.databinding.ObservableBoolean of the AndroidX data-binding runtime, which
// is not served.
package androidx.databinding;

/** A boolean that tells its callbacks when it changes. */
public class ObservableBoolean extends BaseObservable {
    private boolean value;

    public ObservableBoolean(boolean value) {
        this.value = value;
    }

    public ObservableBoolean() {
    }

    public boolean get() {
        return value;
    }

    /** Stores the value; only a different value notifies. */
    public void set(boolean value) {
        if (value != this.value) {
            this.value = value;
            notifyChange();
        }
    }
}
