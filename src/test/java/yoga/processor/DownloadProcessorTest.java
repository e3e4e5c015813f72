/*
 * Drives the player's download path end to end. setUp logs in against a stub server on port 8089
 * and waits until the practices are saved. mediaOf builds a practice's media list as the player's
 * loader does, and download sends it on PracticeBus and waits for the completion event. The tests
 * check the files on disk and the practice's downloaded flag, and that a 404 for one video leaves
 * only that step empty.
 */
package yoga.processor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.data.loader.LoaderParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.androidbus.core.BusEvent;
import yoga.data.database.query.PracticeDao;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.data.model.practice.readonly.player.PracticeVideoItem;
import yoga.data.model.practice.readonly.player.VideoItem;
import yoga.data.provider.PracticeDataLoader;
import yoga.util.bus.AccountBusEvents;
import yoga.util.bus.PracticeBus;

@RunWith(RobolectricTestRunner.class)
public class DownloadProcessorTest {
    private StubServer server;
    private BusResults results;

    @Before
    public void syncCatalogue() throws Exception {
        server = StubServer.start(8089); // DownloadManager keeps the media URL of R.string.server_url
        results = BusResults.listen();
        // No bundled database here: levels and poses load in full (the app's mark for it is a negative time)
        PrefsRegistry.general.edit().put(GeneralKey.LEVELS_TIME, -1L).put(GeneralKey.POINTS_TIME, -1L).apply();
        AccountBusEvents.requestLogin();
        // The result code is not checked; the event only marks the point where practices exist
        // locally.
        results.await("PREPARE_PRACTICES_SKU_IDS"); // sent once the practices are saved
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The player's media list of a practice, as its loader builds it. */
    private static ArrayList<PracticePoseMediaItemEntity> mediaOf(long practiceId) {
        LoaderParams params = LoaderParams.forInitial(null, null);
        // These bundle keys are the loader's inputs; camera and type match the 1, 1 passed to
        // downloadFilesForPlayer below.
        params.getBundle().putLong("practice_id", practiceId);
        params.getBundle().putInt("camera", 1);
        params.getBundle().putInt("type", 1);
        return new PracticeDataLoader().loadPracticeData(params).getMediaItems();
    }

    private ArrayList<VideoItem> download(long practiceId, ArrayList<PracticePoseMediaItemEntity> media) {
        PracticeBus.downloadFilesForPlayer(media, practiceId, 1, 1);
        // The practice id in the event's output ties the completion to this request.
        BusEvent done = results.await("DOWNLOAD_VIDEO_FILE");
        assertEquals(practiceId, done.bundleOutput.getLong("practice_id"));
        return done.bundleOutput.getParcelableArrayList("download_video_array");
    }

    @Test
    public void practiceFilesDownloadWithProgressThenComplete() {
        // External id 1 is the server's practice; getId gives the local row id that the bus calls
        // take.
        long id = new PracticeDao().getByExternalId(1).getId();
        ArrayList<VideoItem> videos = download(id, mediaOf(id));

        // Checked after completion; the progress event must carry the same practice id.
        BusEvent progress = results.await("DOWNLOAD_PROGRESS");
        assertEquals(id, progress.bundleOutput.getLong("practice_id"));
        // The item count includes the transitions: one pose and three transitions give 4.
        assertEquals(4, videos.size()); // the pose, then three transitions
        assertTrue(new File(videos.get(0).videoItemEntity.getPath()).getName().endsWith(".mp4"));
        assertTrue(new File(videos.get(0).videoItemEntity.getPath()).exists());
        // The practice row reports itself downloaded once its files have been fetched.
        assertTrue(new PracticeDao().queryById(id).isDownloaded());
    }

    @Test
    public void missingVideoLeavesItsStepWithoutVideoAndTheNextDownloadStillWorks() {
        long id = new PracticeDao().getByExternalId(2).getId();
        ArrayList<PracticePoseMediaItemEntity> media = mediaOf(id);
        PracticePoseMediaItemEntity first = media.get(0);
        // Copies the first item field by field, changing only its video to missing.mp4.
        media.set(0, new PracticePoseMediaItemEntity(first.practiceId, first.poseId, first.sortOrder, first.camera,
                first.defaultCamera, first.sex, first.imagePath, first.imageSmallPath, first.practiceAudioItem,
                first.practiceFrameItem, new PracticeVideoItem(1, "missing.mp4", 1))); // the server answers 404
        ArrayList<VideoItem> videos = download(id, media);
        assertNull(videos.get(0).videoItemEntity); // its stand-in is a bundled pose picture: none here
        // The failed first item does not stop the rest: the second item's file is on disk.
        assertTrue(new File(videos.get(1).videoItemEntity.getPath()).exists());

        long next = new PracticeDao().getByExternalId(1).getId();
        // A download right after the failed one still returns all four items, so the failure
        // leaves nothing that blocks the next request.
        assertEquals(4, download(next, mediaOf(next)).size());
    }
}
