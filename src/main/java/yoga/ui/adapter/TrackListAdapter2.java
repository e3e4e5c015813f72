/*
 * Binds the tracks of one album, choosing a phone or a default row layout. Each row shows name and
 * duration, then a buy button when the track is locked, a download button when its file is
 * missing, or a status view otherwise; its icon shows pause only for the player's current track
 * while it is playing. Taps become TrackActionListener calls or direct TrackPlayerManager actions.
 * setAlbum supplies the album used by the lock check, the artwork and the callbacks, and
 * setTracksResult supplies the rows.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.marqode.yogaplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.config.AppSettings;
import yoga.config.YogaDirectory;
import yoga.data.item.TrackItemsResult;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.data.model.music.readonly.TrackItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.runtime.TrackPlayerManager;
import yoga.ui.widget.CustomTextView;
import yoga.util.Analytics;
import yoga.util.Logger;
import yoga.util.NetworkUtils;
import yoga.util.TimeFormatter;
import yoga.util.billing.BillingHelper;

public class TrackListAdapter2 extends DataSourceAdapter<TrackItemEntity, RecyclerView.ViewHolder>
{
	private static final String TAG = TrackListAdapter2.class.getSimpleName();

	/**
	 * Callbacks for row taps; with a null listener, buy, start and pause taps do nothing.
	 */
	public interface TrackActionListener
	{
		void onStartPlayTrackInList(TrackItemEntity track, AlbumItemEntity album);
		void onPausePlayTrackInList(TrackItemEntity track, AlbumItemEntity album);
		void onBuyTrackInList(TrackItemEntity track);
		void onNoInternetConnectionError();
	}

	private TrackActionListener listener;
	private AlbumItemEntity album;
	private boolean phoneLayout;
	private TrackPlayerManager playerManager;
	/**
	 * Debug builds log each bound row's title and price text.
	 */
	private static final boolean debug = AppSettings.isDebugBuild;

	public TrackListAdapter2(TrackActionListener listener, boolean phoneLayout, TrackPlayerManager playerManager)
	{
		this.listener = listener;
		this.phoneLayout = phoneLayout;
		this.playerManager = playerManager;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{
		if (phoneLayout)
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_track_phone, parent, false);
			return new TrackViewHolder(view);
		}
		else
		{
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_track, parent, false);
			return new TrackViewHolder(view);
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder vh, int position)
	{
		final Context context = vh.itemView.getContext();

		if (vh instanceof TrackViewHolder)
		{
			final TrackViewHolder holder = (TrackViewHolder) vh;
			final TrackItemEntity track = getItem(position);
			// currentTrack is read once per bind and captured by the click handler, so a row must
			// be rebound when the current track changes for taps to compare against the new one.
			final TrackItemEntity currentTrack = playerManager.getCurrentTrack();

			holder.titleView.setText(track.getName().getCurrentString());
			holder.durationView.setText(TimeFormatter.formatMinSec(track.getDuration()));

			// Locked when the track has a purchase id and neither the track nor the album is
			// bought nor the album's music unlocked. album is read here, so setAlbum must run
			// before such a track is bound. Locked rows show the go-pro label and send buy taps to
			// onBuyTrackInList.
			if (!TextUtils.isEmpty(track.getIapId()) && !track.isBought() && !album.isBought() && !BillingHelper.isMusicUnlocked(album.getActualIapId()))
			{
				holder.downloadView.setVisibility(View.INVISIBLE);

				String btnText = context.getResources().getString(R.string.subscribe_go_pro);
				holder.priceView.setText(btnText);
				holder.priceView.setVisibility(View.VISIBLE);
				holder.buyView.setVisibility(View.VISIBLE);
				holder.buyStatusView.setVisibility(View.INVISIBLE);

				holder.buyView.setOnClickListener(new View.OnClickListener()
				{

					@Override
					public void onClick(View v)
					{
						if (listener != null)
						{
							if (track != null)
							{
								Analytics.EventTracker.getInstance().buyStartMusic(track.getIapId());
							}

							listener.onBuyTrackInList(track);
						}
					}
				});
			}
			else
			{
				// While the player manager's isDownload holds for this track, no action button is
				// shown.
				if (playerManager.isDownload(track.getExternalId()))
				{
					holder.downloadView.setVisibility(View.INVISIBLE);
					holder.priceView.setVisibility(View.INVISIBLE);
					holder.buyView.setVisibility(View.INVISIBLE);
				}
				else
				{
					// The local copy is named by the hex hash of the track URL plus .mp3 inside
					// the music tracks directory, which ensureDirectory provides; the track counts
					// as ready when that file exists.
					String md5ForTrack = ImageLoaderHelper.hexHash(track.getUrl());
					boolean isTrackReady = (new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(), md5ForTrack + ".mp3").exists());

					holder.priceView.setVisibility(View.INVISIBLE);
					holder.buyView.setVisibility(View.INVISIBLE);

					// A download button appears only when the file is missing and the external id
					// is not 12; otherwise buyStatusView is shown instead.
					if ((track.getExternalId() != 12) && !isTrackReady)
					{
						holder.downloadView.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View view)
							{
								// With a connection, or with no listener to report the error to,
								// the download starts with PROGRESS_LOAD, the button hides, and a
								// DOWNLOAD_INTERRUPTED_TRACK bus request carries the track's
								// external id under track_external_id.
								if (NetworkUtils.isNetworkConnected(view.getContext()) || listener == null)
								{
									playerManager.loadTrack(track.getExternalId(), TrackPlayerManager.PROGRESS_LOAD);
									holder.downloadView.setVisibility(View.INVISIBLE);

									// create special bundle for this track
									Bundle tmpBundle = new Bundle();
									tmpBundle.putLong("track_external_id", track.getExternalId());

									Bus.sendRequest(new BusEvent("DOWNLOAD_INTERRUPTED_TRACK", tmpBundle));
								}
								else
								{
									listener.onNoInternetConnectionError();
								}
							}
						});

						holder.downloadView.setVisibility(View.VISIBLE);
						holder.buyStatusView.setVisibility(View.INVISIBLE);
					}
					else
					{
						holder.downloadView.setVisibility(View.INVISIBLE);
						holder.buyStatusView.setVisibility(View.VISIBLE);
					}
				}
			}

			// The icon is reset first because holders are recycled; only the current track in the
			// start-playing state gets the pause icon, and every other state keeps the default.
			holder.imageView.setImageResource(R.drawable.ic_music_state_not_play);

			if (playerManager.isDownload(track.getExternalId()))
			{
				// Rows under isDownload take no taps; clearing removes listeners left by a
				// recycled holder's earlier binding.
				holder.downloadView.setOnClickListener(null);
				holder.itemView.setOnClickListener(null);
			}
			else
			{
				if ((track != null) && (currentTrack != null) && (track.getId() == currentTrack.getId()))
				{
					if (playerManager.isStatusStartLoading())
					{
						holder.imageView.setImageResource(R.drawable.ic_music_state_not_play);
					}
					else if (playerManager.isStatusStartPlaying())
					{
						holder.imageView.setImageResource(R.drawable.ic_pause_music);
					}
					else if (playerManager.isStatusPausedPlaying() || playerManager.isStatusStopPlaying())
					{
						holder.imageView.setImageResource(R.drawable.ic_music_state_not_play);
					}
					else if (playerManager.isStatusFinishedPlaying())
					{
						holder.imageView.setImageResource(R.drawable.ic_music_state_not_play);
					}
				}

				holder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// For the current track, a paused player resumes directly, a stopped one
						// is started through the listener, and any other state asks the listener
						// to pause; any other track is started.
						if ((track != null) && (currentTrack != null) && (track.getId() == currentTrack.getId()))
						{
							if (playerManager.isStatusPausedPlaying())
							{
								playerManager.resume();
							}
							else if (playerManager.isStatusStopPlaying())
							{
								if (listener != null)
								{
									listener.onStartPlayTrackInList(track, album);
								}
							}
							else
							{
								if (listener != null)
								{
									listener.onPausePlayTrackInList(track, album);
								}
							}
						}
						else
						{
							if (listener != null)
							{
								listener.onStartPlayTrackInList(track, album);
							}

						}
					}
				});
			}

			if (debug)
			{
				Logger.debug(TAG, "For position " + position
						+ " name " + holder.titleView.getText()
						+ " btn buy text is " + holder.priceView.getText());
			}
		}
		else if (vh instanceof ImageViewHolder)
		{
			ImageViewHolder holder = (ImageViewHolder) vh;
			// Artwork comes from the album given to setAlbum.
			ImageLoaderHelper.loadAlbumImage(context, holder.imageView, album);
		}
	}

	public void setTracksResult(TrackItemsResult tracks)
	{
		// Replaces the data source the rows come from; getItem reads it by adapter position
		// directly.
		setDataSource(tracks);
	}

	public void setAlbum(AlbumItemEntity album)
	{
		// Used by the lock check, image loading and each listener callback; it is kept apart from
		// the data source.
		this.album = album;
	}

	public class ImageViewHolder extends RecyclerView.ViewHolder
	{
		private ImageView imageView;

		protected ImageViewHolder()
		{
			super(null);
		}
	}

	/* track holder */
	public class TrackViewHolder extends RecyclerView.ViewHolder
	{
		/**
		 * Views are looked up once per holder and reused on every bind.
		 */
		private final CustomTextView titleView;
		private final CustomTextView durationView;
		private final CustomTextView priceView;
		private final View buyView;
		private final View buyStatusView;
		private final View downloadView;
		private final ImageView imageView;

		public TrackViewHolder(View itemView)
		{
			super(itemView);
			titleView = itemView.findViewById(R.id.name);
			durationView = itemView.findViewById(R.id.duration);
			priceView = itemView.findViewById(R.id.price);
			buyView = itemView.findViewById(R.id.buy);
			buyStatusView = itemView.findViewById(R.id.buy_status);
			downloadView = itemView.findViewById(R.id.download);
			imageView = itemView.findViewById(R.id.image);
		}
	}
	/* end of track holder */

	public List<TrackItemEntity> getTracks()
	{
		List<TrackItemEntity> items = new ArrayList<TrackItemEntity>();
		// Every row is a track; an empty adapter returns an empty list.
		for (int i = 0; i < getItemCount(); i++)
			items.add(getItem(i));
		return items;
	}
}
