// Stand-in for androidx.fragment.app.DialogFragment: the framework's android.app.DialogFragment does the work.
package androidx.fragment.app;

public class DialogFragment extends android.app.DialogFragment {

    public void show(FragmentManager manager, String tag) {
        show(manager.manager, tag);
    }
}
