/*
 * Shows a practice's poses in one of two modes: a horizontal market list that is read-only, or a
 * pair of editing lists (left and right) that both get the same pose data. When one editing list
 * reports a scroll, this view mirrors it onto the other through the ScrollSyncListener callbacks.
 * Each settled position becomes a previous/next pose id pair sent to the PoseChangeListener.
 * Deleting goes over the event bus: a swipe or an adapter delete asks PracticeBus to validate, the
 * CHECK_POSES_VALIDATION reply opens a confirm dialog, and a confirmation sends the delete through
 * PoseBus. Callers must call registerEventListener for bus replies to arrive, and
 * setFragmentManager before any dialog is shown.
 */
package yoga.ui.widget;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.PracticePoseItemsResult;
import yoga.data.model.practice.readonly.PracticePoseItemEntity;
import yoga.ui.adapter.PosePracticeAdapter;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.widget.base.BaseRecyclerView;
import yoga.ui.widget.create.LeftPracticeRecyclerView;
import yoga.ui.widget.create.RightPracticeRecyclerView;
import yoga.ui.widget.create.ScrollSyncListener;
import yoga.util.KeyboardUtils;
import yoga.util.Logger;
import yoga.util.analytics.AnalyticsTracker;
import yoga.util.bus.PoseBus;
import yoga.util.bus.PracticeBus;

/**
 * View for manage yoga poses of the practice
 *
 */
public class CreationPracticePosesView extends RelativeLayout implements View.OnClickListener, BusMarker,
        PosePracticeAdapter.PracticeListener, ScrollSyncListener {

    private static final boolean LOG = AppSettings.isDebugBuild;
    private static final String TAG = CreationPracticePosesView.class.getSimpleName();
    /**
     * Child views, looked up once in init.
     */
    private PosesViewHolder mItemHolder;

    /**
     * Both editing adapters get the same PracticePoseItemsResult from updateContainer. The left
     * one runs in leading-spacer mode with its offset lowered once in init; the right one runs in
     * create mode.
     */
    private PosePracticeAdapter mAdapterLeft;
    private PosePracticeAdapter mAdapterRight;

    /**
     * Used only when the container's first item is a market item.
     */
    private PosePracticeAdapter mAdapterMarket;
    /**
     * The last container passed to updateContainer; getCount and refreshContainer read it. It
     * stays null until the first update.
     */
    private PracticePoseItemsResult mPracticePoseItemContainer;
    /**
     * The delete confirmation and the add-pose alert are both shown on this manager, so it must be
     * set first.
     */
    private FragmentManager mFragmentManager;

    private PoseChangeListener mListener;

    private ItemTouchHelper mItemTouchLeftHelper;
    private ItemTouchHelper mItemTouchRightHelper;

    /**
     * One-shot flags: the prepare...Scroll methods set them and updateContainer clears them once
     * it has scrolled. scrollPosition is the index where a pose was added; the view scrolls to the
     * slot after it.
     */
    private boolean needAfterAddingScroll;
    private boolean needAfterRemovingScroll;
    private int scrollPosition;
    /**
     * True while the market list is shown. It also makes both swipe callbacks return no movement
     * flags, which turns swipe-to-delete off.
     */
    private boolean mReadOnlyMode;

    /**
     * Stays -1 until setPracticeId is called. isCurrentPracticeId compares against it, and
     * addPoseToPractice puts it in the event it resends.
     */
    private long mPracticeId = -1;

    public CreationPracticePosesView(Context context) {
        super(context);
        init(context);
    }

    public CreationPracticePosesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // Inflates with attachToRoot set to true, so the layout's views become children of this
        // RelativeLayout.
        View rootView = LayoutInflater.from(context).inflate(R.layout.view_creation_practice_poses, this, true);
        mItemHolder = new PosesViewHolder(rootView);

        mItemHolder.marketRecycler.setHideKeyPadOnTouch(true);
        mItemHolder.leftRecycler.setHideKeyPadOnTouch(true);
        mItemHolder.rightRecycler.setHideKeyPadOnTouch(true);

        // Both editing lists report their scrolls back to this view, which mirrors them in
        // scrollBy and scrollToPosition.
        mItemHolder.leftRecycler.setListener(this);
        mItemHolder.rightRecycler.setListener(this);

        mAdapterLeft = new PosePracticeAdapter(true, PosePracticeAdapter.MODE_LEADING_SPACER, this);
        mAdapterLeft.decrementOffset();

        mAdapterRight = new PosePracticeAdapter(true, PosePracticeAdapter.MODE_CREATE, this);

        mItemHolder.leftRecycler.setAdapter(mAdapterLeft);
        mItemHolder.rightRecycler.setAdapter(mAdapterRight);

        // Item width depends on the left list's measured width, which is 0 before layout. The
        // listener waits for a non-zero width, then sizes the items in both adapters, sets the
        // left offset and rebinds both lists. It removes itself after that, so it runs only once.
        mItemHolder.leftRecycler.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int newLeftWidth = mItemHolder.leftRecycler.getWidth();
                if (mItemHolder.leftRecycler.getWidth() > 0) {
                    if (LOG) {
                        Logger.debug(TAG, "addOnGlobalLayoutListener newLeftWidth=" + newLeftWidth);
                    }
                    mAdapterLeft.setItemWidth(newLeftWidth);
                    // The right adapter also gets the left list's width, so a pose has the same
                    // width in both lists.
                    mAdapterRight.setItemWidth(mItemHolder.leftRecycler.getWidth());

                    mItemHolder.leftRecycler.setOffset(newLeftWidth);
                    mAdapterRight.notifyDataSetChanged();
                    mAdapterLeft.notifyDataSetChanged();

                    mItemHolder.leftRecycler.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            }
        });


        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        mItemHolder.marketRecycler.setLayoutManager(layoutManager);

        mAdapterMarket = new PosePracticeAdapter(true, PosePracticeAdapter.MODE_READONLY, this);
        mItemHolder.marketRecycler.setAdapter(mAdapterMarket);

        // Each editing list has its own swipe handler. The two differ in which adapter they read
        // and in the position they send.
        mItemTouchLeftHelper = new ItemTouchHelper(ITEM_TOUCH_LEFT_CALLBACK);
        mItemTouchLeftHelper.attachToRecyclerView(mItemHolder.leftRecycler);

        mItemTouchRightHelper = new ItemTouchHelper(ITEM_TOUCH_RIGHT_CALLBACK);
        mItemTouchRightHelper.attachToRecyclerView(mItemHolder.rightRecycler);

        mItemHolder.addPoseButton.setOnClickListener(this);

        mItemHolder.leftShadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        mItemHolder.rightShadow.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    /**
     * Must be called for the CHECK_POSES_VALIDATION and ADD_POSE_TO_PRACTICE handlers below to get
     * events; pair it with unregisterEventListener.
     */
    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }

    /**
     * Each update method swaps one adapter's data and rebinds every row; updateContainer chooses
     * which of them run.
     */
    public void updateLeftContainer(PracticePoseItemsResult init) {
        mAdapterLeft.setDataSource(init);
        mAdapterLeft.notifyDataSetChanged();
    }

    public void updateRightContainer(PracticePoseItemsResult init) {
        mAdapterRight.setDataSource(init);
        mAdapterRight.notifyDataSetChanged();
    }

    public void updateMarketContainer(PracticePoseItemsResult init) {
        mAdapterMarket.setDataSource(init);
        mAdapterMarket.notifyDataSetChanged();
    }

    /**
     * Returns 0 until updateContainer has been called.
     */
    public int getCount() {
        return mPracticePoseItemContainer == null ? 0 : mPracticePoseItemContainer.getCount();
    }

    /**
     * Stores the container and routes it. If the first item is a market item, only the market list
     * is refreshed and the add button is hidden. Otherwise both editing lists get the data and
     * exactly one scroll path runs. A null or empty container counts as non-market.
     */
    public void updateContainer(PracticePoseItemsResult init) {
        if (LOG) {
            Logger.debug(TAG, "Update container");
        }
        mPracticePoseItemContainer = init;

        boolean isMarket = false;
        if (mPracticePoseItemContainer != null && mPracticePoseItemContainer.getCount() > 0) {
            isMarket = mPracticePoseItemContainer.getItem(0).isMarket();
        }
        if (isMarket) {
            updateMarketContainer(init);
            mItemHolder.addPoseButton.setVisibility(View.GONE);
        } else {
            updateLeftContainer(init);
            updateRightContainer(init);
            mItemHolder.addPoseButton.setVisibility(View.VISIBLE);

            // Example: after an add at index 3, both lists scroll to 4 and the listener gets the
            // ids of items 3 and 4. If the container is empty, the flag stays set until a later
            // update that has items.
            if (needAfterAddingScroll) {
                if (mPracticePoseItemContainer.getCount() > 0) {
                    if (LOG) {
                        Logger.debug(TAG, "Need scroll practice after adding pose to " + scrollPosition + " position");
                    }
                    scrollToPositionWithOffset(scrollPosition + 1);
                    needAfterAddingScroll = false;
                    recalculatePoses(scrollPosition + 1, true);
                }
            } else if (needAfterRemovingScroll) {
                mItemHolder.leftRecycler.scrollBy(0, 0);
                int lastVisiblePosititon = getLastLeftVisiblePosition();
                if (LOG) {
                    Logger.debug(TAG, "Need scroll practice after removing pose to " + lastVisiblePosititon);
                }
                mItemHolder.rightRecycler.scrollToItem(lastVisiblePosititon);
                needAfterRemovingScroll = false;
                recalculatePoses(lastVisiblePosititon, true);
            } else {
                // With no pending flag, both lists move to position count, which is one past the
                // last pose index; recalculatePoses clamps that value for the right adapter.
                mItemHolder.leftRecycler.scrollBy(0, 0);
                mItemHolder.rightRecycler.scrollBy(0, 0);
                mItemHolder.rightRecycler.scrollToItem(mPracticePoseItemContainer.getCount());
                mItemHolder.leftRecycler.scrollToItem(mPracticePoseItemContainer.getCount(), true);
                recalculatePoses(mPracticePoseItemContainer.getCount(), true);
            }
        }
        mItemHolder.leftShadow.setVisibility(View.VISIBLE);
        mItemHolder.rightShadow.setVisibility(View.VISIBLE);
    }

    public void setPracticeId(long practiceId) {
        mPracticeId = practiceId;
    }

    public boolean isCurrentPracticeId(long practiceId) {
        return mPracticeId == practiceId;
    }

    /**
     * Runs updateContainer again on the stored data, so any pending scroll flag gets applied. Does
     * nothing before the first update.
     */
    public void refreshContainer() {
        if (mPracticePoseItemContainer != null) {
            updateContainer(mPracticePoseItemContainer);
        }
    }

    /**
     * Maps a negative position from the left list to 0.
     */
    public int getLastLeftVisiblePosition() {
        return mItemHolder.leftRecycler.getLastVisiblePosition() < 0 ? 0 : mItemHolder.leftRecycler.getLastVisiblePosition();
    }

    /**
     * Reads from the left adapter; any position at or past its item count returns 0.
     */
    public long getPoseIdByPosition(int position) {
        return mAdapterLeft.getItemCount() > position ? mAdapterLeft.getPoseItem(position).getPoseId() : 0;
    }

    /**
     * Call this before the data change that adds a pose; the scroll happens in the next
     * updateContainer.
     */
    public void prepareToAddingNewPositionAndScroll(int newPosition) {
        needAfterAddingScroll = true;
        scrollPosition = newPosition;
    }

    public void prepareToRemovingPositionAndScroll() {
        needAfterRemovingScroll = true;
    }

    public void setListener(PoseChangeListener listener) {
        mListener = listener;
    }

    /**
     * Mirrors a horizontal scroll from one editing list onto the other, matching lists by view id.
     * A scroller that is neither list is ignored.
     */
    @Override
    public void scrollBy(View scroller, int dx) {
        if (scroller.getId() == mItemHolder.leftRecycler.getId()) {
            mItemHolder.rightRecycler.scrollBy(dx, 0);
        } else if (scroller.getId() == mItemHolder.rightRecycler.getId()) {
            mItemHolder.leftRecycler.scrollBy(dx, 0);
        }
    }

    /**
     * Moves the other list to the settled position, then reports the new pose pair; the report is
     * sent even for an unknown scroller.
     */
    @Override
    public void scrollToPosition(View scroller, int position) {
        if (scroller.getId() == mItemHolder.leftRecycler.getId()) {
            mItemHolder.rightRecycler.scrollToItem(position);
        } else if (scroller.getId() == mItemHolder.rightRecycler.getId()) {
            mItemHolder.leftRecycler.scrollToItem(position, true);
        }

        recalculatePoses(position, true);
    }

    /**
     * Reports the poses on either side of a position in the right adapter: next is the item at
     * that position and previous is the one before it. A missing item gives id 0. A position past
     * the end is clamped, so with 5 items, position 7 gives next = item 4 and previous = item 3.
     * Position 0 leaves previous at 0.
     */
    public void recalculatePoses(int position, boolean needNotifyListener) {
        int rightPosition = position;
        if (mAdapterRight.getItemCount() - 1 < position) { // Clamp to the last item
            rightPosition = mAdapterRight.getItemCount() - 1;
        }
        PracticePoseItemEntity nextPoseItem = mAdapterRight.getPoseItem(rightPosition);
        long nextPoseId = nextPoseItem != null ? nextPoseItem.getPoseId() : 0;

        long previousPoseId = 0;

        if (position > 0) {
            PracticePoseItemEntity previousPoseItem = mAdapterRight.getPoseItem(rightPosition - 1);
            previousPoseId = previousPoseItem != null ? previousPoseItem.getPoseId() : 0;
        }

        if (mListener != null && needNotifyListener) {
            mListener.onChangePose(previousPoseId, nextPoseId);
        }

        if (LOG) {
            Logger.debug(TAG, "Prev pose Id=" + previousPoseId + ", next pose Id=" + nextPoseId);
        }
    }

    /**
     * Moves both lists to the same index. Unlike scrollToPosition, it does not notify the
     * listener.
     */
    public void scrollToPositionWithOffset(int position) {
        mItemHolder.leftRecycler.scrollBy(0, 0);
        mItemHolder.rightRecycler.scrollBy(0, 0);

        mItemHolder.rightRecycler.scrollToItem(position);
        mItemHolder.leftRecycler.scrollToItem(position, true);
    }

    /**
     * Only the edge cases move anything. The right list scrolls when position equals the pose
     * count, and the left list scrolls when position is 0; any other position leaves both lists
     * where they are.
     */
    public void scrollToPositionWithOffsetDuringHiding(int position) {
        mItemHolder.leftRecycler.scrollBy(0, 0);
        mItemHolder.rightRecycler.scrollBy(0, 0);

        if (position == getCount()) {
            mItemHolder.rightRecycler.scrollToItem(position);
        }
        if (position == 0) {
            mItemHolder.leftRecycler.scrollToItem(position, true);
        }
    }

    @Override
    public void onItemClick(PracticePoseItemEntity practicePoseItem, int position) {
        mListener.onPracticePoseItemClicked(practicePoseItem);
    }

    /**
     * Deletes nothing here; it asks PracticeBus to validate, and the reply arrives in
     * onCheckPosesValidation.
     */
    @Override
    public void onDeletePoseFromPractice(PracticePoseItemEntity practicePoseItemItem, int position) {
        PracticeBus.checkPosesValidation(position, practicePoseItemItem.getPracticeId());
    }

    /**
     * Reply to a validation request. On success it asks the user to confirm deleting the range
     * position_start to position_end of practice_id; any other result code shows a short toast.
     */
    @BusEvent.Subscribe(type = "CHECK_POSES_VALIDATION")
    public void onCheckPosesValidation(BusEvent res) {
        if (res.resultCode == Activity.RESULT_OK) {
            final int positionStart = res.bundleOutput.getInt("position_start");
            final int positionEnd = res.bundleOutput.getInt("position_end");
            final long practiceId = res.bundleOutput.getLong("practice_id");

            final ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getResources().getString(R.string.delete_pose_title));
            // Equal bounds mean one pose. Otherwise the message uses 1-based numbers, so the range
            // 2 to 4 reads as 3 to 5.
            if (positionEnd == positionStart) {
                confirmDialog.setMessage(getResources().getString(R.string.delete_pose_message_1_pose));
            } else {
                confirmDialog.setMessage(getResources().getString(R.string.delete_pose_message_few_poses, String.valueOf((positionStart + 1)), String.valueOf((positionEnd + 1))));
            }
            confirmDialog.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (LOG) {
                        Logger.debug(TAG, "onCheckPosesValidation delete from position=" + positionStart + " to " + positionEnd);
                    }

                    // The flag is set before the delete is sent, so the next updateContainer takes
                    // the removal scroll path.
                    prepareToRemovingPositionAndScroll();
                    PoseBus.deletePoseFromPractice(positionStart, positionEnd, practiceId);
                }
            });
            confirmDialog.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Nothing was deleted, so both lists are rebound to redraw any row a swipe
                    // moved aside.
                    mAdapterLeft.notifyDataSetChanged();
                    mAdapterRight.notifyDataSetChanged();
                }
            });
            // The dialog cannot be cancelled, so it closes only through Yes or No and one of the
            // two handlers always runs.
            confirmDialog.setCancelable(false);
            confirmDialog.show(mFragmentManager, null);
        } else {
            Toast.makeText(getContext(), "failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A failed add is answered by resending the same event type with RESULT_OK and the current
     * practice id. The resent event is OK, so this handler ignores it and no loop forms. The
     * listener then gets the pose pair around the slot after scrollPosition.
     */
    @BusEvent.Subscribe(type = "ADD_POSE_TO_PRACTICE")
    public void addPoseToPractice(BusEvent res) {
        if (res.resultCode != Activity.RESULT_OK) {
            if (LOG) {
                Logger.debug(TAG, "Adding non valid pose need to restart practice pose loader " + mPracticeId);
            }
            Bundle args = new Bundle();
            args.putLong("practice_id", mPracticeId);
            Bus.sendResult(new BusEvent("ADD_POSE_TO_PRACTICE", args, Activity.RESULT_OK));
            recalculatePoses(scrollPosition + 1, true);
        }
    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    /**
     * Does nothing if market mode is already on. The flag it sets also turns off swiping in both
     * editing lists.
     */
    public void switchToMarket() {
        if (!mReadOnlyMode) {
            mItemHolder.addPoseButton.setVisibility(View.GONE);
            mItemHolder.leftRecycler.setVisibility(View.GONE);
            mItemHolder.rightRecycler.setVisibility(View.GONE);

            mItemHolder.marketRecycler.setVisibility(View.VISIBLE);

            mReadOnlyMode = true;
        }
    }

    /**
     * Does nothing unless market mode is on; it undoes each change made by switchToMarket.
     */
    public void switchToCustom() {
        if (mReadOnlyMode) {
            mItemHolder.addPoseButton.setVisibility(View.VISIBLE);

            mItemHolder.leftRecycler.setVisibility(View.VISIBLE);
            mItemHolder.rightRecycler.setVisibility(View.VISIBLE);

            mItemHolder.marketRecycler.setVisibility(View.GONE);

            mReadOnlyMode = false;
        }
    }

    @Override
    public void onClick(View v) {
        // The add button only hides the keyboard, shows an alert asking the user to choose a pose,
        // and records an analytics action.
        if (v.getId() == mItemHolder.addPoseButton.getId()) {
            KeyboardUtils.hideKeyboardByToken(v.getWindowToken());

            final ConfirmDialog confirmDialog = new ConfirmDialog();
            confirmDialog.setTitle(getResources().getString(R.string.alert));
            confirmDialog.setMessage(getResources().getString(R.string.please_select_pose_to_practice));
            confirmDialog.setPositiveButton(getResources().getString(R.string.ok), null);
            confirmDialog.setCancelable(false);
            confirmDialog.show(mFragmentManager, null);

            YogaApplication.getInstance().getAnalyticsTracker().trackAction(AnalyticsTracker.Action.ADDED_POSES_PRESSED);
        }
    }

    /**
     * Swiping a left row up or down starts a delete check; dragging is off, since there are no
     * drag directions and onMove returns false. The position sent is one less than the row's
     * layout position, so swiping row 3 checks position 2. The right callback sends its position
     * unchanged.
     */
    final ItemTouchHelper.SimpleCallback ITEM_TOUCH_LEFT_CALLBACK = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int adapterPosition = viewHolder.getLayoutPosition();

            PracticePoseItemEntity deletingItem = mAdapterLeft.getPoseItem(adapterPosition);
            if (deletingItem != null) {
                PracticeBus.checkPosesValidation(adapterPosition - 1, deletingItem.getPracticeId());
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Zero flags in market mode mean a swipe never starts.
            return mReadOnlyMode ? 0 : super.getMovementFlags(recyclerView, viewHolder);
        }
    };

    final ItemTouchHelper.SimpleCallback ITEM_TOUCH_RIGHT_CALLBACK = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.UP | ItemTouchHelper.DOWN) {
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return false;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
            int adapterPosition = viewHolder.getAdapterPosition();

            PracticePoseItemEntity deletingItem = mAdapterRight.getPoseItem(adapterPosition);
            if (deletingItem != null) {
                PracticeBus.checkPosesValidation(adapterPosition, deletingItem.getPracticeId());
            }
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            return mReadOnlyMode ? 0 : super.getMovementFlags(recyclerView, viewHolder);
        }
    };

    private class PosesViewHolder {

        public final BaseRecyclerView marketRecycler;
        public final LeftPracticeRecyclerView leftRecycler;
        public final RightPracticeRecyclerView rightRecycler;

        public final View addPoseButton;

        public final View leftShadow;
        public final View rightShadow;

        public PosesViewHolder(View rootView) {
            marketRecycler = rootView.findViewById(R.id.recycler_view_market_practice);

            leftRecycler = rootView.findViewById(R.id.recycler_view_create_practice_left);
            rightRecycler = rootView.findViewById(R.id.recycler_view_create_practice_right);

            addPoseButton = rootView.findViewById(R.id.add_pose_to_practice);

            leftShadow = rootView.findViewById(R.id.left_shadow);
            rightShadow = rootView.findViewById(R.id.right_shadow);
        }
    }

    /**
     * Saves the removal flag and the add index so a pending scroll survives recreation; the last
     * visible left position is written too.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable state = super.onSaveInstanceState();
        SavedState ss = new SavedState(state);
        ss.lastLeftVisiblePosition = getLastLeftVisiblePosition();
        ss.needAfterRemovingScroll = needAfterRemovingScroll;
        ss.scrollPosition = scrollPosition;
        return ss;
    }

    /**
     * State from another source goes to the superclass unchanged. Only the removal flag and the
     * scroll position are read back.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        needAfterRemovingScroll = ss.needAfterRemovingScroll;
        scrollPosition = ss.scrollPosition;
    }

    private static class SavedState extends BaseSavedState {
        private int lastLeftVisiblePosition;
        private boolean needAfterRemovingScroll;
        private int scrollPosition;

        private SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Fields are read in the same order writeToParcel writes them; the boolean is stored as an
         * int, 1 for true.
         */
        private SavedState(Parcel in) {
            super(in);
            lastLeftVisiblePosition = in.readInt();
            needAfterRemovingScroll = in.readInt() != 0;
            scrollPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(lastLeftVisiblePosition);
            dest.writeInt(needAfterRemovingScroll ? 1 : 0);
            dest.writeInt(scrollPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
    }

    /**
     * Implemented by the host to learn which poses surround the current position and which pose
     * was tapped.
     */
    public interface PoseChangeListener {
        void onChangePose(long previousPoseId, long nextPoseId);

        void onPracticePoseItemClicked(PracticePoseItemEntity poseItem);
    }
}
