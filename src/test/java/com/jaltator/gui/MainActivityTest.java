package com.jaltator.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.jaltator.StandInServer;
import com.playerTVPRO.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    @Before
    public void loaded() throws Exception {
        Issue5.signInAndLoad();
    }

    @Test
    public void explore() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        final MainActivity activity = controller.get();
        System.out.println(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections());
        System.out.println(FirebaseMessaging.getInstance().getTopics());
        Issue5.waitFor("ad", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent ad = shadowOf(activity).getNextStartedActivity();
        System.out.println(ad + " " + ad.getExtras());
        TextView tips = activity.findViewById(R.id.top_tips);
        System.out.println(tips.getVisibility() + " " + tips.getText());
        controller.stop();
        System.out.println(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections());
    }
}
