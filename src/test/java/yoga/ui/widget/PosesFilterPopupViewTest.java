/*
 * Tests the pose library's filter popup. The test is its Listener and logs each callback as text
 * in calls. choose opens the popup from the title view, switches to a panel and clicks an entry,
 * and each check compares the title text, the filter kind and id, and the call log with the type
 * pairs that FilterDataLoaderHelper loaded through the catalogue fixture.
 */
package yoga.ui.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static yoga.ui.adapter.Catalogue.row;

import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import yoga.data.item.TypePairsResult;
import yoga.data.loader.FilterDataLoaderHelper;
import yoga.ui.adapter.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class PosesFilterPopupViewTest implements PosesFilterPopupView.Listener {
    /**
     * The sort callbacks also log here, so the exact list asserted below shows that neither of
     * them fired.
     */
    private final List<String> calls = new ArrayList<>();
    private Catalogue catalogue;

    @Before
    public void sync() throws Exception {
        catalogue = Catalogue.synced();
    }

    @After
    public void stop() throws Exception {
        catalogue.stop();
    }

    /** Opens the popup under the title, as the library's filter button does, and picks an entry of a panel. */
    private void choose(PosesFilterPopupView filter, TextView title, int panel, int list, int entry) {
        filter.toggle(title);
        // The popup is taken from the application's shadow as the latest one shown.
        PopupWindow popup = shadowOf(catalogue.activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(panel).performClick();
        row((RecyclerView) popup.getContentView().findViewById(list), entry).performClick();
        // Clicking an entry must close the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void choosingATypeThenALevelReportsThemAndTitlesTheList() {
        TextView title = new TextView(catalogue.activity);
        catalogue.activity.setContentView(title);
        PosesFilterPopupView filter = new PosesFilterPopupView(catalogue.activity, this);
        filter.setTitleView(title);
        TypePairsResult pairs = catalogue.load(new FilterDataLoaderHelper(catalogue.activity,
                catalogue.activity.getLoaderManager(), catalogue), 8);
        filter.setTypePairs(pairs);

        // The type panel lists the second pairs: entry 2 titles the list with that pair's value
        // and reports its key.
        choose(filter, title, R.id.type, R.id.recycler_view_types, 2);
        assertEquals(pairs.getSecondPairs().get(2).value, title.getText().toString());
        // The level panel lists the first pairs, and choosing from it replaces the title set by
        // the type.
        choose(filter, title, R.id.level, R.id.recycler_view_levels, 2);
        assertEquals(pairs.getFirstPairs().get(2).value, title.getText().toString());
        // After a level pick the filter kind is 2 and the filter id is that level's key: the last
        // choice decides both.
        assertEquals(2, filter.getFilterKind());
        assertEquals(Arrays.asList("type " + pairs.getSecondPairs().get(2).key,
                "level " + pairs.getFirstPairs().get(2).key), calls);
        assertEquals(filter.getFilterId(), pairs.getFirstPairs().get(2).key);
    }

    @Override
    public void onSortPosesByName() {
        calls.add("name");
    }

    @Override
    public void onSortPosesByFavorites() {
        calls.add("favorites");
    }

    @Override
    public void onShowPosesForLevel(long levelId) {
        calls.add("level " + levelId);
    }

    @Override
    public void onShowPosesForType(long typeId) {
        calls.add("type " + typeId);
    }
}
