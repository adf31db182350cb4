/*
 * Abstract binding that holds every view of the subtitle download layout as a final public field,
 * so fragment code reaches the views without lookups, plus the view model the subclass binds. The
 * subclass passes all the views to the constructor once, after which the references never change.
 * Only the view model is set later, through setViewmodel.
 */
package org.videolan.vlc.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Base of the subtitle_download_fragment binding: the views of the layout and the bound model.
 */
public abstract class SubtitleDownloadFragmentBinding extends ViewDataBinding {

    /**
     * A ConstraintLayout barrier only positions other views and draws no content of its own.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Barrier barrier;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout constraintLayout;
    @NonNull
    public final android.widget.EditText episode;
    @NonNull
    public final org.videolan.vlc.gui.MultiSelectionSpinner languageListSpinner;
    @NonNull
    public final android.widget.TextView languagesList;
    /**
     * Guidelines, like the barrier, are invisible helpers that only anchor constraints.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Guideline leftVerticalGuideline;
    @NonNull
    public final android.widget.CheckBox manualSearchCheckBox;
    /**
     * A ConstraintLayout Group applies a visibility set on it to all its member views, so one call
     * shows or hides them together.
     */
    @NonNull
    public final androidx.constraintlayout.widget.Group manualSearchGroup;
    @NonNull
    public final android.widget.TextView message;
    @NonNull
    public final android.widget.EditText name;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline rightVerticalGuideline;
    @NonNull
    public final android.widget.Button searchButton;
    @NonNull
    public final android.widget.EditText season;
    @NonNull
    public final androidx.recyclerview.widget.RecyclerView subtitleList;
    @NonNull
    public final androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeContainer;
    @NonNull
    public final androidx.constraintlayout.widget.Guideline topHorizontalGuideline;

    /**
     * Null until setViewmodel runs; the subclass reads it when binding.
     */
    @Nullable
    protected org.videolan.vlc.viewmodels.SubtitlesModel mViewmodel;

    /**
     * The parameters are positional and several share a type: episode, name and season are all
     * EditText. A caller that swaps two of them still compiles but wires the wrong view.
     */
    protected SubtitleDownloadFragmentBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
            androidx.constraintlayout.widget.Barrier barrier,
            androidx.constraintlayout.widget.ConstraintLayout constraintLayout,
            android.widget.EditText episode,
            org.videolan.vlc.gui.MultiSelectionSpinner languageListSpinner,
            android.widget.TextView languagesList,
            androidx.constraintlayout.widget.Guideline leftVerticalGuideline,
            android.widget.CheckBox manualSearchCheckBox,
            androidx.constraintlayout.widget.Group manualSearchGroup,
            android.widget.TextView message,
            android.widget.EditText name,
            androidx.constraintlayout.widget.Guideline rightVerticalGuideline,
            android.widget.Button searchButton,
            android.widget.EditText season,
            androidx.recyclerview.widget.RecyclerView subtitleList,
            androidx.swiperefreshlayout.widget.SwipeRefreshLayout swipeContainer,
            androidx.constraintlayout.widget.Guideline topHorizontalGuideline) {
        // The superclass must receive the root first. The view fields are assigned after it, and
        // because they are final, they can be set only here.
        super(bindingComponent, root, localFieldCount);
        this.barrier = barrier;
        this.constraintLayout = constraintLayout;
        this.episode = episode;
        this.languageListSpinner = languageListSpinner;
        this.languagesList = languagesList;
        this.leftVerticalGuideline = leftVerticalGuideline;
        this.manualSearchCheckBox = manualSearchCheckBox;
        this.manualSearchGroup = manualSearchGroup;
        this.message = message;
        this.name = name;
        this.rightVerticalGuideline = rightVerticalGuideline;
        this.searchButton = searchButton;
        this.season = season;
        this.subtitleList = subtitleList;
        this.swipeContainer = swipeContainer;
        this.topHorizontalGuideline = topHorizontalGuideline;
    }

    public abstract void setViewmodel(@Nullable org.videolan.vlc.viewmodels.SubtitlesModel viewmodel);
}
