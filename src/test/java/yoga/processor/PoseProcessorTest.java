/*
 * Checks that practices that fail to load during sign-in are fetched later. The server refuses
 * practice/ requests while the app signs in, so no practice is stored. The refusal is then lifted
 * and onAppForeground starts loading again, and the test waits for 2 practices with 8 practice
 * poses between them.
 */
package yoga.processor;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import yoga.util.sync.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class PoseProcessorTest {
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
    public void practicesThatFailedToLoadAreLoadedWhenTheAppComesBack() throws Exception {
        backend.server.refuse("practice/");
        backend.signIn();
        assertEquals(0, Backend.count("practice_table"));

        // null lifts the refusal set above.
        backend.server.refuse(null);
        SyncManager.getInstance().onAppForeground();
        // Loading after foregrounding is asynchronous, so this polls the count.
        Backend.until(() -> Backend.count("practice_table") == 2);
        assertEquals(8, Backend.count("practice_poses_table"));
    }
}
