/*
 * Text message item whose text lives in the inherited first string slot, with both a getter and a
 * setter.
 */
package yoga.data.model.forum.readonly.message;

import yoga.data.model.forum.readonly.MessageItemEntity;

public class TextMessageItemEntity extends MessageItemEntity {
    public TextMessageItemEntity() {
    }

    public String getText() {
        return mData1String;
    }

    public void setText(String text) {
        mData1String = text;
    }
}
