/*
 * Shows pose images in a RecyclerView, one row per item, using the same row layout as the regular
 * message image list. It loads each picture and passes taps to OnPoseImageClickListener, while
 * item storage and lookup come from DataSourceAdapter.
 */
package yoga.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.data.model.media.ImageEntity;
import yoga.image.ImageLoaderHelper;

public class PoseImageAdapter extends DataSourceAdapter {
    /**
     * Public and read at tap time, so replacing it also changes what rows already bound do on tap.
     */
    public OnPoseImageClickListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindImage((ImageViewHolder) holder, position);
    }

    public PoseImageAdapter(OnPoseImageClickListener defaultListener) {
        this.listener = defaultListener;
    }

    public PoseImageAdapter.ImageViewHolder createHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_image_post, parent, false);
        return new PoseImageAdapter.ImageViewHolder(v);
    }

    public void bindImage(PoseImageAdapter.ImageViewHolder holder, int position) {
        // The cast fails for any item that is not an ImageEntity, so only ImageEntity items may be
        // stored in this adapter.
        final ImageEntity image = (ImageEntity) getItem(position);

        holder.rootView.setVisibility(View.VISIBLE);
        ImageLoaderHelper.loadEntityImage(YogaApplication.getAppContext(), holder.imageView, image);

        // Captures the image bound now; a recycled row gets a new handler on its next bind.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onPoseImageClick(image);
            }
        });
    }

    public interface OnPoseImageClickListener {
        void onPoseImageClick(ImageEntity item);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final View rootView;

        public ImageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.imageView = itemView.findViewById(R.id.image);
        }
    }

}
