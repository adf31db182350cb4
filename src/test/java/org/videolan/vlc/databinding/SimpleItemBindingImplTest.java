/*
 * Inflates R.layout.simple_item into an activity, wraps it in SimpleItemBindingImpl, and checks
 * what the item, cover and handler setters do to the row. It covers title text, image visibility
 * and drawable, and which item a click hands to the handler. Setters only schedule a rebind, which
 * lands when the main looper idles or executePendingBindings runs, while a click reads the current
 * item and handler at once.
 */
package org.videolan.vlc.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaltator.StandInServer;
import com.playerTVPRO.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.videolan.medialibrary.media.MediaLibraryItem;
import org.videolan.vlc.gui.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

/** A simple_item row inflated and bound as the binding mapper would, shown in an activity. */
@RunWith(RobolectricTestRunner.class)
public class SimpleItemBindingImplTest {

    private static final String ART = "http://media-server.example:8000/images/series_501.png";

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    /**
     * JUnit builds a new instance per test, so row, clicked and handler start fresh each time.
     */
    private ViewGroup row;
    private final List<MediaLibraryItem> clicked = new ArrayList<>();
    private final SimpleAdapter.ClickHandler handler = clicked::add;

    private SimpleItemBindingImpl inflateRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The row is inflated without a parent, then set as the content view so it is attached to
        // a window, which isShown needs.
        row = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.simple_item, null, false);
        activity.setContentView(row);
        return new SimpleItemBindingImpl(null, row);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Both lookups rely on the layout's child order: image first, title second.
     */
    private ImageView image() {
        return (ImageView) row.getChildAt(0);
    }

    private TextView title() {
        return (TextView) row.getChildAt(1);
    }

    @Test
    public void rowShowsItemWithCoverAndHandsItOnWhenClicked() {
        SimpleItemBindingImpl binding = inflateRow();
        // artwork no other test loads, so no cached copy replaces the cover at once
        MediaLibraryItem item = new MediaLibraryItem("Night Shift", "http://media-server.example:8000/images/series_502.png");
        // A plain 48 by 48 bitmap, compared only by identity with what the image shows.
        BitmapDrawable cover = new BitmapDrawable(row.getResources(), Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        binding.setItem(item);
        binding.setCover(cover);
        binding.setHandler(handler);
        assertEquals("the views change only when the main looper rebinds", "", title().getText().toString());
        idle();

        assertEquals("Night Shift", title().getText().toString());
        assertTrue(title().isShown());
        assertTrue(image().isShown());
        assertSame("the cover shows until the artwork arrives", cover, image().getDrawable());

        row.performClick();
        assertEquals(1, clicked.size());
        assertSame(item, clicked.get(0));
    }

    @Test
    public void imageFollowsArtworkAndClicksReachTheCurrentHandlerWithTheCurrentItem() {
        SimpleItemBindingImpl binding = inflateRow();
        binding.setItem(new MediaLibraryItem("Radio", null));
        // executePendingBindings applies the scheduled rebind at once, without idling the looper.
        binding.executePendingBindings();
        assertEquals("Radio", title().getText().toString());
        assertEquals("no artwork, no image", View.GONE, image().getVisibility());

        binding.setItem(new MediaLibraryItem("Film", ART));
        binding.executePendingBindings();
        assertEquals(View.VISIBLE, image().getVisibility());

        // A null item clears the title and hides the image, just like an item without artwork.
        binding.setItem(null);
        binding.executePendingBindings();
        assertEquals("", title().getText().toString());
        assertEquals(View.GONE, image().getVisibility());

        row.performClick();
        assertTrue("with no handler the click goes nowhere", clicked.isEmpty());

        MediaLibraryItem later = new MediaLibraryItem("Later", null);
        binding.setHandler(handler);
        // No rebind runs between these setters and the click.
        binding.setItem(later);
        row.performClick();
        assertEquals("the click reads the item set last, before any rebind", 1, clicked.size());
        assertSame(later, clicked.get(0));
    }
}
