/*
 * Fills a RecyclerView with practice rows from the inherited data source. When there is no
 * subscription and a stored show counter is still below a stored limit, one banner row comes
 * first. The banner takes adapter position 0, so getItemViewType, getPracticeAt and getItemCount
 * all shift by one whenever shouldShowBanner is true, and every position-to-entity lookup goes
 * through getPracticeAt. Each practice row holds a two-page ViewFlipper: the switch button slides
 * to the second page and records that row through expand, and onBindViewHolder restores page 1 or
 * page 0 from expandedPosition when holders are recycled. Item, edit and delete taps go to the
 * PracticeBuilderListener, which also supplies the practice type and the Activity.
 */
package yoga.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.data.entity.ExternalIdentified;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.image.ImageLoaderHelper;
import app.prefs.GeneralPrefs.GeneralKey;
import app.prefs.PrefsRegistry;
import yoga.ui.widget.BannerLayout;
import yoga.ui.widget.SexSwitcherView;
import yoga.util.TimeFormatter;
import yoga.util.billing.BillingHelper;

/**
 * Adapter for practice item
 */
public class PracticeBuilderAdapter extends DataSourceAdapter implements BannerLayout.ActivityHost {
    /**
     * getActivity, onBindViewHolder and shouldShowBanner call this without a null check, so it
     * must be non-null even though the click handlers test it.
     */
    private PracticeBuilderListener listener;
    /**
     * Id of the last clicked practice; onBindViewHolder highlights the row whose entity id equals
     * it.
     */
    private long selectedId;
    /**
     * Adapter position of the selected row, updated on click and again when the row carrying
     * selectedId is bound.
     */
    private int selectedPosition;
    /**
     * Adapter position whose flipper shows its second page, or -1 when none; expand sets it and
     * collapseExpanded resets it.
     */
    private int expandedPosition = -1;
    /**
     * Holder last shown expanded; refreshExpanded checks its position field against
     * expandedPosition first, because the holder may since have been rebound to another row.
     */
    private PracticeBuilderViewHolder expandedHolder = null;

    /**
     * Get practice entity by position from data source
     * 
     * @param position the items position
     */
    @Override
    public ExternalIdentified getItem(int position) {
        // Goes through getPracticeAt so the banner offset is applied, which means the banner row
        // yields null.
        return getPracticeAt(position);
    }

    /**
     * Constructor
     * 
     * @param listener the item listener
     */
    public PracticeBuilderAdapter(PracticeBuilderListener listener) {
        this.listener = listener;
    }

    @Override
    public Activity getActivity() {
        // Banner host callback, answered by the listener's Activity.
        return listener.getActivity();
    }
    
    /**
     * Listener for handle item events
     * 
     */
    public interface PracticeBuilderListener {

        /**
         * Click on item
         * 
         * @param practice the clicked practice
         */
        void onItemClick(PracticeItemEntity practice);

        /**
         * Click on edit
         * 
         * @param practice the practice to edit
         */
        void onEditClick(PracticeItemEntity practice);

        /**
         * Click on remove
         * 
         * @param practice the practice to remove
         */
        void onDeleteClick(PracticeItemEntity practice);

        /**
         * Get current practice type
         * 
         * @return the practice type
         */
        int getPracticeType();

        /**
         * Get current activity
         * 
         * @return the current activity
         */
        Activity getActivity();
    }

    /**
     * ViewHolder for {@link PracticeItemEntity} list item
     */
    public class PracticeBuilderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView imageView;
        public final TextView nameView;
        public final TextView durationView;
        public final View rootView;
        public final View switchTabButton;
        public final ViewFlipper flipper;
        public final View switchRightButton;
        public final SexSwitcherView sexSwitcher;
        public final ViewGroup imageContainer;
        /**
         * The same listener the adapter was built with, handed in by onCreateViewHolder.
         */
        public PracticeBuilderListener listener;
        public final TextView posesView;
        public final View editButton;
        public final View removeButton;
        /**
         * Adapter position this holder was last bound to, or -1 before any bind with an entity;
         * refreshExpanded compares it with expandedPosition.
         */
        public int position = -1;

        /**
         * Constructor
         * 
         * @param itemView the view instance
         * @param listener the item listener
         */
        public PracticeBuilderViewHolder(View itemView, PracticeBuilderListener listener) {
            super(itemView);
            this.listener = listener;
            imageView = itemView.findViewById(R.id.practice_image);
            nameView = itemView.findViewById(R.id.practice_name);
            durationView = itemView.findViewById(R.id.practice_total_duration);
            posesView = itemView.findViewById(R.id.poses);
            rootView = itemView.findViewById(R.id.root_view);
            // Root view and image container both count as an item tap; the two switch buttons turn
            // flipper pages, and edit and remove go to the listener.
            rootView.setOnClickListener(this);
            switchTabButton = itemView.findViewById(R.id.button_switch_tab);
            switchRightButton = itemView.findViewById(R.id.button_switch_to_right_tab);
            switchTabButton.setOnClickListener(this);
            switchRightButton.setOnClickListener(this);
            flipper = itemView.findViewById(R.id.view_flipper);
            sexSwitcher = itemView.findViewById(R.id.sex_switcher_view);
            imageContainer = itemView.findViewById(R.id.practice_image_container);
            imageContainer.setOnClickListener(this);
            editButton = itemView.findViewById(R.id.practice_edit);
            editButton.setOnClickListener(this);
            removeButton = itemView.findViewById(R.id.practice_remove);
            removeButton.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The position is read at tap time with getAdapterPosition and still includes the
            // banner row, which getPracticeAt removes; selectedId only changes when a practice is
            // found there.
            if (v.getId() == rootView.getId() || v.getId() == imageContainer.getId()) {
                selectedPosition = getAdapterPosition();
                PracticeItemEntity ae = getPracticeAt(selectedPosition);
                if (ae != null) {
                    if (listener != null) {
                        listener.onItemClick(ae);
                    }
                    selectedId = ae.getId();
                }
            } else if (v.getId() == switchTabButton.getId()) {
                // Stops RecyclerView from recycling this holder while its second page is showing,
                // so the flipped state is not handed to another row.
                setIsRecyclable(false);
                // The animations must be set before showNext, or the page change would not slide.
                slideInFromRight(flipper);
                flipper.showNext();
                // expand first flips the earlier expanded row back, if its holder is still bound
                // there, then records this row.
                expand(getAdapterPosition(), this);
            } else if (v.getId() == switchRightButton.getId()) {
                // Clears the record before flipping back, so a later bind of this position shows
                // page 0.
                collapseExpanded();
                slideInFromLeft(flipper);
                flipper.showPrevious();
            } else if (v.getId() == editButton.getId()) {
                int pos = getAdapterPosition();
                // The listener receives whatever getPracticeAt returns for the current position;
                // the remove branch below works the same way.
                PracticeItemEntity ae = getPracticeAt(pos);
                if (listener != null) {
                    listener.onEditClick(ae);
                }
            } else if (v.getId() == removeButton.getId()) {
                int pos = getAdapterPosition();
                PracticeItemEntity ae = getPracticeAt(pos);
                if (listener != null) {
                    listener.onDeleteClick(ae);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder result;
        View view;
        // 102 is the type getItemViewType gives the banner at position 0; any other type gets the
        // phone practice layout.
        if (i == 102) {
            // Banner row.
            view = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.item_banner, viewGroup, false);
            final BuilderBannerViewHolder holder = new BuilderBannerViewHolder(view);
            result = holder;
        } else {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(
                    R.layout.list_item_practice_builder_phone, viewGroup, false);
            final PracticeBuilderViewHolder holder = new PracticeBuilderViewHolder(view, listener);
            result = holder;
        }
        return result;
    }


    /**
     * ViewHolder for the banner
     */
    public class BuilderBannerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Banner view from the item_banner layout; onBindViewHolder sets its host and type.
         */
        private BannerLayout banner;

        /**
         * Constructor with parameter
         * 
         * @param view the {@link View} instance
         */
        public BuilderBannerViewHolder(View view) {
            super(view);
            banner = view.findViewById(R.id.banner_layout);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        if (viewHolder instanceof BuilderBannerViewHolder) {
            final BuilderBannerViewHolder holder = (BuilderBannerViewHolder) viewHolder;
            // The adapter itself is the banner's ActivityHost.
            holder.banner.setContainer(PracticeBuilderAdapter.this);
            // Practice type 1 gives banner type 3 and type 3 gives banner type 4; shouldShowBanner
            // returns true only for these two types.
            if (listener.getPracticeType() == 1) {
                holder.banner.setType(3);
            } else if (listener.getPracticeType() == 3) {
                holder.banner.setType(4);
            }
        } else {
            final PracticeBuilderViewHolder holder = (PracticeBuilderViewHolder)viewHolder;
            // i is the adapter position; getPracticeAt removes the banner offset.
            final PracticeItemEntity ae = getPracticeAt(i);
            if (ae != null) {
                // Setting the state in both directions clears a highlight a recycled holder may
                // still carry.
                holder.rootView.setSelected(ae.getId() == selectedId);
                if (ae.getId() == selectedId) {
                    selectedPosition = i;
                }
                // Debug builds prefix the external id and add the download state, e.g. 42 Name
                // downloaded.
                if (AppSettings.isDebug) {
                    String externalIdStr = String.valueOf(ae.getExternalId());
                    if (ae.isDownload()) {
                        holder.nameView.setText(externalIdStr + " " + ae.getEntityName().getCurrentString() + " downloaded.");
                    } else {
                        holder.nameView.setText(externalIdStr + " " + ae.getEntityName().getCurrentString() + " not downloaded.");
                    }
                } else {
                    holder.nameView.setText(ae.getEntityName().getCurrentString());
                }
                holder.durationView.setText(TimeFormatter.formatHms(ae.getDuration()));
                // The count is followed by a comma and a space, e.g. 12 poses gives "12, ".
                holder.posesView.setText(ae.getCountOfPoses() + ", ");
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
                            .loadBuilderPracticeImage(YogaApplication.getInstance(), holder.imageView, ae);
                }

                holder.sexSwitcher.setSex(ae.getPracticeSex());
                // A new provider each bind ties the switcher to this entity's id with item type 5;
                // ae is final so the anonymous class can capture it.
                holder.sexSwitcher.setContainer(new SexSwitcherView.ItemProvider() {
                    @Override
                    public int getItemType() {
                        return 5;
                    }
                    
                    @Override
                    public long getItemId() {
                        return ae.getId();
                    }
                });
                holder.sexSwitcher.setVisibility(View.VISIBLE);

                // Restores the page after recycling: the expanded position shows page 1 at once
                // and becomes expandedHolder again, while any other row returns to page 0 with
                // animations cleared so the reset does not slide.
                if (i == expandedPosition) {
                    clearAnimations(holder.flipper);
                    holder.flipper.setDisplayedChild(1);
                    expandedHolder = holder;
                } else {
                    if (holder.flipper.getDisplayedChild() != 0) {
                        clearAnimations(holder.flipper);
                        holder.flipper.setDisplayedChild(0);
                    }
                }
                // Lets refreshExpanded tell whether expandedHolder still shows the expanded row.
                holder.position = i;
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the banner; every other row is type 0.
        return (position == 0 && shouldShowBanner()) ? 102
                : 0;
    }

    /**
     * Return practice at the specified position, null if banner
     * 
     * @param position will be required. If banner is on top, it will be first
     */
    public PracticeItemEntity getPracticeAt(int position) {
        // Example: with the banner shown, position 0 returns null and position 3 reads data-source
        // item 2; without it, position 3 reads item 3.
        if (position == 0 && shouldShowBanner()) {
            return null;
        }
        return (PracticeItemEntity) super.getItem(position - (shouldShowBanner() ? 1 : 0));
    }

    @Override
    public int getItemCount() {
        // One extra row while the banner is shown, e.g. 5 practices give 6 rows.
        int result = super.getItemCount();
        int showBanner = (shouldShowBanner()) ? 1 : 0;
        return result + showBanner;
    }

    /**
     * True only without a subscription, for practice types 1 and 3, while that type's counter is
     * below SUBSCRIBE_BANNER_SHOW. Both default to 0, so no banner shows until a positive limit is
     * stored; limit 3 with counter 2 shows it, counter 3 hides it. The values are read on every
     * call, so the counting methods agree only while they stay unchanged.
     */
    private boolean shouldShowBanner() {
        boolean ret = false;
        if (BillingHelper.hasSubscription()) {
            // User have subscription.
            ret = false;
        } else {
            final int showLimit = PrefsRegistry.general
                    .getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW, 0);
            if (listener.getPracticeType() == 1) {
                final int showLimitCounter = PrefsRegistry.general
                        .getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_CUSTOM, 0);
                // Show only while the limit is not reached.
                ret = showLimitCounter < showLimit;
            } else if (listener.getPracticeType() == 3) {
                final int showLimitCounter = PrefsRegistry.general
                        .getInt(GeneralKey.SUBSCRIBE_BANNER_SHOW_CLASSES_SHARING, 0);
                // Show only while the limit is not reached.
                ret = showLimitCounter < showLimit;
            }
        }
        return ret;
    }

    /**
     * The order matters: refreshExpanded must still see the old holder and position before they
     * are overwritten.
     */
    private void expand(int position, PracticeBuilderViewHolder holder) {
        refreshExpanded();
        expandedHolder = holder;
        expandedPosition = position;
    }

    /**
     * Flips the expanded item back to its first page
     */
    public void refreshExpanded() {
        // Acts only while the holder is still bound to the expanded position and leaves both
        // fields as they are. The slide animation is set before setDisplayedChild so the return is
        // animated.
        if (expandedHolder != null && expandedHolder.position == expandedPosition) {
            ViewFlipper flipper = expandedHolder.flipper;
            clearAnimations(flipper);
            slideInFromLeft(flipper);
            flipper.setDisplayedChild(0);
        }
    }

    /**
     * Clears the expanded item
     */
    public void collapseExpanded() {
        // Only forgets the record and changes no flipper, so callers turn the page themselves, as
        // the right switch button does.
        expandedHolder = null;
        expandedPosition = -1;
    }
    
    /**
     * Without animations the next page change is instant, which rebinding needs.
     */
    private void clearAnimations(ViewFlipper flipper) {
        flipper.setInAnimation(null);
        flipper.setOutAnimation(null);
    }

    private void slideInFromRight(ViewFlipper flipper) {
        // Animations are loaded from the listener's Activity on every call.
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.practice_settings_in_from_right);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.practice_settings_out_to_left);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
    }

    private void slideInFromLeft(ViewFlipper flipper) {
        Animation in = AnimationUtils.loadAnimation(getActivity(), R.anim.practice_settings_in_from_left);
        Animation out = AnimationUtils.loadAnimation(getActivity(), R.anim.practice_settings_out_to_right);
        flipper.setInAnimation(in);
        flipper.setOutAnimation(out);
    }
}
