// Stand-in for androidx.fragment.app.FragmentTransaction: wraps an android.app.FragmentTransaction.
package androidx.fragment.app;

public class FragmentTransaction {
    private final android.app.FragmentTransaction transaction;

    /**
     * Passes each call straight to a framework transaction, whereas the androidx class is abstract
     * and records operations itself.
     */
    FragmentTransaction(android.app.FragmentTransaction transaction) {
        this.transaction = transaction;
    }

    public FragmentTransaction setCustomAnimations(int enter, int exit) {
        transaction.setCustomAnimations(enter, exit);
        return this;
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        transaction.add(containerViewId, fragment, tag);
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        transaction.show(fragment);
        return this;
    }

    public FragmentTransaction hide(Fragment fragment) {
        transaction.hide(fragment);
        return this;
    }

    public int commit() {
        return transaction.commit();
    }
}
