/*
 * Lists music tracks held as VideoFrame items, each row showing its number, path and duration, the
 * play and select boxes, or the download state. selectedId marks the track whose play box is
 * checked. Tapping play reports the frame and box state to the listener and rebinds all rows half
 * a second later; tapping select stores the choice on the frame. Tracks that are not proxied show
 * a progress bar while the player manager reports a download, or otherwise a download button that
 * starts loading the track and posts a bus request.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.marqode.yogaplus.R;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.runtime.SessionState;
import yoga.runtime.TrackPlayerManager;
import yoga.util.Logger;
import yoga.util.TimeFormatter;
import yoga.util.player.VideoFrame;

public class TrackListAdapter extends DataSourceAdapter {

    private static final String TAG = TrackListAdapter.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;

    /**
     * Id of the track whose play box is checked on bind; setSelectedId and setActiveId both write
     * it.
     */
    private long selectedId;

    public interface TrackClickListener {
        void onItemClick(VideoFrame videoFrame, boolean playing);
    }

    TrackClickListener listener;

    public TrackListAdapter(Context context, TrackClickListener listener) {
        this.listener = listener;
    }

    public void setSelectedId(long id) {
        selectedId = id;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createTrackViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindTrack((TrackViewHolder) holder, position);
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final TextView numberText;
        public final TextView nameText;
        public final TextView durationText;
        public final CheckBox playCheckBox;
        public final ProgressBar progressBar;
        public final CheckBox selectCheckBox;
        /**
         * The same listener the adapter holds, handed over when the holder is created.
         */
        public final TrackClickListener clickListener;
        private final View downloadView;

        public TrackViewHolder(View view, TrackClickListener listener) {
            super(view);
            numberText = view.findViewById(R.id.track_number);
            nameText = view.findViewById(R.id.track_name);
            durationText = view.findViewById(R.id.track_duration);
            playCheckBox = view.findViewById(R.id.track_play);
            progressBar = view.findViewById(R.id.progress);
            selectCheckBox = view.findViewById(R.id.track_select);
            clickListener = listener;
            // The holder handles both boxes itself and tells them apart by view id in onClick.
            playCheckBox.setOnClickListener(this);
            selectCheckBox.setOnClickListener(this);
            downloadView = view.findViewById(R.id.download);
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == playCheckBox.getId()) {
                if (debugEnabled) Logger.debug(TAG, "Click on play " + getAdapterPosition() + " item");
                VideoFrame frame = (VideoFrame) getItem(getAdapterPosition());
                if (frame != null) {
                    // The listener gets the box's checked state after the tap, which is true when
                    // play was just turned on.
                    clickListener.onItemClick(frame, playCheckBox.isChecked());
                }
                // After 500 ms every row is rebound, so play boxes are reset from selectedId, the
                // only state bindTrack reads for them.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TrackListAdapter.this.notifyDataSetChanged();
                    }
                }, 500);
            } else if (view.getId() == selectCheckBox.getId()) {
                if (debugEnabled) Logger.debug(TAG, "Click on selectTrack " + getAdapterPosition() + " item");

                VideoFrame frame = (VideoFrame) getItem(getAdapterPosition());
                // Selection is stored on the frame, so it survives view recycling and is restored
                // by bindTrack.
                frame.setSelected(selectCheckBox.isChecked());

                TrackListAdapter.this.notifyDataSetChanged();
            }
        }
    }

    public TrackViewHolder createTrackViewHolder(ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_music, null);
        return new TrackViewHolder(v, listener);
    }

    public void bindTrack(final TrackViewHolder holder, final int position) {
        final VideoFrame frame = (VideoFrame) getItem(position);

        holder.numberText.setText(String.valueOf(position + 1));
        // The track name shown is the frame's path.
        holder.nameText.setText(frame.path);
        holder.durationText.setText(TimeFormatter.formatMinSec(frame.duration));

        if (frame.id == selectedId) {
            holder.playCheckBox.setChecked(true);
        } else {
            holder.playCheckBox.setChecked(false);
        }

        holder.selectCheckBox.setChecked(frame.isSelected());

        // A proxied track is ready to play: both boxes show and the download controls hide.
        if (frame.proxied) {
            holder.progressBar.setVisibility(View.GONE);
            holder.downloadView.setVisibility(View.GONE);
            holder.playCheckBox.setVisibility(View.VISIBLE);
            holder.selectCheckBox.setVisibility(View.VISIBLE);

        } else {

            // isDownload is asked with the track's external id; true means a download is running,
            // so only the progress bar shows.
            if (SessionState.getInstance().getPlayerManager().isDownload(frame.getExternalId())) {
                if (debugEnabled) Logger.debug(TAG, "Track " + frame.path + " not exist, show progress download.");
                holder.playCheckBox.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.VISIBLE);
                holder.selectCheckBox.setVisibility(View.INVISIBLE);
                holder.downloadView.setVisibility(View.INVISIBLE);

            } else {
                holder.playCheckBox.setVisibility(View.INVISIBLE);
                holder.progressBar.setVisibility(View.INVISIBLE);
                holder.selectCheckBox.setVisibility(View.INVISIBLE);
                holder.downloadView.setVisibility(View.VISIBLE);

                // The tap starts loading with PROGRESS_LOAD and switches this row to the progress
                // bar at once. It then sends a DOWNLOAD_INTERRUPTED_TRACK request carrying the
                // external id under track_external_id.
                holder.downloadView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        SessionState.getInstance().getPlayerManager().loadTrack(frame.getExternalId(), TrackPlayerManager.PROGRESS_LOAD);
                        holder.downloadView.setVisibility(View.INVISIBLE);
                        holder.progressBar.setVisibility(View.VISIBLE);

                        Bundle b = new Bundle();
                        b.putLong("track_external_id", frame.getExternalId());
                        Bus.sendRequest(new BusEvent("DOWNLOAD_INTERRUPTED_TRACK", b));
                    }
                });
            }
        }
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setActiveId(long activeId) {
        selectedId = activeId;
    }
}
