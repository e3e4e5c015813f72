/*
 * Handles push messages on the worker thread of the IntentService. The JSON in the data extra is
 * parsed into a NotificationEntity, and course notifications are passed to NotificationBus. If
 * AppVisibilityTracker reports background, a system notification is built. Otherwise, for entity
 * types 4, 6 and 7, the localized name is loaded from the database and shown in a dialog. After
 * that, the unread counter and launcher badge are increased, and the wake lock from
 * GCMBroadcastReceiver is released with completeWakefulIntent.
 */
package yoga.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.json.JSONObject;

import yoga.YogaApplication;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.event.AppVisibilityTracker;
import yoga.gcm.notification.NotificationEntity;
import yoga.gcm.notification.NotificationSender;
import yoga.util.Logger;
import yoga.util.bus.NotificationBus;

public class GCMIntentService extends IntentService {

    private static final String TAG = GCMIntentService.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    public GCMIntentService() {
        super(GCMIntentService.class.getSimpleName());

        if (DEBUG)
            Logger.debug(TAG, "GCM Constructor");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            if (DEBUG)
                Logger.debug(TAG, "GCM  onHandleIntent");

            Bundle extras = intent.getExtras();
            // getMessageType returns null for intents that are not messages from this service, and
            // the whole block is then skipped.
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            if (DEBUG)
                Logger.debug(TAG, "GCM  onHandleIntent messageType=" + messageType);

            if (messageType != null) {
                // With missing or empty extras, parsing is skipped but the wake lock is still
                // released below.
                if (extras != null && !extras.isEmpty()) {
                    String data = extras.getString("data");

                    // This early return skips the release at the end, so it releases the wake lock
                    // itself first.
                    if (TextUtils.isEmpty(data)) {
                        GCMBroadcastReceiver.completeWakefulIntent(intent);
                        return;
                    }
                    if (DEBUG)
                        Logger.debug(TAG, "GCM data=" + data);

                    try {
                        // A JSON or parsing failure here falls into the catch below. This skips
                        // the notification and the counter, but the wake lock is still released
                        // afterwards.
                        JSONObject jsData = new JSONObject(data);
                        final NotificationEntity notificationEntity = new NotificationEntity(jsData);

                        // Course notifications are forwarded whether or not the app is visible,
                        // and the same entity may still get a notification or dialog below.
                        if (notificationEntity.isPushType1() && notificationEntity.isEntityType6()) {
                            NotificationBus.handleCourseNotification(notificationEntity);
                        }
                        // The visibility flag is read once for routing: background leads to a
                        // system notification, foreground to an in-app dialog.
                        if (AppVisibilityTracker.getInstance().isBackground()) {
                            new NotificationSender(YogaApplication.getAppContext(), notificationEntity);
                        } else {
                            // for practice and goal notifications take the localized name from the database
                            if (notificationEntity.isEntityType6() || notificationEntity.isEntityType7() || notificationEntity.isEntityType4()) {
                                if (!AppVisibilityTracker.getInstance().isBackground()) {
                                    if (notificationEntity.isEntityType7() || notificationEntity.isEntityType4()) {
                                        // Types 7 and 4 are looked up as practices by external id.
                                        // When a practice is found, the URL field is replaced with
                                        // its name in the current language; otherwise it keeps the
                                        // value from the message.
                                        PracticeEntity practice = new PracticeDao().getByExternalId(notificationEntity.getId());
                                        if (practice != null)
                                            notificationEntity.setUrl(practice.getName().getCurrentString());
                                    } else if (notificationEntity.isEntityType6()) {
                                        // Type 6 is looked up as a goal, and the URL field is
                                        // updated the same way.
                                        GoalEntity goal = new GoalDao().findByExternalId(notificationEntity.getId());
                                        if (goal != null)
                                            notificationEntity.setUrl(goal.getName().getCurrentString());
                                    }
                                    // In the foreground, only types 4, 6 and 7 get a dialog, but
                                    // every parsed message still increases the counter below.
                                    NotificationBus.showNotificationDialog(notificationEntity);
                                }
                            }
                        }

                        //Increase counter of unread notifications
                        int count = PrefsRegistry.general.getInt(GeneralKey.COUNT_OF_UNREAD_NOTIFICATIONS, 0) + 1;
                        // Example: a stored count of 2 becomes 3 on the badge and in preferences.
                        // This is reached only when no exception was thrown above.
                        me.leolin.shortcutbadger.ShortcutBadger.applyCount(this, count);
                        // commit writes the new count at once, so the next message reads the
                        // increased value.
                        PrefsRegistry.general.edit().put(GeneralKey.COUNT_OF_UNREAD_NOTIFICATIONS, count).commit();
                    } catch (Exception e) {
                        if (DEBUG)
                            Logger.error(TAG, "GCM  onHandleIntent could not show notification: "
                                    + e.getMessage());
                    }
                }
                // Release the wake lock provided by the WakefulBroadcastReceiver.
                GCMBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }
}
