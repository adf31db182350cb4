/*
 * Checks the screen that lists live and VOD categories with one switch per row, where a switch
 * that is on means the name is not blocked. Tapping a row toggles a boolean stored under that
 * name, in the preferences file "block_live" or "block_vod". setUp stores one VOD flag before
 * building the activity, so the screen has to pick up existing flags when it starts. rows drains
 * the main looper before reading the list's children, so the switch states shown after a tap are
 * the ones read.
 */
package com.jaltator.gui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.playerTVPRO.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockedMediaActivityTest {

    private ListView live;
    private ListView vod;

    /**
     * Opens the named preferences file on the test application, so a test reads the same flags the
     * activity writes.
     */
    private static SharedPreferences flags(String name) {
        return DialogSteps.app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Before
    public void setUp() {
        // Committed before the activity is built, so the screen starts with Comedy blocked;
        // listsBothSetsAndTapFlipsFlag then expects Comedy=off.
        flags("block_vod").edit().putBoolean("Comedy", true).commit();
        // the lists as SettingsActivity passes them on
        Intent intent = new Intent(DialogSteps.app(), BlockedMediaActivity.class)
                .putExtra("liveCategories", new String[]{"News", "Sports", "Kids"})
                .putExtra("vodCategories", new String[]{"Action", "Comedy"});
        // setup() takes the activity through create, start and resume, so both lists are filled
        // before the fields are read.
        BlockedMediaActivity activity = Robolectric.buildActivity(BlockedMediaActivity.class, intent).setup().get();
        live = activity.findViewById(R.id.blocked_live_listView);
        vod = activity.findViewById(R.id.blocked_vod_listView);
    }

    /** Each row's name and whether its switch is on (on: not blocked). */
    private static String rows(ListView list) {
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.append(((TextView) row.findViewById(R.id.row_blocked_textView)).getText())
                    .append(((Switch) row.findViewById(R.id.row_blocked_switch)).isChecked() ? "=on " : "=off ");
        }
        // trim drops the space left after the last "=on " or "=off ".
        return rows.toString().trim();
    }

    @Test
    public void listsBothSetsAndTapFlipsFlag() {
        assertEquals("News=on Sports=on Kids=on", rows(live));
        assertEquals("Action=on Comedy=off", rows(vod));

        // Position 1 of the live list is Sports; with false as the default, only a stored true
        // passes the next check.
        shadowOf(live).performItemClick(1);
        assertTrue(flags("block_live").getBoolean("Sports", false));
        assertEquals("News=on Sports=off Kids=on", rows(live));
    }

    @Test
    public void blockFlags() {
        // a second tap unblocks again; each set keeps its own flags, by name
        shadowOf(vod).performItemClick(1);
        // Comedy was seeded true, so one tap stores false; the default of true means only a stored
        // false passes.
        assertFalse(flags("block_vod").getBoolean("Comedy", true));
        // Two taps on Action go from unblocked to blocked and back, leaving a stored false rather
        // than no entry.
        shadowOf(vod).performItemClick(0);
        shadowOf(vod).performItemClick(0);
        assertFalse(flags("block_vod").getBoolean("Action", true));
        shadowOf(live).performItemClick(2);
        assertTrue(flags("block_live").getBoolean("Kids", false));
        // Kids went only to "block_live" and Comedy only to "block_vod", so flags with one name in
        // the two files never mix.
        assertFalse(flags("block_vod").contains("Kids"));
        assertFalse(flags("block_live").contains("Comedy"));
        assertEquals("Action=on Comedy=on", rows(vod));
        assertEquals("News=on Sports=on Kids=off", rows(live));
    }
}
