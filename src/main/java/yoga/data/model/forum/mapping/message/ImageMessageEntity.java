/*
 * Stores an image message's text in the inherited first string slot and its image path in the
 * second slot, through plain getters and setters.
 */
package yoga.data.model.forum.mapping.message;

import yoga.data.model.forum.mapping.MessageEntity;

public class ImageMessageEntity extends MessageEntity {

    public String getText() {
        return mData1String;
    }

    public void setText(String text) {
        mData1String = text;
    }

    public void setImagePath(String path) {
        mData2String = path;
    }

    public String getImagePath() {
        return mData2String;
    }
}
