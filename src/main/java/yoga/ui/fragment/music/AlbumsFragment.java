/*
 * Shows the album list in a RecyclerView, as a three-column grid on tablets or a single-column
 * list otherwise, and opens the tracks screen for a tapped album. A loader helper supplies the
 * data, and its results reach the adapter through onLoadFinish. Playback state is shared through
 * the player manager held by the SessionState singleton. A FIND_FIRST_TRACK bus event stores its
 * album and track there, and the music title is hidden while both are set. Seek bar and toggle
 * callbacks forward to the same manager. The bus subscription lasts from onCreateView to
 * onDestroyView, and the loader helper is created only in onActivityCreated, after the adapter
 * already exists.
 */
package yoga.ui.fragment.music;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import com.data.loader.DataLoader;
import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.data.item.AlbumItemsResult;
import yoga.data.loader.AlbumItemsLoaderHelper;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.runtime.SessionState;
import yoga.runtime.TrackPlayerManager;
import yoga.ui.adapter.AlbumListAdapter;
import yoga.ui.widget.CustomTextView;
import yoga.util.IntentNavigator;

public class AlbumsFragment extends Fragment implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener,
        DataLoader.LoadListener<AlbumItemsResult>, BusMarker, AlbumListAdapter.AlbumClickListener {

    /**
     * Stays null until onActivityCreated, which is why onDestroyView checks it before releasing
     * it.
     */
    private AlbumItemsLoaderHelper mLoaderHelper;
    private AlbumListAdapter mAdapter;
    private ItemHolder mItemHolder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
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

        // The adapter's flag is true only on phones, the same split that chose the list or grid
        // layout above.
        mAdapter = new AlbumListAdapter(this, IntentNavigator.isTablet ? false : true);
        mItemHolder.recyclerView.setAdapter(mAdapter);

        // Sets the title from whatever the player holds when the view is built. The subscription
        // that follows lets later FIND_FIRST_TRACK events update it.
        showCurrentTrack(SessionState.getInstance().getPlayerManager().getCurrentTrack(),
                SessionState.getInstance().getPlayerManager().getCurrentAlbum());
        Bus.subscribe(this);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's LoaderManager is used, with this fragment as the load listener.
        // registerEventListener is undone in onDestroyView, and init starts the load that ends in
        // onLoadFinish.
        mLoaderHelper = new AlbumItemsLoaderHelper(getActivity(), getActivity().getLoaderManager(), this);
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
        Bus.unSubscribe(this);
    }


    @Override
    public void onLoadStarted(int loaderId) {
    }

    @Override
    public void onLoadFinish(int loaderId, AlbumItemsResult data) {
        // The whole result replaces the adapter's data, and refresh then redraws the list.
        mAdapter.setDataSource(data);
        mAdapter.refresh();
    }

    @Override
    public void onLoadFail(int loaderId, AlbumItemsResult data, Exception e) {
    }

    @Override
    public void onAlbumClick(AlbumItemEntity item) {
        IntentNavigator.openTracks(getActivity(), item.getId());
    }

    /**
     * The title is visible unless both values are non-null. For example, a current track with a
     * null album still shows it.
     */
    private void showCurrentTrack(TrackItemEntity trackItem, AlbumItemEntity albumItem) {
        if (trackItem != null && albumItem != null) {
            mItemHolder.musicTitle.setVisibility(View.INVISIBLE);
        } else {
            mItemHolder.musicTitle.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when the drag ends, so moving the thumb sends one seek rather than one per
        // progress step.
        SessionState.getInstance().getPlayerManager().seekTo(seekBar.getProgress());
    }

    /**
     * When checked, playback starts the current track from the beginning if the status is stopped,
     * and resumes otherwise. Unchecking pauses.
     */
    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (button.isChecked()) {
            if (SessionState.getInstance().getPlayerManager().isStatusStopPlaying()) {
                SessionState.getInstance().getPlayerManager().playCurrentTrack();
            } else {
                SessionState.getInstance().getPlayerManager().resume();
            }
        } else {
            SessionState.getInstance().getPlayerManager().pause();
        }
    }

    /**
     * Any result code other than RESULT_OK is ignored. The album and track come from the bundle
     * keys "album" and "track". Marking the status STOP_PLAYING means the next toggle calls
     * playCurrentTrack instead of resume.
     */
    @BusEvent.Subscribe(type = "FIND_FIRST_TRACK")
    public void onFindFirstTrack(final BusEvent data) {
        if (data.resultCode == Activity.RESULT_OK) {
            AlbumItemEntity albumItem = data.bundleOutput.getParcelable("album");
            TrackItemEntity trackItem = data.bundleOutput.getParcelable("track");

            SessionState.getInstance().getPlayerManager().setCurrentAlbum(albumItem);
            SessionState.getInstance().getPlayerManager().setCurrentTrack(trackItem);
            SessionState.getInstance().getPlayerManager().updateStatus(TrackPlayerManager.PlaybackStatus.STOP_PLAYING);

            showCurrentTrack(trackItem, albumItem);
        }
    }

    /**
     * Looks up the two views once per inflated layout, so later updates avoid repeated
     * findViewById calls.
     */
    private class ItemHolder {

        private RecyclerView recyclerView;
        private CustomTextView musicTitle;

        public ItemHolder(View layout) {
            recyclerView = layout.findViewById(R.id.recycler_view);
            musicTitle = layout.findViewById(R.id.music_title);
        }
    }
}
