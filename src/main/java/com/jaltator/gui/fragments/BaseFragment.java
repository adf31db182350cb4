/*
 * Reloads the M3U category list through the shared AppModel and keeps only one such fetch running
 * at a time, using a static busy flag that every BaseFragment instance shares. reloadM3UChannels
 * sets the flag and calls fetchM3UItems. That method hands three listeners to the model and then
 * switches to the loading view. Every listener clears the flag. The failure listeners and the
 * empty-result branch also restore the container. A non-empty result only calls doNextTask, so
 * subclasses override it and are left to handle the still-visible progress bar. Subclasses must
 * assign progressBar and container before a reload starts.
 */
package com.jaltator.gui.fragments;

import android.accounts.NetworkErrorException;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.brivetor.parser.CategoryItem;
import com.playerTVPRO.R;
import com.jaltator.business.NetworkTask;
import com.jaltator.gui.MainActivity;
import com.jaltator.models.AppModel;

import java.util.List;

import org.videolan.vlc.util.Util;

public class BaseFragment extends Fragment {
    protected SharedPreferences mSettings;
    protected MainActivity context;
    protected LinearLayout progressBar;
    protected LinearLayout container;
    protected AppModel model = AppModel.getInstance();
    /**
     * Static, so a fetch started by any fragment blocks reloads from all the others until a
     * listener resets it through setBusy.
     */
    static boolean busy = false;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // The host activity must be a MainActivity, or this cast throws ClassCastException.
        context = (MainActivity) getActivity();
        mSettings = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static synchronized boolean isBusy() {
        return busy;
    }

    public static synchronized void setBusy(boolean busy) {
        BaseFragment.busy = busy;
    }

    public void reloadM3UChannels(){
        // When a fetch is already running the call is dropped, not queued, and the caller gets no
        // signal.
        if(!isBusy()){
            setBusy(true);
            fetchM3UItems();
        }
    }

    private void fetchM3UItems() {

        AppModel.getInstance().fetchM3uItems(context,
                new NetworkTask.OnCompleteListener<List<CategoryItem>>() {
                    @Override
                    public void onComplete(List<CategoryItem> categoryItems) {
                        // A null list and an empty list are treated alike: the user is told no M3U
                        // URL is set and doNextTask is not called. Nor is it once the fragment has left.
                        if(categoryItems != null && categoryItems.size() != 0) {
                            if (isAdded()) doNextTask();
                        }
                        else{
                            progressBar.setVisibility(View.GONE);
                            container.setVisibility(View.VISIBLE);
                            Util.toaster(context, context.getString(R.string.no_m3u_url));
                            Log.e("DATA","size 0");
                        }
                        setBusy(false);
                    }
                },
                new NetworkTask.OnExceptionListener() {
                    @Override
                    public void onException(Exception e) {
                        // Shows the content again and clears busy, so a later reload can start
                        // after a failed one.
                        progressBar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        Util.toaster(context, context.getString(R.string.error_generic));
                        setBusy(false);
                    }
                },
                new NetworkTask.OnNetworkUnavailableListener() {
                    @Override
                    public void onNetworkException(NetworkErrorException e) {
                        progressBar.setVisibility(View.GONE);
                        container.setVisibility(View.VISIBLE);
                        Util.toaster(context, context.getString(R.string.error_internet_connection));
                        setBusy(false);
                    }
                });

        // The loading state is set after the request is handed to the model. The listeners above
        // are what switch it back.
        progressBar.setVisibility(View.VISIBLE);
        container.setVisibility(View.GONE);
    }

    /**
     * Default hook that does nothing. It runs only for a non-empty result while the fragment is
     * still added.
     */
    protected void doNextTask() {}
}
