/*
 * Shows a grid of image choices for a post. The first cell always loads a fixed camera image, and
 * each other cell loads its item's uri through the application's image loader. Clicking the first
 * cell calls onChooseCamera, and clicking any other cell passes that item's uri to
 * onChooseFromGallery. getItemCount comes straight from the data source, so the camera cell takes
 * up one of its entries.
 */
package yoga.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.marqode.yogaplus.R;

import yoga.YogaApplication;
import yoga.data.model.forum.readonly.AddPostEntity;

/**
 * Position 0 is always the camera tile. Later positions map straight to data items: item 0 of the
 * data source is the loader's "CAMERA" entry, so it is not shown as an image.
 */
public class PostImageAdapter extends DataSourceAdapter<AddPostEntity, PostImageAdapter.PostImageHolder> {

    private ImageChooserListener listener;

    public PostImageAdapter(ImageChooserListener listener) {
        this.listener = listener;
    }

    @Override
    public PostImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(PostImageHolder holder, int position) {
        bindHolder(holder, position);
    }

    public interface ImageChooserListener {
        void onChooseCamera();
        void onChooseFromGallery(String imagePath);
    }

    public PostImageHolder createHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_pose_image_post, parent, false);
        return new PostImageHolder(rootView);
    }

    public void bindHolder(PostImageHolder holder, int position) {

        String imageUri;

        // Position 0 never reads its data item; it loads a bundled drawable through its resource
        // URI.
        if (position == 0) {
            //camera
            imageUri = "drawable://2130837661";
        } else {
            AddPostEntity file = getItem(position);
            imageUri = file.uri;
        }

        // Images are cached in memory only, and EXIF orientation is not applied, so photos appear
        // as stored.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(false)
                .considerExifParams(false)
                .build();
        YogaApplication.getImageLoader().displayImage(imageUri, holder.image, options);
    }

    public class PostImageHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View root;
        private ImageView image;

        public PostImageHolder(View root) {
            super(root);

            this.root = root;
            this.image = root.findViewById(R.id.image);
            this.root.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // Both branches call the listener without a null check, so the constructor must be
            // given a non-null listener.
            int position = getAdapterPosition();

            if (position == 0) {
                listener.onChooseCamera(); //camera
            } else {

                String imageUri;
                AddPostEntity file = getItem(position);
                imageUri = file.uri;

                listener.onChooseFromGallery(imageUri);
            }
        }
    }
}
