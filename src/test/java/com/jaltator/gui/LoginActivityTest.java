/*
 * Drives the sign-in screen under Robolectric against a local server started once for the class,
 * covering an expired account, a wrong password, blank fields, the change-credentials mode and an
 * offline device. Each test builds the activity with start, types and clicks through signIn, then
 * reads toasts, view visibility, started activities and stored preferences. The answer to a
 * sign-in arrives off the main thread, so tests that reach the server poll with
 * StandInServer.waitFor until the loading layout is hidden before asserting.
 */
package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jaltator.IPTVApplication;
import com.jaltator.StandInServer;
import com.jaltator.gui.utils.PreferenceConnector;
import com.playerTVPRO.R;

import javax.crypto.Cipher;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Runs once before any test in the class, so every sign-in request has a server to reach.
     */
    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    private static LoginActivity start(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // findViewById is called on them.
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    /**
     * Shaped like a home-screen launch, the normal way into sign-in, as against the
     * change_credentials extra used in the third test.
     */
    private static Intent launcher() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    private static void signIn(LoginActivity activity, String user, String password) {
        ((EditText) activity.findViewById(R.id.username)).setText(user);
        ((EditText) activity.findViewById(R.id.password)).setText(password);
        // The click runs the activity's handler at once on the test thread; whatever that handler
        // passes to a background task finishes later.
        activity.findViewById(R.id.signInButton).performClick();
    }

    @Test
    public void signInWithThePanelsAccountShowsItHasExpired() throws Exception {
        final LoginActivity activity = start(launcher());
        signIn(activity, "demo_user", "demo_pass");
        // Visible straight after the click: the request has gone out and has not yet been
        // answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());

        StandInServer.waitFor("the panel's answer", () -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("The account has expired", ShadowToast.getTextOfLatestToast());
        // An expired account starts no next screen and leaves USER_NAME at its empty default, so
        // nothing of the sign-in is kept.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("", PreferenceConnector.readString(activity, "USER_NAME", ""));
    }

    @Test
    public void wrongPasswordAndEmptyFields() throws Exception {
        final LoginActivity activity = start(launcher());
        signIn(activity, "demo_user", "not_the_password");
        StandInServer.waitFor("the panel's answer", () -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("Username or password incorrect", ShadowToast.getTextOfLatestToast());
        // After a rejected password the password field is cleared while the username stays as
        // typed.
        assertEquals("", ((EditText) activity.findViewById(R.id.password)).getText().toString());
        assertEquals("demo_user", ((EditText) activity.findViewById(R.id.username)).getText().toString());

        // Clears the recorded toasts so the next assertion reads the blank-field message, not the
        // earlier rejection.
        ShadowToast.reset();
        // A password of only spaces counts as empty: it is refused before any request, which is
        // why the loading layout stays gone.
        signIn(activity, "demo_user", "   ");
        assertEquals("Please enter username and password.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void changeCredentialsShowsNewLabelsAndAsksNothing() {
        StandInServer.signIn();
        // No launcher action, only change_credentials set to true, which switches the labels to
        // the new-credential wording and leaves the username empty.
        LoginActivity activity = start(new Intent().putExtra("change_credentials", true));
        assertEquals("Nuovo Utente", ((TextView) activity.findViewById(R.id.username_label)).getText().toString());
        assertEquals("Nuova Password", ((TextView) activity.findViewById(R.id.password_label)).getText().toString());
        assertEquals("", ((EditText) activity.findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    @Config(shadows = NetworkShadows.Offline.class, instrumentedPackages = "com.jaltator.util")
    public void offlineTheStoredExpiryDateDecides() {
        LoginActivity activity = start(launcher());
        signIn(activity, "demo_user", "demo_pass");
        // With no expiry date stored yet, an offline sign-in can only report that the server is
        // out of reach.
        assertEquals("Can't access the server, please check your internet connection and try again",
                ShadowToast.getTextOfLatestToast());

        // a date stored at an earlier sign-in, encrypted as the app keeps it, that has now passed
        PreferenceConnector.writeString(activity, "EXPIRATION_DATE",
                IPTVApplication.crypto(Cipher.ENCRYPT_MODE, "01-01-2020"));
        // Still offline, but now the stored date is there to be checked and has passed, so the
        // attempt is refused as expired without starting any screen.
        signIn(activity, "demo_user", "demo_pass");
        assertEquals("The account has expired", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }
}
