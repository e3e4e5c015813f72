/*
 * Runs ShareView on a bare activity, with Item imitating what a preview passes to it. share fills
 * in and enables the view, clicks a button, picks the first app in the chooser for the general
 * button, runs the main looper for a second and returns the next activity started for result. The
 * tests check that intent: the target package, the request code, the subject, the text with its
 * link, and whether a cached image is attached.
 */
package yoga.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;

import yoga.data.model.media.ImageEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.widget.ShareView;

@RunWith(RobolectricTestRunner.class)
public class ShareUtilsTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);

    /** The share button offers the apps that take plain text; the chosen one gets the item's title, text and link (and the cached image). */
    @Test
    public void poseAndPracticeGoToTheChosenAppWithTheirText() throws IOException {
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        mail.activityInfo.name = "Send";
        // The fake mail app is the only handler registered for plain-text ACTION_SEND, so it is
        // the chooser's item 0.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        // Puts the image in the disk cache under the URL built for pose.png, so that only the pose
        // item's image is found and attached.
        ImageLoader.getInstance().getDiskCache().save(ImageLoaderHelper.buildImageUrl("pose.png", 1),
                new FileInputStream("stubs/server/data/media/image.png"), null);

        ShadowActivity.IntentForResult pose = share(R.id.share_btn, new Item(activity, ShareView.POSE_TYPE, 1, "Tree", 101));
        // The general button starts the app with request code 1; the Twitter button, checked
        // below, uses 104.
        assertEquals(1, pose.requestCode);
        assertEquals("com.example.mail", pose.intent.getPackage());
        assertEquals("Look at this yoga pose: Tree", pose.intent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link carries the item's sharing item type and its id, as type=1&id=101.
        assertEquals("Look at this yoga pose: Tree\nhttp://www.company.example/sh?type=1&id=101", pose.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertNotNull(pose.intent.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));

        // The practice text takes its counts from Item: 7 poses and 20 * 60 * 1000 ms, which is
        // shown as 00:20:00.
        Intent practice = share(R.id.share_btn, new Item(activity, ShareView.PRACTICE_TYPE, 4, "Morning flow", 42)).intent;
        assertEquals("A yoga class for you", practice.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Yoga class Morning flow, 7 poses, 00:20:00 long\nhttp://www.company.example/sh?type=4&id=42",
                practice.getStringExtra(Intent.EXTRA_TEXT));
        // The practice's image, none.png, was never cached, so no stream is attached.
        assertNull(practice.getParcelableExtra(Intent.EXTRA_STREAM, Uri.class));
    }

    /** A tweet keeps the link whole and cuts the text to 88 characters and "..." when both would pass 140. */
    @Test
    public void longTweetIsCutBeforeItsLink() {
        String name = "Extended revolved side angle pose with a bind, then the same pose on the other side slowly";
        ShadowActivity.IntentForResult tweet = share(R.id.share_twitter_btn, new Item(activity, ShareView.POSE_TYPE, 1, name, 101));
        assertEquals(104, tweet.requestCode);
        // The prefix (24 characters) and the name (90) make 114 characters, and with a space and
        // the 43-character link the tweet would pass 140. So the text is cut to its first 88
        // characters, followed by "..." and the whole link.
        assertEquals(("Look at this yoga pose: " + name).substring(0, 88) + "... http://www.company.example/sh?type=1&id=101",
                tweet.intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private ShadowActivity.IntentForResult share(int button, Item item) {
        ShareView view = new ShareView(activity);
        activity.setContentView(view);
        view.setContainer(item);
        view.setEnable();
        view.findViewById(button).performClick();
        // Only the general button's chooser is answered here; on the Twitter path the result is
        // read straight from the started activity.
        if (button == R.id.share_btn) {
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        }
        // A second of looper time lets work posted by the click run before the started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** What a pose or practice preview hands the share view. */
    private static class Item implements ShareView.ShareContainer {
        private final Activity activity;
        private final int type;
        /**
         * itemType feeds the link's type parameter, while type (POSE_TYPE or PRACTICE_TYPE) picks
         * the wording and the image.
         */
        private final int itemType;
        private final String name;
        private final long id;
        private final ImageEntity image = new ImageEntity();

        Item(Activity activity, int type, int itemType, String name, long id) {
            this.activity = activity;
            this.type = type;
            this.itemType = itemType;
            this.name = name;
            this.id = id;
            image.setImageLarge(type == ShareView.POSE_TYPE ? "pose.png" : "none.png");
        }

        public FragmentManager getFragmentManager() { return activity.getFragmentManager(); }
        public Activity getActivity() { return activity; }
        public ImageLoaderHelper.ImageSource getImageContainerInfo() { return image; }
        /**
         * No callback manager is given: Facebook sharing is not exercised, and its start hook
         * below does nothing.
         */
        public CallbackManager getCallbackManager() { return null; }
        public String getName() { return name; }
        public int getSex() { return 1; }
        public int getSharingItemType() { return itemType; }
        public int getSharingType() { return type; }
        public int getPoseCount() { return 7; }
        public long getPracticeDuration() { return 20 * 60 * 1000; }
        public long getExternalId() { return id; }
        public long getItemId() { return id; }
        public void onStartSharingViaFacebook(CallbackManager callbackManager) { }
    }
}
