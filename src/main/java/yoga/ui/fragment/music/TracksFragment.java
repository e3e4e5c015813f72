/*
 * Shows one album's tracks, a header with name, image and buy button, and a playback progress area
 * tied to the shared player manager. The album id comes from the host activity's intent, and a
 * loader helper created in onActivityCreated fetches it. onLoadFinish fills the adapter and the
 * header. The fragment listens to the player manager from onCreateView to onDestroyView, but to
 * the bus only between onResume and onPause. Taps in the list return through TrackActionListener
 * and go to the player manager. Purchase requests go to the host activity, which must implement
 * Listener.
 */
package yoga.ui.fragment.music;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.data.loader.DataLoader;
import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.config.AppSettings;
import yoga.data.item.TrackItemsResult;
import yoga.data.loader.TrackItemsLoaderHelper;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.runtime.SessionState;
import yoga.runtime.TrackPlayerManager;
import yoga.ui.adapter.TrackListAdapter2;
import yoga.ui.dialog.ConfirmDialog;
import yoga.ui.fragment.BaseToolbarFragment;
import yoga.ui.widget.CustomTextView;
import yoga.ui.widget.MusicSeekBar;
import yoga.util.IntentNavigator;
import yoga.util.Logger;
import yoga.util.TimeFormatter;
import yoga.util.analytics.EventTracker;
import yoga.util.billing.BillingHelper;

public class TracksFragment extends BaseToolbarFragment implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
        DataLoader.LoadListener<TrackItemsResult>, BusMarker, TrackPlayerManager.TrackListener, TrackListAdapter2.TrackActionListener {

    private static final String TAG = TracksFragment.class.getSimpleName();
    /**
     * Gates debug logging on the AppSettings.DEBUG constant.
     */
    private static final boolean LOG = AppSettings.DEBUG;

    /**
     * This is the contract the host activity must fulfil. onAttach casts the activity to it, so a
     * host that does not implement it fails as soon as the fragment attaches.
     */
    public interface Listener {
        void onBuyTrack(TrackItemEntity trackItem);
        void onBuyAlbum(AlbumItemEntity album);
    }
    private Listener mListener;

    private TrackItemsLoaderHelper mLoaderHelper;
    private TrackListAdapter2 mAdapter;
    private ItemHolder mItemHolder;
    private long mAlbumId;
    private AlbumItemEntity mAlbum;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tracks, container, false);

        // A missing extra yields the default 0, which makes the host activity finish.
        mAlbumId = getActivity().getIntent().getLongExtra("album_id", 0);
        if (mAlbumId == 0) {
            getActivity().finish();
        }

        mItemHolder = new ItemHolder(view);

        if (IntentNavigator.isTablet) {
            GridLayoutManager lm = new GridLayoutManager(getActivity(), 3);
            lm.setOrientation(GridLayoutManager.VERTICAL);
            mItemHolder.recyclerView.setLayoutManager(lm);
        } else {
            LinearLayoutManager lm = new LinearLayoutManager(getActivity());
            lm.setOrientation(LinearLayoutManager.VERTICAL);
            mItemHolder.recyclerView.setLayoutManager(lm);
        }

        // As in the layout choice, the adapter flag is true only on phones. The adapter also
        // receives the shared player manager.
        mAdapter = new TrackListAdapter2(this, IntentNavigator.isTablet ? false : true, SessionState.getInstance().getPlayerManager());
        mItemHolder.recyclerView.setAdapter(mAdapter);

        // From here on, status and progress callbacks can arrive while the views exist.
        // onDestroyView removes this listener.
        SessionState.getInstance().getPlayerManager().addListener(this);

        showCurrentTrack(SessionState.getInstance().getPlayerManager().getCurrentTrack(),
                SessionState.getInstance().getPlayerManager().getCurrentAlbum());
        // Playback is paused whenever this screen is built. notifyProgressChanged runs after
        // addListener, so this fragment is already registered for whatever it reports.
        SessionState.getInstance().getPlayerManager().pause();
        SessionState.getInstance().getPlayerManager().notifyProgressChanged();
        mItemHolder.seekbar.setOnSeekBarChangeListener(this);
        mItemHolder.buy.setOnClickListener(this);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Bus events, such as download completion, are received only while the fragment is
        // resumed.
        Bus.subscribe(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Bus.unSubscribe(this);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Rethrows the failed cast with a message naming the activity.
        try {
            mListener = (Listener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement LeftPanelController");
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Passing the album id makes the helper load that album's tracks.
        mLoaderHelper = new TrackItemsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this, mAlbumId);
        mLoaderHelper.registerEventListener();
        mLoaderHelper.init();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoaderHelper != null) {
            mLoaderHelper.unregisterEventListener();
            mLoaderHelper.destroy();
        }
        // Pauses playback on leaving the view. The listener is then removed so the manager stops
        // calling into views that are gone.
        SessionState.getInstance().getPlayerManager().pause();
        SessionState.getInstance().getPlayerManager().notifyProgressChanged();
        SessionState.getInstance().getPlayerManager().removeListener(this);
    }

    @Override
    public void onLoadStarted(int loaderId) {
    }

    @Override
    public void onLoadFinish(int loaderId, TrackItemsResult data) {

        // The album may be null. The track list is still set and refreshed in that case, and the
        // header is left untouched.
        mAlbum = data.getAlbum();
        mAdapter.setTracksResult(data);

        if (mAlbum != null) {
            mAdapter.setAlbum(mAlbum);
            mItemHolder.albumName.setText(mAlbum.getName().getCurrentString());
            ImageLoaderHelper.loadAlbumImage(mItemHolder.image.getContext(), mItemHolder.image, mAlbum);
            if (LOG) Logger.debug(TAG, "onLoadFinish update album=["+mAlbum.getName().getCurrentString()+"], actualIapId=["+mAlbum.getActualIapId()+"] iapId=["+mAlbum.getIapId()+"]");

            // The buy button shows only when all four hold: a non-empty actual IAP id, album not
            // bought, no subscription, and music not unlocked. For example, a bought album hides
            // the button. The hidden branch also zeroes the coordinator layout's margins, which
            // requires its parent to be a RelativeLayout.
            if (!TextUtils.isEmpty(mAlbum.getActualIapId()) && !mAlbum.isBought()
                    && !BillingHelper.hasSubscription() && !BillingHelper.isMusicUnlocked("")) {
                mItemHolder.buy.setVisibility(View.VISIBLE);
            } else {
                mItemHolder.buy.setVisibility(View.GONE);
                RelativeLayout.LayoutParams params =
                        (RelativeLayout.LayoutParams) mItemHolder.coordinatorLayout.getLayoutParams();
                params.setMargins(0, 0, 0, 0);
            }

            if (mAlbum.getPrice() > 0) {
                String price_string =getResources().getString(R.string.subscribe_go_pro);
                mItemHolder.price.setText(price_string);
            } else {
                mItemHolder.price.setText(getResources().getString(R.string.subscribe_go_pro));
            }

            // Runs after mAlbum is assigned, because updateToolbar compares it with the player's
            // current album.
            updateToolbar();
        }

        mAdapter.refresh();
    }

    // Hides the progress bar when the loaded album is not the one currently in the player.
    private void updateToolbar() {
        boolean playing = false;
        // Example: the loaded album has id 5 and the player's has id 7, so the progress area
        // becomes invisible. When the player has no album, the method returns and leaves
        // visibility unchanged.
        if (mAlbum != null && SessionState.getInstance().getPlayerManager().getCurrentAlbum() != null) {
            if (mAlbum.getId() != SessionState.getInstance().getPlayerManager().getCurrentAlbum().getId()) {
                mItemHolder.trackProgressContainer.setVisibility(View.INVISIBLE);
                return;
            }
        } else if (SessionState.getInstance().getPlayerManager().getCurrentAlbum() == null) {
            return;
        }
        playing = true;
    }

    @Override
    public void onLoadFail(int loaderId, TrackItemsResult data, Exception e) {
    }

    @Override
    public void onStartPlayTrackInList(TrackItemEntity trackItem, AlbumItemEntity albumItem) {
        // Clears the seek bar and elapsed time first, so the previous track's position is not
        // shown. The adapter's whole track list is then handed to the manager after playback
        // starts.
        mItemHolder.seekbar.setProgress(0);
        mItemHolder.currentTime.setText(TimeFormatter.formatMinSec(0L));
        SessionState.getInstance().getPlayerManager().startPlayTrack(trackItem, albumItem);
        SessionState.getInstance().getPlayerManager().updateAllTracksOfAlbum(mAdapter.getTracks());
    }

    @Override
    public void onPausePlayTrackInList(TrackItemEntity trackItem, AlbumItemEntity albumItem) {
        SessionState.getInstance().getPlayerManager().pause();
    }

    @Override
    public void onBuyTrackInList(TrackItemEntity trackItem) {
        // Purchasing a single track is left to the host activity.
        mListener.onBuyTrack(trackItem);
    }

    @Override
    public void onNoInternetConnectionError() {
        // Shows an error dialog whose only button, OK, has an empty handler.
        ConfirmDialog dlg = new ConfirmDialog();
        dlg.setTitle(getResources().getString(R.string.error_text));
        dlg.setMessage(getResources().getString(R.string.no_internet_connection));
        dlg.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dlg.show(getFragmentManager(), null);
    }

    @Override
    public void onTrackStatusChanged(TrackPlayerManager.PlaybackStatus status, TrackItemEntity trackItem, AlbumItemEntity albumItem) {
        // Every status change re-evaluates the progress area and redraws the list before the
        // per-status total time is set.
        showCurrentTrack(trackItem, albumItem);
        mAdapter.refresh();
        switch (status) {
            case STOP_PLAYING:
                break;
            case START_LOADING:
                // While loading, the total time comes from the track's own data: the demo duration
                // if isNeedDemo is true, otherwise the full duration. Once START_PLAYING arrives
                // it switches to getPlayerDuration. STOP_PLAYING keeps the label set by
                // showCurrentTrack.
                mItemHolder.totalTime.setText(TimeFormatter.formatMinSec(trackItem.isNeedDemo()?trackItem.getDemoDuration():trackItem.getDuration()));
                break;
            case START_PLAYING:
                mItemHolder.totalTime.setText(TimeFormatter.formatMinSec(trackItem.getPlayerDuration()));
                break;
        }
    }

    /**
     * The progress area becomes visible when both values are set. updateToolbar may then hide it
     * again if the player's album differs from the loaded one.
     */
    private void showCurrentTrack(TrackItemEntity trackItem, AlbumItemEntity albumItem) {
        if (trackItem != null && albumItem != null) {
            mItemHolder.totalTime.setText(TimeFormatter.formatMinSec(trackItem.getPlayerDuration()));
            mItemHolder.trackProgressContainer.setVisibility(View.VISIBLE);
            updateToolbar();
        } else {
            mItemHolder.trackProgressContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onTrackPlayProgressChanged(int progress, String timeStr) {
        // The progress value goes straight to the seek bar, and timeStr arrives already formatted.
        mItemHolder.seekbar.setProgress(progress);
        mItemHolder.currentTime.setText(timeStr);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the drag ends, so dragging issues a single seek.
        SessionState.getInstance().getPlayerManager().seekTo(seekBar.getProgress());
    }

    @Override
    public void onClick(View v) {
        // Records the purchase start with the album's IAP id, then hands the album to the host.
        if (v.getId() == mItemHolder.buy.getId()) {
            EventTracker.getInstance().buyStartMusic(mAlbum.getIapId());
            mListener.onBuyAlbum(mAlbum);
        }
    }

    @BusEvent.Subscribe(type = "DOWNLOADING_TRACK_COMPLETE")
    public void onDownloadTrack(BusEvent data) {
        // Redraws the list when a track download completes successfully, but only once the adapter
        // exists.
        if (data.resultCode == Activity.RESULT_OK && mAdapter !=null) {
            mAdapter.refresh();
        }
    }

    /**
     * Looks up the layout's views once, for reuse by the load, status and progress callbacks.
     */
    private class ItemHolder {

        private View buy;
        private RecyclerView recyclerView;
        private ImageView image;
        private CustomTextView albumName, price, totalTime, currentTime;
        private MusicSeekBar seekbar;
        private View trackProgressContainer;
        private CoordinatorLayout coordinatorLayout;

        public ItemHolder(View layout) {
            recyclerView = layout.findViewById(R.id.recycler_view);
            buy = layout.findViewById(R.id.buy_album);
            trackProgressContainer = layout.findViewById(R.id.track_progress_container);
            price = layout.findViewById(R.id.price);
            seekbar = layout.findViewById(R.id.seekbar);
            currentTime = layout.findViewById(R.id.current_time);
            totalTime = layout.findViewById(R.id.total_time);
            image = layout.findViewById(R.id.image);
            albumName = layout.findViewById(R.id.album_name);
            coordinatorLayout = layout.findViewById(R.id.coordinator_layout);

        }
    }
}
