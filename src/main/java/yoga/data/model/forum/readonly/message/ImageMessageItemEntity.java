/*
 * Image message item that exposes the first string slot as its text and the second slot as the
 * large image path, with getters only.
 */
package yoga.data.model.forum.readonly.message;

import yoga.data.model.forum.readonly.MessageItemEntity;

public class ImageMessageItemEntity extends MessageItemEntity {
    public ImageMessageItemEntity() {
    }

    public String getText() {
        return mData1String;
    }

    public String getImageLargePath() {
        return mData2String;
    }
}
