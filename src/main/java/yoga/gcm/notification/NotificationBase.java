/*
 * Shared base for notification builders: it supplies one notification manager plus the app's
 * launcher icon, name and default notification sound, so subclasses build alerts from the same
 * resources.
 */
package yoga.gcm.notification;

import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;

public abstract class NotificationBase {
    /**
     * Resolved once, when the class loads, from the application context, so that context must
     * exist before any subclass is first used.
     */
    protected static final NotificationManager notificationManager = (NotificationManager) YogaApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

    protected final int getSmallIcon() {
        return R.mipmap.ic_launcher;
    }

    protected final String getAppName() {
        return YogaApplication.getAppContext().getResources().getString(R.string.app_name);
    }

    protected final Uri getDefaultSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
    }
}
