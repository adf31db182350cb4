/*
 * Turns tab selection into fragment transactions, one fragment per tab inside a single container.
 * Fragments are matched to tabs by position, so they must be passed in the same order that
 * addTabIntent registered the tab ids. The first visit to a tab adds its fragment, tagged with the
 * tab id and given the tab intent's extras as arguments. Later visits only show that fragment
 * again. Every switch hides this bar's other fragments and tells the activity the new tab id.
 */
package com.jaltator.gui.utils;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.jaltator.gui.utils.callback.TipCallBack;

import java.util.ArrayList;
import java.util.List;

public class FragmentTabBar extends TabBar {
    private FragmentActivity activity;
    private List<Fragment> fragments = new ArrayList<>();
    private ViewGroup container;
    private TipCallBack changeCallBack;

    public FragmentTabBar(FragmentActivity activity, int itemCount, RadioGroup radioGroup, ViewGroup container, Fragment... fragments) {
        super(radioGroup, itemCount);
        this.activity = activity;
        // The activity must implement TipCallBack, or construction fails with ClassCastException.
        changeCallBack = (TipCallBack) activity;
        this.container = container;
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                this.fragments.add(fragment);
            }
        }
    }

    @Override
    protected void viewChanged(int index) {

        Fragment fragment = fragments.get(index);
        FragmentManager fm = activity.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The animation ids default to 0 in TabBar, so this check passes unless a negative id was
        // set.
        if (getTabAnimationIn() >= 0 && getTabAnimationOut() >= 0) {
            ft.setCustomAnimations(getTabAnimationIn(), getTabAnimationOut());
        }

        List<Fragment> list = fm.getFragments();
        // The fragment is already added, so it is only shown. Hiding is limited to fragments this
        // bar owns, and others in the manager stay untouched.
        if (list != null && list.contains(fragment)) {
            for (Fragment fg : list) {
                if (fg != null) {
                    if (fg.equals(fragment)) {
                        ft.show(fg);
                    } else if (fragments.contains(fg)) {
                        ft.hide(fg);
                    }
                }
            }
        } else {
            if (list != null) {
                for (Fragment fg : list) {
                    if (fragments.contains(fg)) {
                        ft.hide(fg);
                    }
                }
            }

            // Arguments are set only here, before the first add. Later visits never change them.
            Intent intent = tabArguments.get(tabIds.get(index));
            if (intent != null) {
                fragment.setArguments(intent.getExtras());
            }
            // The tab id doubles as the fragment tag, e.g. tab "live" adds its fragment with tag
            // "live".
            ft.add(container.getId(), fragment, tabIds.get(index));
        }

        // The activity is notified before commit, while the transaction is still pending.
        changeCallBack.switchTips(tabIds.get(index));

        ft.commit();
    }
}
