/*
 * Lists the poses of a practice in a RecyclerView, with empty spacer views at one or both ends
 * depending on the mode. The mode fixes the inflated layout, whether the delete button shows, and
 * how adapter positions map to data-set indexes in getPoseItem. getItemCount and getItemViewType
 * must agree with that mapping. A click on a pose row moves the highlighted selection and reports
 * the pose and position to the PracticeListener, and a click on the delete button reports the pose
 * to remove. The spacer width comes from setItemWidth and is applied when spacers are created or
 * bound.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.data.entity.ExternalIdentified;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.util.Logger;
import yoga.util.ThrottledClickListener;
import yoga.util.TimeFormatter;

public class PosePracticeAdapter extends DataSourceAdapter {
    private static final String TAG = PosePracticeAdapter.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;


    public static int VIEW_TYPE_PLACEHOLDER = 0;
    public static int VIEW_TYPE_ITEM = 1;

    private int itemWidth = 0;
    private Context context;

    private boolean isPhone;
    private PracticeListener listener;
    /**
     * Added to the position in the counter text outside play mode, so by default position 0 reads
     * 1. After decrementOffset it is 0, so a pose at position 1 after a leading spacer still reads
     * 1.
     */
    private int numberOffset = 1;
    public static int MODE_LEADING_SPACER = 0;
    public static int MODE_CREATE = 1;
    public static int MODE_PLAY = 2;
    public static int MODE_READONLY = 3;

    /**
     * Fixed at construction. Every position mapping below branches on it.
     */
    private final int mode;

    /**
     * Both hold adapter positions, with -1 meaning none. previousPosition is kept so the old row
     * can be redrawn without its highlight.
     */
    private int selectedPosition = -1;
    private int previousPosition = -1;
    private boolean showDeleteButton = true;

    public void decrementOffset() {
        numberOffset--;
    }

    public static interface PracticeListener {
        void onDeletePoseFromPractice(PracticePoseItemEntity item, int position);
        void onItemClick(PracticePoseItemEntity item, int position);
    }

    public PosePracticeAdapter(boolean isPhone, int mode, PracticeListener listener) {
        this.isPhone = isPhone;
        this.mode = mode;
        // Read-only and play modes hide the delete button. Every other mode shows it.
        if (mode == MODE_READONLY || mode == MODE_PLAY) {
            showDeleteButton = false;
        } else {
            showDeleteButton = true;
        }
        this.listener = listener;
    }

    public class PracticeViewHolder extends RecyclerView.ViewHolder {

        public PracticeListener listener;
        public final View itemView;

        public final ImageView image;
        public final TextView description;
        public final ImageView deleteButton;
        public final TextView counter;
        public final TextView durationView;
        public final RelativeLayout mainView;

        public PracticeViewHolder(View view, PracticeListener listener) {
            super(view);
            this.listener = listener;
            this.itemView = view;

            image = view.findViewById(R.id.practice_image);
            description = view.findViewById(R.id.text_description);
            deleteButton = view.findViewById(R.id.delete_pose);
            // The delete listener is attached only when the inflated layout contains a delete
            // view.
            if (deleteButton != null) {
                deleteButton.setOnClickListener(clickListener);
            }
            counter = view.findViewById(R.id.counter);
            counter.setVisibility(View.VISIBLE);
            durationView = view.findViewById(R.id.pose_duration);
            mainView = view.findViewById(R.id.main_view);
            this.itemView.setOnClickListener(clickListener);
        }

        /**
         * Spacer holder: all child views are null and no click listener is set. bindItem touches
         * them only for item-type positions.
         */
        public PracticeViewHolder(View view) {
            super(view);
            this.itemView = view;
            image = null;
            description = null;
            deleteButton = null;
            counter = null;
            durationView = null;
            mainView = null;
        }

        /**
         * One throttled listener serves both the row and the delete button. It tells them apart by
         * comparing view ids.
         */
        ThrottledClickListener clickListener = new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                if (deleteButton != null && deleteButton.getId() == v.getId()) {
                    if (PosePracticeAdapter.this.listener != null) {
                        // In leading-spacer mode the reported position is shifted down by one to
                        // give the data-set index, so position 3 reports 2. Other modes report the
                        // layout position unchanged.
                        PosePracticeAdapter.this.listener.onDeletePoseFromPractice(getPoseItem(getLayoutPosition()), (mode == MODE_LEADING_SPACER) ? getLayoutPosition() - 1 : getLayoutPosition());
                    }
                } else if (itemView.getId() == v.getId()) {
                    // This is the holder's own listener field, set by the item constructor, so
                    // spacer holders have none.
                    if (listener != null) {
                        // Only positions above 0 are refreshed, and in play and leading-spacer
                        // modes position 0 is the spacer.
                        previousPosition = selectedPosition;
                        selectedPosition = getLayoutPosition();
                        if (previousPosition > 0) {
                            notifyItemChanged(previousPosition);
                        }
                        if (selectedPosition > 0) {
                            notifyItemChanged(selectedPosition);
                        }
                        listener.onItemClick(getPoseItem(selectedPosition), selectedPosition);
                    }
                }
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPracticeViewHolder(parent, viewType);
    }


    public PracticeViewHolder createPracticeViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        PracticeViewHolder holder = null;

        // Keeps the context of the parent from the most recently created holder.
        context = parent.getContext();

        if (viewType == VIEW_TYPE_ITEM) {
            if (isPhone) {
                if (mode == MODE_PLAY) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_pose_practice_play_phone, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_pose_practice_create_phone, parent, false);
                }
            } else {
                if (mode == MODE_PLAY) {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_pose_practice_play, parent, false);
                } else {
                    view = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.list_item_pose_practice_create, parent, false);
                }
            }
            holder = new PosePracticeAdapter.PracticeViewHolder(view, listener);
        } else {
            // A spacer is a bare View whose minimum width is the current itemWidth.
            view = new View(parent.getContext());
            view.setMinimumWidth(itemWidth);
            holder = new PosePracticeAdapter.PracticeViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((PracticeViewHolder) holder, position);
    }

    public void bindItem(PracticeViewHolder holder, int position) {
        if (getItemViewType(position) == VIEW_TYPE_ITEM) {
            PracticePoseItemEntity item = getPoseItem(position);
            if (item != null) {
                ImageLoaderHelper.loadImage(YogaApplication.getInstance(), holder.image, item);
                if (holder.durationView != null) {
                    holder.durationView.setText(TimeFormatter.formatDuration(item.getDuration()));
                }
                if (mode == MODE_PLAY) {
                    // Play mode shows the position itself: the leading spacer makes position 1 the
                    // first pose, so it reads 1.
                    holder.counter.setText(String.valueOf(position));
                    if (position == selectedPosition) {
                        // Holders are reused, so the background is cleared on every non-selected
                        // row, not just set on the selected one.
                        holder.mainView.setBackground(new ColorDrawable(Color.parseColor("#FFF5F5F5")));
                    } else {
                        holder.mainView.setBackground(null);
                    }
                } else {
                    holder.counter.setText("" + (position + numberOffset));
                }
                if (holder.deleteButton != null) {
                    if (showDeleteButton) {
                        holder.deleteButton.setVisibility(View.VISIBLE);
                    } else {
                        holder.deleteButton.setVisibility(View.GONE);
                    }

                }

            }
        } else {
            // Rebound spacers pick up any itemWidth set since they were created.
            if (holder.itemView.getWidth() == 0 || holder.itemView.getWidth() != itemWidth) {
                holder.itemView.setMinimumWidth(itemWidth);
            }
        }

    }

    @Override
    public ExternalIdentified getItem(int position) {
        return getPoseItem(position);
    }

    /**
     * Play and leading-spacer modes shift by one for the leading spacer, so position 1 maps to
     * index 0. The other modes map positions one to one.
     */
    public PracticePoseItemEntity getPoseItem(int position) {
        if (mode == MODE_PLAY) {
            return (PracticePoseItemEntity) super.getItem(position - 1);
        }
        if (mode == MODE_LEADING_SPACER) {
            return (PracticePoseItemEntity) super.getItem(position - 1);
        }
        return (PracticePoseItemEntity) super.getItem(position);
    }

    // Play mode pads both ends with spacers, the leading-spacer mode only the start,
    // read-only mode none and every other mode only the end.
    @Override
    public int getItemViewType(int position) {
        if (mode == MODE_PLAY) {
            if (position == 0 || position == getItemCount() - 1) {
                return VIEW_TYPE_PLACEHOLDER;
            }
            return VIEW_TYPE_ITEM;
        }
        if (mode == MODE_LEADING_SPACER) {
            if (position == 0) {
                return VIEW_TYPE_PLACEHOLDER;
            }
            return VIEW_TYPE_ITEM;
        }
        if (mode == MODE_READONLY) {
            return VIEW_TYPE_ITEM;
        }
        if (position == getItemCount() - 1) {
            return VIEW_TYPE_PLACEHOLDER;
        }
        return VIEW_TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Example with 4 poses: play mode gives 6 rows, with spacers at 0 and 5; read-only gives
        // 4; every other mode gives 5.
        int count;
        if (mode == MODE_READONLY) {
            count = super.getItemCount();
        } else if (mode == MODE_PLAY) {
            count = super.getItemCount() + 2;
        } else {
            count = super.getItemCount() + 1;
        }
        return count;
    }

    public void setSelectedPosition(int selectedPosition) {
        if (DEBUG) {
            Logger.debug(TAG, "New select " + selectedPosition +", Selected item " + this.selectedPosition + ", before selected " + previousPosition);
        }

        // Only a real change triggers redraws, and both the new and the old row are redrawn so
        // that just one row stays highlighted.
        if (selectedPosition != this.selectedPosition) {
            previousPosition = this.selectedPosition;
            this.selectedPosition = selectedPosition;
            if (this.selectedPosition > 0) {
                notifyItemChanged(this.selectedPosition);
            }
            if (previousPosition > 0) {
                notifyItemChanged(previousPosition);
            }
        }
    }

    public void setItemWidth(int itemWidth) {
        if (mode == MODE_PLAY) {
            // Play mode subtracts half the pose layout width dimension. For example, 500 px with a
            // 240 px dimension gives 500 - 120 = 380 px per spacer.
            this.itemWidth = itemWidth - (int) (YogaApplication.getInstance().getResources().getDimension(R.dimen.practice_pose_layout_width) / 2);
        } else {
            this.itemWidth = itemWidth;
        }
    }

    public int getItemWidth() {
        return this.itemWidth;
    }
}
