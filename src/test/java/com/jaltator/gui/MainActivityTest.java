/*
 * Checks what MainActivity does when it starts after ColumnScreens.signInAndLoad has run: it
 * subscribes to a messaging topic, binds one service and opens the ad page in ActCommonWebView,
 * and it unbinds that service when stopped. The ad page is then built from the very intent
 * MainActivity started, to check the URL it loads and the close cross that appears on a timer.
 */
package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ServiceConnection;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.playerTVPRO.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void loaded() throws Exception {
        // Runs before each test, so every MainActivity built here starts from the state
        // signInAndLoad leaves.
        ColumnScreens.signInAndLoad();
    }

    @Test
    public void startOpensTheAdPageSubscribesAndBindsPlayback() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup();
        MainActivity activity = controller.get();
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("add_episode"));
        // Exactly one binding; its connection is kept so the test can check that stopping releases
        // that same one.
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        ServiceConnection playback = shadowOf(app).getBoundServiceConnections().get(0);

        Intent ad = ColumnScreens.started(activity, ActCommonWebView.class);
        assertEquals("http://ads.example:8000/promo.html", ad.getStringExtra("urlWebView"));
        // Stopping the activity must hand back the binding taken at start.
        controller.stop();
        assertTrue(shadowOf(app).getUnboundServiceConnections().contains(playback));

        ActCommonWebView page = Robolectric.buildActivity(ActCommonWebView.class, ad).setup().get();
        WebView web = page.findViewById(R.id.WebViewLayout);
        assertEquals("http://ads.example:8000/promo.html", shadowOf(web).getLastLoadedUrl());
        View close = page.findViewById(R.id.ImgCrossWebView);
        // Main-looper time is advanced by hand: after 9 s the cross is still hidden, and one more
        // second shows it, so it appears between 9 and 10 s after the page is set up.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(View.GONE, close.getVisibility());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.VISIBLE, close.getVisibility());
        // The cross finishes the page.
        close.performClick();
        assertTrue(page.isFinishing());
    }
}
