/*
 * Lists the lessons of one goal behind two fixed rows. Position 0 is the goal info header (view
 * type 0), position 1 is a horizontal strip with one indicator per lesson (type 2), and every
 * later position is a lesson card (type 1) for data index position minus 2. The listener supplies
 * the goal and whether it is free; when it is not, lesson cards are covered by an overlay and taps
 * go to the buy flow instead of opening the lesson. The strip is filled by a nested adapter that
 * is rebuilt on each bind and reads the same data source.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.databinding.BindingAdapter;
import android.databinding.DataBindingUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.app.ui.binding.ListItemLessonBinding;
import com.app.ui.binding.ListItemLessonDescriptionBinding;
import com.app.ui.binding.ListItemLessonIndicatorBinding;
import com.app.ui.binding.ListItemLessonIndicatorSectionBinding;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.lesson.readonly.LessonItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.util.IntentNavigator;
import yoga.util.TimeFormatter;

public class LessonListAdapter extends DataSourceAdapter<LessonItemEntity, RecyclerView.ViewHolder> {

    private static final String TAG = LessonListAdapter.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;

    /**
     * Called without null checks while binding and on taps, so it must be non-null.
     */
    private final LessonListener listener;

    public interface LessonListener {
        void onLessonClick(LessonItemEntity item);

        boolean isFreeGoal();

        void onGoalBuy(GoalItemEntity goalItem);

        GoalItemEntity getGoalItem();
    }

    public LessonListAdapter(LessonListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());

        // View types other than 0, 1 and 2 yield null.
        RecyclerView.ViewHolder holder = null;
        if (viewType == 1) {
            ListItemLessonBinding lessonBinding = ListItemLessonBinding.inflate(inflater, viewGroup, false);
            holder = new LessonViewHolder(lessonBinding.getRoot());
        } else if (viewType == 2) {
            ListItemLessonIndicatorBinding indicatorBinding = ListItemLessonIndicatorBinding.inflate(inflater, viewGroup, false);
            holder = new LessonStripViewHolder(indicatorBinding.getRoot());
        } else if (viewType == 0) {
            ListItemLessonDescriptionBinding lessonDescriptionBinding = ListItemLessonDescriptionBinding.inflate(inflater, viewGroup, false);
            holder = new GoalInfoViewHolder(lessonDescriptionBinding.getRoot());
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Resources come from the application context, so the holder's own view context is not
        // needed.
        final Context context = YogaApplication.getInstance().getApplicationContext();
        if (viewHolder instanceof LessonViewHolder) {
            final LessonViewHolder holder = (LessonViewHolder) viewHolder;
            // Lesson cards start after the header and strip: adapter position 2 shows data item 0,
            // and position 5 shows item 3.
            final LessonItemEntity lesson = getItem(position - 2);

            holder.binding.setLesson(lesson);

            // The info line is goals_lesson_info filled with the pose count and the duration
            // formatted by TimeFormatter.
            if (AppSettings.isDebug) {
                if (lesson.isDownload()) {
                    holder.binding.lessonInfo.setText(context.getResources().getString(R.string.goals_lesson_info,
                            String.valueOf(lesson.getCountOfPoses()),
                            TimeFormatter.formatDuration(lesson.getDuration()))
                    );
                } else {
                    holder.binding.lessonInfo.setText(context.getResources().getString(R.string.goals_lesson_info,
                            String.valueOf(lesson.getCountOfPoses()),
                            TimeFormatter.formatDuration(lesson.getDuration()))
                    );
                }
            } else {
                holder.binding.lessonInfo.setText(context.getResources().getString(R.string.goals_lesson_info,
                        String.valueOf(lesson.getCountOfPoses()),
                        TimeFormatter.formatDuration(lesson.getDuration()))
                );
            }

            // lessonOrder works as a 0-based week index: orders 0, 0, 1 show a week header on the
            // first and third cards, each labeled with its order plus 1.
            if (isFirstLessonOfWeek(position - 2)) {
                holder.binding.weekText.setVisibility(View.VISIBLE);
                holder.binding.weekText.setText(context.getResources().getString(R.string.goals_week, String.valueOf(lesson.getLessonOrder() + 1)));
            } else {
                holder.binding.weekText.setVisibility(View.GONE);
            }

            // A lesson that is neither morning nor evening keeps whatever label and icon the view
            // already had.
            if (lesson.isMorning()) {
                holder.binding.lessonType.setText(context.getResources().getString(R.string.goals_morning_lesson));
                holder.binding.lessonTypeIcon.setImageResource(R.drawable.ic_morning);
            } else if (lesson.isEvening()) {
                holder.binding.lessonType.setText(context.getResources().getString(R.string.goals_evening_lesson));
                holder.binding.lessonTypeIcon.setImageResource(R.drawable.ic_moon);
            }

            // isFreeGoal is checked at tap time, so a goal that became free after binding opens
            // the lesson rather than the buy flow.
            holder.binding.contentRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener.isFreeGoal()) {
                        LessonListAdapter.this.listener.onLessonClick(lesson);
                    } else {
                        LessonListAdapter.this.listener.onGoalBuy(LessonListAdapter.this.listener.getGoalItem());
                    }
                }
            });

            // The overlay marks every lesson of a goal that is not free.
            if (!listener.isFreeGoal()) {
                holder.binding.overlay.setVisibility(View.VISIBLE);
            } else {
                holder.binding.overlay.setVisibility(View.GONE);
            }

        } else if (viewHolder instanceof GoalInfoViewHolder) {
            final GoalInfoViewHolder holder = (GoalInfoViewHolder) viewHolder;

            bindGoalInfo(holder);

        } else if (viewHolder instanceof LessonStripViewHolder) {
            final LessonStripViewHolder holder = (LessonStripViewHolder) viewHolder;

            // Width is taken from the container's layout params, so it is a pixel count only when
            // the layout gives that container a fixed width.
            final int containerWidth = holder.binding.trainingWeeksContainer.getLayoutParams().width;
            final int linesWidth = holder.binding.trainingWeeksContainer.getLayoutParams().width;
            // size is never 0 here, because the strip row exists only when getItemCount found a
            // non-empty data source.
            final int size = getDataSource().getCount();
            // Each indicator gets an equal share and the connecting line is one share shorter; for
            // example, 600 px for 5 lessons gives 120 px items and a 480 px line.
            final int itemWidth = linesWidth / size;
            holder.binding.trainingWeeksLine.getLayoutParams().width = linesWidth - itemWidth;

            setupLessonStrip(context, linesWidth, size, holder.binding.trainingWeeksItems);
        }
    }

    private void bindGoalInfo(GoalInfoViewHolder holder) {
        // With no goal, the header keeps whatever it last bound.
        GoalItemEntity goalItem = listener.getGoalItem();

        if (goalItem != null) {
            holder.binding.setGoal(goalItem);
            // On tablets the primary description is hidden and the secondary one is shown instead.
            if (IntentNavigator.isTablet) {
                holder.binding.descriptionView.setVisibility(View.GONE);
                holder.binding.descriptionSecondary.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds a fresh adapter for the strip on every bind; it shows size indicators numbered from
     * 1, each width / size pixels wide.
     */
    private void setupLessonStrip(final Context context, final int width, final int size, RecyclerView view) {
        view.getLayoutParams().width = width;

        RecyclerView.Adapter adapter = new RecyclerView.Adapter() {

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
                ListItemLessonIndicatorSectionBinding holderBinding = ListItemLessonIndicatorSectionBinding.inflate(LayoutInflater.from(parent.getContext()), parent, false);
                return new LessonStripItemViewHolder(holderBinding.getRoot());
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder viewH, int position) {
                LessonStripItemViewHolder holder = (LessonStripItemViewHolder) viewH;

                // Strip positions map straight to data indices, with no header offset.
                LessonItemEntity lesson = getItem(position);

                holder.binding.itemNumber.setText(String.valueOf(position + 1));

                // Backgrounds are set in order and the last call wins: passed, then lock for a
                // goal that is not free, then active. An active lesson in a locked goal therefore
                // shows the active background but keeps the lock icon.
                if (lesson.isCompleted()) {
                    holder.binding.itemImage.setBackgroundResource(R.drawable.bg_lesson_indicator_passed);
                }

                if (!listener.isFreeGoal()) {
                    holder.binding.itemImage.setBackgroundResource(R.drawable.bg_lesson_indicator_lock);
                    holder.binding.itemImageLock.setImageResource(R.drawable.ic_lock_week);
                    holder.binding.itemImageLock.setVisibility(View.VISIBLE);
                }

                int color = context.getResources().getColor(R.color.text_light_gray);
                // A lesson counts as active when it says so, or when it is the first lesson, not
                // yet completed, in a free goal.
                if (lesson.isActive() || (position == 0 && !lesson.isCompleted() && listener.isFreeGoal())) {
                    color = context.getResources().getColor(R.color.text_dark_gray);
                    holder.binding.itemImage.setBackgroundResource(R.drawable.bg_lesson_indicator_active);
                }

                holder.binding.itemNumber.setTextColor(color);

                holder.binding.rootLayout.getLayoutParams().width = width / getItemCount();
            }

            @Override
            public int getItemCount() {
                return size;
            }
        };
        view.setAdapter(adapter);
    }


    /**
     * Data binding calls this for any view with the bind:imageUrl attribute, handing the image
     * source to ImageLoaderHelper.
     */
    @BindingAdapter(value = {"bind:imageUrl"})
    public static void setImageUrl(ImageView view, ImageLoaderHelper.ImageSource source) {
        ImageLoaderHelper.loadImageSource(view.getContext(), view, source);
    }

    @Override
    public int getItemCount() {
        int itemCount = 0;
        // The two extra rows exist only with data: a null or empty source gives 0 rows, header and
        // strip included.
        if (getDataSource() != null && getDataSource().getCount() != 0) {
            itemCount = getDataSource().getCount() + 2; // add 2 items (1)for goal info header, (2)for lesson strip
        }
        return itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        if (isGoalHeaderPosition(position)) {
            return 0;
        } else if (isLessonStripPosition(position)) {
            return 2;
        } else {
            return 1;
        }
    }

    private boolean isGoalHeaderPosition(int position) {
        if (position == 0) {
            return true;
        }
        return false;
    }

    private boolean isLessonStripPosition(int position) {
        if (position == 1) {
            return true;
        }
        return false;
    }

    /**
     * position is a data index; index 0 always starts a week, and a pair with a null item never
     * does.
     */
    private boolean isFirstLessonOfWeek(int position) {
        boolean firstLessonOfWeek;
        if (position == 0) {
            firstLessonOfWeek = true;
        } else {
            LessonItemEntity currentItem = getItem(position);
            LessonItemEntity previousItem = getItem(position - 1);

            firstLessonOfWeek = currentItem != null
                    && previousItem != null
                    && currentItem.getLessonOrder() != previousItem.getLessonOrder();
        }
        return firstLessonOfWeek;
    }

    /**
     * Each binding holder takes an already inflated root and fetches its binding through
     * DataBindingUtil.bind.
     */
    public class GoalInfoViewHolder extends RecyclerView.ViewHolder {

        ListItemLessonDescriptionBinding binding;

        public GoalInfoViewHolder(View itemView) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
        }
    }

    public class LessonViewHolder extends RecyclerView.ViewHolder {

        ListItemLessonBinding binding;

        public LessonViewHolder(View itemView) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
        }
    }

    public class LessonStripViewHolder extends RecyclerView.ViewHolder {

        ListItemLessonIndicatorBinding binding;

        public LessonStripViewHolder(View itemView) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
        }
    }

    public class LessonStripItemViewHolder extends RecyclerView.ViewHolder {

        ListItemLessonIndicatorSectionBinding binding;

        public LessonStripItemViewHolder(View itemView) {
            super(itemView);
            this.binding = DataBindingUtil.bind(itemView);
        }
    }
}
