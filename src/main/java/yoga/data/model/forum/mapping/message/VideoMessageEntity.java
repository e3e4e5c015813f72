/*
 * Maps a video message's text, path and media token onto the inherited first, second and third
 * string slots.
 */
package yoga.data.model.forum.mapping.message;

import yoga.data.model.forum.mapping.MessageEntity;

public class VideoMessageEntity extends MessageEntity {

    public String getText() {
        return mData1String;
    }

    public void setText(String text) {
        mData1String = text;
    }

    public void setPath(String path) {
        mData2String = path;
    }

    public String getPath() {
        return mData2String;
    }

    /**
     * For video messages, the media token accessors read from and write to the third string slot.
     */
    @Override
    public String getMediaToken() {
        return mData3String;
    }

    @Override
    public void setMediaToken(String token) {
        mData3String = token;
    }

}
