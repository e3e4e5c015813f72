/*
 * Sends GCM pushes through the broadcast receiver and runs the started service's onHandleIntent on
 * the test thread, then checks where each message ends up. With the app in the background, a push
 * becomes a system notification that opens LaunchActivity and raises the stored unread count. With
 * an activity started, it becomes a SHOW_NOTIFICATION_DIALOG bus event and no notification is
 * posted. The service's wake lock must be released once handling ends, even for a push without
 * data.
 */
package yoga.gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

import java.time.Duration;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.BusResults;
import yoga.event.AppVisibilityTracker;
import yoga.gcm.notification.NotificationEntity;
import yoga.ui.activity.LaunchActivity;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A push as GCM delivers it: the manifest's receiver hands it to the service, whose worker handles it. */
    private void push(String data) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // A null data leaves the extra out entirely, rather than setting it to null.
        if (data != null) intent.putExtra("data", data);
        intent.putExtra("from", "sender");
        new GCMBroadcastReceiver().onReceive(app, intent);
        // The receiver only starts the service. Robolectric records the start instead of running
        // it, so the intent is taken back from the shadow and handled by hand.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void pushInBackgroundPostsANotificationThatOpensTheApp() {
        // No activity has started, so the tracker is expected to report the background.
        assertTrue(AppVisibilityTracker.getInstance().isBackground());
        // The payload has message text, a badge of 1 and a custom section.
        push("{\"message\":\"Hello\",\"badge\":1,\"custom\":{\"pty\":2,\"da\":{\"ety\":1,\"id\":5}}}");

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Hello", shadowOf(notification).getContentText());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), open.getComponent().getClassName());
        // After this single push, the unread count stored in prefs is 1.
        assertEquals(1, PrefsRegistry.general.getInt(GeneralKey.COUNT_OF_UNREAD_NOTIFICATIONS, 0));
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void pushInFrontShowsTheInAppDialog() {
        BusResults results = BusResults.listen();
        // Marks an activity as started so the tracker reports the foreground for this push.
        AppVisibilityTracker.getInstance().onActivityStarted(); // as an activity of the app starts
        try {
            push("{\"custom\":{\"pty\":1,\"da\":{\"ety\":4,\"id\":77}}}");
            // The payload has no message, so the entity is expected to carry the fixed text shown
            // here and the id 77 from the da section.
            NotificationEntity entity = results.await("SHOW_NOTIFICATION_DIALOG").bundleOutput.getParcelable("notification_entity");
            assertEquals("We have a new class for you!", entity.getMessage());
            assertEquals(77, entity.getId());
            NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals(0, shadowOf(manager).size());
        } finally {
            // Undone in finally so the foreground state does not carry into other tests. The main
            // looper is then run two seconds of clock ahead, so delayed main-thread work posted on
            // stopping runs within this test.
            AppVisibilityTracker.getInstance().onActivityStopped();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    @Test
    public void pushWithoutDataStillReleasesTheWakeLock() {
        push(null);
        // Even with no data to handle, the wake lock must not be left held.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
