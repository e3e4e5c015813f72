/*
 * Holds one selectable video frame entry. Its ids, path, URI, duration, position index and proxied
 * flag are fixed at construction, and only the selected flag can change afterwards.
 */
package yoga.util.player;

import android.net.Uri;

import com.data.entity.Identifiable;
import com.data.entity.MutableEntity;

public class VideoFrame extends MutableEntity implements Identifiable {
    public final long id;
    public final String path;
    public final long externalId;
    public final long duration;
    public final int frameIndex;
    public final Uri uri;
    public final boolean proxied;

    /**
     * The only mutable state, changed through setSelected.
     */
    private boolean selected;

    public VideoFrame(long id, long externalId, String path, Uri uri, long duration, boolean selected, int index, boolean proxied) {
        this.id = id;
        this.externalId = externalId;
        this.path = path;
        this.duration = duration;
        this.selected = selected;
        this.frameIndex = index;
        this.uri = uri;
        this.proxied = proxied;
    }

    /**
     * Answers the overridden getExternalId with the externalId passed to the constructor.
     */
    @Override
    public long getExternalId() {
        return externalId;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
