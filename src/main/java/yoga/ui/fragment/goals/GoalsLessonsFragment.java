/*
 * Shows the lessons of one goal and lets the user start, buy, like or share it. onCreateView
 * builds the view tree once and keeps it in mItemHolder, so later calls return the same root.
 * onActivityCreated starts a LessonItemsLoaderHelper for mGoalId. Its result arrives in
 * onLoadFinish, which fills mGoalItemEntity, mActiveGoalLessonId, the adapter, the header, the
 * title and the start button. Those two fields are shared state for the start button, lesson
 * clicks, the ShareView getters and the social-activity bus handler. The Bus subscription and the
 * loader helper live from onActivityCreated until onDestroyView.
 */
package yoga.ui.fragment.goals;

import android.app.Fragment;
import android.content.Context;
import android.databinding.BindingAdapter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.app.ui.binding.ListItemLessonHeaderBinding;
import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.facebook.CallbackManager;
import com.marqode.yogaplus.R;
import com.renvanix.entity.SocialActivityEntity;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.LessonItemsResult;
import yoga.data.loader.LessonItemsLoaderHelper;
import yoga.data.model.goal.readonly.GoalItemEntity;
import yoga.data.model.lesson.readonly.LessonItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.activity.BaseFragmentActivity;
import yoga.ui.adapter.LessonListAdapter;
import yoga.ui.widget.CustomTextView;
import yoga.ui.widget.ShareView;
import yoga.ui.widget.base.BaseRecyclerView;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.StringUtils;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.analytics.EventTracker;
import yoga.util.billing.BillingHelper;
import yoga.util.bus.GoalBus;
import yoga.util.bus.MiscBus;

public class GoalsLessonsFragment extends Fragment implements View.OnClickListener,
        DataLoader.LoadListener, BusMarker, LessonListAdapter.LessonListener, ShareView.ShareContainer {
    private static final boolean LOG = AppSettings.isDebugBuild;
    public static final String TAG = GoalsLessonsFragment.class.getSimpleName();

    private static final int COLUMNS_ON_TABLET = 3;

    /**
     * Being static final, this copies the value IntentNavigator.isTablet has when this class is
     * initialized, and later changes to that field are not seen here.
     */
    private static final boolean IS_TABLET = IntentNavigator.isTablet;

    /**
     * Set on the first onCreateView and never cleared here, so the same views, adapter and
     * listeners are reused when the view is created again.
     */
    private ItemHolder mItemHolder;

    /**
     * Inflated once in onCreateView, but attached to goalsLessonInfoContainer only after each
     * successful load.
     */
    private ListItemLessonHeaderBinding mHeaderBinding;

    private LessonItemsLoaderHelper mLessonLoaderHelper;

    private long mGoalId;
    /**
     * Id of the lesson that the start button opens. It comes from the load result and is kept
     * across saved state.
     */
    private long mActiveGoalLessonId;

    /**
     * Null until the first load of loader 12 finishes. Many getters below fall back to defaults
     * while it is null.
     */
    private GoalItemEntity mGoalItemEntity;

    private LessonListAdapter mAdapter;

    private Listener mListener;

    public static GoalsLessonsFragment newInstance(long goalId) {
        Bundle args = new Bundle();
        // The "goal_id" key is shared with onCreateView's lookup and with
        // onSaveInstanceState/onActivityCreated.
        args.putLong("goal_id", goalId);

        GoalsLessonsFragment fragment = new GoalsLessonsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root;

        // Reuse path: all setup below is skipped, so listeners and the parallax observer are not
        // added twice.
        if (mItemHolder != null) {
            root = mItemHolder.root;
        } else {
            if (getArguments() != null) {
                mGoalId = getArguments().getLong("goal_id");
            }

            // Falls back to the host activity's intent when the arguments carry no positive id.
            // For example, with no arguments mGoalId stays 0, so the id is read from the intent
            // extras.
            if (mGoalId <= 0
                    && getActivity().getIntent() != null
                    && getActivity().getIntent().getExtras() != null) {
                mGoalId = getActivity().getIntent().getExtras().getLong("goal_id");
            }

            root = inflater.inflate(R.layout.fragment_goals_lessons, container, false);
            mItemHolder = new ItemHolder(root);
            mAdapter = new LessonListAdapter(this);

            LinearLayoutManager manager;

            if (!IS_TABLET) {
                manager = new LinearLayoutManager(getActivity());
            } else {
                // On tablets the list becomes a 3-column grid. Phones get a single-column linear
                // list.
                GridLayoutManager gridManager = new GridLayoutManager(getActivity(), COLUMNS_ON_TABLET);

                gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // View types 0 and 2 fill a whole row (3 spans). Type 1 takes one span, so
                        // three type-1 items share a row.
                        int size = -1;

                        switch (mAdapter.getItemViewType(position)) {
                            case 0:
                            case 2:
                                size = COLUMNS_ON_TABLET;
                                break;
                            case 1:
                                size = 1;
                                break;
                        }

                        return size;
                    }
                });

                manager = gridManager;
            }

            mItemHolder.recyclerView.setLayoutManager(manager);
            mItemHolder.recyclerView.setAdapter(mAdapter);

            mItemHolder.toolbar.setNavigationIcon(R.drawable.ic_back);

            mItemHolder.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });

            mItemHolder.share.setContainer(this);
            // Hidden until the first successful load makes it visible.
            mItemHolder.share.setVisibility(View.GONE);

            // The social-activity label is shown only in local builds. The null check allows
            // layouts that lack this view.
            if (!AppSettings.isLocalBuild && mItemHolder.socialActivity != null) {
                mItemHolder.socialActivity.setVisibility(View.GONE);
            }

            // attachToRoot is false because onLoadFinish attaches the root itself after clearing
            // the container.
            mHeaderBinding = ListItemLessonHeaderBinding.inflate(inflater, mItemHolder.goalsLessonInfoContainer, false);

            mItemHolder.startCourseContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A free goal starts its active lesson at once. Otherwise the buy request goes
                    // to the listener, and nothing happens if no listener is set or the goal is missing.
                    if (isFreeGoal()) {
                        startLesson();
                    } else {
                        if (mListener != null && getGoalItem() != null) {
                            mListener.onGoalBuy(getGoalItem());
                        }
                    }
                }
            });

            // Handled by this fragment's onClick.
            mHeaderBinding.likeCourseIcon.setOnClickListener(this);

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                ViewCompat.setNestedScrollingEnabled(mItemHolder.recyclerView, false);
            }

            // Only called on first creation, so a single scroll observer is registered per view
            // tree.
            initParallax(mItemHolder.scrollView, mItemHolder.goalsLessonInfoContainer);
        }

        return root;
    }

    // Moves the header at half the scroll speed of the content
    private void initParallax(final NestedScrollView scrollView, final View headerBlock) {
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Integer division: scrollY 301 puts the header at y 150.
                headerBlock.setY(scrollView.getScrollY() / 2);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Saved state runs after onCreateView and overrides the id read from arguments or the
        // intent, so the loader below uses the restored id.
        if (savedInstanceState != null) {
            mGoalId = savedInstanceState.getLong("goal_id");
            mActiveGoalLessonId = savedInstanceState.getLong("active_goal_lesson");
        }

        // Results go to this fragment's LoadListener methods. registerEventListener is called
        // before init, and onDestroyView undoes both.
        mLessonLoaderHelper = new LessonItemsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this, mGoalId);
        mLessonLoaderHelper.registerEventListener();
        mLessonLoaderHelper.init();

        // Lets getSocialActivity receive GET_SOCIAL_ACTIVITY events. Matched by Bus.unSubscribe in
        // onDestroyView.
        Bus.subscribe(this);

        if (LOG) {
            Logger.debug(TAG, "onActivityCreated goals lessons fragment for goalId=" + mGoalId);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putLong("goal_id", mGoalId);
        outState.putLong("active_goal_lesson", mActiveGoalLessonId);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-checks completion on each return to the screen, then redraws the adapter's first row.
        checkGoalComplete();

        if (mAdapter != null) {
            mAdapter.refreshItem(0);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The helper exists only once onActivityCreated has run.
        if (mLessonLoaderHelper != null) {
            mLessonLoaderHelper.unregisterEventListener();
            mLessonLoaderHelper.destroy();
        }

        Bus.unSubscribe(this);
    }

    @Override
    public void onLoadStarted(int loaderId) {
        // The spinner appears only when the list is still empty, so a reload keeps the current
        // rows on screen.
        if (mAdapter == null || mAdapter.getItemCount() <= 0) {
            mItemHolder.progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onLoadFinish(int loaderId, DataSet data) {
        switch (loaderId) {
            // 12 is the only loader id handled. Results from other loaders are ignored.
            case 12:
                LessonItemsResult result = (LessonItemsResult) data;

                // While mGoalItemEntity is still null, this is the first result, so the social
                // activity is fetched and posted once rather than on every reload. Type 6 matches
                // the value the share getters return and getSocialActivity filters on.
                if (mGoalItemEntity == null && result.getGoal() != null) {
                    MiscBus.getSocialActivity(6, result.getGoal().getExternalId());
                    MiscBus.postSocialActivity(6, 1, result.getGoal().getExternalId());
                }

                // Overwritten on every load, and may become null if the result has no goal.
                mGoalItemEntity = result.getGoal();
                mActiveGoalLessonId = result.getLessonId();

                mAdapter.setDataSource(data);
                mAdapter.refresh();

                // Run after the goal is replaced, so a freshly loaded finished goal is marked at
                // once.
                checkGoalComplete();

                mItemHolder.progress.setVisibility(View.GONE);
                // The title falls back to an empty string when no goal is returned. The favorite
                // check further down treats a missing goal as not favorite.
                mItemHolder.title.setText(mGoalItemEntity != null ? mGoalItemEntity.getName().getCurrentString() : "");
                mItemHolder.share.setVisibility(View.VISIBLE);

                // When there is no goal, fillLessonHeader returns early and the binding keeps its
                // previous values.
                fillLessonHeader(getActivity(), mHeaderBinding);

                // The header root is already a child of this container after an earlier load.
                // Removing it first avoids adding a view that still has a parent, which Android
                // rejects.
                mItemHolder.goalsLessonInfoContainer.removeAllViews();
                mItemHolder.goalsLessonInfoContainer.addView(mHeaderBinding.getRoot());

                // The label follows isFreeGoal: start the course when free, otherwise the go-pro
                // subscription text.
                if (isFreeGoal()) {
                    mItemHolder.startCourseText.setText(R.string.goals_start_course);
                } else {
                    mItemHolder.startCourseText.setText(getResources().getString(R.string.subscribe_go_pro));
                }

                if (mGoalItemEntity != null && mGoalItemEntity.isFavorite()) {
                    mHeaderBinding.likeCourseIcon.setImageResource(R.drawable.ic_add_favorite_selected);
                } else {
                    mHeaderBinding.likeCourseIcon.setImageResource(R.drawable.ic_add_favorite);
                }

                break;
        }
    }

    @Override
    public void onLoadFail(int loaderId, DataSet data, Exception e) {
    }

    /**
     * Hands the goal to the data-binding layout. Without a goal the binding is left untouched.
     */
    private void fillLessonHeader(Context context, ListItemLessonHeaderBinding binding) {
        GoalItemEntity goalItemEntity = getGoalItem();

        if (goalItemEntity == null) {
            return;
        }

        binding.setGoal(goalItemEntity);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        // Only the like icon is registered to this listener. The icon is wired before the goal
        // loads, so a tap without a goal does nothing.
        if (id == mHeaderBinding.likeCourseIcon.getId() && mGoalItemEntity != null) {
            GoalBus.likeGoal(mGoalItemEntity.getId());
        }
    }

    @Override
    public void onLessonClick(LessonItemEntity lessonItemEntity) {
        // Reads mGoalItemEntity with no null check, so it expects a loaded goal. The steps run in
        // this order: update the recent time, open the player, record analytics, notify the bus,
        // then post social activity 6/3.
        GoalBus.updateGoalRecentTime(mGoalId);

        IntentNavigator.openLessonPlayer(getActivity(),
                mGoalItemEntity.getId(), lessonItemEntity.getId(), lessonItemEntity.getName());

        // The analytics label is the English goal name plus its external id, for example "Name,
        // id=42".
        String ga_title = mGoalItemEntity.getName().getStrEnglish() + ", id=" + mGoalItemEntity.getExternalId();
        YogaApplication.getInstance().getAnalyticsTracker().sendCourse(AnalyticsTracker.Action.START_PLAYING_LESSON, ga_title, lessonItemEntity.getExternalId());
        EventTracker.getInstance().startPlayingLessonWithValue(ga_title, lessonItemEntity.getExternalId());

        GoalBus.handleOpeningLesson(lessonItemEntity.getGoalId(), lessonItemEntity.getId());
        MiscBus.postSocialActivity(6, 3, mGoalItemEntity.getExternalId());
    }

    @Override
    public void onGoalBuy(GoalItemEntity goalItemEntity) {
        // Forwards to the host first. The two analytics calls then read the name from
        // mGoalItemEntity and from the argument respectively, so both must be non-null.
        if (mListener != null) {
            mListener.onGoalBuy(goalItemEntity);
        }

        YogaApplication.getInstance().getAnalyticsTracker().sendCourse(AnalyticsTracker.Action.START_BUY_COURSE, mGoalItemEntity.getName().getStrEnglish(), mGoalItemEntity.getExternalId());
        EventTracker.getInstance().buyStartCourse(goalItemEntity.getName().getStrEnglish(), goalItemEntity.getExternalId());
    }

    /**
     * Opens the active lesson of the loaded goal and expects mGoalItemEntity to be set. The lesson
     * name is found by scanning every adapter row for mActiveGoalLessonId. If several rows match,
     * the last one wins, and with no match the name stays "".
     */
    public void startLesson() {
        GoalBus.handleStartCourse(mGoalItemEntity.getId());

        String name = "";

        for (int index = 0; index < mAdapter.getItemCount(); index++) {
            LessonItemEntity item = mAdapter.getItem(index);

            if (item != null && item.getId() == mActiveGoalLessonId) {
                name = item.getName();
            }
        }

        GoalBus.updateGoalRecentTime(mGoalId);

        IntentNavigator.openLessonPlayer(getActivity(),
                mGoalItemEntity.getId(), mActiveGoalLessonId, name);

        MiscBus.postSocialActivity(6, 3, mGoalItemEntity.getExternalId());
    }

    @Override
    public GoalItemEntity getGoalItem() {
        return mGoalItemEntity;
    }

    @Override
    public boolean isFreeGoal() {
        // A goal counts as free when its in-app id is blank or null, or when
        // BillingHelper.canPurchaseCourses returns true for that id. A missing goal is never free.
        return mGoalItemEntity != null
                && (StringUtils.isBlankOrNull(mGoalItemEntity.getInAppId())
                || BillingHelper.canPurchaseCourses(mGoalItemEntity.getInAppId()));
    }

    public void checkGoalComplete() {
        // Runs both on resume and after each load. When showCongratulation holds, status 2 is sent
        // over the bus and set on the local entity too.
        if (mGoalItemEntity != null && mGoalItemEntity.showCongratulation()) {
            GoalBus.changeGoalStatus(mGoalItemEntity.getId(), 2);
            mGoalItemEntity.changeStatus(2);
        }
    }

    @Override
    public int getSharingType() {
        // Sharing type and item type both return 6, the same value used for social-activity posts.
        // When no goal is loaded, the getters below return 0, "" or 2.
        return 6;
    }

    @Override
    public CallbackManager getCallbackManager() {
        // The cast assumes the host activity is a BaseFragmentActivity.
        return ((BaseFragmentActivity) getActivity()).getCallback();
    }

    @Override
    public ImageLoaderHelper.ImageSource getImageContainerInfo() {
        return mGoalItemEntity;
    }

    @Override
    public long getExternalId() {
        return mGoalItemEntity != null ? mGoalItemEntity.getExternalId() : 0;
    }

    @Override
    public long getItemId() {
        return mGoalItemEntity != null ? mGoalItemEntity.getId() : 0;
    }

    @Override
    public int getSharingItemType() {
        return 6;
    }

    @Override
    public String getName() {
        return mGoalItemEntity != null ? mGoalItemEntity.getName().getCurrentString() : "";
    }

    @Override
    public int getPoseCount() {
        return 0;
    }

    @Override
    public int getSex() {
        return mGoalItemEntity != null ? mGoalItemEntity.getSex() : 2;
    }

    @Override
    public long getPracticeDuration() {
        return 0;
    }

    @Override
    public void onStartSharingViaFacebook(CallbackManager callbackManager) {
        if (mListener != null) {
            mListener.onStartSharingViaFacebook(callbackManager);
        }
    }

    @BusEvent.Subscribe(type = "GET_SOCIAL_ACTIVITY")
    public void getSocialActivity(BusEvent event) {
        // Updates the label only for events of type 6 whose entity id equals the loaded goal's
        // external id.
        SocialActivityEntity activity = event.bundleOutput.getParcelable("social_activity");

        if (activity != null
                && activity.entityType == 6
                && activity.entityId == mGoalItemEntity.getExternalId()) {

            if (mItemHolder.socialActivity != null) {
                mItemHolder.socialActivity.setText(activity.toString());
            }
        }
    }

    /**
     * Looks up every view once per inflated root. socialActivity may be null, and callers check
     * for that.
     */
    private class ItemHolder {
        private final View root;
        private final BaseRecyclerView recyclerView;
        private final ProgressBar progress;
        private final CustomTextView title;
        private final Toolbar toolbar;
        private final ShareView share;
        private final CustomTextView socialActivity;
        private final ViewGroup goalsLessonInfoContainer;
        private final FrameLayout startCourseContainer;
        private final CustomTextView startCourseText;
        private final NestedScrollView scrollView;

        public ItemHolder(View root) {
            this.root = root;
            recyclerView = root.findViewById(R.id.recycler_view);
            progress = root.findViewById(R.id.progress);
            title = root.findViewById(R.id.title);
            toolbar = root.findViewById(R.id.toolbar);
            share = root.findViewById(R.id.share);
            socialActivity = root.findViewById(R.id.social_activity);
            goalsLessonInfoContainer = root.findViewById(R.id.goals_lesson_info_container);
            startCourseContainer = root.findViewById(R.id.start_course_container);
            startCourseText = root.findViewById(R.id.start_course_text);
            scrollView = root.findViewById(R.id.scroll_view);
        }
    }

    /**
     * Data-binding adapter for the largeImageUrl attribute. With a null source the image view is
     * left as it was.
     */
    @BindingAdapter(value = {"bind:largeImageUrl"})
    public static void loadLargeImage(ImageView view, ImageLoaderHelper.ImageSource entity) {
        if (entity != null) {
            ImageLoaderHelper.loadImageSource(view.getContext(), view, entity);
        }
    }

    /**
     * Implemented by the host, which receives buy requests and Facebook sharing starts.
     */
    public interface Listener {
        void onGoalBuy(GoalItemEntity goalItemEntity);

        void onStartSharingViaFacebook(CallbackManager callbackManager);
    }
}
