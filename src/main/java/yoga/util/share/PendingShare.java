/*
 * Holds one deferred Facebook action (photo share, like or comment) and a lazily created,
 * process-wide holder that keeps at most one such action. Callers set the holder before sign-in
 * and read or clear it in the login callbacks. Setting again overwrites, and nothing synchronises
 * access.
 */
package yoga.util.share;

import android.net.Uri;

public class PendingShare {

    public enum ShareType {
        SHARE_PHOTO,
        LIKE_PHOTO,
        SEND_COMMENT
    }

    private ShareType type;
    private Uri uri;
    private long targetId;
    private String text;

    /**
     * Photo and like actions get an empty text rather than null.
     */
    public PendingShare(ShareType type, Uri uri, long targetId) {
        this(type, uri, targetId, "");
    }

    public PendingShare(ShareType type, Uri uri, long targetId, String text) {
        this.type = type;
        this.uri = uri;
        this.targetId = targetId;
        this.text = text;
    }

    public ShareType getType() {
        return type;
    }

    public Uri getUri() {
        return uri;
    }

    public long getTargetId() {
        return targetId;
    }

    public String getText() {
        return text;
    }

    private static class InstanceHolder {
        // Instantiated on first access to the class.
        private static PendingHolder instance = new PendingHolder();
    }

    public static PendingHolder getHolder() {
        return InstanceHolder.instance;
    }

    public static final class PendingHolder {

        private PendingShare pending;

        public void setPendingShare(PendingShare pending) {
            this.pending = pending;
        }

        /**
         * Behaves exactly like setPendingShare: it replaces the entry and does not queue.
         */
        public void push(PendingShare pending) {
            setPendingShare(pending);
        }

        public PendingShare getPending() {
            return pending;
        }

        public void clear() {
            pending = null;
        }
    }
}
