/*
 * Tests practice editing through the bus after sign-in: creating, renaming, adding and removing
 * poses, deleting, the transition check, and failing requests. Helpers read a practice's pose
 * order, its name and pose ids straight from the database. Each answer is awaited by event name,
 * with -1 asserted on success and -2 on failure.
 */
package yoga.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.data.database.DatabaseHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.data.database.query.PracticeDao;
import yoga.util.bus.PoseBus;
import yoga.util.bus.PracticeBus;

@RunWith(RobolectricTestRunner.class)
public class PracticeProcessorTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend().signIn();
    }

    @After
    public void tearDown() {
        backend.server.stop();
    }

    private static long pose(long externalId) {
        // Maps the server's external id to the local _id; parseLong throws if the pose is missing.
        return Long.parseLong(Backend.sql("SELECT _id FROM poses WHERE external_id=?", externalId));
    }

    private static String poses(long practiceId) {
        // Joins the external ids in sort_order, for example "101,102,103"; when the practice has
        // no rows the result is null, which the delete check below relies on.
        return Backend.sql("SELECT group_concat(p.external_id) FROM (SELECT pose_id FROM practice_poses_table"
                + " WHERE practice_id=? ORDER BY sort_order) pp JOIN poses p ON p._id=pp.pose_id", practiceId);
    }

    private long create() {
        // The request is answered under the same event name, with the new id in its output.
        Bus.sendRequest(new BusEvent("CREATE_PRACTICE", new Bundle()));
        BusEvent created = backend.results.await("CREATE_PRACTICE");
        assertEquals(-1, created.resultCode);
        return created.bundleOutput.getLong("practice_id");
    }

    private static String name(long practiceId) {
        return new PracticeDao().queryById(practiceId).getName().getCurrentString();
    }

    @Test
    public void practiceIsCreatedRenamedGivenPosesAndDeleted() throws Exception {
        long id = create();
        assertEquals("My class 1", name(id));
        PracticeBus.renamePractice(id, "Mornings");
        // Renaming is asynchronous, so this polls the stored name.
        Backend.until(() -> "Mornings".equals(name(id)));

        PoseBus.addPoseToPractice(pose(102), id, 0);
        assertEquals(-1, backend.results.await("ADD_POSE_TO_PRACTICE").resultCode);
        // Inserting at 0 puts 101 before 102.
        PoseBus.addPoseToPractice(pose(101), id, 0);
        assertEquals(-1, backend.results.await("ADD_POSE_TO_PRACTICE").resultCode);
        // Position 2 appends after [101, 102], giving 101,102,103.
        PoseBus.addPoseToPractice(pose(103), id, 2);
        assertEquals(-1, backend.results.await("ADD_POSE_TO_PRACTICE").resultCode);
        assertEquals("101,102,103", poses(id));
        // Each pose's hold at the class's complexity 4: 40 s, Tree 25 s.
        assertEquals("105000", Backend.sql("SELECT duration FROM practice_table WHERE _id=?", id));
        // No move leads from 103 to 101.
        PoseBus.addPoseToPractice(pose(101), id, 3);
        // Inserting 101 at position 3, after 103, answers -2.
        assertEquals(-2, backend.results.await("ADD_POSE_TO_PRACTICE").resultCode);

        // With these arguments the middle pose, 102, is removed.
        PoseBus.deletePoseFromPractice(1, 1, id);
        assertEquals(-1, backend.results.await("DELETE_POSE_FROM_PRACTICE").resultCode);
        assertEquals("101,103", poses(id));
        // Removing the 25 s pose leaves 2 × 40000 = 80000.
        assertEquals("80000", Backend.sql("SELECT duration FROM practice_table WHERE _id=?", id));

        PracticeBus.deletePractice(id);
        assertEquals(-1, backend.results.await("DELETE_PRACTICE").resultCode);
        // Both the practice row and its pose rows are gone.
        assertNull(new PracticeDao().queryById(id));
        assertNull(poses(id));
    }

    @Test
    public void checkFindsEveryTransitionOnceTheyAreLoaded() throws Exception {
        // As the test screen's "Load transitions" then "Check practices".
        Bus.sendRequest(new BusEvent("GET_ALL_TRANSITIONS", new Bundle()));
        // The latch counts down once the queued task has run.
        CountDownLatch loaded = new CountDownLatch(1);
        Bus.executeTask(4, loaded::countDown); // after the loads on TransitionProcessor's thread
        // The latch hits zero only after the earlier loads on that thread have completed.
        Backend.until(() -> loaded.getCount() == 0);
        Bus.sendRequest(new BusEvent("CHECK_PRACTICES", new Bundle()));
        BusEvent checked = backend.results.await("CHECK_PRACTICES");
        // On failure the assertion message is the exception text from the answer.
        assertEquals(checked.bundleOutput.getString("exception"), -1, checked.resultCode);
    }

    @Test
    public void failedChangesAnswerFailure() {
        long id = create();
        // id + 1 names no practice, so renaming fails.
        PracticeBus.renamePractice(id + 1, "Gone");
        assertEquals(-2, backend.results.await("RENAME_PRACTICE").resultCode);
        // Removing a pose from a practice that does not exist fails too.
        PoseBus.deletePoseFromPractice(0, 0, id + 1);
        assertEquals(-2, backend.results.await("DELETE_POSE_FROM_PRACTICE").resultCode);

        // Another connection holds the database: the delete fails and says so.
        SQLiteDatabase other = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Android's beginTransaction is exclusive, so this second connection keeps the processor's
        // delete from writing.
        other.beginTransaction();
        try {
            PracticeBus.deletePractice(id);
            assertEquals(-2, backend.results.await("DELETE_PRACTICE").resultCode);
        } finally {
            // Ended without being marked successful, so the transaction rolls back; it wrote
            // nothing anyway.
            other.endTransaction();
            other.close();
        }
        // The failed delete left the practice in place.
        assertEquals(id, new PracticeDao().queryById(id).getId());
    }
}
