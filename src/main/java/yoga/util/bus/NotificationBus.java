/*
 * Forwards a notification entity on the Bus under "notification_entity": two senders ask handlers
 * to act on it, and one posts a result asking for a dialog.
 */
package yoga.util.bus;

import android.os.Bundle;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.gcm.notification.NotificationEntity;

public class NotificationBus {
    public static void handleCourseNotification(NotificationEntity notificationEntity) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("notification_entity", notificationEntity);

        Bus.sendRequest(new BusEvent("HANDLE_COURSE_NOTIFICATION", bundle));
    }

    public static void findNotificationPosePost(NotificationEntity notificationEntity) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("notification_entity", notificationEntity);

        Bus.sendRequest(new BusEvent("FIND_NOTIFICATION_POSE_POST", bundle));
    }

    public static void showNotificationDialog(NotificationEntity notificationEntity) {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("notification_entity", notificationEntity);

        // Unlike the two requests above, this goes through sendResult with RESPONSE_SUCCESS rather
        // than as a request.
        Bus.sendResult(new BusEvent("SHOW_NOTIFICATION_DIALOG", bundle, BusEvent.RESPONSE_SUCCESS));
    }
}
