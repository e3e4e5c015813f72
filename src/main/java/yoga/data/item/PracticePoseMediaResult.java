/*
 * Carries the media items for a range of practice poses, given as a start and end index, and
 * optionally the main videos, alternative videos and video keyframes that go with them. The
 * four-argument constructor leaves videos, altVideos and keyframes null, so callers must check
 * those getters before use; the seven-argument one stores everything passed. The data set view
 * runs over the media items only, and all values are returned unchanged.
 */
package yoga.data.item;

import java.util.ArrayList;

import com.data.dataset.DataSet;
import com.data.entity.ExternalIdentified;
import yoga.data.model.meta.readonly.MetaStreamPoseVideoKeyframes;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.data.model.practice.readonly.player.VideoItem;

public class PracticePoseMediaResult implements DataSet {

    private ArrayList<PracticePoseMediaItemEntity> mediaItems;
    /**
     * The start and end indexes are stored as given and not checked against the media list or
     * against each other.
     */
    private final int startIndex;
    private final int endIndex;
    private final ArrayList<VideoItem> videos;
    private final ArrayList<VideoItem> altVideos;
    private final MetaStreamPoseVideoKeyframes keyframes;
    private Exception error;


    public PracticePoseMediaResult(ArrayList<PracticePoseMediaItemEntity> mediaItems,
                                   final int startIndex,
                                   final int endIndex,
                                   Exception error) {
        this.mediaItems = mediaItems;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.error = error;
        this.videos = null;
        this.altVideos = null;
        this.keyframes = null;
    }

    public PracticePoseMediaResult(ArrayList<PracticePoseMediaItemEntity> mediaItems,
                                   ArrayList<VideoItem> videos,
                                   ArrayList<VideoItem> altVideos,
                                   MetaStreamPoseVideoKeyframes keyframes,
                                   final int startIndex,
                                   final int endIndex,
                                   Exception error) {
        this.mediaItems = mediaItems;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.error = error;
        this.videos = videos;
        this.altVideos = altVideos;
        this.keyframes = keyframes;
    }

    public PracticePoseMediaItemEntity getMediaItem(int position) {
        // Bounds-checked lookup: a null list, a negative index, or one at or past the size yields
        // null, so get never throws for a bad position.
        return (mediaItems != null && position >= 0 && mediaItems.size() > position) ? mediaItems.get(position) : null;
    }

    @Override
    public long getIdAt(int position) {
        // Unlike getMediaItem, this indexes the list directly, so the list must be non-null and
        // the position in range; -1 comes back only when the stored element is null.
        return mediaItems.get(position) != null ? mediaItems.get(position).getId() : -1;
    }

    @Override
    public ExternalIdentified get(int position) {
        return getMediaItem(position);
    }

    @Override
    public int size() {
        // A null media list counts as empty, so size returns 0.
        return mediaItems == null ? 0 : mediaItems.size();
    }

    @Override
    public Exception getError() {
        return error;
    }

    /**
     * Nothing is held open, so closing has nothing to release.
     */
    @Override
    public void close() {
    }

    public ArrayList<PracticePoseMediaItemEntity> getMediaItems() {
        return mediaItems;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public ArrayList<VideoItem> getVideos() {
        return videos;
    }

    public ArrayList<VideoItem> getAltVideos() {
        return altVideos;
    }

    public MetaStreamPoseVideoKeyframes getKeyframes() {
        return keyframes;
    }
}
