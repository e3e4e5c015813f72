package yoga.processor;

/**
 * Locks guarding writes of messages and of upload file entries.
 */
public class UploadLocks {
    /**
     * Both locks are shared static monitors; only some writes of messages and queue entries take
     * them.
     */
    public static final Object messageLock = new Object();
    public static final Object uploadFileLock = new Object();
}
