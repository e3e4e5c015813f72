/*
 * Drives each screen's loader helper end to end. Rows are written through the DAOs by small
 * factory methods, and a helper is built on a real activity's LoaderManager. load then starts the
 * helper and pumps the main looper until the LoadListener callbacks, which this class implements,
 * store the returned DataSet in result. Later loads on the same helper go through restart, search
 * or a bus event after a setter such as setTypeId or setFavorite, and must reflect the new filter.
 * Every load is expected to carry no error, and the tests check sizes, order and the joined names,
 * images and media against the rows they saved.
 */
package yoga.data.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LoaderManager;
import android.os.Looper;

import com.data.database.batch.BaseDao;
import com.data.database.object.LocalString;
import com.data.dataset.DataSet;
import com.data.entity.MutableEntity;
import com.data.loader.DataLoader;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.account.UserApi;
import com.renvanix.http.post.CreatePost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import stubs.server.StubServer;
import yoga.BusResults;
import yoga.data.database.goal.CategoryDao;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.goal.GoalLessonDao;
import yoga.data.database.lesson.LessonDao;
import yoga.data.database.lesson.LessonPointDao;
import yoga.data.database.music.AlbumDao;
import yoga.data.database.music.AlbumTrackDao;
import yoga.data.database.music.TrackDao;
import yoga.data.database.query.FreezeDao;
import yoga.data.database.query.ImageDao;
import yoga.data.database.query.LevelDao;
import yoga.data.database.query.MediaDao;
import yoga.data.database.query.MessageDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PoseSequenceDao;
import yoga.data.database.query.PoseTypeDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.database.query.PracticePoseDao;
import yoga.data.database.query.TransitionDao;
import yoga.data.database.query.TypeDao;
import yoga.data.database.query.UserDao;
import yoga.data.item.AddPostResult;
import yoga.data.item.AlbumItemsResult;
import yoga.data.item.CategoryItemsResult;
import yoga.data.item.GoalItemsResult;
import yoga.data.item.ImageListResult;
import yoga.data.item.ItemListResult;
import yoga.data.item.LessonItemsResult;
import yoga.data.item.MessageListResult;
import yoga.data.item.MessagesResult;
import yoga.data.item.PoseDetailsResult;
import yoga.data.item.PoseItemsResult;
import yoga.data.item.PracticeCursorResult;
import yoga.data.item.PracticePoseItemsResult;
import yoga.data.item.PracticePoseMediaResult;
import yoga.data.item.TrackItemsResult;
import yoga.data.item.TypePairsResult;
import yoga.data.model.forum.mapping.MessageEntity;
import yoga.data.model.forum.mapping.UserEntity;
import yoga.data.model.forum.readonly.message.TextMessageItemEntity;
import yoga.data.model.goal.mapping.CategoryEntity;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.goal.mapping.GoalLessonEntity;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.lesson.mapping.LessonPointEntity;
import yoga.data.model.media.ImageEntity;
import yoga.data.model.media.MediaEntity;
import yoga.data.model.music.mapping.AlbumEntity;
import yoga.data.model.music.mapping.AlbumTrackEntity;
import yoga.data.model.music.mapping.TrackEntity;
import yoga.data.model.pose.mapping.FreezeEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.PoseSequenceEntity;
import yoga.data.model.pose.mapping.PoseTypeEntity;
import yoga.data.model.pose.mapping.TransitionEntity;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.data.model.practice.mapping.PracticePoseEntity;
import yoga.util.PoseVideoUtils;
import yoga.util.bus.GoalBus;
import yoga.util.bus.PoseBus;

/**
 * Each screen's loader helper over a small data set written through the DAOs, started on an
 * activity's LoaderManager as the screens start them.
 */
@RunWith(RobolectricTestRunner.class)
@SuppressWarnings("rawtypes")
public class LoaderHelpersTest implements DataLoader.LoadListener {
    /**
     * Built again before every test by startActivity, so each test starts loaders on its own
     * activity's LoaderManager.
     */
    private Activity activity;
    private LoaderManager manager;
    /**
     * Last DataSet handed back by either the finish or the fail callback. load clears it before
     * each start and polls it, so it is the only channel from a loader back to the test.
     */
    private DataSet result;

    @Before
    public void startActivity() {
        // setup moves the activity through create, start and resume, so its LoaderManager is
        // started and loaders begun on it can deliver results.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        manager = activity.getLoaderManager();
    }

    /**
     * Nothing is recorded on start; load waits only for the finish or fail callback.
     */
    public void onLoadStarted(int loaderId) {
    }

    public void onLoadFinish(int loaderId, DataSet container) {
        result = container;
    }

    /**
     * A failed load also stores its container, so load stops waiting at once and its check on
     * getError reports the failure instead of timing out.
     */
    public void onLoadFail(int loaderId, DataSet container, Exception e) {
        result = container;
    }

    /** Runs the start and the main looper until the helper hands its result to the screen. */
    @SuppressWarnings("unchecked")
    private <T extends DataSet> T load(Runnable start) throws InterruptedException {
        // Cleared first so a result left by an earlier load on the same helper cannot end the wait
        // below.
        result = null;
        start.run();
        // Polls at most 2000 rounds of 10 ms, about 20 seconds. Each round runs the queued
        // main-looper work, which is where the loader's callbacks to onLoadFinish or onLoadFail
        // are delivered.
        for (int i = 0; result == null && i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Both callbacks land in result, so a load that reported a failure trips this check.
        assertNull(result.getError());
        // The caller's declared type picks T; a wrong expectation shows up as a ClassCastException
        // at the assignment in the test.
        return (T) result;
    }

    private static LocalString text(String value) {
        return new LocalString(value);
    }

    /**
     * Fails the test at once if the DAO refuses the row. The same entity is returned so its id,
     * available after the save, can link further rows.
     */
    private static <T extends MutableEntity> T save(BaseDao<T> dao, T entity) {
        assertTrue(dao.save(entity));
        return entity;
    }

    /**
     * Saves an active pose with the given level and sort order. Its sex decides which of the
     * images and media saved for it the tests expect to see.
     */
    private static PoseEntity pose(long externalId, String name, long levelId, int order, int sex) {
        PoseEntity pose = new PoseEntity();
        pose.setExternalId(externalId);
        pose.setName(text(name));
        pose.setLevelId(levelId);
        pose.setPoseOrder(order);
        pose.setActive(1);
        pose.setSex(sex);
        return save(new PoseDao(), pose);
    }

    /**
     * Saves the type, then one PoseTypeEntity link per pose, so a pose passed to two calls ends up
     * with two types.
     */
    private static TypeEntity type(String name, PoseEntity... poses) {
        TypeEntity type = new TypeEntity();
        type.setTypeName(text(name));
        save(new TypeDao(), type);
        for (PoseEntity pose : poses) {
            PoseTypeEntity link = new PoseTypeEntity();
            link.setPoseId(pose.getId());
            link.setTypeId(type.getId());
            save(new PoseTypeDao(), link);
        }
        return type;
    }

    /**
     * Saves an image that points at its owner through a parent code and the owner's row id. The
     * sex field lets two images share one owner.
     */
    private static void image(int parent, long parentId, int sex, String path) {
        ImageEntity image = new ImageEntity();
        image.setParent(parent);
        image.setParentId(parentId);
        image.setSex(sex);
        image.setImageLarge(path);
        save(new ImageDao(), image);
    }

    /**
     * Saves a media row; the camera number goes in data1Int, the default flag in data2Int and the
     * file path in data1String.
     */
    private static void media(int type, int parent, long parentId, int sex, int camera, int isDefault, String path) {
        MediaEntity media = new MediaEntity();
        media.setType(type);
        media.setParentType(parent);
        media.setParentId(parentId);
        media.setSex(sex);
        media.setData1Int(camera);
        media.setData2Int(isDefault);
        media.setData1String(path);
        save(new MediaDao(), media);
    }

    @Test
    public void libraryFilterAndPoseDetailsShowThePoses() throws Exception {
        LevelEntity level = new LevelEntity();
        level.setExternalId(7);
        level.setLevelName(text("Beginner"));
        save(new LevelDao(), level);
        // Mountain is saved first with order 1 and sex 2, Tree second with order 2 and sex 1.
        PoseEntity mountain = pose(41, "Mountain", level.getId(), 1, 2);
        PoseEntity tree = pose(40, "Tree", level.getId(), 2, 1);
        // Tree gets two types and Mountain one; Balance is kept so the library can filter on it
        // later.
        type("Standing", mountain, tree);
        TypeEntity balance = type("Balance", tree);
        // Two images for Tree, one per sex. Only tree.jpg, whose sex matches Tree's sex of 1, is
        // expected on the list and details screens.
        image(1, tree.getId(), 1, "tree.jpg");
        image(1, tree.getId(), 2, "her_tree.jpg");
        // Tree's sex-1 media are an audio file and videos for cameras 2 and 1, and only the
        // camera-1 video is flagged default. her_c3.mp4 belongs to the other sex.
        media(1, 1, tree.getId(), 1, 0, 0, "tree.mp3");
        media(2, 1, tree.getId(), 1, 2, 0, "tree_c2.mp4");
        media(2, 1, tree.getId(), 1, 1, 1, "tree_c1.mp4");
        media(2, 1, tree.getId(), 2, 3, 0, "her_c3.mp4");

        // No filter is set yet, so both poses are expected, with Mountain first.
        PoseItemsLoaderHelper library = new PoseItemsLoaderHelper(1, 0, 0, 0, 0, activity, manager, this);
        PoseItemsResult poses = load(library::init);
        assertEquals(2, poses.size());
        assertEquals("Mountain", poses.get(0).getPoseName().getCurrentString());
        PoseItemEntity item = poses.get(1);
        assertEquals("tree.jpg", item.getImageLarge());
        assertEquals("Beginner", item.getLevelName().getCurrentString());
        // The types come back joined into one string with " | " between them. Comparing them as
        // sets keeps the check independent of their order.
        assertEquals(new HashSet<>(Arrays.asList("Standing", "Balance")), new HashSet<>(Arrays.asList(item.getPoseTypes().split(" \\| "))));
        // restart rather than init makes the loader pick up the new type id; only Tree carries
        // Balance.
        library.setTypeId(balance.getId());
        poses = load(library::restart);
        assertEquals(1, poses.size());
        assertEquals(tree.getId(), poses.get(0).getPoseId());
        // The type filter is dropped before searching. The padded, upper-case term is still
        // expected to match Mountain alone.
        library.setTypeId(0);
        poses = load(() -> library.search(" MOUN "));
        assertEquals(1, poses.size());
        assertEquals(mountain.getId(), poses.get(0).getPoseId());
        // With the favorite filter on and no favorite saved, an empty search returns nothing.
        library.setFavorite(1);
        assertEquals(0, ((PoseItemsResult) load(() -> library.search(""))).size());
        // Listening is what lets the bus event reload the list: marking Tree as a favorite then
        // yields Tree alone. The listener is removed before the next helper starts.
        library.registerEventListener();
        poses = load(() -> PoseBus.updatePoseFavoriteState(tree.getId(), 1));
        library.unregisterEventListener();
        assertEquals(1, poses.size());
        assertEquals(tree.getId(), poses.get(0).getPoseId());

        // One saved level yields two first pairs, with the level second. Two saved types yield
        // three second pairs, with Balance, the type saved last, third.
        TypePairsResult filters = load(new FilterDataLoaderHelper(activity, manager, this)::init);
        assertEquals(2, filters.getFirstPairs().size());
        assertEquals(level.getId(), filters.getFirstPairs().get(1).key);
        assertEquals("Beginner", filters.getFirstPairs().get(1).value);
        assertEquals(3, filters.getSecondPairs().size());
        assertEquals(balance.getId(), filters.getSecondPairs().get(2).key);

        // The details join Tree's level, both of its types, its single matching image and its
        // media grouped by camera.
        PoseDetailsResult details = load(new PoseDataLoaderHelper(tree.getId(), 0, activity, manager, this)::init);
        assertEquals("Tree", details.getPose().getName().getCurrentString());
        assertEquals(1, details.getTotal());
        assertEquals("Beginner", details.getLevel().getName());
        assertEquals(2, details.getTypes().size());
        assertEquals(1, details.size());
        assertEquals("tree.jpg", details.getImage(0).getImageLarge());
        // Keys 0, 1 and 2 are expected; camera 3 comes from the other sex's video, so it is left
        // out.
        assertEquals(new HashSet<>(Arrays.asList(0, 1, 2)), details.getMediaMap().keySet());
        // The default-flagged tree_c1.mp4 is the first practice video, even though tree_c2.mp4 was
        // saved before it.
        assertEquals("tree_c1.mp4", PoseVideoUtils.getFirstPracticeVideoPath(details));
        // Each map entry pairs a video with the pose's audio, so the camera-2 entry carries both
        // tree_c2.mp4 and tree.mp3.
        assertEquals("tree_c2.mp4", details.getMediaMap().get(2).get(0).practiceVideoItem.path);
        assertEquals("tree.mp3", details.getMediaMap().get(2).get(0).practiceAudioItem.path);
    }

    /**
     * Saves a goal in the given category; passing active as false produces a goal that must stay
     * off the list.
     */
    private static GoalEntity goal(String name, CategoryEntity category, boolean active) {
        GoalEntity goal = new GoalEntity();
        goal.setName(text(name));
        goal.setDescription(text(""));
        goal.setSchedule(text(""));
        goal.setCategoryId(category.getId());
        goal.setActive(active);
        return save(new GoalDao(), goal);
    }

    @Test
    public void coursesShowTheirCategoriesGoalsLessonsAndTheActiveLessonsPoses() throws Exception {
        CategoryEntity stretch = new CategoryEntity();
        stretch.setExternalId(101);
        stretch.setName(text("Stretch"));
        stretch.setDescription(text(""));
        // Stretch counts one goal and Flows one practice. The categories helper started with 1 is
        // expected to list Stretch only.
        stretch.setCountOfGoals(1);
        save(new CategoryDao(), stretch);
        CategoryEntity flows = new CategoryEntity();
        flows.setExternalId(201);
        flows.setName(text("Flows"));
        flows.setDescription(text(""));
        flows.setCountOfPractices(1);
        save(new CategoryDao(), flows);
        // Only Flexibility is active; Hidden must be filtered out of the category's goals.
        GoalEntity goal = goal("Flexibility", stretch, true);
        goal("Hidden", stretch, false);
        image(3, goal.getId(), 2, "goal.jpg");
        // Level 0 is enough here, since the lesson points only need a pose to show.
        PoseEntity tree = pose(40, "Tree", 0, 1, 2);
        GoalLessonEntity active = null;
        // Two lessons at positions 0 and 1, each pointing at Tree. setActive(i) marks only the
        // second as active, and active ends up holding that second GoalLessonEntity.
        for (int i = 0; i < 2; i++) {
            LessonEntity lesson = new LessonEntity();
            lesson.setName(text("Day " + (i + 1)));
            lesson.setDescription(text(""));
            lesson.setSchedule(text(""));
            save(new LessonDao(), lesson);
            GoalLessonEntity step = new GoalLessonEntity();
            step.setGoalId(goal.getId());
            step.setLessonId(lesson.getId());
            step.setPosition(i);
            step.setActive(i);
            active = save(new GoalLessonDao(), step);
            LessonPointEntity point = new LessonPointEntity();
            point.setLessonId(lesson.getId());
            point.setPointId(tree.getId());
            save(new LessonPointDao(), point);
        }

        CategoryItemsResult categories = load(new CategoriesItemsLoaderHelper(activity, manager, this, 1)::init);
        assertEquals(1, categories.size());
        assertEquals("Stretch", categories.get(0).getName().getCurrentString());

        GoalItemsLoaderHelper goals = new GoalItemsLoaderHelper(activity, manager, this);
        // The category is chosen by its external id, 101, not by its row id.
        goals.setCategoryId(101);
        GoalItemsResult inCategory = load(goals::init);
        assertEquals(1, inCategory.size());
        GoalItemEntity item = inCategory.get(0);
        assertEquals("Flexibility", item.getName().getCurrentString());
        assertEquals("Stretch", item.getCategoryName().getCurrentString());
        assertEquals("goal.jpg", item.getImageLarge());

        // The lessons screen shows the goal itself plus both lessons in position order.
        LessonItemsResult lessons = load(new LessonItemsLoaderHelper(activity, manager, this, goal.getId())::init);
        assertEquals("Flexibility", lessons.getGoal().getName().getCurrentString());
        assertEquals(2, lessons.size());
        assertEquals("Day 1", lessons.get(0).getName());
        // The reported id is the GoalLessonEntity id of the active step, Day 2, not a LessonEntity
        // id.
        assertEquals(active.getId(), lessons.getLessonId());

        // The lesson id from the previous result feeds the poses screen, together with 2 and the
        // goal id. The result is expected to expose the goal as its player.
        PracticePoseItemsResult points = load(new PracticePoseItemsLoaderHelper(lessons.getLessonId(), 2, activity, manager, this, goal.getId())::init);
        assertEquals(1, points.size());
        assertEquals("Tree", points.get(0).getName().getCurrentString());
        assertEquals(goal.getId(), ((GoalItemEntity) points.getPlayer()).getId());
    }

    @Test
    public void aLikedCourseKeepsItsPlaceAmongTheRecentCourses() throws Exception {
        CategoryEntity stretch = new CategoryEntity();
        stretch.setName(text("Stretch"));
        stretch.setDescription(text(""));
        save(new CategoryDao(), stretch);
        GoalEntity earlier = goal("Earlier", stretch, true);
        GoalEntity latest = goal("Latest", stretch, true);
        latest.setExternalId(2); // the list shows one course per external id
        assertTrue(new GoalDao().update(latest));
        BusResults bus = BusResults.listen();
        GoalBus.updateGoalRecentTime(earlier.getId());
        // Each bus action is awaited before the next one, so the stored recent times follow the
        // order of the calls.
        bus.await("UPDATE_GOAL_RECENT_TIME");
        Thread.sleep(5); // opened a few milliseconds later
        GoalBus.updateGoalRecentTime(latest.getId());
        bus.await("UPDATE_GOAL_RECENT_TIME");
        // Liking the most recently opened goal must not move it: it is still expected first and
        // marked favorite.
        GoalBus.likeGoal(latest.getId());
        bus.await("UPDATE_GOALS");

        // Both goals were opened, so both are listed, most recent first.
        GoalItemsResult recent = load(new RecentGoalItemsLoaderHelper(activity, manager, this)::init);
        assertEquals(2, recent.size());
        assertEquals("Latest", recent.get(0).getName().getCurrentString());
        assertTrue(recent.get(0).isFavorite());
    }

    @Test
    public void classesShowPracticesTheirPosesImagesAndPlayerMedia() throws Exception {
        PracticeEntity morning = new PracticeEntity();
        morning.setExternalId(300);
        morning.setName(text("Morning"));
        // Morning is a source type 2 practice in category 101 with sex 2 and complexity 1. Mine is
        // source type 1 and has no category.
        morning.setSourceType(2);
        morning.setActive(1);
        morning.setSex(2);
        morning.setComplexity(1);
        morning.setCategoryExtId(101);
        save(new PracticeDao(), morning);
        PracticeEntity mine = new PracticeEntity();
        mine.setName(text("Mine"));
        mine.setSourceType(1);
        mine.setActive(1);
        save(new PracticeDao(), mine);
        // Of Morning's two images, only the sex-2 one, morning.jpg, is expected on its card and in
        // its media list.
        image(5, morning.getId(), 2, "morning.jpg");
        image(5, morning.getId(), 1, "his_morning.jpg");
        PoseEntity tree = pose(40, "Tree", 0, 1, 2);
        PoseEntity mountain = pose(41, "Mountain", 0, 2, 2);
        // A 30-second hold for Tree at complexity 1, matching the practice's complexity. The poses
        // screen is expected to report it as 30000.
        FreezeEntity hold = new FreezeEntity();
        hold.setPoseId(tree.getId());
        hold.setComplexity(1);
        hold.setDuration(30);
        save(new FreezeDao(), hold);
        int order = 0;
        // Tree gets order 0 and Mountain 1. Each pose gets an image, an audio, a default video and
        // a frame, all named after its row id so results can be matched to the pose.
        for (PoseEntity pose : new PoseEntity[]{tree, mountain}) {
            PracticePoseEntity step = new PracticePoseEntity();
            step.setPractice(morning.getId());
            step.setPoseId(pose.getId());
            step.setPoseOrder(order++);
            save(new PracticePoseDao(), step);
            image(1, pose.getId(), 2, pose.getId() + ".jpg");
            media(1, 1, pose.getId(), 2, 0, 0, pose.getId() + ".mp3");
            media(2, 1, pose.getId(), 2, 1, 1, pose.getId() + ".mp4");
            media(4, 1, pose.getId(), 2, 1, 0, pose.getId() + "_frame.jpg");
        }
        type("Standing", tree, mountain);
        // Tree is followed by Mountain; the picker's setPrevPoseId filter relies on this link.
        PoseSequenceEntity next = new PoseSequenceEntity();
        next.setPoseId(tree.getId());
        next.setPoseNextId(mountain.getId());
        save(new PoseSequenceDao(), next);
        // The transition carries its own video and frame under parent code 2. The player is
        // expected to play that video between the two poses.
        TransitionEntity move = new TransitionEntity();
        move.setExternalId(4041);
        save(new TransitionDao(), move);
        media(2, 2, move.getId(), 2, 1, 0, "move.mp4");
        media(4, 2, move.getId(), 2, 1, 0, "move.jpg");

        // Started with 1 and category 101, the helper lists Morning only. The second helper,
        // started with 2 and a last argument of 1, lists only Mine.
        PracticeItemsLoaderHelper classes = new PracticeItemsLoaderHelper(activity, 1, manager, this, 0);
        classes.setCategoryId(101);
        PracticeCursorResult market = load(classes::init);
        assertEquals(1, market.size());
        assertEquals("Morning", market.get(0).getEntityName().getCurrentString());
        assertEquals("morning.jpg", market.get(0).getImageLarge());
        PracticeCursorResult custom = load(new PracticeItemsLoaderHelper(activity, 2, manager, this, 1)::init);
        assertEquals(1, custom.size());
        assertEquals("Mine", custom.get(0).getEntityName().getCurrentString());

        // The practice's poses come in practice order, each with its hold duration and its
        // sex-matching image.
        PracticePoseItemsResult poses = load(new PracticePoseItemsLoaderHelper(morning.getId(), 1, activity, manager, this)::init);
        assertEquals("Morning", poses.getPractice().getEntityName().getCurrentString());
        assertEquals(2, poses.size());
        assertEquals("Tree", poses.get(0).getName().getCurrentString());
        assertEquals(30000, poses.get(0).getDuration());
        assertEquals(tree.getId() + ".jpg", poses.get(0).getImageLarge());
        assertEquals(mountain.getId(), poses.get(1).getPoseId());

        ImageListResult images = load(new PracticeMediaItemsLoaderHelper(activity, manager, this, morning.getId())::init);
        assertEquals(1, images.size());
        assertEquals("morning.jpg", images.get(0).getImageLarge());

        // The picker is tied to Morning in view type 2; with no previous pose set, both poses
        // qualify.
        PoseItemsLoaderHelper picker = new PoseItemsLoaderHelper(2, 0, 0, 0, morning.getId(), activity, manager, this);
        picker.setViewType(2);
        assertEquals(2, ((PoseItemsResult) load(picker::init)).size());
        // After restart, only poses that a PoseSequenceEntity lists after Tree remain, so Mountain
        // alone.
        picker.setPrevPoseId(tree.getId());
        PoseItemsResult following = load(picker::restart);
        assertEquals(1, following.size());
        assertEquals(mountain.getId(), following.get(0).getPoseId());

        // Two player items are expected. The first carries Tree's video and frame. The second
        // plays the transition video with Mountain's audio, so the next pose's audio travels with
        // the transition.
        PracticePoseMediaResult player = load(new VideoLoaderHelper(morning.getId(), 1, activity, manager, this)::init);
        assertEquals(2, player.size());
        assertEquals(tree.getId() + ".mp4", player.getMediaItem(0).practiceVideoItem.path);
        assertEquals(tree.getId() + "_frame.jpg", player.getMediaItem(0).practiceFrameItem.path);
        assertEquals("move.mp4", player.getMediaItem(1).practiceVideoItem.path);
        assertEquals(mountain.getId() + ".mp3", player.getMediaItem(1).practiceAudioItem.path);
    }

    @Test
    public void musicShowsAlbumsTracksAndOnlyFreeTracksWhileLocked() throws Exception {
        AlbumEntity album = new AlbumEntity();
        album.setExternalId(1);
        album.setName(text("Calm"));
        album.setDescription(text(""));
        save(new AlbumDao(), album);
        image(6, album.getId(), 2, "calm.jpg");
        // Track 12 has no in-app purchase id and track 13 has one. The tracks screen is expected
        // to flag the second as needing a demo.
        for (int i = 0; i < 2; i++) {
            TrackEntity track = new TrackEntity();
            track.setExternalId(12 + i);
            track.setName(text(i == 0 ? "Bundled" : "Paid"));
            track.setIapId(i == 0 ? null : "music.pack");
            track.setOrder(i);
            save(new TrackDao(), track);
            AlbumTrackEntity link = new AlbumTrackEntity();
            link.setAlbumId(album.getId());
            link.setTrackId(track.getId());
            save(new AlbumTrackDao(), link);
        }

        // The album card uses the image saved for the album.
        AlbumItemsResult albums = load(new AlbumItemsLoaderHelper(activity, manager, this)::init);
        assertEquals(1, albums.size());
        assertEquals("Calm", albums.get(0).getName().getCurrentString());
        assertEquals("calm.jpg", albums.get(0).getImageLarge());

        TrackItemsResult tracks = load(new TrackItemsLoaderHelper(activity, manager, this, album.getId())::init);
        assertEquals("Calm", tracks.getAlbum().getName().getCurrentString());
        assertEquals(2, tracks.size());
        assertEquals("Bundled", tracks.get(0).getName().getCurrentString());
        assertTrue(tracks.get(1).isNeedDemo());

        // Started with true, the background music list holds a single item. Its uri points at the
        // app's raw track resource, not at either saved track.
        ItemListResult music = load(new BackgroundMusicPracticeLoader(true, activity, manager, this)::init);
        assertEquals(1, music.size());
        assertEquals("android.resource://com.marqode.yogaplus/" + com.marqode.yogaplus.R.raw.track, music.get(0).uri.toString());
    }

    /**
     * Saves a shared post on entity 40, Tree's external id. The post date is also built into the
     * token, so token t2 is the post dated 2.
     */
    private static void post(UserEntity user, long postDate, boolean hidden) {
        MessageEntity post = new MessageEntity();
        post.setUserId(user.getId());
        post.setMediaType(101);
        post.setEntityId(40);
        post.setShare(true);
        post.setHidden(hidden);
        post.setPostDate(postDate);
        post.setToken("t" + postDate);
        save(new MessageDao(), post);
    }

    @Test
    public void forumShowsAPosesPhotoPostsAndAPostsCommentsFromTheServer() throws Exception {
        PoseEntity tree = pose(40, "Tree", 0, 1, 2);
        // fb1 gets visible t2 and hidden t4; fb2 gets visible t1 and hidden t3.
        for (String fbId : new String[]{"fb1", "fb2"}) {
            UserEntity user = new UserEntity();
            user.setFbId(fbId);
            save(new UserDao(), user);
            post(user, fbId.equals("fb1") ? 2 : 1, false);
            post(user, fbId.equals("fb1") ? 4 : 3, true);
        }
        // Makes fb1 the current user; its post t2 is expected in the extra list, and fb2's t1 in
        // the more list.
        PrefsRegistry.general.edit().put(GeneralKey.USER_FACEBOOK_ID, "fb1").apply();
        PoseImagesPostsLoaderHelper posts = new PoseImagesPostsLoaderHelper(activity, manager, this, 0);
        posts.setPoseId(tree.getId());
        // The selected post is looked up by token t1, which belongs to fb2.
        posts.setPostId(new MessageDao().getByToken("t1").getId());
        MessageListResult photos = load(posts::init);
        // The hidden posts t3 and t4 are left out, and the newer visible post, t2, comes first.
        assertEquals(2, photos.getItems().size());
        assertEquals("t2", photos.getItems().get(0).getToken());
        assertEquals("t2", photos.getExtraItems().get(0).getToken());
        assertEquals("t1", photos.getMoreItems().get(0).getToken());
        assertEquals("t1", photos.getSelectedItem().getToken());

        // The first add-post choice is expected to be the camera.
        AddPostResult picks = load(new ProviderLoaderHelper(activity, manager, this)::init);
        assertEquals("CAMERA", picks.get(0).uri);

        StubServer server = StubServer.start();
        try {
            // Points the HTTP client at the stub server on the loopback address before any
            // request.
            PrefsRegistry.general.edit().put(GeneralKey.SERVER_NAME, "http://127.0.0.1:" + server.port()).apply();
            JsonHttpClient client = JsonHttpClient.getInstance();
            // Registers fb1 with the stub server and stores the returned user id and API key
            // before anything is posted.
            UserApi.UserResponse me = client.checkHttpStatus(new UserApi.AddUserRequest("device", "phone", 1, "15", "", "fb1", "Ann", "1"));
            PrefsRegistry.general.edit().put(GeneralKey.USER_ID, me.user.userId).put(GeneralKey.API_KEY, me.user.apiKey).apply();
            // Creates a photo post on entity 40 and keeps its token. The next request comments
            // "Nice" under it, passing that token as the parent.
            String photo = client.checkHttpStatus(new CreatePost.CreatePostRequest(40, 1, 1, 1, "", "m", "s", "", 0, 1)).entity.token;
            client.checkHttpStatus(new CreatePost.CreatePostRequest(40, 0, 1, 2, "Nice", "", "", photo, 0, 1));

            MessageListLoaderHelper comments = new MessageListLoaderHelper(activity, manager, this);
            // Setting the parent token is what starts this load. The reply list is titled with
            // that token and holds only the comment.
            MessagesResult replies = load(() -> comments.setParentToken(photo));
            assertEquals(photo, replies.getTitle());
            assertEquals(1, replies.size());
            assertEquals("Nice", ((TextMessageItemEntity) replies.getMessage(0)).getText());
        } finally {
            // Stopped even when an assertion fails, so the stub server does not outlive the test.
            server.stop();
        }
    }
}
