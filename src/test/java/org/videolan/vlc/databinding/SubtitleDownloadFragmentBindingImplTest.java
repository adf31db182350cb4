/*
 * Checks the data binding between SubtitlesModel and the subtitle download screen. Observables
 * reach the views when the main looper idles, typed text and the manual search checkbox are
 * written back into the model at once, and pulling the list down calls onRefresh. show inflates
 * the layout into an activity so isShown works, binds the model and idles once. Later tests swap
 * the model for another or for null, to check that only the current one is read and written.
 */
package org.videolan.vlc.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.playerTVPRO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.vlc.viewmodels.SubtitlesModel;

/** The subtitle download screen inflated and bound as the binding mapper would, shown in an activity. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleDownloadFragmentBindingImplTest {

    /** The model as the screen uses it, counting the refreshes it is handed. */
    static class Model extends SubtitlesModel {
        /**
         * Bumped on each call the screen makes, so a pull can be counted.
         */
        int refreshes;

        @Override
        public void onRefresh() {
            refreshes++;
            // Calling through keeps the model's own refresh, whose outcome the spinner check after
            // the pull relies on.
            super.onRefresh();
        }
    }

    private static SubtitleDownloadFragmentBindingImpl show(SubtitlesModel model) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View root = LayoutInflater.from(activity).inflate(R.layout.subtitle_download_fragment, null, false);
        activity.setContentView(root);
        SubtitleDownloadFragmentBindingImpl binding = new SubtitleDownloadFragmentBindingImpl(null, root);
        binding.setViewmodel(model);
        // The idle applies the first bind, so callers see the model's values already in the views.
        idle();
        return binding;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(android.widget.TextView view) {
        return view.getText().toString();
    }

    /**
     * Reports whether the first ProgressBar child of the container is shown. A container with no
     * such child counts as not spinning.
     */
    private static boolean spinning(ViewGroup swipeContainer) {
        for (int i = 0; i < swipeContainer.getChildCount(); i++)
            if (swipeContainer.getChildAt(i) instanceof ProgressBar)
                return swipeContainer.getChildAt(i).isShown();
        return false;
    }

    /** A finger pulls the list down by the given distance in dp. */
    private static void pull(View view, float dp) {
        // dp become pixels by the screen density, so 100 dp is 100 px at density 1 and 200 px at
        // density 2. The gesture goes down at y 5, moves to 5 plus that distance 50 ms later, and
        // lifts at 100 ms.
        float distance = dp * view.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 10, 5 + distance, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 10, 5 + distance, 0));
    }

    @Test
    public void screenShowsModelTakesTypingAndHandsCheckboxAndRefreshToIt() {
        Model model = new Model();
        model.getObservableSearchName().set("Night Shift");
        model.getObservableSearchSeason().set("2");
        model.getObservableSearchEpisode().set("5");
        model.getObservableMessage().set("No subtitles found");
        SubtitleDownloadFragmentBindingImpl b = show(model);

        assertEquals("No subtitles found", text(b.message));
        assertTrue(b.message.isShown());
        assertFalse("manual search is off", b.name.isShown());
        assertFalse(b.searchButton.isShown());

        // The checkbox writes the model at once, but the fields appear only after the idle below.
        b.manualSearchCheckBox.performClick();
        assertTrue(model.getManualSearchEnabled().get());
        idle();
        assertTrue(b.name.isShown());
        assertTrue(b.season.isShown());
        assertTrue(b.episode.isShown());
        assertTrue(b.searchButton.isShown());
        assertEquals("Night Shift", text(b.name));
        assertEquals("2", text(b.season));
        assertEquals("5", text(b.episode));
        assertTrue(b.searchButton.isEnabled());

        b.name.setText("Harbour Lights");
        b.season.setText("1");
        b.episode.setText("1");
        // With the cursor after the "1", appending "2" pushes it to 2. The model's value coming
        // back through the rebind must not move it.
        b.episode.setSelection(1);
        b.episode.getText().append("2");
        idle();
        assertEquals("Harbour Lights", model.getObservableSearchName().get());
        assertEquals("1", model.getObservableSearchSeason().get());
        assertEquals("12", model.getObservableSearchEpisode().get());
        assertEquals("12", text(b.episode));
        assertEquals("the write-back leaves the cursor where typing put it", 2, b.episode.getSelectionStart());

        // A 100 dp pull is taken as one refresh.
        pull(b.swipeContainer, 100);
        assertEquals(1, model.refreshes);
        idle();
        assertFalse("the search ended, so the spinner stops", spinning(b.swipeContainer));
    }

    @Test
    public void viewsFollowTheModelsObservables() {
        SubtitlesModel model = new SubtitlesModel();
        model.getManualSearchEnabled().set(true);
        SubtitleDownloadFragmentBindingImpl b = show(model);
        assertFalse("no message, no message view", b.message.isShown());
        assertFalse("no name, no search", b.searchButton.isEnabled());

        model.getObservableSearchName().set("   ");
        model.getObservableMessage().set("Searching");
        model.getObservableSearchSeason().set("3");
        model.getObservableSearchEpisode().set("7");
        // Loading set to true is expected to show the spinner after the idle.
        model.isApiLoading().set(true);
        assertEquals("nothing changes before the rebind", "", text(b.season));
        idle();
        assertEquals("   ", text(b.name));
        assertFalse("a blank name can't be searched", b.searchButton.isEnabled());
        assertEquals("Searching", text(b.message));
        assertTrue(b.message.isShown());
        assertEquals("3", text(b.season));
        assertEquals("7", text(b.episode));
        assertTrue(spinning(b.swipeContainer));

        // Spaces around a name still enable search; only a name made entirely of blanks, as above,
        // disables it.
        model.getObservableSearchName().set(" Lost ");
        model.getObservableMessage().set("");
        model.isApiLoading().set(false);
        // Turning manual search off hides the whole group, not just its fields.
        model.getManualSearchEnabled().set(false);
        idle();
        assertTrue(b.searchButton.isEnabled());
        assertFalse(b.message.isShown());
        assertFalse(spinning(b.swipeContainer));
        assertEquals(View.GONE, b.manualSearchGroup.getVisibility());
        assertFalse(b.name.isShown());
    }

    @Test
    public void anotherModelTakesOverTheScreenAndNoModelClearsIt() {
        Model first = new Model();
        first.getObservableSearchName().set("First");
        SubtitleDownloadFragmentBindingImpl b = show(first);

        Model second = new Model();
        second.getObservableSearchName().set("Second");
        second.getManualSearchEnabled().set(true);
        // Setting a new model moves both directions of the binding to it.
        b.setViewmodel(second);
        idle();
        assertEquals("Second", text(b.name));
        assertTrue(b.name.isShown());

        first.getObservableSearchName().set("Changed");
        idle();
        assertEquals("the old model no longer reaches the screen", "Second", text(b.name));
        b.name.setText("Typed");
        assertEquals("First model keeps its own value", "Changed", first.getObservableSearchName().get());
        assertEquals("Typed", second.getObservableSearchName().get());

        // With no model, the views fall back to empty text, a disabled button and a hidden group,
        // and the input below reaches neither earlier model.
        b.setViewmodel(null);
        idle();
        assertEquals("", text(b.name));
        assertFalse(b.searchButton.isEnabled());
        assertEquals(View.GONE, b.manualSearchGroup.getVisibility());
        b.season.setText("4");
        b.manualSearchCheckBox.performClick();
        pull(b.swipeContainer, 100);
        idle();
        assertEquals("with no model the screen hands nothing on", 0, first.refreshes + second.refreshes);
        assertTrue("the checkbox reached no model", second.getManualSearchEnabled().get());
        // The season typed after unbinding never reached the model, which still holds null.
        assertEquals(null, second.getObservableSearchSeason().get());
    }
}
