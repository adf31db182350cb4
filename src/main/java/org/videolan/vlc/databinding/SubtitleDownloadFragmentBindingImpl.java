/*
 * Binds the subtitle download screen to a SubtitlesModel in both directions. Six observables of
 * the model drive the views: manualSearchEnabled, the episode, message, name and season strings,
 * and isApiLoading. setViewmodel sets bit 0x40, and a change in any observable arrives through
 * onFieldChange as one of bits 0x1 to 0x20. executeBindings snapshots those bits, re-reads only
 * the affected observables, re-registers them with updateRegistration so that later changes keep
 * arriving, and then updates the matching views. User edits flow back through the three
 * InverseBindingListener fields, and refresh and checkbox events flow back through mCallback13 and
 * mCallback12.
 */
package org.videolan.vlc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.playerTVPRO.R;

import org.videolan.medialibrary.BR;

public class SubtitleDownloadFragmentBindingImpl extends SubtitleDownloadFragmentBinding implements org.videolan.vlc.generated.callback.OnCheckedChangeListener.Listener, org.videolan.vlc.generated.callback.OnRefreshListener.Listener {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Slots 9 to 15 of the 16-slot bindings array are views located by id that take no bound
        // value; slots 0 to 8 are the views whose tags the constructor clears and which
        // executeBindings updates.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.language_list_spinner, 9);
        sViewsWithIds.put(R.id.languages_list, 10);
        sViewsWithIds.put(R.id.left_vertical_guideline, 11);
        sViewsWithIds.put(R.id.right_vertical_guideline, 12);
        sViewsWithIds.put(R.id.barrier, 13);
        sViewsWithIds.put(R.id.subtitle_list, 14);
        sViewsWithIds.put(R.id.top_horizontal_guideline, 15);
    }
    // listeners
    private final androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener mCallback13;
    /**
     * Carries source id 1, and mCallback13 carries source id 2; neither handler method checks its
     * id because each callback type has a single instance.
     */
    private final android.widget.CompoundButton.OnCheckedChangeListener mCallback12;

    /**
     * Bits 0x1 to 0x20 mark a change in observable slots 0 to 5 (manualSearchEnabled, episode,
     * message, name, isApiLoading, season), 0x40 a replaced viewmodel and 0x80 a full rebind.
     * 0x100 to 0x800 are set only in executeBindings' local copy, to record ternary branches.
     */
    private long mDirtyFlags = -1L;

    public SubtitleDownloadFragmentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the total slot count: mapBindings fills tagged views and the ids listed in
        // sViewsWithIds into one array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }

    private SubtitleDownloadFragmentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 6 is the number of observable slots that updateRegistration and onFieldChange share (ids
        // 0 to 5); the cast arguments that follow must stay in the order the base constructor
        // declares its view parameters.
        super(bindingComponent, root, 6
        , (androidx.constraintlayout.widget.Barrier) bindings[13]
        , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
        , (android.widget.EditText) bindings[3]
        , (org.videolan.vlc.gui.MultiSelectionSpinner) bindings[9]
        , (android.widget.TextView) bindings[10]
        , (androidx.constraintlayout.widget.Guideline) bindings[11]
        , (android.widget.CheckBox) bindings[1]
        , (androidx.constraintlayout.widget.Group) bindings[5]
        , (android.widget.TextView) bindings[8]
        , (android.widget.EditText) bindings[2]
        , (androidx.constraintlayout.widget.Guideline) bindings[12]
        , (android.widget.Button) bindings[7]
        , (android.widget.EditText) bindings[4]
        , (androidx.recyclerview.widget.RecyclerView) bindings[14]
        , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[6]
        , (androidx.constraintlayout.widget.Guideline) bindings[15]
        );
        this.constraintLayout.setTag(null);
        this.episode.setTag(null);
        this.manualSearchCheckBox.setTag(null);
        this.manualSearchGroup.setTag(null);
        this.message.setTag(null);
        this.name.setTag(null);
        this.searchButton.setTag(null);
        this.season.setTag(null);
        this.swipeContainer.setTag(null);
        setRootTag(root);
        // listeners
        mCallback13 = new org.videolan.vlc.generated.callback.OnRefreshListener(this, 2);
        mCallback12 = new org.videolan.vlc.generated.callback.OnCheckedChangeListener(this, 1);
        // 0x80 alone makes the first pass attach every listener and read every observable, even
        // before a viewmodel is set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 128 is 0x80, which every mask in executeBindings includes, so overwriting
                // earlier bits here loses nothing.
                mDirtyFlags = 128L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        if (BR.viewmodel == variableId) {
            // Any other id returns false. A non-SubtitlesModel value fails the cast.
            setViewmodel((org.videolan.vlc.viewmodels.SubtitlesModel) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewmodel(@Nullable org.videolan.vlc.viewmodels.SubtitlesModel Viewmodel) {
        this.mViewmodel = Viewmodel;
        synchronized(this) {
            // 0x40 appears in all six observable masks (0xc1, 0xc2, 0xc4, 0xc8, 0xd0, 0xe0), so a
            // new model causes every observable to be fetched again and each slot to be
            // re-registered to the new model's field.
            mDirtyFlags |= 0x40L;
        }
        notifyPropertyChanged(BR.viewmodel);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number passed to updateRegistration in executeBindings, so the
        // cases must stay in step with those numbers; returning true tells the base class to
        // request a rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeViewmodelManualSearchEnabled((androidx.databinding.ObservableBoolean) object, fieldId);
            case 1 :
                return onChangeViewmodelObservableSearchEpisode((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 2 :
                return onChangeViewmodelObservableMessage((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 3 :
                return onChangeViewmodelObservableSearchName((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
            case 4 :
                return onChangeViewmodelIsApiLoading((androidx.databinding.ObservableBoolean) object, fieldId);
            case 5 :
                return onChangeViewmodelObservableSearchSeason((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    // field id 0 means the whole observable changed
    private boolean onChangeViewmodelManualSearchEnabled(androidx.databinding.ObservableBoolean ManualSearchEnabled, int fieldId) {
        // Only BR._all (the whole value changed) marks the bit. Any other id returns false, and
        // no rebind follows.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 1, bit 0x2: the episode EditText must be set again from the model.
     */
    private boolean onChangeViewmodelObservableSearchEpisode(androidx.databinding.ObservableField<java.lang.String> ObservableSearchEpisode, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 2, bit 0x4: both the message text and its visibility are recomputed.
     */
    private boolean onChangeViewmodelObservableMessage(androidx.databinding.ObservableField<java.lang.String> ObservableMessage, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 3, bit 0x8: the name text and the search button's enabled state are recomputed.
     */
    private boolean onChangeViewmodelObservableSearchName(androidx.databinding.ObservableField<java.lang.String> ObservableSearchName, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 4, bit 0x10: only the swipe container's refreshing state depends on it.
     */
    private boolean onChangeViewmodelIsApiLoading(androidx.databinding.ObservableBoolean IsApiLoading, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    /**
     * Slot 5, bit 0x20: the season EditText must be set again from the model.
     */
    private boolean onChangeViewmodelObservableSearchSeason(androidx.databinding.ObservableField<java.lang.String> ObservableSearchSeason, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Copying and clearing under the lock means an observable that changes mid-binding
            // sets fresh bits for the next pass instead of having them wiped.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        org.videolan.vlc.viewmodels.SubtitlesModel viewmodel = mViewmodel;
        boolean viewmodelManualSearchEnabledGet = false;
        int viewmodelManualSearchEnabledViewVISIBLEViewGONE = 0;
        java.lang.String viewmodelObservableSearchEpisodeGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelObservableSearchEpisode = null;
        java.lang.String viewmodelObservableMessageGet = null;
        boolean viewmodelObservableMessageGetEmpty = false;
        androidx.databinding.ObservableField<java.lang.String> viewmodelObservableSearchName = null;
        java.lang.String viewmodelObservableSearchNameGetTrim = null;
        androidx.databinding.ObservableBoolean viewmodelManualSearchEnabled = null;
        boolean viewmodelIsApiLoadingGet = false;
        androidx.databinding.ObservableBoolean viewmodelIsApiLoading = null;
        java.lang.String viewmodelObservableSearchSeasonGet = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelObservableSearchSeason = null;
        androidx.databinding.ObservableField<java.lang.String> viewmodelObservableMessage = null;
        int viewmodelObservableMessageGetEmptyViewGONEViewVISIBLE = 0;
        java.lang.String viewmodelObservableSearchNameGet = null;
        boolean viewmodelObservableSearchNameGetTrimNotEmpty = false;

        // 0xff is any bound value or a full rebind. With a null viewmodel, each slot is registered
        // with null and the views get defaults: the group is GONE, the message is empty and GONE,
        // the search button is disabled, refreshing is off and the texts are null.
        if ((dirtyFlags & 0xffL) != 0) {


            // 0xc1 is the flag itself (0x1), a replaced model (0x40) or a full rebind (0x80); the
            // other blocks follow the same pattern with their own bit.
            if ((dirtyFlags & 0xc1L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.manualSearchEnabled
                        viewmodelManualSearchEnabled = viewmodel.getManualSearchEnabled();
                    }
                    // Ties slot 0 to this ObservableBoolean, so a later set() on it comes back
                    // through onFieldChange case 0 with bit 0x1.
                    updateRegistration(0, viewmodelManualSearchEnabled);


                    if (viewmodelManualSearchEnabled != null) {
                        // read viewmodel.manualSearchEnabled.get()
                        viewmodelManualSearchEnabledGet = viewmodelManualSearchEnabled.get();
                    }
                // Example: get() true sets 0x200 and shows manualSearchGroup; false, which
                // includes a null model or null observable, sets 0x100 and hides it with GONE.
                if((dirtyFlags & 0xc1L) != 0) {
                    if(viewmodelManualSearchEnabledGet) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }


                    // read viewmodel.manualSearchEnabled.get() ? View.VISIBLE : View.GONE
                    viewmodelManualSearchEnabledViewVISIBLEViewGONE = ((viewmodelManualSearchEnabledGet) ? (android.view.View.VISIBLE) : (android.view.View.GONE));
            }
            if ((dirtyFlags & 0xc2L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.observableSearchEpisode
                        viewmodelObservableSearchEpisode = viewmodel.getObservableSearchEpisode();
                    }
                    updateRegistration(1, viewmodelObservableSearchEpisode);


                    if (viewmodelObservableSearchEpisode != null) {
                        // read viewmodel.observableSearchEpisode.get()
                        viewmodelObservableSearchEpisodeGet = viewmodelObservableSearchEpisode.get();
                    }
            }
            if ((dirtyFlags & 0xc4L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.observableMessage
                        viewmodelObservableMessage = viewmodel.getObservableMessage();
                    }
                    updateRegistration(2, viewmodelObservableMessage);


                    if (viewmodelObservableMessage != null) {
                        // read viewmodel.observableMessage.get()
                        viewmodelObservableMessageGet = viewmodelObservableMessage.get();
                    }


                    // read TextUtils.isEmpty(viewmodel.observableMessage.get())
                    viewmodelObservableMessageGetEmpty = android.text.TextUtils.isEmpty(viewmodelObservableMessageGet);
                // Example: a null or empty message sets 0x800 and makes the message view GONE; any
                // non-empty text sets 0x400 and makes it VISIBLE.
                if((dirtyFlags & 0xc4L) != 0) {
                    if(viewmodelObservableMessageGetEmpty) {
                            dirtyFlags |= 0x800L;
                    }
                    else {
                            dirtyFlags |= 0x400L;
                    }
                }


                    // read TextUtils.isEmpty(viewmodel.observableMessage.get()) ? View.GONE : View.VISIBLE
                    viewmodelObservableMessageGetEmptyViewGONEViewVISIBLE = ((viewmodelObservableMessageGetEmpty) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
            }
            // Example: a name of two spaces trims to an empty string, so the search button is
            // disabled, while " x " trims to "x" and enables it; a null name stays null and also
            // disables it. The EditText still receives the untrimmed value.
            if ((dirtyFlags & 0xc8L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.observableSearchName
                        viewmodelObservableSearchName = viewmodel.getObservableSearchName();
                    }
                    updateRegistration(3, viewmodelObservableSearchName);


                    if (viewmodelObservableSearchName != null) {
                        // read viewmodel.observableSearchName.get()
                        viewmodelObservableSearchNameGet = viewmodelObservableSearchName.get();
                    }


                    // read viewmodel.observableSearchName.get().trim()
                    viewmodelObservableSearchNameGetTrim = (viewmodelObservableSearchNameGet != null) ? viewmodelObservableSearchNameGet.trim() : null;


                    // read !TextUtils.isEmpty(viewmodel.observableSearchName.get().trim())
                    viewmodelObservableSearchNameGetTrimNotEmpty = !android.text.TextUtils.isEmpty(viewmodelObservableSearchNameGetTrim);
            }
            // 0xd0 is the loading flag, a replaced model or a full rebind; its value feeds only
            // setRefreshing on the swipe container.
            if ((dirtyFlags & 0xd0L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.isApiLoading
                        viewmodelIsApiLoading = viewmodel.isApiLoading();
                    }
                    updateRegistration(4, viewmodelIsApiLoading);


                    if (viewmodelIsApiLoading != null) {
                        // read viewmodel.isApiLoading.get()
                        viewmodelIsApiLoadingGet = viewmodelIsApiLoading.get();
                    }
            }
            if ((dirtyFlags & 0xe0L) != 0) {

                    if (viewmodel != null) {
                        // read viewmodel.observableSearchSeason
                        viewmodelObservableSearchSeason = viewmodel.getObservableSearchSeason();
                    }
                    updateRegistration(5, viewmodelObservableSearchSeason);


                    if (viewmodelObservableSearchSeason != null) {
                        // read viewmodel.observableSearchSeason.get()
                        viewmodelObservableSearchSeasonGet = viewmodelObservableSearchSeason.get();
                    }
            }
        }
        if ((dirtyFlags & 0xc2L) != 0) {

            // Pushes the model's episode into the EditText; the text watcher attached under 0x80
            // carries edits the other way through episodeandroidTextAttrChanged.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.episode, viewmodelObservableSearchEpisodeGet);
        }
        // Listeners are attached only on a full rebind, which means the first pass and any later
        // invalidateAll. Each one reads mViewmodel when it fires, so replacing the model does not
        // require attaching them again.
        if ((dirtyFlags & 0x80L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.episode, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, episodeandroidTextAttrChanged);
            // The checkbox gets only the change callback and no inverse listener; no bound value
            // in this class sets its checked state, and a toggle reaches the model only through
            // onCheckedChanged.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setListeners(this.manualSearchCheckBox, this.mCallback12, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.name, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, nameandroidTextAttrChanged);
            androidx.databinding.adapters.TextViewBindingAdapter.setTextWatcher(this.season, (androidx.databinding.adapters.TextViewBindingAdapter.BeforeTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged)null, (androidx.databinding.adapters.TextViewBindingAdapter.AfterTextChanged)null, seasonandroidTextAttrChanged);
            this.swipeContainer.setOnRefreshListener(this.mCallback13);
        }
        if ((dirtyFlags & 0xc1L) != 0) {

            this.manualSearchGroup.setVisibility(viewmodelManualSearchEnabledViewVISIBLEViewGONE);
        }
        if ((dirtyFlags & 0xc4L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.message, viewmodelObservableMessageGet);
            this.message.setVisibility(viewmodelObservableMessageGetEmptyViewGONEViewVISIBLE);
        }
        if ((dirtyFlags & 0xc8L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.name, viewmodelObservableSearchNameGet);
            // The button follows the trimmed name, not the raw text shown in the EditText.
            this.searchButton.setEnabled(viewmodelObservableSearchNameGetTrimNotEmpty);
        }
        if ((dirtyFlags & 0xe0L) != 0) {

            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.season, viewmodelObservableSearchSeasonGet);
        }
        if ((dirtyFlags & 0xd0L) != 0) {

            this.swipeContainer.setRefreshing(viewmodelIsApiLoadingGet);
        }
    }
    // callback impls
    public final void _internalCallbackOnRefresh(int sourceId) {

        // localize variables for thread safety
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;
        // viewmodel
        org.videolan.vlc.viewmodels.SubtitlesModel viewmodel = mViewmodel;



        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        // A pull-to-refresh with no model bound does nothing; the spinner state still comes only
        // from isApiLoading.
        if (viewmodelJavaLangObjectNull) {


            viewmodel.onRefresh();
        }
    }
    public final void _internalCallbackOnCheckedChanged(int sourceId , android.widget.CompoundButton callbackArg_0, boolean callbackArg_1) {

        // localize variables for thread safety
        // viewmodel
        org.videolan.vlc.viewmodels.SubtitlesModel viewmodel = mViewmodel;
        // viewmodel != null
        boolean viewmodelJavaLangObjectNull = false;



        viewmodelJavaLangObjectNull = (viewmodel) != (null);
        if (viewmodelJavaLangObjectNull) {


            // Only the new checked state is passed on; the CompoundButton argument is not used.
            viewmodel.onCheckedChanged(callbackArg_1);
        }
    }
    // Inverse Binding Event Handlers
    private androidx.databinding.InverseBindingListener episodeandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Round trip: an edit in episode is copied into observableSearchEpisode, whose set() comes
        // back through onFieldChange slot 1 as bit 0x2, and executeBindings then writes that text
        // into the EditText again. Nothing is stored when the model or its observable is null.
        @Override
        public void onChange() {
            // Inverse of viewmodel.observableSearchEpisode.get()
            //         is viewmodel.observableSearchEpisode.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(episode);
            // localize variables for thread safety
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            // viewmodel
            org.videolan.vlc.viewmodels.SubtitlesModel viewmodel = mViewmodel;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {


                androidx.databinding.ObservableField<java.lang.String> viewmodelObservableSearchEpisode = viewmodel.getObservableSearchEpisode();
                if (viewmodelObservableSearchEpisode != null) {
                    viewmodelObservableSearchEpisode.set((java.lang.String) (callbackArg0));
                }
            }
        }
    };

    private androidx.databinding.InverseBindingListener nameandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same round trip for name through slot 3 and bit 0x8. Each keystroke also re-evaluates
        // the search button's enabled state from the trimmed text.
        @Override
        public void onChange() {
            // Inverse of viewmodel.observableSearchName.get()
            //         is viewmodel.observableSearchName.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(name);
            // localize variables for thread safety
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            // viewmodel
            org.videolan.vlc.viewmodels.SubtitlesModel viewmodel = mViewmodel;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {


                androidx.databinding.ObservableField<java.lang.String> viewmodelObservableSearchName = viewmodel.getObservableSearchName();
                if (viewmodelObservableSearchName != null) {
                    viewmodelObservableSearchName.set((java.lang.String) (callbackArg0));
                }
            }
        }
    };

    private androidx.databinding.InverseBindingListener seasonandroidTextAttrChanged = new androidx.databinding.InverseBindingListener() {
        // Same round trip for season through slot 5 and bit 0x20; nothing is stored when the model
        // or its observable is null.
        @Override
        public void onChange() {
            // Inverse of viewmodel.observableSearchSeason.get()
            //         is viewmodel.observableSearchSeason.set((java.lang.String) callbackArg_0)
            java.lang.String callbackArg0 = androidx.databinding.adapters.TextViewBindingAdapter.getTextString(season);
            // localize variables for thread safety
            // viewmodel != null
            boolean viewmodelJavaLangObjectNull = false;
            // viewmodel
            org.videolan.vlc.viewmodels.SubtitlesModel viewmodel = mViewmodel;



            viewmodelJavaLangObjectNull = (viewmodel) != (null);
            if (viewmodelJavaLangObjectNull) {


                androidx.databinding.ObservableField<java.lang.String> viewmodelObservableSearchSeason = viewmodel.getObservableSearchSeason();
                if (viewmodelObservableSearchSeason != null) {
                    viewmodelObservableSearchSeason.set((java.lang.String) (callbackArg0));
                }
            }
        }
    };
}
