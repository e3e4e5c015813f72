/*
 * Fills a RecyclerView with practice rows from the inherited data source. Up to two rows can come
 * first: a subscription banner at position 0 when shouldShowBanner allows it, then a categories
 * row when hasFooter is set. getItemViewType, getPracticeAt, getItemCount and the grid span lookup
 * each count these rows by reading shouldShowBanner and hasFooter again on every call. The
 * categories row is filled on bind with three fixed entries plus those from the list given to
 * setEntityList, and taps on it reach onCategoryClick, which stores the id and notifies the
 * PracticeListListener. Practice rows show name, duration, pose count, image, a time-type icon
 * and, for market items, free and paid containers; taps and long taps go to the listener.
 */
package yoga.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.data.entity.ExternalIdentified;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.CategoryItemsResult;
import yoga.data.model.goal.readonly.CategoryItemEntity;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.image.ImageLoaderHelper;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.ui.util.MessageBuilder;
import yoga.ui.widget.BannerLayout;
import yoga.ui.widget.CategoriesGroupView;
import yoga.ui.widget.CategoryView;
import yoga.ui.widget.CustomTextView;
import yoga.util.TimeFormatter;
import yoga.util.billing.BillingHelper;

public class PracticeListAdapter extends DataSourceAdapter implements BannerLayout.ActivityHost,
        CategoryView.OnCategoryClickListener {

    /**
     * getActivity, onBindViewHolder and shouldShowBanner call this without a null check, so it
     * must be non-null.
     */
    private PracticeListListener listener;
    /**
     * Id of the last tapped practice; onBindViewHolder highlights the row whose entity id equals
     * it.
     */
    private long selectedId;
    private int selectedPosition;
    /**
     * Passed to the categories group's updateAllCount on each bind; set through setSelectedTab.
     */
    private int selectedTab;
    /**
     * Starts at 11, the id of the first fixed category added on bind, and changes through
     * onCategoryClick.
     */
    private long selectedCategoryId = 11;
    /**
     * Used only by applySpanSizes to reach the layout manager.
     */
    private RecyclerView recyclerView;
    /**
     * Chooses list_item_practice_phone or list_item_practice for practice rows.
     */
    private boolean phoneLayout;
    /**
     * Categories added after the three fixed ones; null adds none.
     */
    private CategoryItemsResult entityList;
    /**
     * Adds a categories row near the top, after the banner when one is shown.
     */
    private boolean hasFooter;

    /**
     * Returns null for the banner and categories rows, so callers must allow for a null item.
     */
    @Override
    public ExternalIdentified getItem(int position) {
        // Goes through getPracticeAt, so both leading rows are subtracted.
        return getPracticeAt(position);
    }
    
    /**
     * Constructor
     * 
     * @param recyclerView the parent recycler view
     * @param listener the list listener
     * @param phoneLayout flag is phone layout is active
     * @param hasFooter whether the categories row is shown
     */
    public PracticeListAdapter(RecyclerView recyclerView, PracticeListListener listener,
            boolean phoneLayout, boolean hasFooter) {
        this.recyclerView = recyclerView;
        this.listener = listener;
        this.phoneLayout = phoneLayout;
        this.hasFooter = hasFooter;
    }

    @Override
    public Activity getActivity() {
        return listener.getActivity();
    }
    
    /**
     * Listener interface for handle item events
     */
    public interface PracticeListListener {
        /**
         * The item is clicked
         * 
         * @param practiceItemEntity the current item entity
         */
        void onItemClick(PracticeItemEntity practiceItemEntity);

        /**
         * The item is long clicked
         * 
         * @param practiceItemEntity the current item entity
         */
        void onItemLongClick(PracticeItemEntity practiceItemEntity);

        /**
         * Get current practice type
         * 
         * @return the practice type.
         */
        int getPracticeType();

        /**
         * Get current activity
         * 
         * @return the current activity
         */
        Activity getActivity();

        /**
         * Handles a category click
         * 
         * @param categoryId the selected category ID
         */
        void onCategoryClick(long categoryId);
    }

    @Override
    public void onCategoryClick(long id) {
        // Each CategoryView added on bind has this adapter as its listener; the stored id is what
        // the next bind of the categories row marks as selected.
        selectedCategoryId = id;
        if (listener != null) {
            listener.onCategoryClick(selectedCategoryId);
        }
    }
    
    /**
     * Checks specific string for empty
     * 
     * @param value to check
     */
    public boolean isEmptyText(String value) {
        // True for null as well as for an empty string.
        return TextUtils.isEmpty(value);
    }

    /**
     * Checks iap is purchased or not
     * 
     * @param iap the iap name
     */
    public boolean isIapPurchased(String iap) {
        // onBindViewHolder hides the paid container when this returns true.
        return BillingHelper.canPurchaseClasses(iap);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder result;
        View view;
        // 102 is the banner and 103 the categories row, as returned by getItemViewType; any other
        // type is a practice row whose layout follows phoneLayout.
        if (i == 102) {
            // Banner row.
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_banner, viewGroup, false);
            final BannerViewHolder holder = new BannerViewHolder(view);
            result = holder;
        } else if (i == 103) {
            // Categories row.
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.list_item_categories_group, viewGroup, false);
            final CategoriesViewHolder holder = new CategoriesViewHolder(view);
            result = holder;
        } else {
            if (phoneLayout) {
                view = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.list_item_practice_phone, viewGroup, false);
                final PracticeViewHolder holder = new PracticeViewHolder(view, listener);
                result = holder;
            } else {
                view = LayoutInflater.from(viewGroup.getContext()).
                        inflate(R.layout.list_item_practice, viewGroup, false);
                final PracticeViewHolder holder = new PracticeViewHolder(view, listener);
                result = holder;
            }
        }
        return result;
    }

    /**
     * ViewHolder for {@link PracticeItemEntity}
     */
    public class PracticeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        public final ImageView imageView;
        public final CustomTextView titleView;
        public final CustomTextView durationView;
        public final CustomTextView posesView;
        /**
         * Hides the inherited itemView field with the same view passed to the constructor.
         */
        public final View itemView;
        /**
         * These two containers are only touched for market practices on bind.
         */
        public final View freeContainer;
        public final View paidContainer;
        public final ImageView typeIcon;
        public PracticeListListener listener;

        /**
         * Constructor
         * 
         * @param itemView the current view
         * @param listener the item listener
         */
        public PracticeViewHolder(View itemView, PracticeListListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = itemView.findViewById(R.id.image);
            titleView = itemView.findViewById(R.id.title);
            durationView = itemView.findViewById(R.id.duration);
            posesView = itemView.findViewById(R.id.poses);
            this.itemView = itemView;
            freeContainer = itemView.findViewById(R.id.free_container);
            paidContainer = itemView.findViewById(R.id.paid_container);
            // Only the whole row listens for taps and long taps.
            this.itemView.setOnClickListener(this);
            this.itemView.setOnLongClickListener(this);
            typeIcon = itemView.findViewById(R.id.type);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == itemView.getId()) {
                // The position is read at tap time, so getPracticeAt applies the current offsets;
                // selectedId only changes when a practice is found.
                selectedPosition = getAdapterPosition();
                PracticeItemEntity ae = getPracticeAt(selectedPosition);
                if (ae != null) {
                    if (listener != null) {
                        listener.onItemClick(ae);
                    }
                    selectedId = ae.getId();
                }
            }
        }

        @Override
        public boolean onLongClick(View v) {
            int pos = getAdapterPosition();
            PracticeItemEntity ae = getPracticeAt(pos);
            // Practices for which isSourceTypeMarket is true are not passed to onItemLongClick;
            // the long tap is consumed in every case by returning true.
            if (!ae.isSourceTypeMarket()) {
                if (listener != null) {
                    listener.onItemLongClick(ae);
                }
            }
            return true;
        }
    }

    /**
     * ViewHolder for the banner
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Banner view from the item_banner layout; onBindViewHolder sets its host and type.
         */
        private BannerLayout banner;

        /**
         * Constructor with parameter
         * 
         * @param view the {@link View} instance
         */
        public BannerViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner_layout);
        }
    }

    /**
     * ViewHolder for categories group
     */
    public class CategoriesViewHolder extends RecyclerView.ViewHolder {
        /**
         * Group view that receives the category entries on bind.
         */
        public CategoriesGroupView categoriesGroup;

        /**
         * Constructor with parameter
         * 
         * @param view the {@link View} instance
         */
        public CategoriesViewHolder(View view) {
            super(view);
            categoriesGroup = view.findViewById(R.id.categories_group_layout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof BannerViewHolder) {
            final BannerViewHolder holder = (BannerViewHolder) viewHolder;
            holder.banner.setContainer(PracticeListAdapter.this);
            // Practice types 1, 2 and 3 give banner types 3, 5 and 4; for any other type
            // shouldShowBanner returns false, so no banner row exists.
            if (listener.getPracticeType() == 1) {
                holder.banner.setType(3);
            } else if (listener.getPracticeType() == 2) {
                holder.banner.setType(5);
            } else if (listener.getPracticeType() == 3) {
                holder.banner.setType(4);
            }
        } else if (viewHolder instanceof CategoriesViewHolder) {
            final CategoriesViewHolder holder = (CategoriesViewHolder) viewHolder;
            final Context context = holder.categoriesGroup.getContext();
            // The containsCategory checks make rebinding repeatable: ids 11, 12 and 13 are added
            // first, then each entity's external id, each only once per group view, so an entity
            // whose id is already present is skipped.
            if (!holder.categoriesGroup.containsCategory(11L)) {
                holder.categoriesGroup.addCategory(new MessageBuilder(context)
                        .withType(11)
                        .withCategoryId(11L)
                        .withTextResource(R.string.goals_category_all)
                        .withListener(this)
                        .build());
            }
            if (!holder.categoriesGroup.containsCategory(12L)) {
                holder.categoriesGroup.addCategory(new MessageBuilder(context)
                        .withType(12)
                        .withCategoryId(12L)
                        .withTextResource(R.string.goals_category_featured)
                        .withListener(this)
                        .build());
            }
            if (!holder.categoriesGroup.containsCategory(13L)) {
                holder.categoriesGroup.addCategory(new MessageBuilder(context)
                        .withType(13)
                        .withCategoryId(13L)
                        .withTextResource(R.string.goals_category_favorite)
                        .withListener(this)
                        .build());
            }
            // An entity list set after the first bind adds its categories on the next bind; this
            // code only adds entries, never removes them.
            if (entityList != null) {
                for (int k = 0; k < entityList.size(); k++) {
                    CategoryItemEntity entity = entityList.get(k);
                    if (!holder.categoriesGroup.containsCategory(entity.getExternalId())) {
                        holder.categoriesGroup.addCategory(new MessageBuilder(context)
                                .withTypeFromCategory(entity.getExternalId())
                                .withCategoryId(entity.getExternalId())
                                .withText(entity.getName().getCurrentString())
                                .withListener(this)
                                .build());
                    }
                }
            }
            // Selection and counts are refreshed on every bind from selectedCategoryId and
            // selectedTab.
            holder.categoriesGroup.setSelectedCategoryId(selectedCategoryId);
            holder.categoriesGroup.updateAllCount(selectedTab);

        } else {
            final PracticeViewHolder holder = (PracticeViewHolder)viewHolder;
            // i is the adapter position; getPracticeAt removes the banner and categories offsets.
            final PracticeItemEntity ae = getPracticeAt(i);
            if (ae != null) {
                // Setting the state in both directions clears a highlight a recycled holder may
                // still carry.
                holder.itemView.setSelected(ae.getId() == selectedId);
                if (ae.getId() == selectedId) {
                    selectedPosition = i;
                }
                
                // Debug builds prefix the external id and add the download state, e.g. 42 Name not
                // downloaded.
                if (AppSettings.isDebug) {
                    String externalIdStr = String.valueOf(ae.getExternalId());
                    if (ae.isDownload()) {
                        holder.titleView.setText(externalIdStr + " " + ae.getEntityName().getCurrentString() + " downloaded.");
                    } else {
                        holder.titleView.setText(externalIdStr + " " + ae.getEntityName().getCurrentString() + " not downloaded.");
                    }
                } else {
                    holder.titleView.setText(ae.getEntityName().getCurrentString());
                }
                
                holder.durationView.setText(TimeFormatter.formatHms(ae.getDuration()));
                // Plain count through string concatenation, e.g. 0 becomes "0".
                holder.posesView.setText("" + ae.getCountOfPoses());
                // No poses gives a placeholder icon; an empty small-image value gives a
                // transparent drawable, which also clears an image left by a recycled row;
                // otherwise the loader fills the view.
                if (ae.getCountOfPoses() == 0) {
                    holder.imageView.setImageResource(R.drawable.ic_practice_no_poses);
                }
                else if (TextUtils.isEmpty(ae.getImageSmall())) {
                    holder.imageView.setImageDrawable(new ColorDrawable(Color.TRANSPARENT));
                } else {
                    ImageLoaderHelper
                            .loadPracticeImage(YogaApplication.getInstance(), holder.imageView, ae);
                }
                // Empty iap shows the free container; otherwise free is hidden and paid stays
                // visible until isIapPurchased returns true. Non-market practices keep whatever
                // visibility the layout or a previous bind left.
                if (ae.isSourceTypeMarket()) {
                    if (isEmptyText(ae.getIap())) {
                        holder.freeContainer.setVisibility(View.VISIBLE);
                        holder.paidContainer.setVisibility(View.GONE);
                    } else {
                        holder.freeContainer.setVisibility(View.GONE);
                        if (isIapPurchased(ae.getIap())) {
                            holder.paidContainer.setVisibility(View.GONE);
                        } else {
                            holder.paidContainer.setVisibility(View.VISIBLE);
                        }
                    }
                }

                // Time types 1, 2 and 3 each pick an icon; any other value keeps the icon already
                // in the view, which may come from a recycled row.
                if (1 == ae.getTimeType()) {
                    holder.typeIcon.setImageResource(R.drawable.ic_morning);
                } else if (2 == ae.getTimeType()) {
                    holder.typeIcon.setImageResource(R.drawable.ic_evening);
                } else if (3 == ae.getTimeType()) {
                    holder.typeIcon.setImageResource(R.drawable.ic_morning_evening);
                }
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Leading rows: banner and footer put the banner at 0 and categories at 1; banner alone
        // puts it at 0; footer alone puts categories at 0. Every other position is a practice row,
        // type 0.
        int type = 0;
        if (position == 0 && shouldShowBanner()) {
            // Banner row.
            type = 102;
        } else if (position == 0 && !shouldShowBanner() && hasFooter) {
            // Categories row.
            type = 103;
        } else if (position == 1 && shouldShowBanner() && hasFooter) {
            type = 103;
        }
        return type;
    }

    /**
     * Return practice at the specified position, null for the banner and categories rows
     * 
     * @param position will be required. If banner is on top, it will be first
     */
    public PracticeItemEntity getPracticeAt(int position) {
        // Leading rows return null; other positions drop both offsets. Example: with banner and
        // categories, position 2 reads data-source item 0; with only categories, position 2 reads
        // item 1.
        if (getItemViewType(position) != 0) {
            return null;
        }
        return (PracticeItemEntity) super.getItem(position - (shouldShowBanner() ? 1 : 0) - (hasFooter ? 1 : 0));
    }

    @Override
    public int getItemCount() {
        // Example: 5 practices with banner and categories give 7 rows.
        int result = super.getItemCount();
        int showBanner = (shouldShowBanner()) ? 1 : 0;
        int showFooter = (hasFooter) ? 1 : 0;
        return result + showBanner + showFooter;
    }

    public void setSelectedTab(int tab) {
        // Only stored; it takes effect the next time the categories row is bound.
        this.selectedTab = tab;
    }

    /**
     * Starts true and is cleared when a subscription exists, when the practice type is not 1, 2 or
     * 3, or when that type's counter has reached SUBSCRIBE_BANNER_SHOW. With both at their default
     * 0 the counter already reaches the limit, so no banner shows until a positive limit is
     * stored; limit 2 with counter 1 shows it.
     */
    private boolean shouldShowBanner() {
        boolean ret = true;
        if (BillingHelper.hasSubscription()) {
            // User have subscription.
            ret = false;
        } else {
            final int showLimit = PrefsRegistry.general
                    .getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW, 0);
            if (listener.getPracticeType() == 2) {
                final int showLimitCounter = PrefsRegistry.general
                        .getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_MARKET, 0);
                if (showLimitCounter >= showLimit) {
                    // Show limit.
                    ret = false;
                }
            } else if (listener.getPracticeType() == 1) {
                final int showLimitCounter = PrefsRegistry.general
                        .getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_CUSTOM, 0);
                if (showLimitCounter >= showLimit) {
                    // Show limit.
                    ret = false;
                }
            } else if (listener.getPracticeType() == 3) {
                final int showLimitCounter = PrefsRegistry.general
                        .getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_SHARING, 0);
                if (showLimitCounter >= showLimit) {
                    // Show limit.
                    ret = false;
                }
            } else {
                ret = false;
            }
        }
        return ret;
    }

    /**
     * 
     * Applies grid view span dividers 
     * 
     */
    public void applySpanSizes() {
        // Nothing is installed when there is no layout manager or it is not a grid.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) layoutManager;

            // Leading rows span the whole grid width and practice rows take one span each. With
            // hasFooter, position 0 always spans, and so does position 1 while the banner is
            // shown; without it, only a banner at 0 spans. shouldShowBanner is called on each
            // query, so spans follow the current stored values.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    int result = 1;
                    if (hasFooter) {
                        if (position == 0 || (position == 1 && shouldShowBanner())) {
                            result = gridManager.getSpanCount();
                        } else { 
                            if (position == 0 && !shouldShowBanner() && hasFooter) {
                                result = gridManager.getSpanCount();
                            } else {
                                if (position == 1 && shouldShowBanner() && hasFooter) {
                                    result = gridManager.getSpanCount();
                                }
                            }
                        }
                    } else {
                        if (position == 0 && shouldShowBanner()) {
                            result = gridManager.getSpanCount();
                        }
                    }
                    return result;
                }
            });
        } else if (layoutManager instanceof LinearLayoutManager) {
            final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
        }
    }

    /**
     * Set current entity list
     * 
     * @param localEntityList the entity list
     */
    public void setEntityList(CategoryItemsResult localEntityList) {
        // Only stored; the categories row picks it up on its next bind.
        this.entityList = localEntityList;
    }
}
