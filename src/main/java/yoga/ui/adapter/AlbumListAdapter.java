/*
 * Shows albums from the inherited data set in a RecyclerView, using either a phone layout or a
 * larger one, chosen once in the constructor. Each bound row gets the album name, a line with the
 * duration and track count, the cover, and a lock icon for paid albums that are not yet owned.
 * Outside the phone layout, a row is also marked selected when its album id equals
 * selectedAlbumId. A click on a row's root view looks the album up again by adapter position and
 * passes it to the listener.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.marqode.yogaplus.R;

import yoga.config.AppSettings;
import yoga.data.model.music.readonly.AlbumItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.ui.widget.CustomTextView;
import yoga.util.billing.BillingHelper;

public class AlbumListAdapter extends DataSourceAdapter<AlbumItemEntity, AlbumListAdapter.AlbumViewHolder> {
    private static final String tag = AlbumListAdapter.class.getSimpleName();
    private static final boolean debug = AppSettings.DEBUG;

    private boolean phoneLayout;
    private AlbumClickListener clickListener;
    /**
     * Read only in bindHolder, and only when phoneLayout is false.
     */
    private long selectedAlbumId;

    public interface AlbumClickListener {
        void onAlbumClick(AlbumItemEntity album);
    }

    public AlbumListAdapter(AlbumClickListener listener, boolean phoneLayout) {
        this.clickListener = listener;
        this.phoneLayout = phoneLayout;
    }

    @Override
    public AlbumViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(AlbumViewHolder holder, int position) {
        bindHolder(holder, position);
    }

    public AlbumViewHolder createHolder(ViewGroup viewGroup, int viewType) {

        View rootView = (phoneLayout)
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_album_phone, viewGroup, false)
                : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_album, viewGroup, false);

        return new AlbumViewHolder(rootView);
    }

    public void bindHolder(AlbumViewHolder holder, int position) {

        AlbumItemEntity albumItem = getItem(position);
        Context context = holder.root.getContext();

        holder.name.setText(albumItem.getName().getCurrentString());

        // The duration is taken as whole seconds. For example, 754 splits into 12 and 34 and shows
        // as "12:34", while 125 gives 2 and 5 and is padded to "2:05".
        int minutes = albumItem.getDuration() / 60;
        int seconds = albumItem.getDuration() % 60;

        // The track count picks the plural form and is also passed as the second format argument,
        // after the duration text.
        String infoStr = context.getResources().getQuantityString(R.plurals.albums_list_info, albumItem.getCountOfTracks(),
                minutes + ":" + ((seconds < 10) ? "0" + seconds : seconds),
                albumItem.getCountOfTracks());

        holder.info.setText(infoStr);

        ImageLoaderHelper.loadAlbumCover(context, holder.cover, albumItem);

        // The lock shows only when the album has a non-empty IAP id, is not marked bought, and
        // BillingHelper does not report its music as unlocked. An album with an empty IAP id never
        // shows it.
        if (!TextUtils.isEmpty(albumItem.getIapId()) && !albumItem.isBought()
                && !BillingHelper.isMusicUnlocked(albumItem.getIapId())) {
            holder.status.setVisibility(View.VISIBLE);

            holder.status.setImageResource(R.drawable.ic_locked_album);
        } else {
            // Hiding it explicitly matters because a recycled holder may still show the lock from
            // an earlier album.
            holder.status.setVisibility(View.GONE);
        }

        // In the phone layout the selected state is never touched, so rows keep whatever selected
        // state their views already had.
        if (!phoneLayout) {
            if (albumItem != null && selectedAlbumId == albumItem.getId()) {
                holder.root.setSelected(true);
            } else {
                holder.root.setSelected(false);
            }
        }
    }

    public class AlbumViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView cover;
        public final View root;
        public final CustomTextView name;
        public final CustomTextView info;
        public final ImageView status;

        public AlbumViewHolder(View view) {
            super(view);

            this.cover = view.findViewById(R.id.image);
            this.root = view.findViewById(R.id.root);
            this.name = view.findViewById(R.id.album_name);
            this.info = view.findViewById(R.id.album_info);
            this.status = view.findViewById(R.id.status);

            root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // getItem returns null when no data source is set, and the null check keeps that null
            // from reaching the listener.
            if (v.getId() == root.getId() && clickListener != null) {
                AlbumItemEntity albumItem = getItem(getAdapterPosition());

                if (albumItem != null) {
                    clickListener.onAlbumClick(albumItem);
                }
            }
        }
    }
}
