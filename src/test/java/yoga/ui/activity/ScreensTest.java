/*
 * Drives the app's activities under Robolectric against a StubServer started per test. setUp
 * points the server prefs at it and starts collecting bus results, sync logs in and waits for the
 * catalogue to reach the database, and start builds each screen with the intent its caller would
 * send and records its controller for tearDown. Assertions read a screen through texts and
 * assertShows, which gather the visible TextView texts, and through next, which takes the activity
 * a click asked for so the test can start it in turn. Media players, the camera result and the
 * download manager's media URL are set or hooked per test, and the download folders are emptied
 * after the tests that fill them.
 */
package yoga.ui.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.facebook.FacebookActivity;
import com.marqode.yogaplus.R;
import com.vk.sdk.VKServiceActivity;
import com.renvanix.http.JsonHttpClient;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.util.DataSource;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import start.MediaScanner;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.music.AlbumDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.model.media.ImageEntity;
import yoga.runtime.SessionState;
import yoga.ui.fragment.preview.PoseItemPreviewPhoneFragment;
import yoga.download.DownloadManager;
import yoga.ui.adapter.Catalogue;
import yoga.util.billing.BillingHelper;
import yoga.util.bus.AccountBusEvents;
import yoga.util.data.PlayerData;

/** Each screen started as its caller starts it, over the catalogue synced from the stand-in, showing its content. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The Robolectric application of the running test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by start, plus one built directly, torn down in tearDown in the order
     * started.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    private StubServer server;
    /**
     * Bus results collected from setUp onward and unsubscribed in tearDown.
     */
    private BusResults results;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // Only the main server name is redirected here; the tests that download redirect the media
        // URL separately through setMediaUrl.
        PrefsRegistry.general.edit().put(GeneralKey.SERVER_NAME, "http://127.0.0.1:" + server.port()).apply();
        results = BusResults.listen();
        // The device plays any media the app hands it, as in the start (a class streams from the proxy's URL).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
    }

    @After
    public void tearDown() {
        // Screens left open would still hear the bus in the next test.
        for (ActivityController<?> controller : started) {
            // Pause, stop and destroy in lifecycle order, so each screen runs its teardown
            // callbacks before the next test.
            controller.pause().stop().destroy();
        }
        // Unsubscribed so this collector stops receiving once the test ends.
        Bus.unSubscribe(results);
        server.stop();
    }

    /**
     * The first start's sync; then goals and poses asked again, as a later login does (see the report on
     * their order). The sync's requests queue on LoadProcessor's thread (9): a task queued after them ends it.
     */
    private void sync() throws InterruptedException {
        AccountBusEvents.requestLogin();
        // The login result must be -1 before the further requests are sent.
        assertEquals(-1, results.await("LOGIN_USER").resultCode);
        Bundle times = new Bundle();
        times.putLong("goals_time", 1);
        times.putLong("points_time", 1);
        // Goals are requested before poses, and both are sent only after the login has answered.
        Bus.sendRequest(new BusEvent("UPDATE_GOALS", times));
        Bus.sendRequest(new BusEvent("UPDATE_POSES", times));
        CountDownLatch done = new CountDownLatch(1);
        // Queued last on thread 9, this task runs only after the requests queued before it, so its
        // countdown marks the end of the sync.
        Bus.executeTask(9, done::countDown);
        // Waits in 20 ms slices, idling the main looper between them, so work the load thread
        // posts to the main thread is delivered meanwhile.
        while (!done.await(20, TimeUnit.MILLISECONDS)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Lets about one second pass in 40 steps: each step advances the main looper's clock by 25 ms
     * and runs what is due, then sleeps 25 ms of real time so background threads can make
     * progress.
     */
    private static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start and resume and makes the activity visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        // Recorded before settling, so tearDown destroys the screen even if a later assertion
        // fails.
        started.add(controller);
        settle();
        return controller.get();
    }

    /**
     * Every id the tests pass through this helper is a local row id from a DAO, as a long.
     */
    private Intent intent(Class<?> type, String key, long value) {
        return new Intent(app, type).putExtra(key, value);
    }

    /** The activity the screen asked for, checked by class. */
    private static Intent next(Activity from, Class<?> expected) {
        // Takes the next intent from the queue of started activities, so each call consumes one;
        // with none left the component lookup fails the test.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Every shown text of the screen, joined by '|'. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // A hidden or gone view ends the walk for its whole subtree, even where its children are
        // marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            // Buttons and other TextView subclasses are collected too.
            out.append(((TextView) view).getText()).append('|');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void assertShows(Activity activity, String... words) {
        String shown = texts(activity);
        for (String word : words) {
            // The word plus the separator must appear, so the word must end a shown text: Mountain
            // matches Mountain| but not Mountains|.
            assertTrue(activity.getClass().getSimpleName() + " lacks " + word + ": " + shown, shown.contains(word + "|"));
        }
    }

    @Test
    public void launchRoutesToWelcomeUntilTermsAgreedThenToMainWithTheLink() {
        // Storage permission is granted up front for the launch screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LaunchActivity launch = start(LaunchActivity.class, new Intent(app, LaunchActivity.class));
        // Two seconds of main-looper time let the launch screen's posted or delayed work run
        // before its next activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(launch, WelcomeActivity.class);
        // The launch screen is expected to finish after routing on.
        assertTrue(launch.isFinishing());

        PrefsRegistry.general.edit().put(GeneralKey.TERMS_AND_CONDITIONS_AGREED, true).apply();
        // The second launch is a view intent whose id parameter is 101; that id is expected to
        // become the opened track.
        launch = start(LaunchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.company.example/dl?type=1&id=101")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        next(launch, MainActivity.class);
        assertEquals(101, SessionState.getInstance().getOpenedTrackId());
    }

    @Test
    public void welcomeDoneRecordsTheTermsAndOpensMainAndItsLinkOpensTheTerms() {
        WelcomeActivity welcome = start(WelcomeActivity.class, new Intent(app, WelcomeActivity.class));
        assertShows(welcome, "Courses and classes for every level");
        ((ViewPager) welcome.findViewById(R.id.view_pager)).setCurrentItem(2);
        settle();
        welcome.findViewById(R.id.terms_of_use).performClick();
        Intent terms = next(welcome, InAppBrowserActivity.class);
        assertEquals(AppSettings.termsUrl, terms.getStringExtra("url"));
        assertShows(start(InAppBrowserActivity.class, terms), "Terms and conditions");
        // Opening the terms alone records no agreement.
        assertFalse(PrefsRegistry.general.getBoolean(GeneralKey.TERMS_AND_CONDITIONS_AGREED, false));

        welcome.findViewById(R.id.done).performClick();
        // Only the done click records it, and then routes to the main screen.
        assertTrue(PrefsRegistry.general.getBoolean(GeneralKey.TERMS_AND_CONDITIONS_AGREED, false));
        next(welcome, MainActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void coursesListTheGoalCategoriesAndTheWeeksOnceTheFirstSyncEnds() {
        // The first sync fails (the stand-in refuses the sign-in) and ends only after the screen is up.
        server.refuse("user");
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The refusal is lifted once the screen is up, so the second login succeeds while the
        // screen waits.
        server.refuse(null);
        AccountBusEvents.requestLogin();
        // At most 20 rounds of settle, about 20 s of real time, until both the category and the
        // weeks text show.
        for (int i = 0; i < 20 && !(texts(main).contains("Strength|") && texts(main).contains("2 weeks|")); i++) {
            settle();
        }
        assertShows(main, "Flexibility", "Strength", "2 weeks");
        // Goal 1 is expected to be stored with course type 1.
        assertEquals(1, new GoalDao().findByExternalId(1).getCourseType());
    }

    @Test
    public void mainShowsItsFiveTabsAndATabSwitchShowsTheOtherFragment() throws Exception {
        sync();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class));
        // The five tab titles and texts from each tab's page are expected on screen at once.
        assertShows(main, "Courses", "Library", "Create", "Music", "Settings",
                "Gentle Start", "Core Builder", "Morning Flow", "Mountain", "Create class", "Calm Sounds", "Send feedback");

        ViewPager pager = (ViewPager) main.findViewById(R.id.home_pager);
        // The tab strip is the first child of the sliding tabs view; its children are the tabs in
        // order.
        ViewGroup strip = (ViewGroup) ((ViewGroup) main.findViewById(R.id.sliding_tabs)).getChildAt(0);
        // Clicking the second tab is expected to select pager item 1.
        strip.getChildAt(1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The titles stay readable, the chosen tab's in a colour of its own.
        int chosen = ((TextView) strip.getChildAt(1).findViewById(R.id.text)).getCurrentTextColor();
        int other = ((TextView) strip.getChildAt(0).findViewById(R.id.text)).getCurrentTextColor();
        // Masking the two alphas yields 0xFF only when both are fully opaque; 0xFF & 0x80 is 0x80
        // and would fail.
        assertEquals(0xFF, Color.alpha(chosen) & Color.alpha(other));
        assertTrue(chosen != other);
        View page = main.findViewById(R.id.recycler_view_poses);
        // Climbs from the poses list to the pager's direct child, the page whose left edge the
        // pager must reach.
        while (page.getParent() != pager) {
            page = (View) page.getParent();
        }
        // The frames the pager would draw while it scrolls to the page.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            // Each computeScroll applies the scroller's progress for the looper time just idled;
            // 40 steps of 25 ms give the scroll one second to finish.
            pager.computeScroll();
        }
        assertEquals(page.getLeft(), pager.getScrollX());
    }

    @Test
    public void courseAndClassScreensShowTheirContentAndPlayOrAskToBuy() throws Exception {
        sync();
        LessonsPreviewActivity lessons = start(LessonsPreviewActivity.class,
                intent(LessonsPreviewActivity.class, "goal_id", new GoalDao().findByExternalId(1).getId()));
        assertShows(lessons, "Gentle Start", "Day 1: Standing", "Day 2: Warrior");
        lessons.findViewById(R.id.start_course_container).performClick();
        Intent lesson = next(lessons, PracticePlayerActivity.class);
        // A course lesson is expected to start the player with type 2.
        assertEquals(2, lesson.getIntExtra("type", 0));
        assertShows(start(PracticePlayerActivity.class, lesson), "Gentle Start", "Mountain");

        PracticePreviewMarketPhoneActivity market = start(PracticePreviewMarketPhoneActivity.class,
                intent(PracticePreviewMarketPhoneActivity.class, "practice_id", new PracticeDao().getByExternalId(1).getId()));
        assertShows(market, "Morning Flow", "Wake up gently.", "4");
        market.findViewById(R.id.start_button_container).performClick();
        PracticePlayerActivity player = start(PracticePlayerActivity.class, next(market, PracticePlayerActivity.class));
        assertShows(player, "Morning Flow", "Mountain");
        // The camera picker opens within the player, over its button.
        View widget = player.findViewById(R.id.practice_player_widget);
        View picker = player.findViewById(R.id.cameras_circle_view);
        // Opens the camera picker; one second of looper time lets it finish opening.
        player.findViewById(R.id.show_hide_cameras_view).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Rect open = new Rect();
        picker.getHitRect(open);
        // The picker's hit rectangle, in its parent's coordinates, must lie within a rectangle the
        // size of the player widget.
        assertTrue(open.toShortString(), new Rect(0, 0, widget.getWidth(), widget.getHeight()).contains(open));

        // A paid class, not bought: its start opens the paywall, which the store answers "not bought".
        market = start(PracticePreviewMarketPhoneActivity.class,
                intent(PracticePreviewMarketPhoneActivity.class, "practice_id", new PracticeDao().getByExternalId(2).getId()));
        assertShows(market, "Evening Calm");
        market.findViewById(R.id.start_button_container).performClick();
        SubscriptionActivity paywall = start(SubscriptionActivity.class, next(market, SubscriptionActivity.class));
        assertShows(paywall, "Go Pro", "1 month", "1 year", "Forever");
        // The store answers not bought, so no subscription appears and the paywall stays open.
        paywall.findViewById(R.id.month).performClick();
        settle();
        assertFalse(BillingHelper.hasSubscription());
        assertFalse(paywall.isFinishing());
    }

    @Test
    public void theClassFavouriteTappedBeforeTheClassLoadsIsIgnored() throws Exception {
        sync();
        // The screen's loads wait until the tap.
        List<Runnable> loads = new ArrayList<>();
        // Tasks are added to loads instead of running, so the screen's data is still unloaded
        // while the like view is tapped.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<PracticePreviewMarketPhoneActivity> controller = Robolectric.buildActivity(PracticePreviewMarketPhoneActivity.class,
                intent(PracticePreviewMarketPhoneActivity.class, "practice_id", new PracticeDao().getByExternalId(1).getId())).setup();
        started.add(controller);
        // Tapped while the class is still loading: nothing happens; loaded, the screen shows the class.
        controller.get().findViewById(R.id.likePractice).performClick();
        // Restores the default executor, then runs the held tasks on the shared thread pool in the
        // order they were queued.
        ShadowPausedAsyncTask.overrideExecutor(null);
        loads.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
        settle();
        assertShows(controller.get(), "Morning Flow");
    }

    @Test
    public void aClassWhoseStreamCannotBeOpenedPlaysFromItsDownloadedFiles() throws Exception {
        sync();
        // As in the free track's test, the practice's files come from the stand-in while this test runs.
        Object heldUrl = setMediaUrl(JsonHttpClient.getInstance().getServerConfig().getBaseUrl(true));
        try {
            // The device cannot open the class's stream from the proxy (on the port it bound).
            List<ShadowMediaPlayer> players = new ArrayList<>();
            // The exception is registered as each player is created, so the stream URL uses the
            // port SessionState holds at that moment.
            ShadowMediaPlayer.setCreateListener((player, shadow) -> {
                players.add(shadow);
                ShadowMediaPlayer.addException(DataSource.toDataSource("http://localhost:" + SessionState.getInstance().getPosition()
                        + "/stream-media/p1/p1_c0_g0.m3u8"), new IOException("unreachable"));
            });
            PracticePreviewMarketPhoneActivity market = start(PracticePreviewMarketPhoneActivity.class,
                    intent(PracticePreviewMarketPhoneActivity.class, "practice_id", new PracticeDao().getByExternalId(1).getId()));
            market.findViewById(R.id.start_button_container).performClick();
            start(PracticePlayerActivity.class, next(market, PracticePlayerActivity.class));
            // The player downloads the class's files instead and plays the first pose from them.
            assertEquals(-1, results.await("DOWNLOAD_VIDEO_FILE").resultCode);
            // The first file listed in the pose video folder; the folder must hold at least one
            // file once the download has ended.
            DataSource pose = DataSource.toDataSource(YogaDirectory.POSE_VIDEOS.ensureDirectory().listFiles()[0].getPath());
            // Catalogue.until polls until some player has that file as its source and has started.
            Catalogue.until(() -> players.stream().anyMatch(p -> pose.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED));
        } finally {
            // Restored and cleaned even when an assertion fails, since the download manager and
            // folders outlive the test's application.
            setMediaUrl(heldUrl);
            deleteDownloads();
        }
    }

    @Test
    public void aWrongPromoCodeShowsOnlyThatItIsNotValid() {
        // This test needs only the login, not the full sync.
        AccountBusEvents.requestLogin();
        assertEquals(-1, results.await("LOGIN_USER").resultCode);
        SubscriptionActivity paywall = start(SubscriptionActivity.class, new Intent(app, SubscriptionActivity.class));
        ((TextView) paywall.findViewById(R.id.promo_cod)).setText("WRONG1");
        paywall.findViewById(R.id.apply_promo_cod).performClick();
        // The server rejects the code, reported as -2.
        assertEquals(-2, results.await("SEND_PROMO_COD").resultCode);
        settle();
        StringBuilder shown = new StringBuilder();
        // Only dialogs still showing count, so dismissed ones add no text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) collect(dialog.getWindow().getDecorView(), shown);
        }
        // The exact string proves that only the invalid-code alert is shown.
        assertEquals("Alert|This promo code is not valid.|OK|", shown.toString());
    }

    @Test
    public void poseScreensShowThePoseItsVideoItsPhotosAndAPost() throws Exception {
        sync();
        // A photo post of the pose on the stand-in, which the pose screen fetches.
        PutMethod put = new PutMethod(server.baseUrl() + "entity/1/id/101/post");
        String[] pairs = {"api_key", PrefsRegistry.general.getString(GeneralKey.API_KEY, ""),
                "user_id", String.valueOf(PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0)),
                "seq", "1", "media_type", "1", "text", "My mountain", "share", "1"};
        // Twelve strings give six parts; part i takes pairs[2i] as name and pairs[2i+1] as value,
        // so part 2 is seq=1.
        Part[] parts = new Part[pairs.length / 2];
        for (int i = 0; i < parts.length; i++) parts[i] = new StringPart(pairs[2 * i], pairs[2 * i + 1], "UTF-8");
        put.setRequestEntity(new MultipartRequestEntity(parts, put.getParams()));
        // executeMethod returns the HTTP status, which must be 200.
        assertEquals(200, new HttpClient().executeMethod(put));

        long poseId = new PoseDao().getIdByExternalId(101);
        PosePreviewPhoneActivity pose = start(PosePreviewPhoneActivity.class,
                intent(PosePreviewPhoneActivity.class, "pose_id", poseId).putExtra("ids_array", new long[]{poseId}).putExtra("pose_position", 0));
        assertShows(pose, "Mountain", "Breathe evenly and hold the pose.", "Add to my class");

        pose.findViewById(R.id.video_icon).performClick();
        FullScreenPlayerActivity video = start(FullScreenPlayerActivity.class, next(pose, FullScreenPlayerActivity.class));
        // The pose's player data reaches the player fragment from the extras.
        Bundle arguments = video.getFragmentManager().findFragmentById(R.id.root_container).getArguments();
        assertEquals("Mountain", ((PlayerData) arguments.getParcelable("practice_player_data")).name);
        assertEquals(View.VISIBLE, video.findViewById(R.id.media_widget).getVisibility());

        pose.findViewById(R.id.add_posts).performClick();
        assertShows(start(PostImageSelectActivity.class, next(pose, PostImageSelectActivity.class)), "Add photo");

        // The posts must have arrived before the list is read; settle then lets the list bind
        // them.
        results.await("GET_POSES_POSTS");
        settle();
        RecyclerView posts = (RecyclerView) pose.findViewById(R.id.all_recycler_view);
        // Position 0 holds the post created above.
        posts.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertShows(start(PoseImagePostPreviewActivity.class, next(pose, PoseImagePostPreviewActivity.class)), "Mountain", "My mountain");
    }

    @Test
    public void aPoseWithoutImagesShowsItsScreenAndPlaysItsVideo() throws Exception {
        sync();
        long poseId = new PoseDao().getIdByExternalId(101);
        // At least one image row must be deleted, so the pose really has none left.
        assertTrue(app.getContentResolver().delete(ImageEntity.ENTITY_CREATOR.getContentUri(),
                "media_parent=1 AND parent_id=?", new String[]{String.valueOf(poseId)}) > 0);
        PosePreviewPhoneActivity pose = start(PosePreviewPhoneActivity.class,
                intent(PosePreviewPhoneActivity.class, "pose_id", poseId).putExtra("ids_array", new long[]{poseId}).putExtra("pose_position", 0));
        assertShows(pose, "Mountain");
        pose.findViewById(R.id.video_icon).performClick();
        FullScreenPlayerActivity video = start(FullScreenPlayerActivity.class, next(pose, FullScreenPlayerActivity.class));
        assertEquals(View.VISIBLE, video.findViewById(R.id.media_widget).getVisibility());
    }

    /** The type of the photo an image view of a photo post asked the stand-in for. */
    /**
     * The download manager keeps the media URL the app started with (and outlives the test's application): this
     * points it at the given URL and answers the one it held.
     */
    private static Object setMediaUrl(Object url) throws Exception {
        // mediaUrl is a private field read and written through reflection; its name must match the
        // field in DownloadManager.
        Field media = DownloadManager.class.getDeclaredField("mediaUrl");
        media.setAccessible(true);
        // The held value is returned so the caller can restore it.
        Object held = media.get(DownloadManager.getInstance());
        media.set(DownloadManager.getInstance(), url);
        return held;
    }

    /** A practice's downloads stay in the app's folders, which outlive the test's application. */
    private static void deleteDownloads() throws IOException {
        // Walks the cache root and everything below it; the stream is closed by the try block.
        try (Stream<Path> files = Files.walk(YogaDirectory.CACHE_ROOT.ensureDirectory().toPath())) {
            // Reverse path order puts each child before its parent, so folders are empty when
            // deleted; failed deletes are ignored.
            files.sorted(Comparator.reverseOrder()).forEach(file -> file.toFile().delete());
        }
    }

    private String photo(ImageView view) throws Exception {
        // The view's tag holds the photo URL, and the GET must succeed with 200.
        GetMethod get = new GetMethod(String.valueOf(view.getTag()));
        assertEquals(200, new HttpClient().executeMethod(get));
        // Returns the Content-Type header value of the served photo.
        return get.getResponseHeader("Content-Type").getValue();
    }

    /** The text of a row of the post's comments, scrolled to. */
    private static String comment(RecyclerView forum, int position) {
        // Scrolled and settled so the row is laid out and its holder can be found.
        forum.scrollToPosition(position);
        settle();
        return ((TextView) forum.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void photoPostsUploadShowTheirPhotosAndTakeLikesAndComments() throws Exception {
        sync();
        PrefsRegistry.general.edit().put(GeneralKey.USER_FACEBOOK_ID, "fb-7").put(GeneralKey.USER_FACEBOOK_NAME, "Ann").apply();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        MediaScanner.install();
        PoseImagePostPreviewActivity preview = null;
        // Each of two poses gets a post; preview ends as the last post's screen.
        for (long external : new long[]{101, 102}) {
            long poseId = new PoseDao().getIdByExternalId(external);
            PosePreviewPhoneActivity pose = start(PosePreviewPhoneActivity.class,
                    intent(PosePreviewPhoneActivity.class, "pose_id", poseId).putExtra("ids_array", new long[]{poseId}).putExtra("pose_position", 0));
            pose.findViewById(R.id.add_posts).performClick();
            PostImageSelectActivity select = start(PostImageSelectActivity.class, next(pose, PostImageSelectActivity.class));
            ((RecyclerView) select.findViewById(R.id.list)).findViewHolderForAdapterPosition(0).itemView.performClick();
            // The camera app writes its picture to the file the app asked for.
            ShadowActivity.IntentForResult camera = shadowOf(select).getNextStartedActivityForResult();
            // A 640 by 480 picture filled blue, saved as JPEG at quality 90.
            Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            // Written to the path of the output URI the app put in the camera intent.
            try (FileOutputStream out = new FileOutputStream(((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
                picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            // Hands the camera result back; the select screen is then expected to finish.
            shadowOf(select).receiveResult(camera.intent, Activity.RESULT_OK, null);
            assertTrue(select.isFinishing());
            // Uploaded and posted, the post's photo shows in the pose's strip.
            RecyclerView strip = (RecyclerView) pose.findViewById(R.id.all_recycler_view);
            // Waits until the strip's first row has an image whose tag has been set.
            Catalogue.until(() -> strip.getChildCount() > 0 && ((View) strip.getChildAt(0).findViewById(R.id.image)).getTag() != null);
            assertEquals("image/jpeg", photo((ImageView) strip.getChildAt(0).findViewById(R.id.image)));
            strip.getChildAt(0).performClick();
            preview = start(PoseImagePostPreviewActivity.class, next(pose, PoseImagePostPreviewActivity.class));
            assertEquals("image/jpeg", photo((ImageView) preview.findViewById(R.id.post_image)));
        }
        // The last post's screen: like and unlike change the count, a comment needs words and attaches to the photo.
        Activity post = preview;
        // The first click likes (count 1) and the second unlikes (count 0); each waits for the
        // count to change.
        for (String count : new String[]{"1", "0"}) {
            post.findViewById(R.id.like_button).performClick();
            Catalogue.until(() -> count.equals(((TextView) post.findViewById(R.id.likes_count)).getText().toString()));
        }
        for (String words : new String[]{"Nice tree", "Well held"}) {
            post.findViewById(R.id.add_comment).performClick();
            Dialog box = ShadowDialog.getLatestDialog();
            // The OK button stays disabled for an empty box and for a box holding only a space.
            assertFalse(box.findViewById(R.id.ok).isEnabled());
            ((TextView) box.findViewById(R.id.input_text)).setText(" ");
            assertFalse(box.findViewById(R.id.ok).isEnabled());
            ((TextView) box.findViewById(R.id.input_text)).setText(words);
            box.findViewById(R.id.ok).performClick();
            // Each comment's send is awaited before the next comment is written.
            results.await("MESSAGE_SEND");
        }
        // Opened again, the post shows both comments (sent within a second, in either order).
        RecyclerView forum = (RecyclerView) start(PoseImagePostPreviewActivity.class, post.getIntent()).findViewById(R.id.recycler_view_forum);
        // Compared as a set since the two comments may come in either order; rows 1 and 2 are
        // read.
        assertEquals(Set.of("Nice tree", "Well held"), Set.of(comment(forum, 1), comment(forum, 2)));
    }

    @Test
    public void poseScreenSharesAndAddsThePoseShown() throws Exception {
        sync();
        ResolveInfo mail = new ResolveInfo();
        mail.activityInfo = new ActivityInfo();
        mail.activityInfo.packageName = "com.example.mail";
        // One resolver for plain-text sends, so the share dialog lists an entry at index 0.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), mail);
        long mountain = new PoseDao().getIdByExternalId(101);
        long tree = new PoseDao().getIdByExternalId(102);
        PosePreviewPhoneActivity pose = start(PosePreviewPhoneActivity.class, intent(PosePreviewPhoneActivity.class, "pose_id", mountain)
                .putExtra("ids_array", new long[]{mountain, tree}).putExtra("pose_position", 0));
        pose.findViewById(R.id.share_btn).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        String text = shadowOf(pose).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The shared text must start with the pose's name and end with its id.
        assertTrue(text, text.startsWith("Look at this yoga pose: Mountain") && text.endsWith("id=101"));

        // Swiped on to Tree, its male side chosen: the new class holds Tree, male.
        ((ViewPager) pose.findViewById(R.id.pager)).setCurrentItem(1);
        settle();
        for (Fragment page : pose.getFragmentManager().getFragments()) {
            // Only the page fragment whose item id is Tree gets its male switch clicked.
            if (page instanceof PoseItemPreviewPhoneFragment && ((PoseItemPreviewPhoneFragment) page).getItemId() == tree) {
                page.getView().findViewById(R.id.male_switch).performClick();
            }
        }
        settle();
        pose.findViewById(R.id.add_to_my_practice).performClick();
        // The new practice's local id comes from the CREATE_PRACTICE result bundle.
        long practiceId = results.await("CREATE_PRACTICE").bundleOutput.getLong("practice_id");
        assertArrayEquals(new long[]{tree}, new PracticePoseDao().getPoseIds(practiceId));
        assertEquals(1, new PracticeDao().getSexById(practiceId));
    }

    @Test
    public void musicScreensShowTheAlbumsTracksAndThePicker() throws Exception {
        sync();
        start(MainActivity.class, new Intent(app, MainActivity.class));
        TracksActivity tracks = start(TracksActivity.class,
                intent(TracksActivity.class, "album_id", new AlbumDao().findByExternalId(1).getId()));
        assertShows(tracks, "Calm Sounds", "Dawn", "River", "Dusk");
        assertShows(start(MusicPreviewActivity.class, new Intent(app, MusicPreviewActivity.class)), "Background music");
    }

    @Test
    public void theFreeTrackIsInThePickerAndPlaysUnderThePracticeAtTheSettingsVolume() throws Exception {
        sync();
        // The practice's files come from the stand-in while this test runs.
        Object heldUrl = setMediaUrl(JsonHttpClient.getInstance().getServerConfig().getBaseUrl(true));
        try {
            // The raw track resource of the app package, as a player data source.
            DataSource bells = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.track));
            // The device plays each medium the practice hands it for a while.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(368000, 0));
            List<ShadowMediaPlayer> players = new ArrayList<>();
            ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
            ((SeekBar) start(VolumeActivity.class, new Intent(app, VolumeActivity.class)).findViewById(R.id.seekbar_music)).setProgress(50);
            // The picker lists the free track, chosen.
            MusicPreviewActivity picker = start(MusicPreviewActivity.class, new Intent(app, MusicPreviewActivity.class));
            assertShows(picker, "Bells");
            // The free track is already checked in the picker before proceed is clicked.
            assertTrue(((CheckBox) picker.findViewById(R.id.track_select)).isChecked());
            picker.findViewById(R.id.proceed).performClick();
            PracticePreviewMarketPhoneActivity market = start(PracticePreviewMarketPhoneActivity.class,
                    intent(PracticePreviewMarketPhoneActivity.class, "practice_id", new PracticeDao().getByExternalId(1).getId()));
            market.findViewById(R.id.start_button_container).performClick();
            start(PracticePlayerActivity.class, next(market, PracticePlayerActivity.class));
            // The chosen track fades in under the practice up to the music volume of the settings.
            Catalogue.until(() -> players.stream().anyMatch(p -> bells.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED && p.getLeftVolume() == 0.5f));
        } finally {
            setMediaUrl(heldUrl);
            deleteDownloads();
        }
    }

    @Test
    public void serviceScreensShowTheirContent() {
        // The discount screen with discount_type 1 shows its opt-out text.
        assertShows(start(DiscountDialogActivity.class, new Intent(app, DiscountDialogActivity.class).putExtra("discount_type", 1)),
                "Do not show again");
        AboutActivity about = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        assertShows(about, "Privacy policy", "Terms and conditions");
        about.findViewById(R.id.terms_and_conditions).performClick();
        // The about screen's terms link opens the in-app browser with the terms URL.
        assertEquals(AppSettings.termsUrl, next(about, InAppBrowserActivity.class).getStringExtra("url"));
        assertShows(start(VolumeActivity.class, new Intent(app, VolumeActivity.class)), "Device", "Voice", "Music");
        assertShows(start(TestApiActivity.class, new Intent(app, TestApiActivity.class)), "Log DB", "Clear proxy cache");
    }

    @Test
    public void discountOfferHandsItsSharesOverToFacebookAndVk() {
        // Each share button hands over to the Facebook or VK SDK activity, checked by class only.
        DiscountDialogActivity discount = start(DiscountDialogActivity.class, new Intent(app, DiscountDialogActivity.class).putExtra("discount_type", 1));
        discount.findViewById(R.id.discount_facebook).performClick();
        next(discount, FacebookActivity.class);
        discount.findViewById(R.id.vk_sharing).performClick();
        next(discount, VKServiceActivity.class);
    }
}
