/*
 * Builds and posts a system notification for a received push entity, deciding which activity a tap
 * opens and with what extras. Entity types 4, 6 and 7 open the launch screen with a parameter
 * string from GcmHelper. Other types carry the whole parceled entity to the launch or main screen.
 * The notification uses the base class's icon, title and sound, and it is shown as soon as the
 * constructor runs.
 */
package yoga.gcm.notification;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;

import com.marqode.yogaplus.R;

import java.util.Calendar;

import yoga.YogaApplication;
import yoga.gcm.GcmHelper;
import yoga.ui.ActivityStack;
import yoga.ui.activity.LaunchActivity;
import yoga.ui.activity.MainActivity;

public class NotificationSender extends NotificationBase {

    public NotificationSender(Context context, NotificationEntity notificationEntity) {

        final Class<?> activityClass;
        final Intent intent;

        // These entity types always start at LaunchActivity, whatever activities are open, and
        // pass only the "data_string" params rather than the entity itself.
        if (notificationEntity.isEntityType6() || notificationEntity.isEntityType7() || notificationEntity.isEntityType4()) {
            String appParams = GcmHelper.getNotificationParams(context, notificationEntity);
            intent = new Intent(context, LaunchActivity.class);
            intent.putExtra("data_string", appParams);
        } else {

            // With no tracked activities the app is treated as not running, so it starts from
            // LaunchActivity; otherwise MainActivity receives the entity directly.
            if (ActivityStack.getInstance().getActivityCount() == 0) {
                activityClass = LaunchActivity.class;
            } else {
                activityClass = MainActivity.class;
            }

            intent = new Intent(context, activityClass);
            intent.putExtra("notification_entity", notificationEntity);
            intent.putExtra("from_push_notification", true);
        }

        // NEW_TASK is required to start an activity from a non-activity context, and CLEAR_TOP
        // reuses an existing instance of the target instead of stacking another.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        final Calendar calendar = Calendar.getInstance();
        // Current time in milliseconds so notifications get distinct PendingIntents; a collision
        // would make FLAG_UPDATE_CURRENT overwrite the older intent's extras.
        final int requestCode = (int) calendar.getTimeInMillis();
        final PendingIntent pi = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        final Bitmap bkImg = ((BitmapDrawable) context.getResources().getDrawable(R.drawable.yogaicon)).getBitmap();

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(YogaApplication.getAppContext())
                .setAutoCancel(true)
                .setSmallIcon(getSmallIcon())
                .setLargeIcon(bkImg)
                .setContentTitle(getAppName())
                .setSound(getDefaultSoundUri())
                .setContentText(notificationEntity.getMessage());

        notificationBuilder.setContentIntent(pi);

        // The id is offset from the request code, so each post under this tag gets its own id, and
        // later pushes add new notifications rather than replacing earlier ones.
        notificationManager.notify("SimpleNotification", requestCode + 1001, notificationBuilder.build());
    }
}
