/*
 * Hands cloud messages to FirebaseCloudMessagingService as the messaging host would, and checks
 * the notifications it posts. Posting happens on another thread after the category image loads, so
 * awaitNotification polls the shadow notification manager while idling the main looper.
 */
package com.jaltator.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.jaltator.StandInServer;
import com.jaltator.gui.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;

/** A cloud message about a series category, handed in as the messaging host would. */
@RunWith(RobolectricTestRunner.class)
public class FirebaseCloudMessagingServiceTest {

    @BeforeClass
    public static void server() throws Exception {
        StandInServer.ensureStarted();
    }

    /**
     * The message carries only the categoryID data field.
     */
    private static RemoteMessage message(String categoryId) {
        Bundle data = new Bundle();
        data.putString("categoryID", categoryId);
        return new RemoteMessage(data);
    }

    /** The notification is posted from its own thread once the image is loaded. */
    private static Notification awaitNotification(ShadowNotificationManager notifications, Notification previous) throws Exception {
        // A one-slot array lets the lambda hand back the notification it found.
        Notification[] last = {null};
        StandInServer.waitFor("a notification posted", () -> {
            List<Notification> posted = notifications.getAllNotifications();
            // Returns true once the newest posted notification is a different object from
            // previous; with null, any notification counts.
            return !posted.isEmpty() && (last[0] = posted.get(posted.size() - 1)) != previous;
        });
        return last[0];
    }

    @Test
    public void newEpisodeMessagePostsNotificationOpeningSplash() throws Exception {
        // create runs onCreate; no start command is needed because the test calls
        // onMessageReceived directly.
        FirebaseCloudMessagingService service = Robolectric.buildService(FirebaseCloudMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        service.onMessageReceived(message("20"));

        Notification notification = awaitNotification(notifications, null);
        assertEquals("New episode", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // Category 20 is the Drama Series category in the server's answers.
        assertEquals("Drama Series got a new episode!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertNotNull("the category image is the large icon", notification.getLargeIcon());
        assertNotNull(notification.getLargeIcon().getBitmap());
        // Tapping the notification opens SplashActivity, read from the saved intent of its pending
        // intent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }

    @Test
    public void unknownCategoryPostsNothingAndEachNewEpisodeReplacesTheLast() throws Exception {
        FirebaseCloudMessagingService service = Robolectric.buildService(FirebaseCloudMessagingService.class).create().get();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE));

        // First a message with no categoryID, then one whose category id gets an empty answer, as
        // the assertion below states.
        service.onMessageReceived(new RemoteMessage(new Bundle()));
        service.onMessageReceived(message("99"));
        // Nothing positive can be waited for here, so the test sleeps to let any background
        // posting run, then drains the main looper.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("a message without a category or with an empty answer posts nothing", 0, notifications.size());

        service.onMessageReceived(message("20"));
        Notification first = awaitNotification(notifications, null);
        service.onMessageReceived(message("20"));
        // Waiting for a notification other than first proves that the second one was posted; a
        // count of one then shows it took the first one's place.
        awaitNotification(notifications, first);
        assertEquals("the second notification takes the first one's place", 1, notifications.size());
    }
}
