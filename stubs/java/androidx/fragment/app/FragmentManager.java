// Stand-in for androidx.fragment.app.FragmentManager: wraps the activity's android.app.FragmentManager.
package androidx.fragment.app;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {
    final android.app.FragmentManager manager;

    FragmentManager(android.app.FragmentManager manager) {
        this.manager = manager;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(manager.beginTransaction());
    }

    /**
     * A new list of the added fragments that are androidx ones.
     */
    public List<Fragment> getFragments() {
        List<Fragment> fragments = new ArrayList<>();
        for (android.app.Fragment fragment : manager.getFragments()) {
            if (fragment instanceof Fragment) {
                fragments.add((Fragment) fragment);
            }
        }
        return fragments;
    }

    public Fragment findFragmentByTag(String tag) {
        android.app.Fragment fragment = manager.findFragmentByTag(tag);
        // A framework fragment under the tag gives null here; the real androidx manager never
        // holds framework fragments.
        return fragment instanceof Fragment ? (Fragment) fragment : null;
    }
}
