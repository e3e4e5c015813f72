/*
 * Presents poses from a wrapped PoseListAdapter in a RecyclerView, adding an optional subscription
 * banner at row 0 and, when headers are enabled, a header row before each run of consecutive poses
 * that share a level id. rebuildLevelGroups scans the data source, records each run as a
 * LevelGroup and stores the positions used to recognise header rows. The view type, bind and id
 * methods map an adapter row back to a data source index by subtracting the banner and the headers
 * counted by countGroupsBefore. Changes in the wrapped adapter are observed and forwarded as full
 * refreshes, and binding a pose from a new level reports that level to the Host.
 */
package yoga.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import yoga.data.model.pose.readonly.PoseItemEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.ui.widget.BannerLayout;
import yoga.util.billing.BillingHelper;

public class PoseListAdapter2 extends DataSourceAdapter<PoseItemEntity, RecyclerView.ViewHolder> implements BannerLayout.ActivityHost {
    private static final String TAG = PoseListAdapter2.class.getSimpleName();
    /**
     * Wrapped data source: it creates and binds the pose rows, and all level data is read from its
     * items.
     */
    private PoseListAdapter poses;

    /**
     * One run of consecutive poses sharing a level id, holding the name and count a header row
     * shows and posesStartPosition, which is used to locate header rows (see rebuildLevelGroups).
     */
    private class LevelGroup {
        @Override
        public String toString() {
            return "[levelId=" + levelId + "; levelName" + levelName + "; posesCount=" + posesCount + "; posesStartPosition=" + posesStartPosition + "]";
        }

        public long getLevelId() {
            return levelId;
        }

        public void setLevelId(long levelId) {
            this.levelId = levelId;
        }

        public String getLevelName() {
            return levelName;
        }

        public void setLevelName(String levelName) {
            this.levelName = levelName;
        }

        public int getPosesCount() {
            return posesCount;
        }

        public void setPosesCount(int posesCount) {
            this.posesCount = posesCount;
        }

        public int getPosesStartPosition() {
            return posesStartPosition;
        }

        public void setPosesStartPosition(int posesStartPosition) {
            this.posesStartPosition = posesStartPosition;
        }

        public long levelId;
        public String levelName, inAppBillingId;
        public int posesCount, posesStartPosition;

        public void setInAppBillingId(String inAppBillingId) {
            this.inAppBillingId = inAppBillingId;
        }
    }

    /**
     * Refreshed from the data source's item count on every observed change; while false,
     * getItemCount reports only the banner row.
     */
    private boolean hasItems = true;
    private RecyclerView recyclerView;

    /**
     * Filled only by rebuildLevelGroups, in the order the runs appear in the data source; header
     * binding indexes into it by the number of groups starting at or before a position.
     */
    private ArrayList<LevelGroup> levelGroups = new ArrayList<PoseListAdapter2.LevelGroup>();

    private Host host;
    /**
     * Level id last reported to the host; -1 is the unset value that resetLastLevel restores, so
     * the next bound pose reports its level again.
     */
    private long lastLevelId = -1;
    private boolean headersEnabled = true;
    /**
     * Holds each group's posesStartPosition. After the first group this is the no-banner position
     * of the group's first pose, one past its header, so isHeaderPosition looks up p + 1 without a
     * banner and p itself with one, where every row is shifted down by one.
     */
    private Set<Integer> headerPositions = new HashSet<Integer>();

    public PoseListAdapter2(Host host, PoseListAdapter dataSource, RecyclerView recyclerView) {
        this.host = host;
        this.poses = dataSource;
        this.recyclerView = recyclerView;
        // Every change in the wrapped data source refreshes hasItems first, so getItemCount sees
        // the new emptiness before the change is forwarded. Range changes rebuild the groups and
        // refresh the whole list, since adapter positions differ from data source positions.
        poses.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                hasItems = poses.getItemCount() > 0;
                PoseListAdapter2.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                hasItems = poses.getItemCount() > 0;
                rebuildLevelGroups();
                PoseListAdapter2.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                hasItems = poses.getItemCount() > 0;
                rebuildLevelGroups();
                PoseListAdapter2.this.notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                hasItems = poses.getItemCount() > 0;
                rebuildLevelGroups();
                PoseListAdapter2.this.notifyDataSetChanged();
            }
        });
    }

    private int levelGroupCount() {
        return levelGroups == null ? 0 : levelGroups.size();
    }

    /**
     * Toggling changes isHeaderPosition at once, but levelGroups and headerPositions keep their
     * contents until rebuildLevelGroups runs again, so a rebuild should follow.
     */
    public void enableLevelHeaders() {
        headersEnabled = true;
    }

    public void disableLevelHeaders() {
        headersEnabled = false;
    }

    /**
     * rebuild all headers
     */
    public void rebuildLevelGroups() {
        // The span lookup is installed again on each rebuild; in a grid the banner and every
        // header fill a whole row while each pose takes one cell.
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    if (position == 0 && shouldShowBanner()) {
                        return gridLayoutManager.getSpanCount(); // Banner
                    } else {
                        return isHeaderPosition(position) ? gridLayoutManager.getSpanCount() : 1; // Levels contain single width
                    }
                }
            });
        }

        // Clearing first means that with headers disabled both collections stay empty, so
        // countGroupsBefore subtracts nothing and rows map one to one after the banner.
        levelGroups.clear();
        headerPositions.clear();

        if (headersEnabled) {
            int posesCount = 0;
            LevelGroup levelGroup = null;

            for (int i = 0; i < poses.getItemCount(); i++) {
                PoseItemEntity pose = poses.getItem(i);

                // Null items are skipped: they neither open a group nor add to its count.
                if (pose == null) {
                    continue;
                }

                // A group opens at the first non-null pose after the previous group closed and
                // copies its level id, name and billing id from that pose.
                if (levelGroup == null) {
                    levelGroup = new LevelGroup();
                    levelGroup.setLevelId(pose.getLevelId());
                    levelGroup.setLevelName(pose.getLevelName().getCurrentString());
                    levelGroup.setInAppBillingId(pose.getLevelInAppBillingId());

                    // Turns data index i into a stored position by adding the headers of the
                    // groups already closed plus this group's own header. Example: level A at
                    // indices 0-2 and B from 3 give A the value 0 and B 3 + (1 + 1) = 5; without a
                    // banner the rows are header A at 0, A poses at 1-3, header B at 4 and the
                    // first B pose at 5.
                    int position = i + (levelGroups.size() == 0 ? 0 : levelGroups.size() + 1);
                    levelGroup.setPosesStartPosition(position);
                    headerPositions.add(position);
                }

                posesCount++;

                // A run closes when isLevelEnd sees the next item's level id differ; its count and
                // the group are stored, and the next non-null pose opens a new group.
                if (isLevelEnd(i)) {
                    levelGroup.setPosesCount(posesCount);
                    levelGroups.add(levelGroup);

                    posesCount = 0;
                    levelGroup = null;
                }

                // At the last index the open group, if any, gets its count and is appended.
                if (i == poses.getItemCount() - 1) {
                    if (levelGroup != null) {
                        levelGroup.setPosesCount(posesCount);
                    }
                    levelGroups.add(levelGroup);
                }

            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 102) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_banner, parent, false);
            return new BannerViewHolder(view);
        } else if (viewType == 101) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_header_pose_type, parent, false);
            return new HeaderViewHolder(view);
        } else {
            // Any other type is a data source type that getItemViewType raised by one, so it is
            // lowered again before delegating.
            return poses.createViewHolder(parent, viewType - 1);
        }
    }

    /**
     * Counts the non-null groups whose posesStartPosition is at or before position, which is the
     * number of header rows to subtract when mapping a pose row to its data index.
     */
    private int countGroupsBefore(int position) {
        int count = 0;
        for (LevelGroup levelGroup : levelGroups) {
            if (levelGroup != null && levelGroup.getPosesStartPosition() <= position) {
                count++;
            }
        }
        return count;
    }

    /**
     * Banner rows get this adapter as their activity host. A pose row is mapped to a data index by
     * removing the headers before it and the banner. Example with a banner, level A with 3 poses,
     * then B: position 6 has groups starting at 0 and 5 at or before it, so it binds index 6 - 2 -
     * 1 = 3, the first B pose.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BannerViewHolder) {
            BannerViewHolder bannerHolder = (BannerViewHolder) holder;
            bannerHolder.bannerLayout.setContainer(this);
            bannerHolder.bannerLayout.setType(1);
        } else if (!isHeaderPosition(position)) {
            int absolutePosition = position - countGroupsBefore(position) - (shouldShowBanner() ? 1 : 0);
            poses.onBindViewHolder(holder, absolutePosition);

            PoseItemEntity pose = poses.getItem(absolutePosition);

            // Reports only when the bound pose's level differs from the one last reported, so
            // binding more rows of the same level does not call the host again; the name and
            // plural count come from the group with that level id.
            if (pose != null && pose.getLevelId() != lastLevelId) {
                lastLevelId = pose.getLevelId();

                for (LevelGroup levelGroup : levelGroups) {
                    if (levelGroup.getLevelId() == pose.getLevelId()) {
                        String plurality = getActivity().getResources().getQuantityString(R.plurals.pose_count, levelGroup.getPosesCount(), levelGroup.getPosesCount());
                        host.updateLevelInfo(levelGroup.getLevelName(), plurality);
                    }
                }
            }
        } else if (holder instanceof HeaderViewHolder) {
            // The groups that start at or before this header, counted as isHeaderPosition looks
            // them up, end with this header's group.
            LevelGroup levelGroup = levelGroups.get(countGroupsBefore(position + 1 - (shouldShowBanner() ? 1 : 0)) - 1);
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.titleView.setText(levelGroup.getLevelName());
            headerHolder.countView.setText(getActivity().getResources().getQuantityString(R.plurals.pose_count, levelGroup.getPosesCount(), levelGroup.getPosesCount()));
        }
    }

    public void resetLastLevel() {
        lastLevelId = -1;
    }

    /**
     * The first header sits at 0, or at 1 behind the banner; later headers are matched through
     * headerPositions. With headers disabled no row is a header.
     */
    public boolean isHeaderPosition(int position) {
        return headersEnabled && (
                (position == 0 && !shouldShowBanner()) ||
                        (position == 1 && shouldShowBanner()) ||
                        headerPositions.contains(position + 1 - (shouldShowBanner() ? 1 : 0)));
    }

    /**
     * Read on every call: hidden with a subscription, otherwise shown while the
     * SUBSCRIBE_BANNER_SHOW_POSES value is below the SUBSCRIBE_BANNER_SHOW value. Both default to
     * 0, so with neither stored the banner is hidden. A change in either shifts every position by
     * one, so the list needs a refresh afterwards.
     */
    private boolean shouldShowBanner() {
        if (BillingHelper.hasSubscription()) {
            return false;
        }

        int showCount = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW, 0);
        int showPosesCount = PrefsRegistry.general.getInt(GeneralPrefs.GeneralKey.SUBSCRIBE_BANNER_SHOW_POSES, 0);

        return showPosesCount < showCount;
    }

    /**
     * Returns true when the items at position and position + 1 are both non-null and have
     * different level ids.
     */
    public boolean isLevelEnd(int position) {
        return position > 0 && position == poses.getItemCount() || (poses.getItem(position + 1) != null && poses.getItem(position) != null && poses.getItem(position + 1).getLevelId() != poses.getItem(position).getLevelId());
    }

    /**
     * The banner and header checks run before delegating; pose types are the data source's type
     * plus one, which onCreateViewHolder undoes.
     */
    @Override
    public int getItemViewType(int position) {
        // 102 - banner, 101 - level header
        return position == 0 && shouldShowBanner() ? 102 : (isHeaderPosition(position) ? 101 : poses.getItemViewType(position - countGroupsBefore(position) - (shouldShowBanner() ? 1 : 0)) + 1);
    }

    /**
     * Headers give -1. Otherwise the offset drops by one for each data source item from index 0
     * on, stopping at the first one whose level id differs from the item at index position, and
     * position plus that offset is returned.
     */
    public int getLevelStartPosition(int position) {
        if (isHeaderPosition(position)) {
            return -1;
        } else {
            int offset = 0;
            for (int i = 0; i < poses.getItemCount(); i++) {
                if (poses.getItem(i) != null && poses.getItem(position) != null && poses.getItem(i).getLevelId() != poses.getItem(position).getLevelId()) {
                    break;
                }
                offset--;
            }
            return position + offset;
        }
    }

    /**
     * The banner row, plus every pose, plus one row per stored group. Example: banner shown and 5
     * poses in 2 levels give 1 + 5 + 2 = 8. With no poses only the banner row remains.
     */
    @Override
    public int getItemCount() {
        int count = (shouldShowBanner() ? 1 : 0);
        return hasItems == false ? count : (poses.getItemCount() > 0 ? count + poses.getItemCount() + levelGroupCount() : count);
    }

    @Override
    public long getItemId(int position) {
        // Headers report id 0. Pose rows use the id of their data source item.
        return isHeaderPosition(position) ? 0 : poses.getItemId(position - countGroupsBefore(position) - (shouldShowBanner() ? 1 : 0));
    }

    @Override
    public Activity getActivity() {
        // Supplies the banner layout and the plural resources with the host's activity.
        return host.getActivity();
    }

    /**
     * Implemented by the screen showing the list: it receives the level name and pluralized pose
     * count of each newly bound level, and provides the activity.
     */
    public static interface Host {
        void updateLevelInfo(String levelName, String poseCount);

        abstract Activity getActivity();
    }

    /* banner holder */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
        private BannerLayout bannerLayout;

        public BannerViewHolder(View itemView) {
            super(itemView);
            bannerLayout = itemView.findViewById(R.id.banner_layout);
        }
    }
    /* end of banner holder */

    /* header holder */
    public class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;
        private TextView countView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            countView = itemView.findViewById(R.id.count);
        }
    }
    /* end of header holder */
}
