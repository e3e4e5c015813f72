/*
 * A PopupWindow wraps one FilterView, whose main menu leads to four choices; the two list panels
 * are filled through setTypePairs. The outer class owns the state: sortMode, selectedId, the
 * listener and the title view. The inner view changes that state on each pick, then
 * applyFilterState brings the check marks and list highlights in line with it and closes the
 * popup. setFilterKind and setFilterId only store their values; marks and highlights catch up at
 * the next pick or resetFilter.
 */
package yoga.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.PopupWindowCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.data.item.TypePairsResult;
import yoga.ui.adapter.IdSelectionAdapter;
import yoga.ui.adapter.SelectableAdapter;
import yoga.ui.util.DisplayUtils;
import yoga.ui.util.WrapContentLinearLayoutManager;
import yoga.util.SimplePair;

/**
 * Drop-down menu that sorts poses by name or favorites, or filters them to one type or one level.
 * Each choice is reported to the Listener and shown in the optional title view.
 */
public class PosesFilterPopupView {

    /**
     * For picks made in the popup, each callback runs before the popup's own state changes;
     * resetFilter calls it last.
     */
    public interface Listener {
        void onSortPosesByName();
        void onSortPosesByFavorites();
        void onShowPosesForLevel(long levelId);
        void onShowPosesForType(long typeId);
    }

    /**
     * These values are only compared for equality, never ordered or used as indexes, and they are
     * exposed through getFilterKind and setFilterKind.
     */
    private final int SORT_BY_NAME = 0;
    private final int SORT_BY_TYPE = 1;
    private final int SORT_BY_LEVEL = 2;
    private final int SORT_BY_FAVORITES = 4;

    /**
     * Created in the constructor and set to null by dismiss.
     */
    private PopupWindow popup;
    private Listener listener;

    private FilterView filterView;
    /**
     * Stored by setTypePairs and read only there.
     */
    private TypePairsResult typePairs;

    private TextView titleView;

    /**
     * Used for the list layout managers and for the screen size in toggle.
     */
    private Context context;

    /* State */

    private int sortMode;
    /**
     * Id of the chosen type or level. It only has meaning while sortMode is SORT_BY_TYPE or
     * SORT_BY_LEVEL, and 0 stands for all types or all levels.
     */
    private long selectedId;

    /**
     * Inner, non-static class, so it reads and writes the outer sortMode, selectedId, listener,
     * titleView and popup directly.
     */
    private class FilterView extends LinearLayout implements View.OnClickListener,
            IdSelectionAdapter.IdSelectionListener,
            SelectableAdapter.SelectionListener {

        /**
         * A plain holder filled in bindViews; FilterView reaches every view of the popup through
         * it.
         */
        private class FilterViews {
            public final View root;
            public final View nameButton;
            /**
             * nameSelected and favoritesSelected are the check marks that applyFilterState shows
             * or hides.
             */
            public final View nameSelected;

            public final View typeButton;
            public final View levelButton;

            public final View favoritesButton;
            public final View favoritesSelected;

            /**
             * mainMenu, typesPanel and levelsPanel are the three areas whose visibility hidePanels
             * and onClick switch.
             */
            public final View mainMenu;

            public final View typesPanel;
            public final RecyclerView typesList;

            public final View levelsPanel;
            public final RecyclerView levelsList;

            /**
             * Each view is looked up once. The two lists are cast, so the layout must use
             * RecyclerView for those ids.
             */
            public FilterViews(View root) {
                this.root = root.findViewById(R.id.root);
                this.nameButton = root.findViewById(R.id.name);
                this.nameSelected = root.findViewById(R.id.name_selected);
                this.typeButton = root.findViewById(R.id.type);
                this.levelButton = root.findViewById(R.id.level);
                this.favoritesButton = root.findViewById(R.id.favorites);
                this.favoritesSelected = root.findViewById(R.id.favorites_selected);

                this.mainMenu = root.findViewById(R.id.main_menu);

                this.typesPanel = root.findViewById(R.id.types);
                this.typesList = root.findViewById(R.id.recycler_view_types);

                this.levelsPanel = root.findViewById(R.id.levels);
                this.levelsList = root.findViewById(R.id.recycler_view_levels);
            }
        }

        /**
         * Null until bindViews runs in the constructor; every other method relies on it being set.
         */
        private FilterViews views;

        /**
         * Both adapters are created in bindViews and filled through setTypes and setLevels.
         */
        private SelectableAdapter typesAdapter;
        private IdSelectionAdapter levelsAdapter;

        public FilterView(Context context) {
            super(context);

            // Must run before anything else uses views or the adapters, since all of them are
            // created here.
            bindViews(context);
        }

        public void setTypes(ArrayList<SimplePair> entries) {
            typesAdapter.setItems(entries);
            // A full refresh, because the whole item list has been replaced.
            typesAdapter.notifyDataSetChanged();
        }

        public void setLevels(ArrayList<SimplePair> entries) {
            levelsAdapter.setItems(entries);
            levelsAdapter.notifyDataSetChanged();
        }

        /**
         * Called on every show, so a sub-panel left open last time does not reappear.
         */
        public void hidePanels() {
            views.mainMenu.setVisibility(VISIBLE);

            views.typesPanel.setVisibility(GONE);
            views.levelsPanel.setVisibility(GONE);

            // The panel buttons also lose their selected look; onClick decides by the panels'
            // visibility, not by this look.
            views.typeButton.setSelected(false);
            views.levelButton.setSelected(false);
        }

        private void bindViews(Context context) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            // attachToRoot is true, so the inflated views become children of this FilterView.
            final View root = inflater.inflate(R.layout.view_poses_filter_popup, this, true);

            // root is this FilterView itself, because inflate with attachToRoot returns the
            // parent; FilterViews then searches its children.
            views = new FilterViews(root);

            // All four menu buttons share onClick, which tells them apart by id.
            views.nameButton.setOnClickListener(this);
            views.typeButton.setOnClickListener(this);
            views.levelButton.setOnClickListener(this);
            views.favoritesButton.setOnClickListener(this);

            WrapContentLinearLayoutManager layoutManager;
            // Uses the outer context field. The constructor assigns it before creating FilterView,
            // so it is already set here.
            layoutManager = new WrapContentLinearLayoutManager(PosesFilterPopupView.this.context);
            // Each list gets its own layout manager, because one manager cannot be attached to two
            // RecyclerViews.
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            views.typesList.setLayoutManager(layoutManager);
            // Types report through onSelected and levels through onIdSelected, which keeps the two
            // kinds of choice apart.
            typesAdapter = new SelectableAdapter(this);
            views.typesList.setAdapter(typesAdapter);

            layoutManager = new WrapContentLinearLayoutManager(PosesFilterPopupView.this.context);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            views.levelsList.setLayoutManager(layoutManager);
            levelsAdapter = new IdSelectionAdapter(this);
            views.levelsList.setAdapter(levelsAdapter);

            // Touches that no child handles reach root and close the popup. Returning false leaves
            // the event unconsumed.
            views.root.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    popup.dismiss();
                    return false;
                }
            });
        }

        /**
         * Name and favorites apply at once and close the popup. Type and level only open their
         * list, and the choice is applied when an entry is picked.
         */
        @Override
        public void onClick(View v) {
            if (v.getId() == views.nameButton.getId()) {
                if (listener != null) {
                    listener.onSortPosesByName();
                }
                if (titleView != null) {
                    titleView.setText(R.string.by_name);
                }
                // Setting sortMode is enough to clear any type or level highlight, because
                // applyFilterState clears both lists unless the mode is theirs; selectedId keeps
                // its old value and is ignored.
                sortMode = SORT_BY_NAME;
                applyFilterState();

                views.typeButton.setSelected(false);
                views.levelButton.setSelected(false);
            } else if (v.getId() == views.favoritesButton.getId()) {
                if (listener != null) {
                    listener.onSortPosesByFavorites();
                }
                if (titleView != null) {
                    titleView.setText(R.string.by_favorites);
                }
                // As with name, applyFilterState clears any type or level highlight.
                sortMode = SORT_BY_FAVORITES;
                applyFilterState();

                views.typeButton.setSelected(false);
                views.levelButton.setSelected(false);
            } else if (v.getId() == views.typeButton.getId()) {
                // Tapping the button of a panel that is already open does nothing. Opening one
                // panel always hides the other.
                if (views.typesPanel.getVisibility() != VISIBLE) {
                    // The panel fades in over the 100 ms of createFadeIn, and the levels panel is
                    // hidden, so only one list shows.
                    views.typesPanel.startAnimation(createFadeIn());
                    views.typesPanel.setVisibility(VISIBLE);
                    views.levelsPanel.setVisibility(GONE);

                    views.typeButton.setSelected(true);
                    views.levelButton.setSelected(false);
                }
            } else if (v.getId() == views.levelButton.getId()) {
                // Mirror of the type branch: the levels panel opens and the types panel closes.
                if (views.levelsPanel.getVisibility() != VISIBLE) {
                    views.levelsPanel.startAnimation(createFadeIn());
                    views.levelsPanel.setVisibility(VISIBLE);
                    views.typesPanel.setVisibility(GONE);

                    views.typeButton.setSelected(false);
                    views.levelButton.setSelected(true);
                }
            }
        }

        private AlphaAnimation createFadeIn() {
            AlphaAnimation animation = new AlphaAnimation(0, 1);
            // A new animation is made on each call, so every opening starts again from alpha 0.
            animation.setDuration(100);
            return animation;
        }

        /**
         * Syncs the check marks and list highlights with sortMode and selectedId, then closes the
         * popup. The list not in use is cleared, so at most one entry across both lists stays
         * highlighted.
         */
        private void applyFilterState() {
            views.nameSelected.setVisibility(sortMode == SORT_BY_NAME ? View.VISIBLE : View.INVISIBLE);
            views.favoritesSelected.setVisibility(sortMode == SORT_BY_FAVORITES ? View.VISIBLE : View.INVISIBLE);

            // e.g. sortMode 1 with selectedId 7: the types list highlights 7 and the levels list
            // is cleared; with SORT_BY_NAME both lists are cleared.
            if (sortMode == SORT_BY_TYPE) {
                typesAdapter.setSelectedId(selectedId);
                typesAdapter.notifyDataSetChanged();
            } else {
                typesAdapter.clearSelection();
                typesAdapter.notifyDataSetChanged();
            }

            if (sortMode == SORT_BY_LEVEL) {
                levelsAdapter.setSelectedId(PosesFilterPopupView.this.selectedId);
                levelsAdapter.notifyDataSetChanged();
            } else {
                levelsAdapter.clearSelection();
                levelsAdapter.notifyDataSetChanged();
            }

            // Every apply closes the popup, including the call from resetFilter when the popup is
            // not showing.
            popup.dismiss();
        }

        /**
         * The listener runs before sortMode and selectedId change, so it still sees the previous
         * values if it queries them.
         */
        @Override
        public void onSelected(long id) {
            // With no listener set, the popup's state and title still change.
            if (listener != null) {
                listener.onShowPosesForType(id);
            }
            sortMode = SORT_BY_TYPE;
            selectedId = id;
            // The title is looked up for every id, but for id 0 the fixed label is used instead.
            String title = typesAdapter.getTitle(id);
            if (titleView != null) {
                // Id 0 gets a fixed label instead of the adapter title.
                if (id == 0) {
                    titleView.setText(R.string.all_types);
                } else {
                    titleView.setText(title);
                }
            }
            // The types list gets the highlight and the levels list is cleared.
            applyFilterState();
        }

        /**
         * Same flow as onSelected, for levels.
         */
        @Override
        public void onIdSelected(long id) {
            if (listener != null) {
                listener.onShowPosesForLevel(id);
            }
            sortMode = SORT_BY_LEVEL;
            // Levels and types share selectedId, and sortMode tells which list it belongs to.
            selectedId = id;
            String title = levelsAdapter.getTitle(id);
            if (titleView != null) {
                if (id == 0) {
                    titleView.setText(R.string.all_levels);
                } else {
                    titleView.setText(title);
                }
            }
            applyFilterState();
        }
    }

    public PosesFilterPopupView(Context context, Listener listener) {
        this.listener = listener;
        this.context = context;

        this.filterView = new FilterView(context);
        // The popup is focusable because the last argument is true. A background drawable is set
        // so that touches outside it dismiss it.
        this.popup = new PopupWindow(filterView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        this.popup.setBackgroundDrawable(new ColorDrawable());
    }

    /**
     * Closes the popup when it shows; otherwise shows it below the anchor, aligned to its left
     * edge, starting from the main menu.
     */
    public void toggle(View anchor) {
        // A second toggle closes the popup, so the anchor works as an open and close button.
        if (popup.isShowing()) {
            popup.dismiss();
            return;
        }
        filterView.hidePanels();

        int screenHeight = DisplayUtils.getScreenSize(context).y;

        int[] anchorPosition = new int[2];
        anchor.getLocationOnScreen(anchorPosition);

        if (anchorPosition[1] > screenHeight / 2) {
        }

        PopupWindowCompat.showAsDropDown(popup, anchor, 0, 0, Gravity.LEFT);
    }

    /**
     * Returns the mode from the last pick, resetFilter or setFilterKind.
     */
    public int getFilterKind() {
        return sortMode;
    }

    /**
     * Meaningful only with a type or level mode; after a name or favorites pick it still holds the
     * earlier id.
     */
    public long getFilterId() {
        return selectedId;
    }

    /**
     * Only 0, 1, 2 and 4 match a mode; any other value leaves both check marks hidden and both
     * lists cleared at the next apply.
     */
    public void setFilterKind(int sortMode) {
        this.sortMode = sortMode;
    }

    public void setFilterId(long selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * Types come from the second pairs and levels from the first. data must not be null.
     */
    public void setTypePairs(TypePairsResult data) {
        // Each call replaces the items of both lists as a whole.
        this.typePairs = data;
        this.filterView.setTypes(typePairs.getSecondPairs());
        this.filterView.setLevels(typePairs.getFirstPairs());
    }

    public void setTitleView(TextView textView) {
        this.titleView = textView;
    }

    /**
     * Behaves as if the user picked all levels: id 0 with SORT_BY_LEVEL, the lists are refreshed
     * and the popup is dismissed, then the listener gets id 0.
     */
    public void resetFilter() {
        // The title is set straight to the all-levels label, as onIdSelected does for id 0.
        if (titleView != null) {
            titleView.setText(R.string.all_levels);
        }

        selectedId = 0;
        sortMode = SORT_BY_LEVEL;

        filterView.applyFilterState();

        if (listener != null) {
            listener.onShowPosesForLevel(0);
        }
    }

    /**
     * popup is null after this, so the instance must not be shown or have its filter applied
     * again.
     */
    public void dismiss() {
        this.popup.dismiss();
        this.popup = null;
    }
}
