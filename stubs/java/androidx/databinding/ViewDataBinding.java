// Stand-in for the androidx data binding runtime's ViewDataBinding: maps tagged views, watches observables and rebinds on the main thread.
package androidx.databinding;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class ViewDataBinding extends BaseObservable {

    private final View mRoot;
    private final Observable[] mObserved;
    private final FieldListener[] mFieldListeners;
    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean mPendingRebind = false;

    private final Runnable mRebindRunnable = new Runnable() {
        @Override
        public void run() {
            synchronized (ViewDataBinding.this) {
                mPendingRebind = false;
            }
            executePendingBindings();
        }
    };

    protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
        mRoot = root;
        mObserved = new Observable[localFieldCount];
        mFieldListeners = new FieldListener[localFieldCount];
    }

    public abstract void invalidateAll();

    public abstract boolean hasPendingBindings();

    public abstract boolean setVariable(int variableId, Object value);

    protected abstract boolean onFieldChange(int localFieldId, Object object, int fieldId);

    protected abstract void executeBindings();

    public View getRoot() {
        return mRoot;
    }

    public void executePendingBindings() {
        if (hasPendingBindings())
            executeBindings();
    }

    /**
     * Schedules one pass of executePendingBindings on the main thread; repeated requests before it
     * runs share that pass.
     */
    protected void requestRebind() {
        synchronized (this) {
            if (mPendingRebind)
                return;
            mPendingRebind = true;
        }
        mUiHandler.post(mRebindRunnable);
    }

    protected void setRootTag(View view) {
        view.setTag(this);
    }

    /**
     * Points slot localFieldId at the given observable, so its changes reach onFieldChange. A null
     * observable only drops the old one. Returns false when the slot already watches it.
     */
    protected boolean updateRegistration(int localFieldId, Observable observable) {
        Observable old = mObserved[localFieldId];
        if (old == observable)
            return false;
        if (mFieldListeners[localFieldId] == null)
            mFieldListeners[localFieldId] = new FieldListener(localFieldId);
        if (old != null)
            old.removeOnPropertyChangedCallback(mFieldListeners[localFieldId]);
        mObserved[localFieldId] = observable;
        if (observable != null)
            observable.addOnPropertyChangedCallback(mFieldListeners[localFieldId]);
        return true;
    }

    /**
     * Walks the view tree and puts each view in its slot: "layout/<name>_N" and "binding_N" tags
     * give N, and untagged views with an id take the slot viewsWithIds maps that id to.
     */
    protected static Object[] mapBindings(DataBindingComponent bindingComponent, View root, int numBindings,
                                          IncludedLayouts includes, SparseIntArray viewsWithIds) {
        Object[] bindings = new Object[numBindings];
        mapBindings(root, bindings, viewsWithIds);
        return bindings;
    }

    private static void mapBindings(View view, Object[] bindings, SparseIntArray viewsWithIds) {
        int index = -1;
        Object tag = view.getTag();
        if (tag instanceof String) {
            String text = (String) tag;
            if (text.startsWith("layout/"))
                index = Integer.parseInt(text.substring(text.lastIndexOf('_') + 1));
            else if (text.startsWith("binding_"))
                index = Integer.parseInt(text.substring("binding_".length()));
        }
        if (index < 0 && viewsWithIds != null && view.getId() != View.NO_ID)
            index = viewsWithIds.get(view.getId(), -1);
        if (index >= 0 && bindings[index] == null)
            bindings[index] = view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                mapBindings(group.getChildAt(i), bindings, viewsWithIds);
            }
        }
    }

    public static class IncludedLayouts {
    }

    private class FieldListener extends Observable.OnPropertyChangedCallback {

        private final int mLocalFieldId;

        FieldListener(int localFieldId) {
            mLocalFieldId = localFieldId;
        }

        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            if (onFieldChange(mLocalFieldId, sender, propertyId))
                requestRebind();
        }
    }
}
