/*
 * Binds each catalogue list to the adapter its screen uses and checks the rows, the free and
 * locked states, and the taps, against the catalogue that Catalogue.synced() has brought in before
 * each test. Each test lays out a RecyclerView in the Catalogue activity, loads data sets through
 * the loader helpers with fixed loader ids, feeds them to the adapters and reads the rows back
 * with Catalogue's row, text and shown helpers. The test class is every adapter's listener, so
 * each tap becomes a string in calls, and a test ends by comparing that whole sequence. Purchases
 * are made with BillingHelper.updatePurchase and then the adapter is refreshed, so one list can be
 * checked both before and after a purchase.
 */
package yoga.ui.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static yoga.ui.adapter.Catalogue.row;
import static yoga.ui.adapter.Catalogue.shown;
import static yoga.ui.adapter.Catalogue.text;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.data.dataset.DataSet;
import com.marqode.yogaplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.data.item.TrackItemsResult;
import yoga.data.loader.AlbumItemsLoaderHelper;
import yoga.data.loader.BackgroundMusicPracticeLoader;
import yoga.data.loader.CategoriesItemsLoaderHelper;
import yoga.data.loader.GoalItemsLoaderHelper;
import yoga.data.loader.LessonItemsLoaderHelper;
import yoga.data.loader.PoseItemsLoaderHelper;
import yoga.data.loader.PracticeItemsLoaderHelper;
import yoga.data.loader.TrackItemsLoaderHelper;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.lesson.readonly.LessonItemEntity;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.runtime.SessionState;
import yoga.util.StringUtils;
import yoga.util.billing.BillingHelper;

/**
 * The catalogue lists bound as their screens bind them, over the catalogue synced from the
 * stand-in: the rows, their free and locked states, and what a tap reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class CatalogueAdaptersTest implements GoalAdapter.GoalListener, GoalListAdapter.OnGoalClickListener,
        LessonListAdapter.LessonListener, PracticeListAdapter.PracticeListListener, PoseListAdapter2.Host,
        PoseListAdapter.OnPoseActionListener {
    /**
     * Each listener callback adds one readable line here, in order, so comparing the whole list
     * catches a missing, extra or reordered report.
     */
    private final List<String> calls = new ArrayList<>();
    private Catalogue catalogue;
    /**
     * isFreeGoal and getGoalItem read this field, so it must point at the goal whose lessons are
     * being bound before they are loaded and refreshed.
     */
    private GoalItemEntity goal;

    @Before
    public void sync() throws Exception {
        // Every test starts after the register and login sync, with the recorded bus events
        // cleared, so event checks see only what the test itself causes.
        catalogue = Catalogue.synced();
    }

    @After
    public void stop() throws Exception {
        // Runs after a failed test as well, so no subscriber or click lock from one test reaches
        // the next.
        catalogue.stop();
    }

    /** The category tab of that label in a categories row. */
    private static View tab(View categoriesRow, String label) {
        ViewGroup tabs = categoriesRow.findViewById(R.id.container);
        // The first child whose text view matches the label is returned, and children that come
        // later are never checked.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            if (label.equals(text(tabs.getChildAt(i), R.id.text))) {
                return tabs.getChildAt(i);
            }
        }
        // Fails here with the label's name, rather than returning null and failing later at
        // performClick.
        throw new AssertionError("no tab " + label);
    }

    @Test
    public void coursesShowFreeAndPaidGoalsAndAPaidGoalsLessonsLockUntilBought() {
        // as CoursesFragment: the goals wrapped with the banner and the category tabs
        RecyclerView list = catalogue.list();
        GoalListAdapter goals = new GoalListAdapter(this, true);
        GoalAdapter adapter = new GoalAdapter(this, goals, list, false, 1);
        list.setAdapter(adapter);
        // The id must be the one the helper delivers under, because Catalogue.await waits for that
        // key and fails after 20 s otherwise.
        DataSet result = catalogue.load(new GoalItemsLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue), 11);
        goals.setDataSource(result);
        adapter.updateSections();
        adapter.setSelectedTab(result.size());
        adapter.notifyDataSetChanged();

        assertTrue(shown(row(list, 0), R.id.banner_layout));
        // tab() throws when the label is missing, so this line by itself checks that the tab
        // exists. Nothing is clicked.
        tab(row(list, 1), "All (2)");
        tab(row(list, 1), "Featured").performClick();
        View gentle = row(list, 2);
        assertEquals("Gentle Start", text(gentle, R.id.title));
        assertTrue(shown(gentle, R.id.free_container));
        View core = row(list, 3);
        assertEquals("Core Builder", text(core, R.id.title));
        assertTrue(shown(core, R.id.paid_container));
        // A paid goal's tap still reports onGoalClick ("goal Core Builder") and not a buy. Buying
        // is only offered from its lessons.
        core.performClick();

        // as GoalsLessonsFragment: the goal's header, the week strip, then its lessons
        goal = goals.getItem(0);
        LessonListAdapter lessons = new LessonListAdapter(this);
        list.setAdapter(lessons);
        lessons.setDataSource(catalogue.load(new LessonItemsLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue, goal.getId()), 12));
        lessons.refresh();
        assertEquals("A first week of easy stretching.", text(row(list, 0), R.id.description_view));
        // Counts the laid-out children of the week strip, one for each of the goal's two weeks.
        assertEquals(2, ((RecyclerView) row(list, 1).findViewById(R.id.training_weeks_items)).getChildCount());
        View day2 = row(list, 3);
        assertEquals("Day 2: Warrior", text(day2, R.id.lesson_name));
        assertEquals("Week 2", text(day2, R.id.week_text));
        // The first goal has no overlay because isFreeGoal passes for it.
        assertFalse(shown(day2, R.id.overlay));
        day2.findViewById(R.id.content_root).performClick();

        // a paid goal's lessons stay covered, and a tap offers the goal, until it is bought
        goal = goals.getItem(1);
        // Loader id 12 is used again. await removes each delivered set, so this waits for the new
        // goal's delivery and not the earlier one.
        lessons.setDataSource(catalogue.load(new LessonItemsLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue, goal.getId()), 12));
        lessons.refresh();
        View seated = row(list, 2);
        assertEquals("Day 1: Seated", text(seated, R.id.lesson_name));
        assertTrue(shown(seated, R.id.overlay));
        // The first item of the week strip carries a lock image as well, like the lesson rows.
        assertTrue(shown(((RecyclerView) row(list, 1).findViewById(R.id.training_weeks_items)).getChildAt(0), R.id.item_image_lock));
        seated.findViewById(R.id.content_root).performClick();
        // After the purchase and the refresh, the same tap that offered the goal before now
        // reports the lesson.
        BillingHelper.updatePurchase("course_core", true);
        lessons.refresh();
        assertFalse(shown(row(list, 2), R.id.overlay));
        row(list, 2).findViewById(R.id.content_root).performClick();
        // Trace: Featured tab, paid goal tap, free lesson, locked lesson offers the goal, then the
        // same lesson after the purchase.
        assertEquals(Arrays.asList("category 2", "goal Core Builder", "lesson Day 2: Warrior", "buy Core Builder",
                "lesson Day 1: Seated"), calls);
    }

    @Test
    public void classesKeepTheBannerAndCategoryRowsOutOfThePractices() {
        // as ClassesFragment: banner, categories row, then the ready-made practices
        RecyclerView list = catalogue.list();
        PracticeListAdapter adapter = new PracticeListAdapter(list, this, true, true);
        list.setAdapter(adapter);
        PracticeItemsLoaderHelper practices = new PracticeItemsLoaderHelper(catalogue.activity, 1,
                catalogue.activity.getLoaderManager(), catalogue, 0);
        practices.setSourceTypeMarket();
        // The practices go in as the data set and the categories as the entity list, and span
        // sizes are applied once both are set.
        adapter.setDataSet(catalogue.load(practices, 111));
        adapter.setEntityList(catalogue.load(new CategoriesItemsLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue, 2), 122));
        adapter.applySpanSizes();
        adapter.notifyDataSetChanged();

        assertTrue(shown(row(list, 0), R.id.banner_layout));
        // The Strength tab reports category 203, which is the id the click passes through
        // onCategoryClick.
        tab(row(list, 1), "Strength").performClick();
        // Position 1 holds the categories row, so it maps to no practice.
        assertNull(adapter.getPracticeAt(1));
        View morning = row(list, 2);
        assertEquals("Morning Flow", text(morning, R.id.title));
        assertTrue(shown(morning, R.id.free_container));
        View evening = row(list, 3);
        assertEquals("Evening Calm", text(evening, R.id.title));
        assertTrue(shown(evening, R.id.paid_container));
        // A paid practice's tap is reported as an ordinary practice click.
        evening.performClick();

        // the banner shown as often as it may be: the categories row comes first
        PrefsRegistry.general.edit().put(GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_MARKET, 1).apply();
        // With the banner preference at 1, the rows shift up by one: position 0 is now the
        // categories row and Morning Flow moves from row 2 to row 1.
        adapter.notifyDataSetChanged();
        assertNull(adapter.getPracticeAt(0));
        assertEquals("Morning Flow", text(row(list, 1), R.id.title));
        row(list, 1).performClick();
        // Both practice taps are reported in tap order, after the Strength category.
        assertEquals(Arrays.asList("category 203", "practice Evening Calm", "practice Morning Flow"), calls);
    }

    @Test
    public void poseLibraryLocksThePosesOfUnboughtLevelsAndOpensAFreeOneAtItsPlaceAmongThem() {
        // as LibraryFragment: level sections (and the banner) around the pose list
        RecyclerView list = catalogue.list();
        PoseListAdapter poses = new PoseListAdapter(this, 0, true);
        poses.setMode(4);
        PoseListAdapter2 adapter = new PoseListAdapter2(this, poses, list);
        // A one-column grid keeps one pose per row, as a list would. The grid part below swaps in
        // three columns.
        list.setLayoutManager(new GridLayoutManager(catalogue.activity, 1));
        list.setAdapter(adapter);
        PoseItemsLoaderHelper loader = new PoseItemsLoaderHelper(1, 0, 0, 0, -1L, catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue);
        loader.setSortByLevel();
        poses.setDataSource(catalogue.load(loader, 2));
        poses.notifyDataChanged();
        // The level groups are rebuilt from the poses just set, and each rebuild reports
        // updateLevelInfo once per level, which puts the three "level" lines first in calls.
        adapter.rebuildLevelGroups();
        adapter.notifyDataChanged();

        // Layout traced: banner at 0, Beginner header at 1, its 4 poses at 2–5, Intermediate
        // header at 6 with 5 poses at 7–11, Advanced header at 12, first Advanced pose at 13.
        assertTrue(shown(row(list, 0), R.id.banner_layout));
        assertEquals("Beginner", text(row(list, 1), R.id.title));
        assertEquals("5 poses", text(row(list, 6), R.id.count));
        View mountain = row(list, 2);
        assertEquals("Mountain", text(mountain, R.id.pose_name));
        assertEquals("Beginner | Standing", text(mountain, R.id.level_name));
        assertFalse(shown(mountain, R.id.lock));
        View triangle = row(list, 7);
        assertEquals("Triangle", text(triangle, R.id.pose_name));
        assertTrue(shown(triangle, R.id.lock));
        assertEquals("Advanced", text(row(list, 13), R.id.level_name).substring(0, 8));
        triangle.performClick();
        // A free pose opens with its level's ids: 4 Beginner poses, Mountain at 0.
        mountain.performClick();
        assertEquals(Arrays.asList("level Beginner: 4 poses", "level Intermediate: 5 poses", "level Advanced: 3 poses",
                "buy Triangle", "open Mountain of 4 at 0"), calls);

        // the grid: images only, still locked until the level is bought
        poses.setMode(5);
        list.setLayoutManager(new GridLayoutManager(catalogue.activity, 3));
        adapter.rebuildLevelGroups();
        adapter.notifyDataChanged();
        assertFalse(shown(row(list, 7), R.id.pose_name));
        assertTrue(shown(row(list, 7), R.id.lock));
        // Only the Intermediate level is bought, so Triangle at row 7 unlocks while the Advanced
        // pose at row 13 stays locked.
        BillingHelper.updatePurchase("level_intermediate", true);
        adapter.notifyDataChanged();
        assertFalse(shown(row(list, 7), R.id.lock));
        assertTrue(shown(row(list, 13), R.id.lock));

        // sorted by name (onSortPosesByName): locked poses come between the free ones, and a tap
        // opens the pose at its place among the free ones: Boat, Chair, Eagle, Mountain, Seated Twist,
        // Staff, Tree...
        loader.setSortByName();
        adapter.disableLevelHeaders();
        // The same loader and id 2 are used, now sorted by name. Headers are disabled first, so
        // the rebuild makes no level sections.
        poses.setDataSource(catalogue.load(loader, 2));
        adapter.rebuildLevelGroups();
        adapter.notifyDataChanged();
        row(list, 10).performClick();
        // ids holds only the 9 unlocked poses (4 Beginner plus the 5 Intermediate bought above),
        // so Tree's position 6 counts among them and not among the rows.
        assertEquals("open Tree of 9 at 6", calls.get(calls.size() - 1));
    }

    @Test
    public void albumAndItsTracksShowLockedUntilBought() {
        // as AlbumsFragment, then TracksFragment for the album
        RecyclerView list = catalogue.list();
        AlbumListAdapter albums = new AlbumListAdapter(null, true);
        list.setAdapter(albums);
        albums.setDataSource(catalogue.load(new AlbumItemsLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue), 9));
        albums.refresh();
        View album = row(list, 0);
        assertEquals("Calm Sounds", text(album, R.id.album_name));
        assertEquals("3 tracks, 9:00", text(album, R.id.album_info));
        // The album's status marker is shown while the album is unbought, and it is gone at the
        // end once the album is bought.
        assertTrue(shown(album, R.id.status));

        // await casts to the declared type, so a set of another type would fail here with a
        // ClassCastException.
        TrackItemsResult result = catalogue.load(new TrackItemsLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue, albums.getItem(0).getId()), 10);
        TrackListAdapter2 tracks = new TrackListAdapter2(null, true, SessionState.getInstance().getPlayerManager());
        list.setAdapter(tracks);
        tracks.setTracksResult(result);
        tracks.setAlbum(result.getAlbum());
        tracks.refresh();
        View dawn = row(list, 0);
        assertEquals("Dawn", text(dawn, R.id.name));
        assertEquals("03:00", text(dawn, R.id.duration));
        // Before the purchase a track offers buy and hides download.
        assertTrue(shown(dawn, R.id.buy));
        assertFalse(shown(dawn, R.id.download));

        BillingHelper.updatePurchase("album_calm", true);
        tracks.refresh();
        assertFalse(shown(row(list, 2), R.id.buy));
        assertTrue(shown(row(list, 2), R.id.download));
        // Putting the album adapter back lays it out again, so its row shows the purchase made
        // above.
        list.setAdapter(albums);
        assertFalse(shown(row(list, 0), R.id.status));

        // the background-music picker: the free track the app bundles plays as it is, the bought ones download first
        TrackListAdapter music = new TrackListAdapter(catalogue.activity, null);
        list.setAdapter(music);
        music.setDataSource(catalogue.load(new BackgroundMusicPracticeLoader(true, catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue), 7));
        music.notifyDataSetChanged();
        Set<String> names = new HashSet<>();
        // Track numbers count from 1 by position. Only Bells, the bundled free track, shows play,
        // and every other track shows download.
        for (int i = 0; i < music.getItemCount(); i++) {
            View track = row(list, i);
            assertEquals(String.valueOf(i + 1), text(track, R.id.track_number));
            String name = text(track, R.id.track_name);
            names.add(name);
            assertEquals(!name.equals("Bells"), shown(track, R.id.download));
            assertEquals(name.equals("Bells"), shown(track, R.id.track_play));
        }
        // Checks the exact set of names and not their order.
        assertEquals(new HashSet<>(Arrays.asList("Bells", "Dawn", "River", "Dusk")), names);
    }

    @Override
    public Activity getActivity() {
        // The activity that list() set as content is the one the pose host hands out.
        return catalogue.activity;
    }

    @Override
    public void onCategoryClick(long categoryId) {
        calls.add("category " + categoryId);
    }

    @Override
    public void onGoalClick(GoalItemEntity goal) {
        calls.add("goal " + goal.getName().getCurrentString());
    }

    @Override
    public void onLessonClick(LessonItemEntity item) {
        calls.add("lesson " + item.getName());
    }

    /** GoalsLessonsFragment's rule. */
    @Override
    public boolean isFreeGoal() {
        // The goal is free when it has no in-app id or when BillingHelper allows it.
        return StringUtils.isBlankOrNull(goal.getInAppId()) || BillingHelper.canPurchaseCourses(goal.getInAppId());
    }

    @Override
    public void onGoalBuy(GoalItemEntity goalItem) {
        calls.add("buy " + goalItem.getName().getCurrentString());
    }

    @Override
    public GoalItemEntity getGoalItem() {
        return goal;
    }

    @Override
    public void onItemClick(PracticeItemEntity practice) {
        calls.add("practice " + practice.getEntityName().getCurrentString());
    }

    /**
     * Long clicks are not recorded, so they never appear in calls.
     */
    @Override
    public void onItemLongClick(PracticeItemEntity practice) {
    }

    /** ClassesFragment's: ready-made practices. */
    @Override
    public int getPracticeType() {
        return 2;
    }

    @Override
    public void updateLevelInfo(String levelName, String poseCount) {
        calls.add("level " + levelName + ": " + poseCount);
    }

    @Override
    public void onItemClick(PoseItemEntity item, long[] ids, int position) {
        // Gives, for example, "open Tree of 9 at 6": the pose name, the length of the ids array,
        // and the index passed in.
        calls.add("open " + item.getSName().getCurrentString() + " of " + ids.length + " at " + position);
    }

    @Override
    public void onBuyPose(PoseItemEntity item) {
        calls.add("buy " + item.getSName().getCurrentString());
    }

    @Override
    public void onItemInfoClick(PoseItemEntity item) {
    }
}
