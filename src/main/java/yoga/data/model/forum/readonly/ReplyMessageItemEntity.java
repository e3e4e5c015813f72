/*
 * Reply message item that reads and writes its text in the inherited first string slot.
 */
package yoga.data.model.forum.readonly;

public class ReplyMessageItemEntity extends MessageItemEntity {
    public ReplyMessageItemEntity() {
    }

    public String getText() {
        return mData1String;
    }

    public void setText(String text) {
        mData1String = text;
    }
}
