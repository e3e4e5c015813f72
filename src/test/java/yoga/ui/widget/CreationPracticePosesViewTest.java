/*
 * Tests the editor's pose strip. The test class itself is both the strip's PoseChangeListener and
 * the loader's LoadListener: each poses result the loader delivers is stored in poses and pushed
 * into the strip, and each pose change is logged in calls as "previous>next". The test creates a
 * practice over the bus, wires the strip and a PracticePoseItemsLoaderHelper, adds two poses,
 * deletes the first through its confirm dialog, and finally round-trips the strip's saved state
 * through a Parcel with a removal pending. Catalogue.until waits between steps because the loads
 * arrive asynchronously.
 */
package yoga.ui.widget;

import static org.junit.Assert.assertEquals;
import static yoga.ui.adapter.Catalogue.row;
import static yoga.ui.adapter.Catalogue.text;
import static yoga.ui.adapter.Catalogue.until;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.support.v7.widget.RecyclerView;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.marqode.yogaplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.data.database.query.PoseDao;
import yoga.data.item.PracticePoseItemsResult;
import yoga.data.loader.PracticePoseItemsLoaderHelper;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.ui.adapter.Catalogue;
import yoga.util.bus.PoseBus;

@RunWith(RobolectricTestRunner.class)
public class CreationPracticePosesViewTest implements CreationPracticePosesView.PoseChangeListener, DataLoader.LoadListener {
    /**
     * Holds repeats, because the strip reports on every update; the assertion removes them with a
     * LinkedHashSet, which keeps first-seen order.
     */
    private final List<String> calls = new ArrayList<>();
    private Catalogue catalogue;
    private CreationPracticePosesView strip;
    private PracticePoseItemsResult poses;

    @Before
    public void sync() throws Exception {
        catalogue = Catalogue.synced();
    }

    @After
    public void stop() throws Exception {
        catalogue.stop();
    }

    /** Adds the pose where the strip stands, as the practice editor's pose list does. */
    private void add(long poseId, long practiceId) {
        // Idling first lets the last update settle, so the position read next is current.
        Catalogue.idle();
        int position = strip.getLastLeftVisiblePosition();
        // The strip is told the insert position before the bus request, using the same position
        // that the request carries.
        strip.prepareToAddingNewPositionAndScroll(position);
        PoseBus.addPoseToPractice(poseId, practiceId, position);
    }

    @Test
    public void addingAndRemovingPosesUpdatesTheStripAndAPendingRemovalSurvivesItsState() {
        // as the create tab: a new practice; then its editor's strip over the practice's poses
        Bus.sendRequest(new BusEvent("CREATE_PRACTICE", new Bundle()));
        long practiceId = catalogue.results.await("CREATE_PRACTICE").bundleOutput.getLong("practice_id");
        strip = new CreationPracticePosesView(catalogue.activity);
        catalogue.activity.setContentView(strip);
        strip.setListener(this);
        strip.setFragmentManager(catalogue.activity.getFragmentManager());
        strip.registerEventListener();
        PracticePoseItemsLoaderHelper loader = new PracticePoseItemsLoaderHelper(practiceId, 1,
                catalogue.activity, catalogue.activity.getLoaderManager(), this);
        loader.registerEventListener();
        loader.init();
        // Wait for the first delivery, so poses is set and the strip is filled before anything is
        // added.
        until(() -> poses != null);

        // The strip and the bus work with local ids, so the poses are looked up by their external
        // ids.
        long tree = new PoseDao().getIdByExternalId(102);
        long chair = new PoseDao().getIdByExternalId(103);
        add(tree, practiceId);
        until(() -> strip.getCount() == 1);
        add(chair, practiceId);
        until(() -> strip.getCount() == 2);
        RecyclerView left = strip.findViewById(R.id.recycler_view_create_practice_left);
        // Counters number the poses from 1, in the order they were added.
        assertEquals("1", text(row(left, 1), R.id.counter));
        assertEquals("2", text(row(left, 2), R.id.counter));

        // the first pose's delete button, confirmed
        row(left, 1).findViewById(R.id.delete_pose).performClick();
        // The delete click sends CHECK_POSES_VALIDATION before the confirm dialog; idling
        // afterwards lets the dialog show before its button is clicked.
        catalogue.results.await("CHECK_POSES_VALIDATION");
        Catalogue.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> strip.getCount() == 1);
        // poses is the latest delivery, so the one pose left must be chair. In calls, "0>0" is the
        // empty strip, "tree>0" follows the adds and "chair>0" follows the delete.
        assertEquals(chair, ((PracticePoseItemEntity) poses.get(0)).getPoseId());
        // the poses either side of where the strip stands, reported on each update
        assertEquals(Arrays.asList("0>0", tree + ">0", chair + ">0"), new ArrayList<>(new LinkedHashSet<>(calls)));

        // saved and restored with a removal pending, the next update scrolls to where it was made
        strip.prepareToRemovingPositionAndScroll();
        // Writing and then reading a Parcel mimics the save and restore Android does.
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(strip.onSaveInstanceState(), 0);
        // The read has to start from the beginning, where the write left off.
        parcel.setDataPosition(0);
        CreationPracticePosesView restored = new CreationPracticePosesView(catalogue.activity);
        restored.setListener(this);
        // The test's class loader is passed so the strip's state class can be found while reading.
        restored.onRestoreInstanceState(parcel.readParcelable(getClass().getClassLoader()));
        restored.updateContainer(poses);
        // The restored strip gets no new poses, yet its next update reports 0 before and chair
        // after.
        assertEquals("0>" + chair, calls.get(calls.size() - 1));
    }

    @Override
    public void onChangePose(long previousPoseId, long nextPoseId) {
        calls.add(previousPoseId + ">" + nextPoseId);
    }

    @Override
    public void onPracticePoseItemClicked(PracticePoseItemEntity poseItem) {
    }

    @Override
    public void onLoadStarted(int loaderId) {
    }

    /** As the practice editor: every delivery of the practice's poses goes to the strip. */
    @Override
    public void onLoadFinish(int loaderId, DataSet result) {
        poses = (PracticePoseItemsResult) result;
        strip.updateContainer(poses);
    }

    @Override
    public void onLoadFail(int loaderId, DataSet result, Exception e) {
        // A load failure fails the test at once, instead of leaving until waiting for poses.
        throw new AssertionError(e);
    }
}
