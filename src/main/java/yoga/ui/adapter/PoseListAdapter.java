/*
 * Lists yoga poses in a RecyclerView, choosing among list, create and grid row layouts from the
 * phone flag, the mode and the variant given to the constructor. Each pose's level billing id
 * decides whether it is unlocked. That drives the lock icon and whether a tap opens the pose, with
 * the ids of all unlocked poses for paging, or asks the listener to buy it. Grid rows are sized by
 * updateItemSize, whose result only reaches holders created afterwards. wrappedNameIds carries
 * state across binds: a posted check records poses whose name wraps, so their subtitle stays to
 * one line on later binds.
 */
package yoga.ui.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import java.util.ArrayList;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.util.Analytics;
import yoga.util.Logger;
import yoga.util.billing.BillingHelper;
import yoga.util.data.PoseImageInfo;

public class PoseListAdapter extends DataSourceAdapter<PoseItemEntity, RecyclerView.ViewHolder> {
    private static final String TAG = PoseListAdapter.class.getSimpleName();
    /**
     * Fixed when the class loads; it gates only the Logger.debug calls.
     */
    private static final boolean debug = AppSettings.isDebugBuild;
    private final OnPoseActionListener defaultListener;
    public PoseListAdapter.OnPoseActionListener listener;
    /**
     * 0 selects the library layouts and the library branch of bindPose; any other value selects
     * the create layouts and branch.
     */
    private final int variant;
    /**
     * Defaults to 0 and is set through setMode. Values 3 and 5 mean grid rows; on a phone, 4 and 2
     * pick dedicated layouts; anything else falls back to the variant's layout.
     */
    private int mode;
    private final boolean phone;
    private int itemSize = 0; // width & height in px for grid item
    // ids of poses whose name takes more than one line
    private ArrayList<Long> wrappedNameIds = new ArrayList<>();

    public PoseListAdapter(PoseListAdapter.OnPoseActionListener defaultListener, int format, boolean phoneMode) {
        this.defaultListener = defaultListener;
        this.variant = format;
        this.phone = phoneMode;
    }

    /**
     * A null or empty billing id counts as free; otherwise BillingHelper.canPurchaseLevels
     * decides.
     */
    public boolean isUnlocked(String levelInAppBillingId) {
        return TextUtils.isEmpty(levelInAppBillingId) ||
                BillingHelper.canPurchaseLevels(levelInAppBillingId);
    }

    /**
     * Collects ids in adapter order into a full-size scratch array, then copies only the filled
     * prefix. Example: five poses with the second and fourth locked fill slots 0 to 2 and return a
     * three-element array; with no unlocked poses the result is empty.
     */
    public long[] getUnlockedPoseIds() {
        int unlocked = 0;
        long[] ids = new long[getItemCount()];
        for (int i = 0; i < getItemCount(); i++) {
            PoseItemEntity item = getItem(i);
            if (isUnlocked(item.getLevelInAppBillingId())) {
                ids[unlocked++] = item.getPoseId();
            }
        }
        long[] unlockedIds = new long[unlocked];
        if (unlocked > 0) {
            System.arraycopy(ids, 0, unlockedIds, 0, unlocked);
        }
        return unlockedIds;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }


    /**
     * Inflates on every call and ignores viewType, so the layout depends only on the phone flag,
     * mode and variant when the holder is created. Grid layouts go through createGridHolder to
     * pick up the current itemSize.
     */
    public PoseListAdapter.PoseViewHolder createHolder(ViewGroup parent, int viewType) {
        View v;
        if (isPhone() && mode == 4) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_library_phone, parent, false);
        } else if (isPhone() && mode == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_create_phone, parent, false);
        } else if (isPhone() && (mode == 3 || mode == 5)) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_grid_phone, parent, false);
            return createGridHolder(v, defaultListener);
        } else if (mode == 3 || mode == 5) {
            // phone & tablet modes use the same holder
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_grid, parent, false);
            return createGridHolder(v, defaultListener);
        } else {
            if (variant == 0) {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_library, parent, false);
            } else {
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_create, parent, false);
            }
        }
        return new PoseListAdapter.PoseViewHolder(v, defaultListener);
    }


    /**
     * The size is applied only when the layout has a grid_container and updateItemSize has
     * produced a positive value; until then the layout's own size stays.
     */
    private PoseViewHolder createGridHolder(View itemView, OnPoseActionListener listener) {
        PoseViewHolder poseViewHolder = new PoseViewHolder(itemView, listener);
        if (poseViewHolder.gridContainer != null && itemSize > 0) {
            poseViewHolder.gridContainer.getLayoutParams().width = itemSize;
            poseViewHolder.gridContainer.getLayoutParams().height = itemSize;
        }
        return poseViewHolder;
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    /**
     * Visibilities are set explicitly on each bind because holders are reused between poses of the
     * same view type.
     */
    private void bindPose(RecyclerView.ViewHolder holder1, final PoseItemEntity pose, final int position) {
        if (debug)
            Logger.debug(TAG, "Bind pose " + position);
        final PoseViewHolder holder;
        holder = (PoseViewHolder) holder1;
        if (variant == 0) {
            if (mode == 5) {
                holder.nameView.setVisibility(View.GONE);
                holder.subnameView.setVisibility(View.GONE);
                holder.levelView.setVisibility(View.GONE);
                holder.imageBackground.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.subnameView.setVisibility(View.VISIBLE);
                holder.levelView.setVisibility(View.VISIBLE);
                final String subnameText = pose.getSName().getCurrentString();
                if (AppSettings.isDebug) {
                    holder.nameView.setText(pose.getSymmetricPoseName() + " id=" + pose.getPoseExternalId());
                } else {
                    holder.nameView.setText(pose.getSymmetricPoseName());
                }
                holder.subnameView.setText(subnameText);
                // On a pose's first bind the subtitle may take two lines (setLines(1) then
                // setMaxLines(2) gives one to two), and a check after layout looks for a wrapped
                // name. Poses already recorded skip the check and get a one-line subtitle at once.
                if (!wrappedNameIds.contains(pose.getPoseId())) {
                    holder.subnameView.setLines(1);
                    holder.subnameView.setMaxLines(2);
                    holder.subnameView.setEllipsize(TextUtils.TruncateAt.END);
                    // post defers the check until after layout, so getLineCount reflects the name
                    // text just set.
                    holder.nameView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (holder.nameView.getLineCount() > 1) {
                                holder.subnameView.setLines(1);
                                holder.subnameView.setMaxLines(1);
                                holder.subnameView.setEllipsize(TextUtils.TruncateAt.END);
                                // Only poses whose name wrapped are recorded; poses whose name
                                // fits are checked again on every bind.
                                wrappedNameIds.add(pose.getPoseId());
                            }
                        }
                    });
                } else {
                    holder.subnameView.setLines(1);
                    holder.subnameView.setMaxLines(1);
                    holder.subnameView.setEllipsize(TextUtils.TruncateAt.END);
                }
                String levelText = pose.getLevelName().getCurrentString();
                String poseTypes = pose.getPoseTypes();
                // Example: level "Beginner" with types "Standing" gives "Beginner | Standing";
                // empty types leave just the level.
                if (!poseTypes.isEmpty())
                    levelText += " | " + poseTypes;
                holder.levelView.setText(levelText);
            }

            // In the library branch a free pose's lock is GONE and takes no space.
            if (!isUnlocked(pose.getLevelInAppBillingId()))
                holder.lockView.setVisibility(View.VISIBLE);
            else
                holder.lockView.setVisibility(View.GONE);

            holder.imageBackground.setVisibility(View.VISIBLE);
            // In modes 4 and 5 the background becomes a favorite marker, shown with the favorite
            // drawable only for favorites; other modes leave it visible.
            if (mode == 5 || mode == 4) {
                if (pose.isFavorite()) {
                    holder.imageBackground.setVisibility(View.VISIBLE);
                    holder.imageBackground.setBackgroundResource(R.drawable.ic_list_pose_favorite_selected);
                } else {
                    holder.imageBackground.setVisibility(View.GONE);
                }
            }
        } else {
            // Create branch, mode 3: a bare grid tile showing only the image and, for locked
            // poses, the lock.
            if (mode == 3) {
                holder.nameView.setVisibility(View.GONE);
                holder.subnameView.setVisibility(View.GONE);
                holder.infoButton.setVisibility(View.GONE);
                holder.imageBackground.setVisibility(View.VISIBLE);
                holder.imageBackground.setVisibility(View.GONE);
                if (!isUnlocked(pose.getLevelInAppBillingId())) {
                    holder.lockView.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE keeps the lock's space in the layout, unlike the GONE used in the
                    // library branch.
                    holder.lockView.setVisibility(View.INVISIBLE);
                }
                // Tablet grid tiles get the selector drawable as their background.
                if (!isPhone()) {
                    if (holder.gridContainer != null) {
                        holder.gridContainer.setBackgroundResource(R.drawable.selector_pose_create);
                    }
                }
            } else {
                holder.nameView.setVisibility(View.VISIBLE);
                holder.subnameView.setVisibility(View.VISIBLE);
                holder.infoButton.setVisibility(View.VISIBLE);

                // The views swap roles here: nameView gets the getSName string and subnameView the
                // symmetric pose name, while levelView shows level and types.
                String nameText = pose.getSymmetricPoseName();
                String subnameText = pose.getLevelName().getCurrentString();
                String poseTypes = pose.getPoseTypes();
                if (poseTypes != null && !poseTypes.isEmpty())
                    subnameText += " | " + poseTypes;
                holder.levelView.setText(subnameText);
                holder.nameView.setText(pose.getSName().getCurrentString());
                holder.subnameView.setText(nameText);

                if (!isUnlocked(pose.getLevelInAppBillingId())) {
                    holder.lockView.setVisibility(View.VISIBLE);
                    holder.infoButton.setVisibility(View.VISIBLE);
                } else {
                    holder.lockView.setVisibility(View.INVISIBLE);
                    holder.infoButton.setVisibility(View.VISIBLE);
                }
                // On tablets the level line is rewritten with a space instead of " | ", for
                // example "Beginner Standing", and poseTypes is appended even when empty.
                if (!isPhone()) {
                    holder.levelView.setText(pose.getLevelName().getCurrentString() + " " + pose.getPoseTypes());
                }
            }
            // Tablets show the favorite drawable only for favorites; phones always keep the
            // background visible.
            if (!isPhone()) {
                if (pose.isFavorite()) {
                    holder.imageBackground.setVisibility(View.VISIBLE);
                    holder.imageBackground.setBackgroundResource(R.drawable.ic_list_pose_favorite_selected);
                } else {
                    holder.imageBackground.setVisibility(View.GONE);
                }
            } else {
                holder.imageBackground.setVisibility(View.VISIBLE);
            }
            // Info taps open details for unlocked poses and start a purchase for locked ones;
            // unlike the row tap, they log no analytics event.
            View.OnClickListener infoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isUnlocked(pose.getLevelInAppBillingId())) {
                        if (listener != null) listener.onItemInfoClick(pose);
                    } else {
                        if (listener != null) listener.onBuyPose(pose);
                    }
                }
            };
            holder.infoButton.setOnClickListener(infoClick);
        }
        // Unlocked poses open at their index among the ids of all currently unlocked poses, so the
        // listener can page through them; locked poses log the purchase start before asking the
        // listener to buy.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isUnlocked(pose.getLevelInAppBillingId())) {
                    long[] ids = getUnlockedPoseIds();
                    // The pose was just found to be unlocked, and getUnlockedPoseIds lists every
                    // unlocked item, so the search stops at the first slot holding this pose's id
                    // while the pose is still in the adapter.
                    int index = 0;
                    while (ids[index] != pose.getPoseId()) index++;
                    if (listener != null)
                        listener.onItemClick(pose, ids, index);
                } else {
                    if (listener != null) {
                        if (pose != null)
                            Analytics.EventTracker.getInstance().buyStartLevel(
                                    pose.getLevelInAppBillingId());
                        listener.onBuyPose(pose);
                    }
                }
                // Recomputes itemSize on every tap using the row's parent RecyclerView; the new
                // size reaches only holders created later. A null parent does no harm: outside
                // grid modes nothing is read, and in grid modes the failure is caught there.
                updateItemSize((RecyclerView) holder.itemView.getParent());
            }
        };
        holder.rootView.setOnClickListener(onClickListener);

        ImageLoaderHelper.loadPoseImage(YogaApplication.getAppContext(), holder.imageView, pose);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoseItemEntity item = getItem(position);
        // Null items are skipped, so the recycled holder keeps showing its previous pose.
        if (item != null)
            bindPose(holder, item, position);
    }

    /**
     * Favorites get type 0 and all others type 1. createHolder ignores the type, so this only
     * keeps favorite and non-favorite holders in separate recycling pools.
     */
    @Override
    public int getItemViewType(int position) {
        return (getItem(position) != null && getItem(position).isFavorite()) ? 0 : 1;
    }

    private boolean isPhone() {
        return phone;
    }

    /**
     * No notify is sent, so holders already created keep the layout inflated for the old mode;
     * only new holders and later binds see the new value.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Only grid modes 3 and 5 compute a size, which is stored for createGridHolder rather than
     * pushed to existing holders. Any failure, such as a missing layout manager or one that is not
     * a GridLayoutManager, is logged in debug builds and leaves itemSize unchanged.
     */
    public void updateItemSize(RecyclerView recyclerView) {
        if (this.mode == 3 || this.mode == 5) {
            try {
                RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                int paddingLeft = layoutManager.getPaddingLeft();
                int paddingRight = layoutManager.getPaddingRight();
                int recyclerViewWidth = layoutManager.getWidth() - (paddingLeft + paddingRight);
                if (debug)
                    Logger.debug(TAG, "calcGrid width= " + recyclerViewWidth);
                int mSpanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount(); //(column count)
                if (debug)
                    Logger.debug(TAG, "calcGrid span count= " + mSpanCount);
                int padding = recyclerView.getResources().getDimensionPixelOffset(R.dimen.pose_grid_padding);
                // Each column loses the padding on both sides. Example: 1080 px usable width, 3
                // spans and 8 px padding give (1080 - 16 * 3) / 3 = 344 px per square tile;
                // integer division drops any remainder.
                itemSize = (recyclerViewWidth - (padding * 2) * mSpanCount) / mSpanCount;
            } catch (Exception e) {
                if (debug)
                    Logger.debug(TAG, "calcGrid error: " + e.getMessage());
            }
        }
    }


    public interface OnPoseActionListener {
        void onItemClick(PoseItemEntity item, long[] ids, int position);

        void onBuyPose(PoseItemEntity item);

        void onItemInfoClick(PoseItemEntity item);

    }

    /**
     * Updates the first pose whose id matches and redraws only that row; a null info or no match
     * changes nothing.
     */
    public void updatePoseImage(PoseImageInfo imageInfo) {
        if (imageInfo == null)
            return;
        for (int i = 0; i < getItemCount(); i++) {
            PoseItemEntity poseItemEntity = getItem(i);
            if (poseItemEntity.getPoseId() == imageInfo.poseId) {
                poseItemEntity.updateImageContainer(imageInfo);
                notifyItemChanged(i);
                break;
            }
        }
    }


    /**
     * findViewById returns null for views a layout lacks; bindPose null-checks only gridContainer,
     * so every other view it touches must exist in each layout that reaches that branch.
     */
    public class PoseViewHolder extends RecyclerView.ViewHolder {
        public final TextView nameView;
        public final TextView subnameView;
        public final TextView levelView;
        public final ImageView imageView;
        public final View imageBackground;
        public final ImageView infoButton;
        public final ImageView lockView;
        public final RelativeLayout gridContainer;
        public final View rootView;

        public PoseViewHolder(View itemView, OnPoseActionListener listener) {
            super(itemView);
            // Each new holder resets the adapter-wide listener to the one passed in, and
            // createHolder always passes defaultListener, so a listener assigned from outside is
            // replaced once new holders are created.
            PoseListAdapter.this.listener = listener;
            rootView = itemView.findViewById(R.id.root_view);
            nameView = itemView.findViewById(R.id.pose_name);
            subnameView = itemView.findViewById(R.id.pose_sname);
            levelView = itemView.findViewById(R.id.level_name);
            imageView = itemView.findViewById(R.id.pose_image);
            imageBackground = itemView.findViewById(R.id.pose_image_bckg);
            infoButton = itemView.findViewById(R.id.info_btn);
            lockView = itemView.findViewById(R.id.lock);
            gridContainer = itemView.findViewById(R.id.grid_container);
        }
    }
}
