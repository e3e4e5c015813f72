/*
 * Drives the main screen's create tab against a local stub server. setUp starts the server, points
 * the general prefs' server name at its port, starts listening on the bus and builds MainActivity;
 * tearDown undoes the same steps in reverse. The single test creates a practice, follows the
 * started intent into its editor and adds a pose, then renames and deletes the practice through
 * the long-click menu of its row. Each step waits for the bus result of the one before, and then
 * calls settle, before it reads the list, so the order of steps matters.
 */
package yoga.ui.fragment.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.androidbus.core.Bus;
import yoga.ui.activity.CustomPracticePreviewActivity;
import yoga.ui.activity.MainActivity;
import yoga.ui.activity.ScreensTest;

/** The create tab of the main screen: a practice created, renamed and deleted from the custom list. */
@RunWith(RobolectricTestRunner.class)
public class BaseCreateTabFragmentTest {
    private StubServer server;
    private BusResults results;
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = StubServer.start();
        // The port is written before the activity is built, so anything the activity sends as it
        // starts already goes to the stub server.
        PrefsRegistry.general.edit().put(GeneralKey.SERVER_NAME, "http://127.0.0.1:" + server.port()).apply();
        // Listening starts before the activity exists, so bus results sent while it starts are
        // captured too.
        results = BusResults.listen();
        main = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void tearDown() {
        // Teardown runs in reverse order: the activity is destroyed while the bus listener and the
        // server are still there.
        main.pause().stop().destroy();
        Bus.unSubscribe(results);
        server.stop();
    }

    /** The main looper run while the loaders work on their own threads. */
    private static void settle() {
        // Forty rounds of 25 ms, about one second in all. idleFor moves the shadow clock and runs
        // due main-thread messages, and the real sleep gives worker threads wall time to post
        // their results.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The custom list's row showing the name, or null. */
    private View row(String name) {
        // The custom list is the recycler_view inside the create button's parent. Only attached
        // children are searched, so a row scrolled out of view also gives null.
        RecyclerView list = (RecyclerView) ((View) main.get().findViewById(R.id.create_practice).getParent()).findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = (TextView) list.getChildAt(i).findViewById(R.id.title);
            if (title != null && name.equals(title.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private void longClickThenChoose(String name, int action) {
        // The row must be on screen, because the long click is made on row(name) directly.
        row(name).performLongClick();
        // action is the item's index in the menu the long click opens: the test uses 0 to rename
        // and 1 to delete.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(action);
    }

    @Test
    public void aPracticeIsCreatedRenamedAndDeleted() {
        main.get().findViewById(R.id.create_practice).performClick();
        // await blocks until the bus reports CREATE_PRACTICE, and the new id is read from its
        // output bundle.
        long practiceId = results.await("CREATE_PRACTICE").bundleOutput.getLong("practice_id");
        Intent editor = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(CustomPracticePreviewActivity.class.getName(), editor.getComponent().getClassName());
        // The default of 0 makes a missing extra fail this check unless the id itself is 0.
        assertEquals(practiceId, editor.getLongExtra("practice_id", 0));
        ActivityController<CustomPracticePreviewActivity> preview = Robolectric.buildActivity(CustomPracticePreviewActivity.class, editor).setup();
        settle();
        assertTrue(ScreensTest.texts(preview.get()).contains("Add pose|"));
        // The pose picker below the strip is on screen; a pose picked from it brings Start, on screen too.
        RecyclerView poses = (RecyclerView) preview.get().findViewById(R.id.recycler_view_poses);
        // getGlobalVisibleRect returns true only when some part of the view is visible in its
        // window.
        assertTrue(poses.getGlobalVisibleRect(new Rect()));
        // Picking the first pose is enough to make the Start button appear.
        poses.getChildAt(0).performClick();
        settle();
        assertTrue(preview.get().findViewById(R.id.start_button_container).getGlobalVisibleRect(new Rect()));
        preview.pause().stop().destroy();

        settle();
        // "My class 1" is the name the new practice was given, as the rename field's prefilled
        // text confirms.
        longClickThenChoose("My class 1", 0);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText field = find(rename.getWindow().getDecorView());
        assertEquals("My class 1", field.getText().toString());
        field.setText("Evening stretch");
        // Earlier events are dropped so that the await below matches only an update sent after the
        // positive button is clicked.
        results.events.clear();
        rename.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        results.await("PRACTICE_UPDATED");
        settle();
        assertTrue(row("Evening stretch") != null);

        longClickThenChoose("Evening stretch", 1);
        // The delete reports the same id that create returned.
        assertEquals(practiceId, results.await("DELETE_PRACTICE").bundleOutput.getLong("practice_id"));
        settle();
        assertFalse(row("Evening stretch") != null);
    }

    /**
     * Depth-first search that returns the first EditText in child order, or null. The loop
     * condition stops at once on a view that is not a ViewGroup.
     */
    private static EditText find(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
