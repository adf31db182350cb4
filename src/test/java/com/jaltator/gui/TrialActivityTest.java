/*
 * Requests a trial on TrialActivity against the local server: an address without an @ is refused
 * with a toast before any task exists, while a well-formed one shows progress and runs
 * requestTrialTask, and when the server rejects it the toast appears and the form comes back
 * without the screen closing.
 */
package com.jaltator.gui;

import static org.junit.Assert.*;

import android.widget.EditText;

import com.google.android.material.textfield.TextInputLayout;
import com.jaltator.StandInServer;
import com.playerTVPRO.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TrialActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Test
    public void invalidEmailSendsNothingAndValidOneIsRejected() throws Exception {
        StandInServer.signIn();
        final TrialActivity trial = Robolectric.buildActivity(TrialActivity.class).setup().get();
        EditText email = ((TextInputLayout) trial.findViewById(R.id.user_email)).getEditText();

        email.setText("viewer.example.com");
        trial.findViewById(R.id.btn_request_trial).performClick();
        assertEquals("Please enter a valid email address", ShadowToast.getTextOfLatestToast());
        // The field is still null, so the address check ran before any request task was made.
        assertNull(trial.requestTrialTask);

        email.setText("viewer@mail.example");
        trial.findViewById(R.id.btn_request_trial).performClick();
        // The progress view is shown while the request runs.
        assertTrue(trial.findViewById(R.id.trial_progress).isShown());
        // The task completes off the main thread, so the test polls until it reports completion.
        StandInServer.waitFor(() -> trial.requestTrialTask.isComplete());
        assertEquals("Your request for a trial was rejected", ShadowToast.getTextOfLatestToast());
        assertTrue(trial.findViewById(R.id.trial_content).isShown());
        assertFalse(trial.isFinishing());
    }
}
