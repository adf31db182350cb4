// Stand-in for VLC's subtitle search model: the observable search state, with no subtitle service to query.
package org.videolan.vlc.viewmodels;

import androidx.databinding.ObservableBoolean;
import androidx.databinding.ObservableField;

/**
 * This is a plain class built with no arguments; VLC's model is a ViewModel built with the media
 * whose subtitles it searches for.
 */
public class SubtitlesModel {

    private final ObservableBoolean manualSearchEnabled = new ObservableBoolean();
    private final ObservableBoolean isApiLoading = new ObservableBoolean();
    private final ObservableField<String> observableSearchName = new ObservableField<>();
    private final ObservableField<String> observableSearchSeason = new ObservableField<>();
    private final ObservableField<String> observableSearchEpisode = new ObservableField<>();
    private final ObservableField<String> observableMessage = new ObservableField<>();

    public ObservableBoolean getManualSearchEnabled() {
        return manualSearchEnabled;
    }

    public ObservableBoolean isApiLoading() {
        return isApiLoading;
    }

    public ObservableField<String> getObservableSearchName() {
        return observableSearchName;
    }

    public ObservableField<String> getObservableSearchSeason() {
        return observableSearchSeason;
    }

    public ObservableField<String> getObservableSearchEpisode() {
        return observableSearchEpisode;
    }

    public ObservableField<String> getObservableMessage() {
        return observableMessage;
    }

    public void onCheckedChanged(boolean isChecked) {
        manualSearchEnabled.set(isChecked);
    }

    public void onRefresh() {
        // no subtitle service to ask, so the search starts and ends at once
        isApiLoading.set(true);
        isApiLoading.set(false);
    }
}
