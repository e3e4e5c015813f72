/*
 * Exposes the inherited first string slot of a message as its text, with a getter and a setter.
 */
package yoga.data.model.forum.mapping.message;

import yoga.data.model.forum.mapping.MessageEntity;

public class TextMessageEntity extends MessageEntity {

    public String getText() {
        return mData1String;
    }

    public void setText(String text) {
        mData1String = text;
    }

}
