/*
 * Renders goal cards from the adapter's data source and hands taps to an optional listener. Each
 * bind sets the title, image, plural week and lesson counts and course type icon, plus the
 * selected state and the free, paid and new badges. phoneLayout picks one of two layouts when
 * holders are created.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.marqode.yogaplus.R;

import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.widget.CustomTextView;
import yoga.util.StringUtils;
import yoga.util.ThrottledClickListener;
import yoga.util.billing.BillingHelper;

public class GoalListAdapter extends DataSourceAdapter<GoalItemEntity, RecyclerView.ViewHolder> {

    private OnGoalClickListener listener;
    private boolean phoneLayout;
    /**
     * A row is drawn selected when its goal id equals this value.
     */
    private long selectedGoalId;
    /**
     * When positive, overrides the image view's width and height in pixels on every bind; 0 keeps
     * the layout's size.
     */
    private int imageSize;

    public interface OnGoalClickListener {
        void onGoalClick(GoalItemEntity goal);
    }

    public GoalListAdapter(OnGoalClickListener listener, boolean phoneLayout) {
        this.listener = listener;
        this.phoneLayout = phoneLayout;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createGoalViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        GoalViewHolder holder = (GoalViewHolder) viewHolder;
        // Sizing runs before the null check, so it applies even to rows whose goal is null.
        if (imageSize > 0) {
            holder.imageView.getLayoutParams().width = imageSize;
            holder.imageView.getLayoutParams().height = imageSize;
        }
        final GoalItemEntity goal = getItem(position);
        if (goal != null) {

            final Context ctx = holder.rootView.getContext();
            // A new listener is set on each bind, replacing the one left on a recycled view, and
            // it captures the goal this bind shows.
            ThrottledClickListener tcl = new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View v) {
                    if (listener != null) {
                        listener.onGoalClick(goal);
                    }
                }
            };
            holder.rootView.setOnClickListener(tcl);

            // A null name shows empty text.
            holder.titleText.setText(goal.getName() != null ? goal.getName().getCurrentString() : "");
            ImageLoaderHelper.loadGoalImage(ctx, holder.imageView, goal);
            // The count both picks the plural form and fills the format argument; in English, for
            // example, 1 gives the singular form and 4 the plural form.
            String weeksString = ctx.getResources().getQuantityString(R.plurals.goals_durations_weeks, goal.getCountOfWeeks(), goal.getCountOfWeeks());
            holder.weeksText.setText(weeksString);

            String lessonString = ctx.getResources().getQuantityString(R.plurals.goals_count_of_lessons, goal.getCountOfLessons(), goal.getCountOfLessons());
            holder.lessonsText.setText(lessonString);

            // Both branches set the state, so a recycled view never keeps a stale selection.
            if (goal != null && selectedGoalId == goal.getId()){
                holder.rootView.setSelected(true);
            } else {
                holder.rootView.setSelected(false);
            }

            // Course type 1 is morning, 2 evening and 3 both; any other value leaves the icon
            // unchanged.
            if (1 == goal.getCourseType()) {
                holder.typeImage.setImageResource(R.drawable.ic_morning);
            } else if (2 == goal.getCourseType()) {
                holder.typeImage.setImageResource(R.drawable.ic_evening);
            } else if (3 == goal.getCourseType()) {
                holder.typeImage.setImageResource(R.drawable.ic_morning_evening);
            }

            // A blank or null in-app id marks a free goal; otherwise the paid badge shows only
            // when BillingHelper.canPurchaseCourses returns false for that id.
            if (StringUtils.isBlankOrNull(goal.getInAppId())) {
                holder.freeContainer.setVisibility(View.VISIBLE);
                holder.paidContainer.setVisibility(View.GONE);
            } else {
                holder.freeContainer.setVisibility(View.GONE);
                if (BillingHelper.canPurchaseCourses(goal.getInAppId())) {
                    holder.paidContainer.setVisibility(View.GONE);
                } else {
                    holder.paidContainer.setVisibility(View.VISIBLE);
                }
            }

            if (goal.isNew()) {
                holder.newContainer.setVisibility(View.VISIBLE);
            } else {
                holder.newContainer.setVisibility(View.GONE);
            }
        }
    }

    /**
     * i is ignored because the adapter has a single view type.
     */
    public GoalViewHolder createGoalViewHolder(ViewGroup viewGroup, int i) {
        GoalViewHolder holder;
        if (phoneLayout) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_goal_phone, viewGroup, false);
            holder = new GoalViewHolder(v);
        } else {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_goal, viewGroup, false);
            holder = new GoalViewHolder(v);
        }
        return holder;
    }

    /**
     * Looks the row's views up once, so binding only sets their contents.
     */
    public class GoalViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final CustomTextView titleText;
        public final CustomTextView lessonsText;
        public final CustomTextView weeksText;
        public final ImageView imageView;
        public final ImageView typeImage;
        public final View freeContainer;
        public final View paidContainer;
        public final View newContainer;

        public GoalViewHolder(View itemView) {
            super(itemView);
            rootView = itemView.findViewById(R.id.root);
            imageView = itemView.findViewById(R.id.image);
            titleText = itemView.findViewById(R.id.title);
            lessonsText = itemView.findViewById(R.id.lessons);
            weeksText = itemView.findViewById(R.id.weeks);
            typeImage = itemView.findViewById(R.id.type);
            freeContainer = itemView.findViewById(R.id.free_container);
            paidContainer = itemView.findViewById(R.id.paid_container);
            newContainer = itemView.findViewById(R.id.new_container);
        }
    }
}
