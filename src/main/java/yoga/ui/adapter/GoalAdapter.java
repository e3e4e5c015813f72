/*
 * Wraps a goal list adapter and adds its own rows for a grid RecyclerView: an optional
 * subscription banner at position 0, a row of category tabs after it and, when categories are
 * shown, a header before each run of goals that share a category id. Positions map to goal indexes
 * by subtracting the banner, the tabs row and the headers before them. The header positions come
 * from updateSections, which reads the wrapped adapter's data, so it has to run again after that
 * data changes or headers and indexes drift. Tabs are built from the category data set given to
 * setDataSource, and a tab click records the selection and is passed on to the GoalListener.
 */
package yoga.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.data.dataset.DataSet;
import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.config.AppSettings;
import yoga.data.item.CategoryItemsResult;
import yoga.data.model.goal.readonly.CategoryItemEntity;
import yoga.data.model.goal.readonly.GoalItemEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.ui.util.MessageBuilder;
import yoga.ui.widget.BannerLayout;
import yoga.ui.widget.CategoriesGroupView;
import yoga.ui.widget.CategoryView;
import yoga.ui.widget.CustomTextView;
import yoga.util.Logger;
import yoga.util.billing.BillingHelper;

public class GoalAdapter extends DataSourceAdapter<GoalItemEntity, RecyclerView.ViewHolder> implements BannerLayout.ActivityHost, CategoryView.OnCategoryClickListener {
    private static final String TAG = GoalAdapter.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    private GoalListAdapter goals;
    private RecyclerView recyclerView;
    /**
     * Starts true and is refreshed by the observer below. getItemCount also checks the wrapped
     * count, so a stale true adds no rows.
     */
    private boolean hasGoals = true;
    /**
     * Header positions in this adapter's coordinates, in ascending order. They are rebuilt from
     * scratch by updateSections.
     */
    private ArrayList<CategorySection> sections = new ArrayList<>();
    private boolean showCategories = true;
    /**
     * Defaults to 1, the id of the fixed "all" tab built in onBindViewHolder.
     */
    private long selectedCategoryId = 1L;
    private CategoryItemsResult categories;
    private int selectedTab;
    private GoalListener listener;
    /**
     * Only 1 and 2 have meaning here. They pick the preference counter in shouldShowBanner and the
     * BannerLayout type; any other value never shows a banner.
     */
    private int bannerType;

    public GoalAdapter(GoalListener listener, GoalListAdapter goals, RecyclerView recyclerView, boolean showCategories, int bannerType) {
        this.listener = listener;
        this.goals = goals;
        this.recyclerView = recyclerView;
        this.showCategories = showCategories;
        this.bannerType = bannerType;
        // Every change in the wrapped adapter refreshes hasGoals and is forwarded as a full data
        // set change, because goal indexes do not include the banner, tab and header rows this
        // adapter adds.
        this.goals.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {

            @Override
            public void onChanged() {
                hasGoals = GoalAdapter.this.goals.getItemCount() > 0;
                GoalAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasGoals = GoalAdapter.this.goals.getItemCount() > 0;
                GoalAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasGoals = GoalAdapter.this.goals.getItemCount() > 0;
                GoalAdapter.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasGoals = GoalAdapter.this.goals.getItemCount() > 0;
                GoalAdapter.this.notifyDataSetChanged();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        Context context = parent.getContext();
        // Types 101 to 103 are this adapter's own rows. Every other type is treated as a goal row
        // and created by the wrapped adapter.
        if (viewType == 102) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.item_banner, parent, false);
            holder = new BannerViewHolder(view);
        } else if (viewType == 101) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.list_item_header_goal_category, parent, false);
            holder = new CategoryHeaderViewHolder(view);
        } else if (viewType == 103) {
            View view = LayoutInflater
                    .from(context)
                    .inflate(R.layout.list_item_categories_group, parent, false);
            holder = new CategoriesViewHolder(view);
        } else {
            holder = goals.createGoalViewHolder(parent, viewType - 1);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            BannerLayout bannerLayout = ((BannerViewHolder) holder).bannerLayout;
            bannerLayout.setContainer(this);
            // Banner type 1 maps to layout type 2 and type 2 maps to layout type 7. Other values
            // leave the layout's type unchanged.
            if (bannerType == 1) {
                bannerLayout.setType(2);
            } else if (bannerType == 2) {
                bannerLayout.setType(7);
            }
        } else if (holder instanceof CategoriesViewHolder) {
            CategoriesViewHolder categoriesViewHolder = (CategoriesViewHolder) holder;
            Context context = categoriesViewHolder.categoriesGroup.getContext();
            // The three fixed tabs (ids 1, 2, 3) are added only if missing, because a recycled
            // holder keeps the tabs added on earlier binds and would otherwise get duplicates.
            if (!categoriesViewHolder.categoriesGroup.containsCategory(1L)) {
                categoriesViewHolder.categoriesGroup.addCategory(new MessageBuilder(context)
                        .withType(1)
                        .withCategoryId(1L)
                        .withTextResource(R.string.goals_category_all)
                        .withListener(this)
                        .build());
            }
            if (!categoriesViewHolder.categoriesGroup.containsCategory(2L)) {
                categoriesViewHolder.categoriesGroup.addCategory(new MessageBuilder(context)
                        .withType(2)
                        .withCategoryId(2L)
                        .withTextResource(R.string.goals_category_featured)
                        .withListener(this)
                        .build());
            }
            if (!categoriesViewHolder.categoriesGroup.containsCategory(3L)) {
                categoriesViewHolder.categoriesGroup.addCategory(new MessageBuilder(context)
                        .withType(3)
                        .withCategoryId(3L)
                        .withTextResource(R.string.goals_category_favorite)
                        .withListener(this)
                        .build());
            }
            // Tabs from the category data set follow the fixed ones and are also skipped when
            // their id is already present. With no data set, only the three fixed tabs appear.
            if (categories != null) {
                for (int i = 0; i < categories.getCount(); i++) {
                    CategoryItemEntity category = categories.getItem(i);
                    if (categoriesViewHolder.categoriesGroup.containsCategory(category.getExternalId()) == false) {
                        categoriesViewHolder.categoriesGroup.addCategory(new MessageBuilder(context)
                                .withTypeFromCategory(category.getExternalId())
                                .withCategoryId(category.getExternalId())
                                .withText(category.getName().getCurrentString())
                                .withListener(this)
                                .build());
                    }
                }
            }
            // Selection and counts are pushed on every bind, so a rebind after onCategoryClick
            // shows the new tab as selected.
            categoriesViewHolder.categoriesGroup.setSelectedCategoryId(selectedCategoryId);
            categoriesViewHolder.categoriesGroup.updateAllCount(selectedTab);
        } else if (isCategoryHeader(position)) {
            CategoryHeaderViewHolder categoryHeaderViewHolder = (CategoryHeaderViewHolder) holder;
            // For a header, the formula gives the index of the first goal in its run. For example,
            // with no banner and a header at 5 after one at 1: 5 - 1 - 1 = 4 is not used;
            // countHeadersBefore(5) is 1, so 5 - 1 - 1 = 3, and goal 3 supplies the name.
            GoalItemEntity item = goals.getItem(position - countHeadersBefore(position) - 1);
            categoryHeaderViewHolder.categoryName.setText(item.getCategoryName().getCurrentString());
        } else {
            // The guard keeps a negative computed index from reaching the wrapped adapter.
            if (position - countHeadersBefore(position) - 1 >= 0) {
                goals.onBindViewHolder(holder, position - countHeadersBefore(position) - 1);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 0;
        // The banner check comes before the header check, so when a banner shows, position 0 gets
        // the banner type even though isCategoryHeader reports it as a header.
        if (position == 0 && shouldShowBanner()) {
            viewType = 102;
        } else if (position == 0 && !shouldShowBanner()
                || position == 1 && shouldShowBanner()) {
            viewType = 103;
        } else if (isCategoryHeader(position)) {
            viewType = 101;
        } else {
            // Example with no banner and the first header at 1: position 2 gives 2 - 1 - 1 = 0,
            // the first goal.
            int type = getGoalIndex(position);
            viewType = goals.getItemViewType(type);
        }
        return viewType;
    }

    @Override
    public int getItemCount() {
        int count = 0;
        if (shouldShowBanner()) {
            count++;
        }
        // the category tabs row is always present
        count++;
        // Example: a banner, 5 goals and 2 category sections give 1 + 1 + 5 + 2 = 9 rows. With no
        // goals, only the banner and tabs rows remain.
        if (hasGoals && goals.getItemCount() > 0) {
            count += (goals.getItemCount() + sections.size());
        }
        return count;
    }


    /**
     * This adapter's own data source is the category list; the goals come from the wrapped
     * GoalListAdapter.
     */
    @Override
    public void setDataSource(DataSet dataSource) {
        categories = (CategoryItemsResult) dataSource;
    }


    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        public CategoriesGroupView categoriesGroup;

        public CategoriesViewHolder(View itemView) {
            super(itemView);
            categoriesGroup = itemView.findViewById(R.id.categories_group_layout);
        }
    }

    public class CategoryHeaderViewHolder extends RecyclerView.ViewHolder {
        public CustomTextView categoryName;

        public CategoryHeaderViewHolder(View itemView) {
            super(itemView);

            categoryName = itemView.findViewById(R.id.category_name);
        }
    }

    public void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public class BannerViewHolder extends RecyclerView.ViewHolder {

        private BannerLayout bannerLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerLayout = itemView.findViewById(R.id.banner_layout);
        }
    }

    /**
     * Installs the span lookup and rebuilds the header list from the wrapped adapter's current
     * goals. It must run before positions are resolved for new goal data.
     */
    public void updateSections() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;
            // Position 0, position 1 under a banner, and header rows span the full grid width.
            // Goal rows take a single span.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int result = 1;
                    // set default span size as 1. First view position is 0.
                    if ((position == 0) || position == 1 && shouldShowBanner()) {
                        result = gridManager.getSpanCount();
                    } else if (isCategoryHeader(position)) {
                        result = gridManager.getSpanCount();
                    }
                    return result;
                }
            });
        }

        // The first goal overwrites this before the loop, so a real category id of 0 still gets a
        // header.
        long lastId = 0;

        sections.clear();
        if (showCategories) {
            if (goals.getItemCount() > 0) {
                GoalItemEntity firstItem = goals.getDataSource().get(0);
                // The first header goes straight after the tabs row, at position 1, or 2 with a
                // banner. Because lastId now equals the first goal's id, the loop adds no second
                // header at goal 0.
                sections.add(new CategorySection(1 + (shouldShowBanner() ? 1 : 0), firstItem.getCategoryId()));
                lastId = firstItem.getCategoryId();
            }

            for (int i = 0; i < goals.getItemCount(); i++) {
                GoalItemEntity item = goals.getDataSource().get(i);
                if (lastId != item.getCategoryId()) {
                    // A header's position counts the goal index, every header added before it, the
                    // tabs row and the banner. For example, with a banner, a category change at
                    // goal 3 after one earlier header gives position 3 + 1 + 1 + 1 = 6.
                    sections.add(new CategorySection(i + sections.size() + 1 + (shouldShowBanner() ? 1 : 0), item.getCategoryId()));
                    if (DEBUG) Logger.debug(TAG, "In adapter add header section to " + (i + sections.size()));
                    lastId = item.getCategoryId();
                }
            }
        }
        if (DEBUG) Logger.debug(TAG, "Adapter have " + sections.size() + " section.");
    }

    /**
     * With categories hidden there are no headers. Position 0 is reported as a header when a
     * banner shows, and position 1 is not when a banner shows. Other positions match only against
     * the computed sections.
     */
    public boolean isCategoryHeader(int position) {
        boolean res = false;

        if (showCategories == false) {
            res = false;
        } else if ((position == 0) && shouldShowBanner()) {
            res = true;
        } else if (position == 1 && shouldShowBanner()) {
            res = false;
        } else {
            for (CategorySection section : sections) {
                if (section != null) {
                    if (section.headerPosition == position) {
                        res = true;
                        break;
                    }
                }
            }
        }

        return res;
    }

    /**
     * Returns -1 for headers. Otherwise it subtracts the banner, the headers before the position
     * and the tabs row from the position.
     */
    public int getGoalIndex(int position) {
        // Example with no banner and headers at 1 and 5: position 6 gives 6 - 2 - 1 = 3.
        int index = -1;
        if (!isCategoryHeader(position)) {
            index = position - countHeadersBefore(position) - 1;
        }
        return index;
    }

    /**
     * Counts the banner plus every header strictly before the position. A header's own position is
     * not counted, so a header resolves to the first goal of its run.
     */
    private int countHeadersBefore(int position) {
        int count = 0;
        if (shouldShowBanner()) {
            count++;
        }

        for (CategorySection section : sections) {
            if (section != null) {
                count = section.headerPosition < position ? count + 1 : count;
            }
        }
        return count;
    }

    /**
     * One header row: its adapter position and the category id of the goals that follow it.
     */
    private class CategorySection {
        public final int headerPosition;
        public final long categoryId;

        public CategorySection(int pos, long id) {
            headerPosition = pos;
            categoryId = id;
        }
    }

    @Override
    public Activity getActivity() {
        // The banner asks for its host activity through this, and the call is forwarded to the
        // listener.
        return listener.getActivity();
    }

    @Override
    public void onCategoryClick(long categoryId) {
        // The id is stored before the listener is told. No notify call is made here, so the tabs
        // row shows the new selection on its next bind.
        selectedCategoryId = categoryId;
        if (listener != null) {
            listener.onCategoryClick(categoryId);
        }
    }

    public static interface GoalListener {
        Activity getActivity();

        void onCategoryClick(long categoryId);
    }

    /**
     * Only non-subscribers see a banner. It shows while the list-specific counter is below the
     * general counter: for example, a general count of 3 and a count of 2 for "courses all" shows
     * it. With both at their default of 0, it stays hidden.
     */
    private boolean shouldShowBanner() {
        boolean res = false;
        if (BillingHelper.hasSubscription() == false) {
            int bannerCount = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW,0);
            if (bannerType == 1) {
                res = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_ALL,0) < bannerCount;
            } else if (bannerType == 2) {
                res = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_COURSES_RECENT,0) < bannerCount;
            }
        }
        return res;
    }
}
