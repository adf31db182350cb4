/*
 * Starts two activities from explicit intents and checks what they show. The crash screen puts its
 * "error" extra unchanged into its text view. The archive screen's content holds a single
 * FrameLayout that is shown.
 */
package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.playerTVPRO.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The two small screens, started by explicit intents as the app would start them. */
@RunWith(RobolectricTestRunner.class)
public class CrashAndArchiveActivityTest {

    @Test
    public void crashScreenShowsItsError() {
        // A stack-trace style value with a newline and a tab shows that the text is kept as given.
        String error = "java.lang.IllegalStateException: stream ended\n\tat com.jaltator.gui.MainActivity.onCreate";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CrashActivity.class).putExtra("error", error);
        CrashActivity activity = Robolectric.buildActivity(CrashActivity.class, intent).setup().get();
        TextView text = activity.findViewById(R.id.textView);
        // isShown is true only when the view and all its ancestors are visible and attached to a
        // window.
        assertTrue(text.isShown());
        assertEquals(error, text.getText().toString());
    }

    @Test
    public void archiveScreenShowsItsLayout() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArchiveActivity.class);
        ArchiveActivity activity = Robolectric.buildActivity(ArchiveActivity.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The window's content frame holds exactly one child: the screen's layout.
        assertEquals(1, content.getChildCount());
        View layout = content.getChildAt(0);
        assertTrue(layout instanceof FrameLayout);
        assertTrue(layout.isShown());
    }
}
