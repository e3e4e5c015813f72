/*
 * Starts the app's screens with explicit Intents. Each method puts the string-keyed extras its
 * target activity reads, such as practice_id, pose_id or goal_id, and then calls startActivity on
 * the given context or activity. Keys and value types here must match what the receivers read, or
 * the receivers get their default values. No method adds FLAG_ACTIVITY_NEW_TASK, so the Context
 * passed in is expected to be an Activity. Several methods are thin overloads that fill in
 * defaults and delegate to a fuller variant.
 */
package yoga.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.marqode.yogaplus.R;

import java.io.File;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.gcm.notification.NotificationEntity;
import yoga.ui.activity.CustomPracticePreviewActivity;
import yoga.ui.activity.DiscountDialogActivity;
import yoga.ui.activity.FullScreenPlayerActivity;
import yoga.ui.activity.InAppBrowserActivity;
import yoga.ui.activity.LessonsPreviewActivity;
import yoga.ui.activity.MainActivity;
import yoga.ui.activity.MusicPreviewActivity;
import yoga.ui.activity.PoseImagePostPreviewActivity;
import yoga.ui.activity.PosePreviewPhoneActivity;
import yoga.ui.activity.PostImageSelectActivity;
import yoga.ui.activity.PracticePlayerActivity;
import yoga.ui.activity.PracticePreviewMarketPhoneActivity;
import yoga.ui.activity.SubscriptionActivity;
import yoga.ui.activity.TracksActivity;
import yoga.ui.activity.VolumeActivity;
import yoga.ui.activity.WelcomeActivity;
import yoga.util.data.PlayerData;

public class IntentNavigator {
    /**
     * Evaluated once when the class loads, from the application singleton, so that instance must
     * exist before this class is first touched. It is true whenever the device_type integer
     * resource is anything other than 1.
     */
    public static final boolean isTablet = (YogaApplication.getInstance().getResources().getInteger(R.integer.device_type) != 1);

    public static void openMain(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }

    /**
     * Same target as openMain, but the entity travels under notification_entity.
     */
    public static void openMainWithNotification(Context context, NotificationEntity notificationEntity) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("notification_entity", notificationEntity);
        context.startActivity(intent);
    }

    /**
     * Both this method and openLessonPlayer launch PracticePlayerActivity and set need_play. The
     * type extra, 1 here and 2 there, is what tells the two launches apart.
     */
    public static void openPracticePlayer(Context context, long practiceId) {
        Intent intent = new Intent(context, PracticePlayerActivity.class);
        intent.putExtra("practice_id", practiceId);
        intent.putExtra("need_play", true);
        intent.putExtra("type", 1);
        context.startActivity(intent);
    }

    /**
     * Adds goal_id and lesson_name on top of the practice extras.
     */
    public static void openLessonPlayer(Context context, long goalId, long practiceId, String lessonName) {
        Intent intent = new Intent(context, PracticePlayerActivity.class);
        intent.putExtra("goal_id", goalId);
        intent.putExtra("practice_id", practiceId);
        intent.putExtra("lesson_name", lessonName);
        intent.putExtra("need_play", true);
        intent.putExtra("type", 2);
        context.startActivity(intent);
    }

    public static void openCustomPracticePreview(Context context, long practiceId) {
        Intent intent = new Intent(context, CustomPracticePreviewActivity.class);
        intent.putExtra("practice_id", practiceId);
        context.startActivity(intent);
    }

    public static void openMarketPracticePreview(Context context, long practiceId) {
        Intent intent = new Intent(context, PracticePreviewMarketPhoneActivity.class);
        intent.putExtra("practice_id", practiceId);
        context.startActivity(intent);
    }

    public static void openFullScreenPlayer(Context context, PlayerData playerData) {
        Intent intent = new Intent(context, FullScreenPlayerActivity.class);
        intent.putExtra("practice_player_data", playerData);
        context.startActivity(intent);
    }

    public static void openMusicApp(Context context) {
        Intent intent = new Intent(context, MusicPreviewActivity.class);
        context.startActivity(intent);
    }

    /**
     * For a single pose the id is wrapped in a one-element ids_array with pose_position -1, and
     * the call goes to the full overload.
     */
    public static void openPosePreviewPhone(Activity act, long poseId) {
        openPosePreviewPhone(act, poseId, new long[]{poseId}, -1);
    }

    /**
     * The two booleans are passed as given, under the same pose_id key the pose previews use, plus
     * post_id.
     */
    public static void openPoseImagePostPreview(Activity act, long poseId, long postId, boolean fromFullscreen, boolean fromNotification) {
        Intent intent = new Intent(act, PoseImagePostPreviewActivity.class);
        intent.putExtra("pose_id", poseId);
        intent.putExtra("post_id", postId);
        intent.putExtra("from_fullscreen", fromFullscreen);
        intent.putExtra("from_notification", fromNotification);
        act.startActivity(intent);
    }

    /**
     * ids_array carries the caller's list of pose ids and pose_position the offset the caller
     * gives, next to pose_id itself.
     */
    public static void openPosePreviewPhone(Activity act, long poseId, long[] idsArray, int poseOffset) {
        Intent intent = new Intent(act, PosePreviewPhoneActivity.class);
        intent.putExtra("pose_id", poseId);
        intent.putExtra("ids_array", idsArray);
        intent.putExtra("pose_position", poseOffset);
        act.startActivity(intent);
    }

    /**
     * Uses the same extras as the four-argument openPosePreviewPhone, plus notification_entity.
     */
    public static void openPosePreviewPhoneWithNotification(Activity act, long poseId, long[] idsArray, NotificationEntity entity, int poseOffset) {
        Intent intent = new Intent(act, PosePreviewPhoneActivity.class);
        intent.putExtra("pose_id", poseId);
        intent.putExtra("ids_array", idsArray);
        intent.putExtra("notification_entity", entity);
        intent.putExtra("pose_position", poseOffset);
        act.startActivity(intent);
    }

    /**
     * Only the pose id is read from the entity; the call then delegates with the caller's list and
     * position.
     */
    public static void openPosePreviewForEntity(Activity act, PoseItemEntity poseItemEntity, long[] idsList, int pos) {
        openPosePreviewPhone(act, poseItemEntity.getPoseId(), idsList, pos);
    }

    /**
     * Unlike the other pose previews, this sets sex and preview=true and leaves pose_position
     * unset, so the activity sees its default for that key.
     */
    public static void openPosePreviewBySex(Activity act, long poseId, int sex) {
        Intent intent = new Intent(act, PosePreviewPhoneActivity.class);
        long[] idsArray = new long[]{poseId};
        intent.putExtra("pose_id", poseId);
        intent.putExtra("sex", sex);
        intent.putExtra("ids_array", idsArray);
        intent.putExtra("preview", true);
        act.startActivity(intent);
    }

    public static void openWelcome(Context context) {
        Intent intent = new Intent(context, WelcomeActivity.class);
        context.startActivity(intent);
    }

    public static void openTracks(Context context, long albumId) {
        Intent intent = new Intent(context, TracksActivity.class);
        intent.putExtra("album_id", albumId);
        context.startActivity(intent);
    }

    public static void openLessonsPreview(Context context, long goalId) {
        Intent intent = new Intent(context, LessonsPreviewActivity.class);
        intent.putExtra("goal_id", goalId);
        context.startActivity(intent);
    }

    public static void openInAppBrowser(Context context, String url, String title) {
        Intent intent = new Intent(context, InAppBrowserActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    /**
     * The title is resolved from a string resource before delegating, so titleId must be a valid
     * string id or getString throws Resources.NotFoundException.
     */
    public static void openInAppBrowserByResId(Context context, String url, int titleId) {
        openInAppBrowser(context, url, context.getResources().getString(titleId));
    }

    /**
     * Builds an ACTION_SENDTO intent with mailto: data, subject and body, shown through a chooser
     * titled "Send Email".
     */
    public static void sendEmail(Context context, String emailAddress, String subject, String message) {
        Intent i = new Intent(Intent.ACTION_SENDTO);
        i.setType("text/plain");
        i.setData(Uri.parse("mailto:" + emailAddress));
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        i.putExtra(Intent.EXTRA_TEXT, message);

        // When AppSettings.isDebug is set, a local debug log file is attached as EXTRA_STREAM if
        // it exists.
        if (AppSettings.isDebug) {
            File logFile = new File("/sdcard/debug.log");
            if (logFile.exists()) {
                i.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(logFile));
            }
        }

        context.startActivity(Intent.createChooser(i, "Send Email"));
    }

    public static void openVolume(Context context) {
        Intent intent = new Intent(context, VolumeActivity.class);
        context.startActivity(intent);
    }

    public static void openPostImageSelect(Activity activity, long poseId) {
        Intent intent = new Intent(activity, PostImageSelectActivity.class);
        intent.putExtra("pose_id", poseId);
        activity.startActivity(intent);
    }

    public static void openDiscountDialog(Activity activity, int type) {
        Intent intent = new Intent(activity, DiscountDialogActivity.class);
        intent.putExtra("discount_type", type);
        activity.startActivity(intent);
    }

    public static void openSubscription(Activity activity) {
        activity.startActivity(new Intent(activity, SubscriptionActivity.class));
    }

}
