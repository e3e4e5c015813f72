/*
 * Video message item that exposes only its text, kept in the inherited first string slot, for
 * reading and writing.
 */
package yoga.data.model.forum.readonly.message;

import yoga.data.model.forum.readonly.MessageItemEntity;

public class VideoMessageItemEntity extends MessageItemEntity {
    public VideoMessageItemEntity() {
    }

    public String getText() {
        return mData1String;
    }

    public void setText(String text) {
        mData1String = text;
    }
}
