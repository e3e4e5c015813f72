/*
 * Checks the account flow end to end against a StubServer running in the test process: first
 * sign-in, recovery from an unknown user id or a wrong api key, receipt validation, database
 * upgrade import, and linking of synced poses and lessons. Each test gets a new Backend, whose
 * constructor starts the server and points the app's server prefs at its port. Each test calls
 * signIn first, so the catalogue is in the database before the test changes prefs or data and
 * awaits the bus result its action produces.
 */
package yoga.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.renvanix.entity.LessonTransportEntity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import app.prefs.BillingPrefs;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.config.YogaDirectory;
import yoga.data.database.table.LevelsTable;
import yoga.processor.lesson.LessonProcessor;
import yoga.processor.pose.PoseSyncer;
import yoga.runtime.SessionState;
import yoga.util.billing.BillingHelper;
import yoga.util.bus.AccountBusEvents;
import yoga.util.bus.MiscBus;
import yoga.util.bus.PoseBus;

@RunWith(RobolectricTestRunner.class)
public class RegisterProcessorTest {
    /**
     * Created per test; tearDown stops its server so no port or handler outlives the test.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    @Test
    public void firstStartRegistersLogsInAndFillsTheCatalogue() {
        backend.signIn();
        assertTrue(PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0) > 0);
        // The stored key is expected to be 32 characters long.
        assertEquals(32, PrefsRegistry.general.getString(GeneralKey.API_KEY, "").length());
        String[] tables = {"levels", "types", "poses", "categories", "goals", "goals_lessons", "lessons", "lesson_points",
                "practice_table", "practice_poses_table", "albums", "tracks"};
        // Expected row counts, matched to tables by index, so both arrays must keep the same order
        // and length; for example levels holds 3 rows and tracks 4.
        int[] rows = {3, 4, 12, 2, 2, 4, 4, 12, 2, 8, 2, 4};
        for (int i = 0; i < tables.length; i++) assertEquals(tables[i], rows[i], Backend.count(tables[i]));
        // Each course sits in its own category (stand-in data: goal 1 in category 202, goal 2 in 203).
        assertEquals("0", Backend.sql("SELECT count(*) FROM goals g JOIN categories c ON c._id=g.category_id"
                + " WHERE c.external_id<>g.external_id+201"));
    }

    @Test
    public void unknownUserRegistersAgain() {
        backend.signIn();
        long user = PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0);
        String key = PrefsRegistry.general.getString(GeneralKey.API_KEY, null);
        // An id the server does not know: the next login is expected to register afresh, giving a
        // larger user id and a different key.
        PrefsRegistry.general.edit().put(GeneralKey.USER_ID, 999999L).apply();
        AccountBusEvents.requestLogin();
        assertEquals(-1, backend.results.await("REGISTER_USER").resultCode);
        assertTrue(PrefsRegistry.general.getLong(GeneralKey.USER_ID, 0) > user);
        assertNotEquals(key, PrefsRegistry.general.getString(GeneralKey.API_KEY, null));
    }

    @Test
    public void wrongApiKeyLogsInAgain() throws Exception {
        backend.signIn();
        String key = PrefsRegistry.general.getString(GeneralKey.API_KEY, null);
        // With a bad key the levels request is expected to fail with -2, after which the app logs
        // in again and stores the key the server holds for this user.
        PrefsRegistry.general.edit().put(GeneralKey.API_KEY, "wrong").apply();
        PoseBus.updateLevels(1);
        assertEquals(-2, backend.results.await("UPDATE_LEVELS").resultCode);
        // Polls, idling the main looper, for up to 20 seconds until the original key is back.
        Backend.until(() -> key.equals(PrefsRegistry.general.getString(GeneralKey.API_KEY, null)));
        // The login ends before the next test starts, so its result can't stand in for that test's.
        assertEquals(-1, backend.results.await("LOGIN_USER").resultCode);
    }

    @Test
    public void receiptTheServerRejectsUnlocksNothing() throws Exception {
        backend.signIn();
        String sku = "iap.subscription.1month";
        BillingPrefs prefs = BillingPrefs.getInstance();
        // Marked bought locally; by default the server rejects the receipt, so it is checked but
        // unlocks no subscription or course.
        prefs.setBought(sku, true);
        AccountBusEvents.checkGoogleValidation(sku, "signature", "signed data");
        Backend.until(() -> prefs.isCheckedOnServer(sku));
        assertFalse(BillingHelper.hasSubscription());
        assertFalse(BillingHelper.canPurchaseCourses("course_core"));

        // Once the server accepts receipts, the same check succeeds and the course purchase is
        // allowed.
        backend.server.acceptReceipts(true);
        AccountBusEvents.checkGoogleValidation(sku, "signature", "signed data");
        Backend.until(() -> prefs.isSuccessOnServer(sku));
        assertTrue(BillingHelper.canPurchaseCourses("course_core"));
    }

    @Test
    public void upgradeWithoutABundledDatabaseIsCancelledAndLogsIn() {
        backend.signIn();
        // No database file lies in the external root here, so the upgrade ends in a plain login
        // and the promo stays hidden.
        MiscBus.sendUpgradeData();
        assertEquals(-1, backend.results.await("LOGIN_USER").resultCode);
        assertFalse(SessionState.getInstance().isPromoVisible());
    }

    @Test
    public void importingTheSameDatabaseAgainAddsNoPoseLinks() throws Exception {
        backend.signIn();
        int links = Backend.count("poses_sequence");
        assertTrue(links > 0);
        // The app's own database is copied to the external root, so the import brings only rows
        // already stored; Files.copy without REPLACE_EXISTING needs the target to be absent.
        Files.copy(RuntimeEnvironment.getApplication().getDatabasePath("yoga.db").toPath(),
                new File(YogaDirectory.getExternalRoot(), "yoga.db").toPath());
        MiscBus.sendUpgradeData();
        assertEquals(-1, backend.results.await("LOGIN_USER").resultCode);
        assertEquals(links, Backend.count("poses_sequence"));
    }

    @Test
    public void savedPosesAndLessonsLinkToTheLevelsAndLessonsTheyName() throws Exception {
        backend.signIn();
        // a pose synced again whose level is no longer stored: the level is fetched and linked
        RuntimeEnvironment.getApplication().getContentResolver().delete(LevelsTable.contentUri,
                "external_id=?", new String[]{"2"});
        assertTrue(new PoseSyncer().loadAndUpdate(105));
        assertEquals("2", Backend.sql("SELECT l.external_id FROM poses p JOIN levels l ON l._id=p.level_id"
                + " WHERE p.external_id=105"));
        // a new lesson and the stored lesson it names as related
        assertTrue(new LessonProcessor().saveLesson(new LessonTransportEntity(new JSONObject(
                "{\"id\": 5, \"level_id\": 1, \"name\": {\"en\": \"Day 3\"}, \"related\": [1]}")), true));
        // Exactly one row must link lesson 5 to lesson 1.
        assertEquals("1", Backend.sql("SELECT count(*) FROM lessons_related r JOIN lessons l ON l._id=r.lesson_id"
                + " JOIN lessons o ON o._id=r.related_id WHERE l.external_id=5 AND o.external_id=1"));
    }
}
