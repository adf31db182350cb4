// Stand-in for the androidx data binding runtime's ObservableBoolean: a boolean that notifies when it changes.
package androidx.databinding;

public class ObservableBoolean extends BaseObservable {

    private boolean mValue;

    public boolean get() {
        return mValue;
    }

    public void set(boolean value) {
        if (value != mValue) {
            mValue = value;
            notifyChange();
        }
    }
}
