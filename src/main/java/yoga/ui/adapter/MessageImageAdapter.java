/*
 * Shows forum image messages in a RecyclerView, in either a regular or a popup row layout chosen
 * at construction. The caller supplies the list through setMessages and the highlighted message
 * through setSelectedId. bindMessage reads both for each row, dims images whose status is -1,
 * loads the picture and sends row taps to OnImagePostClickListener. Count, item and id lookups all
 * allow for a list that has not been set yet.
 */
package yoga.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.data.entity.ExternalIdentified;
import com.makeramen.roundedimageview.RoundedImageView;
import com.marqode.yogaplus.R;

import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.model.forum.readonly.MessageItemEntity;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.image.ImageLoaderHelper;
import yoga.util.TimeFormatter;

public class MessageImageAdapter extends DataSourceAdapter {

    /**
     * Held as the reference passed to setMessages and null until then, which getItemCount reports
     * as zero rows.
     */
    private List<MessageItemEntity> messages;
    private OnImagePostClickListener listener;
    /**
     * -1 means no selection, as long as no message id is -1; bindMessage compares each row's id
     * against it to pick the highlight.
     */
    private long selectedId = -1;
    /**
     * Fixed at construction: it selects the popup layout in createHolder and, in bindMessage, a
     * border-color highlight instead of a background highlight.
     */
    private boolean isPopup;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is passed on, but createHolder ignores it, so every row uses the same holder
        // type.
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindMessage((MessageViewHolder) holder, position);
    }

    @Override
    public ExternalIdentified getItem(int position) {
        return getMessage(position);
    }

    public MessageImageAdapter(OnImagePostClickListener listener, boolean isPopupDialog) {
        this.listener = listener;
        this.isPopup = isPopupDialog;
    }

    /**
     * Both layouts must provide the ids looked up in MessageViewHolder, since the same holder
     * class wraps either one.
     */
    public MessageImageAdapter.MessageViewHolder createHolder(ViewGroup parent, int viewType) {
        MessageImageAdapter.MessageViewHolder holder;
        if (!isPopup) {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_pose_image_post, parent, false);
            holder = new MessageImageAdapter.MessageViewHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.list_item_pose_image_post_popup, parent, false);
            holder = new MessageImageAdapter.MessageViewHolder(v);
        }
        return holder;
    }

    /**
     * Only positions below getItemCount are bound, so messages is non-null here. The overlay,
     * alpha and highlight are set both ways on each bind because holders are recycled and would
     * otherwise keep another row's state.
     */
    public void bindMessage(MessageImageAdapter.MessageViewHolder holder, int position) {
        MessageItemEntity message = messages.get(position);
        Context context = holder.rootView.getContext();
        // Rows whose message is not an ImageMessageItemEntity keep whatever their views already
        // show.
        if (message instanceof ImageMessageItemEntity) {
            final ImageMessageItemEntity imageMessage = (ImageMessageItemEntity) message;
            // Status -1 shows the overlay over an image at 60% opacity; any other status shows the
            // image fully opaque with no overlay.
            if (imageMessage.getStatus() == -1) {
                holder.overlayView.setVisibility(View.VISIBLE);
                holder.imageView.setAlpha(0.6f);
            } else {
                holder.overlayView.setVisibility(View.GONE);
                holder.imageView.setAlpha(1f);
            }
            // If either token is non-empty, the message-image loader is used with the application
            // context rather than the row's; if both are empty, the large-image loader is used.
            // Both loaders get the row's progress bar.
            if (!TextUtils.isEmpty(imageMessage.getMediaToken()) || !TextUtils.isEmpty(imageMessage.getSmallMediaToken())) {
                Log.d("progress", "height: " + holder.progressBar.getWidth());
                ImageLoaderHelper.loadMessageImage(YogaApplication.getInstance().getApplicationContext(), holder.imageView, imageMessage, holder.progressBar);
            } else {
                ImageLoaderHelper.loadLargeImage(holder.imageView, imageMessage, holder.progressBar);
            }

            // The listener field is read at tap time, so a null listener makes taps do nothing.
            // The captured message is the one bound now, and each rebind replaces the handler.
            holder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null)
                        listener.onImagePostClick(imageMessage);
                }
            });

            // Only with debug settings: shows the message counter, the formatted post time and a
            // HIDDEN marker for hidden messages.
            if (AppSettings.isDebug) {
                holder.debugText.setVisibility(View.VISIBLE);
                String text = "counter= [" + imageMessage.getCounter() + "]; time= ["
                        + TimeFormatter.formatLocalDateTime(imageMessage.getPostDate()) + "]"
                        + (imageMessage.isHidden() ? " HIDDEN" : "");
                holder.debugText.setText(text);
            }

            if (this.isPopup) {
                // The popup layout's image view has to be a RoundedImageView for this cast to
                // succeed.
                RoundedImageView view = (RoundedImageView) holder.imageView;
                // The selected row differs only by border color in the popup and only by
                // background drawable in the regular list.
                if (message.getId() == selectedId) {
                    view.setBorderColor(context.getResources().getColor(R.color.phone_toolbar_color));
                } else {
                    view.setBorderColor(context.getResources().getColor(R.color.forum_image_border_color));
                }
            } else {
                if (message.getId() == selectedId) {
                    holder.rootView.setBackgroundResource(R.drawable.bg_pose_image_post_selected);
                } else {
                    holder.rootView.setBackgroundResource(R.drawable.bg_pose_image_post);
                }
            }
        }
    }

    /**
     * Only stores the id; rows show the new highlight only when they are bound again.
     */
    public void setSelectedId(long selectedId) {
        this.selectedId = selectedId;
    }

    /**
     * No change notification is sent here, so the list must be refreshed separately for new data
     * to appear.
     */
    public void setMessages(List<MessageItemEntity> messages) {
        this.messages = messages;
    }

    public MessageItemEntity getMessage(int position) {
        return messages != null ? messages.get(position) : null;
    }

    @Override
    public int getItemCount() {
        return messages != null ? messages.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Uses the message's own id, and -1 when no list is set.
        return messages != null ? messages.get(position).getId() : -1;
    }

    public interface OnImagePostClickListener {
        void onImagePostClick(ImageMessageItemEntity item);
    }

    /**
     * Looks up the row's views once per holder; rootView is the inflated row itself and receives
     * both clicks and the selection background.
     */
    public class MessageViewHolder extends RecyclerView.ViewHolder {
        private final ImageView imageView;
        private final View rootView;
        private final View overlayView;
        private final ProgressBar progressBar;
        private final TextView debugText;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.imageView = itemView.findViewById(R.id.image);
            this.overlayView = itemView.findViewById(R.id.image_overlay);
            this.progressBar = itemView.findViewById(R.id.progress);
            this.debugText = itemView.findViewById(R.id.debug);
        }
    }
}
