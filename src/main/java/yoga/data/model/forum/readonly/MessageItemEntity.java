/*
 * Builds read-only forum message objects from cursor rows that combine message columns with user
 * columns, and exposes each one as an expandable parent whose children are replies. A nested table
 * object supplies the content URI, the column projection and the row-to-object mapping. It first
 * picks a subclass from the media type, then fills every field from fixed column positions. The
 * generic data slots hold per-type content, which the subclasses expose under readable names.
 * Reply children live in a list that starts empty, while a separate stored child count reports
 * replies that may not be loaded.
 */
package yoga.data.model.forum.readonly;

import android.database.Cursor;
import android.net.Uri;

import com.bignerdranch.expandablerecyclerview.model.Parent;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.MessagesUserTable;
import yoga.data.model.forum.readonly.message.ImageMessageItemEntity;
import yoga.data.model.forum.readonly.message.TextMessageItemEntity;
import yoga.data.model.forum.readonly.message.VideoMessageItemEntity;

public class MessageItemEntity extends MutableEntity implements Parent<MessageItemEntity> {
    /**
     * Shared factory with only static constants, used to query the message URI and turn each
     * cursor row into a message object.
     */
    public static final EntityTable<MessageItemEntity> ENTITY_CREATOR = new MessageEntityCreator();

    /**
     * Extends the read-only table base, and supplies only the reading side: the URI, the
     * projection, the id position and the row mapping.
     */
    private static class MessageEntityCreator extends ReadOnlyEntityTable<MessageItemEntity> {
        /**
         * Each index is a position in PROJECTIONS. Adding, removing or reordering a column there
         * means shifting these constants to match, or create() reads the wrong values into the
         * fields.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_STATUS = 1;
        private static final int INDX_TOKEN = 2;
        private static final int INDX_MESSAGE_TYPE = 3;
        private static final int INDX_MEDIA_TYPE = 4;
        private static final int INDX_POST_DATE = 5;
        private static final int INDX_COUNTER = 6;
        private static final int INDX_DATA1_STRING = 7;
        private static final int INDX_DATA2_STRING = 8;
        private static final int INDX_DATA3_STRING = 9;
        private static final int INDX_DATA1_INT = 10;
        private static final int INDX_DATA2_INT = 11;
        private static final int INDX_DATA1_LONG = 12;
        private static final int INDX_DATA2_LONG = 13;
        private static final int INDX_USER_EXT_ID = 14;
        private static final int INDX_MEDIA_TOKEN = 15;
        private static final int INDX_MEDIA_SMALL_TOKEN = 16;
        private static final int INDX_LIKES_COUNT = 17;
        private static final int INDX_I_LIKED = 18;
        private static final int INDX_FB_ID = 19;
        private static final int INDX_FB_NAME = 20;
        private static final int INDX_HIDDEN = 21;
        private static final int INDX_CHILDREN_COUNT = 22;

        @Override
        public int getIdColumnPos() {
            return MessageEntityCreator.INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return MessagesUserTable.contentUri;
        }

        /**
         * Columns are prefixed by table because each row mixes message columns with user columns.
         * The order must match the INDX constants above; for example, position 14 is
         * user_table.user_external_id, which is read through INDX_USER_EXT_ID.
         */
        public static final String[] PROJECTIONS = {
                "messages._id",
                "messages.status",
                "messages.token",
                "messages.message_type",
                "messages.media_type",
                "messages.post_date",
                "messages.counter",
                "messages.data1_string",
                "messages.data2_string",
                "messages.data3_string",
                "messages.data1_int",
                "messages.data2_int",
                "messages.data1_long",
                "messages.data2_long",
                "user_table.user_external_id",
                "messages.media_token",
                "messages.media_small_token",
                "messages.likes_count",
                "messages.i_liked",
                "user_table.fb_id",
                "user_table.fb_name",
                "messages.hidden",
                "messages.child_count"};

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        // the media type decides which message subclass is created
        protected static MessageItemEntity createEntity(int mediaType) {
            // Worked cases: 0 gives a text item, 2 a video item and 101 an image item. Any other
            // value, such as 1, falls back to the plain base class, which has no type-specific
            // getters.
            MessageItemEntity entity;
            switch (mediaType) {
                case 0:
                    entity = new TextMessageItemEntity();
                    break;
                case 2:
                    entity = new VideoMessageItemEntity();
                    break;
                case 101:
                    entity = new ImageMessageItemEntity();
                    break;
                default:
                    entity = new MessageItemEntity();
            }
            return entity;
        }

        @Override
        public MessageItemEntity create(final Cursor cursor) {
            // The subclass must be chosen before any field is set, because the object is created
            // here. The media type is then read again below so that it is also stored on the
            // entity.
            MessageItemEntity entity = createEntity(cursor.getInt(MessageEntityCreator.INDX_MEDIA_TYPE));
            entity.id = cursor.getLong(MessageEntityCreator.INDX_ID);
            entity.mStatus = cursor.getInt(MessageEntityCreator.INDX_STATUS);
            entity.mToken = cursor.getString(MessageEntityCreator.INDX_TOKEN);
            entity.mMessageType = cursor.getInt(MessageEntityCreator.INDX_MESSAGE_TYPE);
            entity.mMediaType = cursor.getInt(MessageEntityCreator.INDX_MEDIA_TYPE);
            entity.mPostDate = cursor.getLong(MessageEntityCreator.INDX_POST_DATE);
            entity.mCounter = cursor.getInt(MessageEntityCreator.INDX_COUNTER);
            // The generic slots are copied as raw values. Which getter reads them depends on the
            // subclass chosen above; for example, an image item returns data2_string as its large
            // image path.
            entity.mData1String = cursor.getString(MessageEntityCreator.INDX_DATA1_STRING);
            entity.mData2String = cursor.getString(MessageEntityCreator.INDX_DATA2_STRING);
            entity.mData3String = cursor.getString(MessageEntityCreator.INDX_DATA3_STRING);
            entity.mData1Int = cursor.getInt(MessageEntityCreator.INDX_DATA1_INT);
            entity.mData2Int = cursor.getInt(MessageEntityCreator.INDX_DATA2_INT);
            entity.mData1Long = cursor.getLong(MessageEntityCreator.INDX_DATA1_LONG);
            entity.mData2Long = cursor.getLong(MessageEntityCreator.INDX_DATA2_LONG);
            entity.mUserExtId = cursor.getLong(MessageEntityCreator.INDX_USER_EXT_ID);
            entity.mMediaToken = cursor.getString(MessageEntityCreator.INDX_MEDIA_TOKEN);
            entity.mMediaSmallToken = cursor.getString(MessageEntityCreator.INDX_MEDIA_SMALL_TOKEN);
            entity.mLikesCount = cursor.getInt(MessageEntityCreator.INDX_LIKES_COUNT);
            // Only a stored 1 counts as liked, so 0 or any other number, such as 2, gives false.
            // The hidden flag below follows the same rule.
            entity.mILiked = cursor.getInt(MessageEntityCreator.INDX_I_LIKED) == 1;
            entity.mUserFbId = cursor.getString(MessageEntityCreator.INDX_FB_ID);
            entity.mUserFbName = cursor.getString(MessageEntityCreator.INDX_FB_NAME);
            entity.mHidden = cursor.getInt(MessageEntityCreator.INDX_HIDDEN) == 1;
            // The child count comes from the row, so it can be non-zero even while the reply list
            // is still empty.
            entity.mChildCount = cursor.getInt(MessageEntityCreator.INDX_CHILDREN_COUNT);
            return entity;
        }

        @Override
        public List<MessageItemEntity> createList() {
            return new ArrayList<MessageItemEntity>();
        }
    }

    // this data is for input parameters of messageItem. Child class can be created, which
    // used number data
    protected String mData1String;
    protected String mData2String;
    protected String mData3String;
    protected int mData1Int;
    protected int mData2Int;
    protected long mData1Long;
    protected long mData2Long;

    // user data
    private long mUserExtId;

    private int mMessageType;
    private int mStatus;
    private String mToken;
    private int mMediaType;
    private long mPostDate;
    private int mCounter;
    protected String mMediaToken;
    protected String mMediaSmallToken;
    private int mLikesCount;
    private boolean mILiked;
    private boolean mHidden;
    private int mChildCount;

    private String mUserFbId;
    private String mUserFbName;

    /**
     * Holds the loaded reply children for the expandable list. It starts empty, and getChildList
     * returns this same list, so callers that add to the result change this entity's children.
     */
    private List reply = new ArrayList<MessageItemEntity>();

    public int getMediaType() {
        return mMediaType;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public int getStatus() {
        return mStatus;
    }

    public String getToken() {
        return mToken;
    }

    public String getFbId() {
        return mUserFbId;
    }

    public String getUserFbName() {
        return mUserFbName;
    }

    public long getPostDate() {
        return mPostDate;
    }

    public int getCounter() {
        return mCounter;
    }

    public String getMediaToken() {
        return mMediaToken;
    }

    public String getSmallMediaToken() {
        return mMediaSmallToken;
    }

    public boolean isILiked() {
        return mILiked;
    }

    public int getLikesCount() {
        return mLikesCount;
    }

    public boolean isHidden() {
        return mHidden;
    }

    public int getChildCount() {
        return mChildCount;
    }

    public boolean haveReplies() {
        // True when the stored count is positive or when loaded replies exist. Count 0 with two
        // loaded replies gives true, and count 3 with an empty list also gives true; only count 0
        // with an empty list gives false.
        return getChildCount() > 0 || getChildList() != null && getChildList().size() > 0;
    }

    @Override
    public List getChildList() {
        return reply;
    }

    public void setCounter(int count) {
        mCounter = count;
    }

    public void setToken(String token) {
        mToken = token;
    }

    // sets the child count
    public void getChildList(int childCount) {
        // Overloads the child-list name but only stores the count that getChildCount and
        // haveReplies read; the reply list itself is left untouched.
        mChildCount = childCount;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality uses only the row id, so two objects of different subclasses with the same id
        // are equal. The argument is cast without a type check, so it has to be a
        // MessageItemEntity or null.
        MessageItemEntity entity = (MessageItemEntity) obj;
        return entity != null && id == entity.getId();
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every message starts collapsed in the expandable list, whatever its reply count.
        return false;
    }
}
