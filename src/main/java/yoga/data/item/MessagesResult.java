/*
 * Presents a list of messages, a title, a position and a header flag as a data set built directly
 * on the list rather than on a base class. Each indexed read goes through getMessage, which turns
 * a null list or an out-of-range index into null, so size, get and getIdAt all stay safe for any
 * position.
 */
package yoga.data.item;

import java.util.List;

import com.data.dataset.DataSet;
import com.data.entity.ExternalIdentified;
import yoga.config.AppSettings;
import yoga.data.model.forum.readonly.MessageItemEntity;

public class MessagesResult implements DataSet {

    private static final String TAG = MessagesResult.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;

    private List<MessageItemEntity> messages;
    private String title;
    private int position;
    private boolean isLoaded;
    private boolean hasHeader;
    private final Exception error;

    public MessagesResult(List<MessageItemEntity> messages,
                          String title,
                          int position,
                          boolean hasHeader,
                          boolean loaded,
                          Exception error) {
        this.messages = messages;
        this.title = title;
        this.position = position;
        this.hasHeader = hasHeader;
        this.isLoaded = loaded;
        this.error = error;
    }

    public List<MessageItemEntity> getMessages() {
        return messages;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public MessageItemEntity getMessage(int position) {
        // Returns null for a null list, a negative index, or an index at or past the end; for a
        // list of three, positions 0 to 2 return messages and position 3 returns null.
        return (messages == null || position < 0 || messages.size() <= position) ? null : messages.get(position);
    }

    @Override
    public long getIdAt(int position) {
        // Looks the message up through the bounds-checked getMessage and reports -1 when there is
        // none, so an invalid position yields -1 rather than an exception.
        return getMessage(position) != null ? getMessage(position).getId() : -1;
    }

    @Override
    public ExternalIdentified get(int position) {
        return getMessage(position);
    }

    @Override
    public int size() {
        return messages == null ? 0 : messages.size();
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

    public boolean hasHeader() {
        return hasHeader;
    }
}
