/*
 * Lets the user preview background music tracks and send back which ones are chosen. onCreateView
 * builds the adapter and MusicPlayer, and onActivityCreated then restores any previewed track and
 * starts the loader, whose onLoadFinish fills the adapter. Tapping a track stops the preview and
 * plays the tapped one, keeping its uri in mPath and its id as the adapter's selection. Proceeding
 * posts every track's selection state on the Bus before finishing. onStop stops playback and
 * clears the selection, and onDestroyView releases the player and unregisters the loader.
 */
package yoga.ui.fragment.common;

import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.data.dataset.DataSet;
import com.data.loader.DataLoader;
import com.marqode.yogaplus.R;

import java.util.HashMap;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.data.dataset.BackgroundMusicDataSet;
import yoga.data.loader.BackgroundMusicPracticeLoader;
import yoga.ui.adapter.TrackListAdapter;
import yoga.ui.util.WrapContentLinearLayoutManager;
import yoga.util.Logger;
import yoga.util.MusicPlayer;
import yoga.util.player.VideoFrame;

public class MusicFragment extends Fragment implements View.OnClickListener, DataLoader.LoadListener, TrackListAdapter.TrackClickListener {

    private static final String TAG = MusicFragment.class.getSimpleName();
    private static final boolean LOG = AppSettings.DEBUG;
    private static final String EXT_SELECTED_ITEM_ID = "selected_item_id";
    private static final String EXT_SELECTED_ITEM_PATH = "selected_item_path";

    private ItemHolder mItemHolder;
    private TrackListAdapter mMusicAdapter;
    private BackgroundMusicPracticeLoader mLoader;
    private MusicPlayer mMusicHandler;
    /**
     * Uri of the track being previewed, or null; saved across recreation so playback can resume.
     */
    private Uri mPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_music, container, false);
        mItemHolder = new ItemHolder(root);

        mItemHolder.mRoot.setOnClickListener(this);

        mItemHolder.mCancel.setOnClickListener(this);
        mItemHolder.mProceed.setOnClickListener(this);

        //init RecyclerView
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getActivity());
        // 1 is LinearLayoutManager.VERTICAL, giving a vertical list.
        layoutManager.setOrientation(1);
        mItemHolder.mMusicRecyclerView.setLayoutManager(layoutManager);

        mMusicAdapter = new TrackListAdapter(getActivity(), this);
        mItemHolder.mMusicRecyclerView.setAdapter(mMusicAdapter);
        mMusicAdapter.notifyDataSetChanged();

        mMusicHandler = new MusicPlayer(getActivity());

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            // The adapter and player already exist because onCreateView ran first; the saved id
            // and uri bring back the preview that was playing.
            mMusicAdapter.setActiveId(savedInstanceState.getLong(EXT_SELECTED_ITEM_ID));

            mPath = savedInstanceState.getParcelable(EXT_SELECTED_ITEM_PATH);

            if (mPath != null) {
                mMusicHandler.playUri(mPath, true);
                mMusicHandler.playWithFade(0);
            }
        }

        // Created on every call, whether or not state was restored; its results arrive through
        // onLoadFinish.
        mLoader = new BackgroundMusicPracticeLoader(true, getActivity(), getLoaderManager(), this);
        mLoader.init();
        mLoader.registerEventListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(EXT_SELECTED_ITEM_ID, mMusicAdapter.getSelectedId());
        outState.putParcelable(EXT_SELECTED_ITEM_PATH, mPath);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLoader != null) {
            mLoader.unregisterEventListener();
        }
        if (mMusicHandler != null) {
            if (LOG) Logger.debug(TAG, "On destroy music handler");
            mMusicHandler.release();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mMusicHandler != null) {
            // Leaving the screen stops the preview and resets the adapter selection to 0, the
            // value a deselect also uses for no track.
            mMusicHandler.stopFade(0);
        }

        mMusicAdapter.setSelectedId(0);
        mMusicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == mItemHolder.mCancel.getId()) {
            getActivity().finish();
        } else if (view.getId() == mItemHolder.mProceed.getId()) {
            // Maps each track id to 1 if its item is selected and 0 otherwise. For example, ids 5,
            // 8, 9 with only 8 selected give {5=0, 8=1, 9=0}. The map goes out under
            // "track_changes" in a BACKGROUND_MUSIC_UPDATED event with RESULT_OK.
            HashMap<Long, Integer> selectedIndexes = new HashMap<>();

            for (int i = 0; i < mMusicAdapter.getItemCount(); i++) {
                // Every adapter item is cast to VideoFrame, so the data set must hold only
                // VideoFrame items or a ClassCastException follows.
                VideoFrame item = (VideoFrame) mMusicAdapter.getItem(i);

                if (LOG) Logger.debug(TAG, "Item with code " + item.id + " is " + item.isSelected() + " to play.");

                selectedIndexes.put(item.id, item.isSelected() ? 1 : 0);
            }

            Bundle bundle = new Bundle();
            bundle.putSerializable("track_changes", selectedIndexes);

            Bus.sendRequest(new BusEvent("BACKGROUND_MUSIC_UPDATED", bundle, Activity.RESULT_OK));

            getActivity().finish();
        }
    }

    @Override
    public void onItemClick(VideoFrame data, boolean isSelected) {
        if (mMusicHandler != null) {
            // The current preview is stopped first, so at most one track plays. A deselect leaves
            // it stopped and clears both mPath and the selection.
            mMusicHandler.stopFade(0);

            if (isSelected) {
                mPath = data.uri;
                mMusicHandler.playUri(data.uri, true);
                mMusicHandler.playWithFade(0);

                mMusicAdapter.setSelectedId(data.id);
            } else {
                mPath = null;
                mMusicAdapter.setSelectedId(0);
            }
        }
        // Runs even without a player, so the list redraws after every tap.
        mMusicAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadStarted(int id) {

    }

    @Override
    public void onLoadFinish(int id, DataSet data) {
        // Only a load reported with id 7 fills the list; other ids are ignored.
        if (id == 7) {
            mMusicAdapter.setDataSource((BackgroundMusicDataSet) data);
            mMusicAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onLoadFail(int id, DataSet data, Exception error) {

    }

    private static final class ItemHolder {
        public final View mRoot;

        public final RecyclerView mMusicRecyclerView;

        public final View mCancel;
        public final View mProceed;

        public ItemHolder(View root) {
            mRoot = root;
            mMusicRecyclerView = root.findViewById(R.id.music_recycler_view);

            mCancel = root.findViewById(R.id.cancel);
            mProceed = root.findViewById(R.id.proceed);
        }
    }

}
