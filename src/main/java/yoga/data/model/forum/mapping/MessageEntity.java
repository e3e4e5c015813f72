/*
 * Holds one forum message row and maps it to and from the table behind MessagesTable.contentUri
 * through the nested EntityTable held in ENTITY_CREATOR. getContentValues flattens every field
 * into a named column, and create rebuilds an entity from a cursor by fixed column positions,
 * after first choosing a subclass from the media_type column. Besides named fields such as the
 * token, user, likes and parent token, a row carries generic slots (three strings, two ints, two
 * longs) whose meaning this class does not fix. Boolean fields travel as 1 or 0 integer columns.
 * All fields are plain mutable state behind getters and setters, and many are protected so that
 * subclasses can reach them.
 */
package yoga.data.model.forum.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.MessagesTable;
import yoga.data.model.forum.mapping.message.ImageMessageEntity;
import yoga.data.model.forum.mapping.message.TextMessageEntity;
import yoga.data.model.forum.mapping.message.VideoMessageEntity;

public class MessageEntity extends MutableEntity {
    public static final EntityTable<MessageEntity> ENTITY_CREATOR = new MessageEntityCreator();
    /**
     * Persisted in entity_type; with mEntityId in entity_id, it is copied as stored and given no
     * further meaning here.
     */
    protected int mEntityType;
    private String mToken;
    protected String mParentToken;
    protected long mEntityId;
    /**
     * The full and small media tokens go to separate columns, media_token and media_small_token.
     */
    protected String mMediaToken;
    protected String mMediaSmallToken;
    protected long mUuid;
    protected long mSeq;
    protected long mData1Long;
    protected long mData2Long;
    protected int mLikesCount;
    protected int mAbuseCount;
    /**
     * Generic slots, like the data1 and data2 ints and longs, copied one to one with the
     * data1_string, data2_string and data3_string columns.
     */
    protected String mData2String;
    protected String mData1String;
    /**
     * Besides being stored in media_type, this value decides which subclass create builds for a
     * row.
     */
    private int mMediaType;
    private long mPostDate;
    /**
     * Persisted in the child_count column, whose name differs from the field's.
     */
    protected int mChildrenCount;
    protected String mData3String;
    /**
     * Stored as 1 or 0; only a stored 1 reads back as true.
     */
    protected boolean hidden;
    private int mMessageType;
    private long mUserId;
    private int mStatus;
    private int mCounter;

    public void setUUID(long mUUID) {
        this.mUuid = mUUID;
    }

    public long getUUID() {
        return mUuid;
    }

    public int getStatus() {
        return mStatus;
    }

    public void setStatus(int mStatus) {
        this.mStatus = mStatus;
    }

    public int getMessageType() {
        return mMessageType;
    }

    public void setMessageType(int mMessageType) {
        this.mMessageType = mMessageType;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public int getMediaType() {
        return mMediaType;
    }

    public void setMediaType(int mediaType) {
        mMediaType = mediaType;
    }

    public long getUserId() {
        return mUserId;
    }

    public void setUserId(long mUser_id) {
        this.mUserId = mUser_id;
    }

    public int getCounter() {
        return mCounter;
    }

    public void setCounter(int mCounter) {
        this.mCounter = mCounter;
    }

    public String getData3String() {
        return mData3String;
    }

    public void setData3String(String mData3String) {
        this.mData3String = mData3String;
    }

    public String getData2String() {
        return mData2String;
    }

    public void setData2String(String mData2String) {
        this.mData2String = mData2String;
    }

    public String getData1String() {
        return mData1String;
    }

    public void setData1String(String mData1String) {
        this.mData1String = mData1String;
    }

    /**
     * Reads mData1Int, which is declared further down with the other late fields.
     */
    public int getData1Int() {
        return mData1Int;
    }

    public void setData1Int(int mData1_int) {
        this.mData1Int = mData1_int;
    }

    public int getData2Int() {
        return mData2Int;
    }

    public void setData2Int(int mData2_int) {
        this.mData2Int = mData2_int;
    }

    public long getData1Long() {
        return mData1Long;
    }

    public void setData1Long(long mData1_long) {
        this.mData1Long = mData1_long;
    }

    public long getData2Long() {
        return mData2Long;
    }

    public void setData2Long(long mData2_long) {
        this.mData2Long = mData2_long;
    }

    public void setPostDate(long mPostDate) {
        this.mPostDate = mPostDate;
    }

    public long getPostDate() {
        return mPostDate;
    }

    public String getParentToken() {
        return mParentToken;
    }

    /**
     * Backed by the i_liked column.
     */
    public boolean isILiked() {
        return mILiked;
    }

    public void setILiked(boolean iLiked) {
        this.mILiked = iLiked;
    }

    public String getMediaToken() {
        return mMediaToken;
    }

    public void setMediaToken(String mMediaToken) {
        this.mMediaToken = mMediaToken;
    }

    public boolean isShare() {
        return mShare;
    }

    public void setShare(boolean mShare) {
        this.mShare = mShare;
    }

    public boolean isExpert() {
        return mExpert;
    }

    public void setExpert(boolean mExpert) {
        this.mExpert = mExpert;
    }

    public int getEntityType() {
        return mEntityType;
    }

    public void setEntityType(int mEntityType) {
        this.mEntityType = mEntityType;
    }

    public long getEntityId() {
        return mEntityId;
    }

    public void setEntityId(long mEntityId) {
        this.mEntityId = mEntityId;
    }

    /**
     * Reads the value that setSeq writes, kept in the seq column.
     */
    public long getmSeq() {
        return mSeq;
    }

    public void setSeq(long seq) {
        this.mSeq = seq;
    }

    public int getLikesCount() {
        return mLikesCount;
    }

    public void setLikesCount(int mLikesCount) {
        this.mLikesCount = mLikesCount;
    }

    public int getAbuseCount() {
        return mAbuseCount;
    }

    public void setAbuseCount(int mAbuseCount) {
        this.mAbuseCount = mAbuseCount;
    }

    public String getMediaSmallToken() {
        return mMediaSmallToken;
    }

    public void setMediaSmallToken(String mMediaSmallToken) {
        this.mMediaSmallToken = mMediaSmallToken;
    }

    public int getChildrenCount() {
        return mChildrenCount;
    }

    public void setChildrenCount(int mChildrenCount) {
        this.mChildrenCount = mChildrenCount;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setParentToken(String mParentToken) {
        this.mParentToken = mParentToken;
    }

    /**
     * Declared below the accessors but part of the same row: these fields are persisted in
     * data1_int, data2_int, share, expert and i_liked.
     */
    protected int mData1Int;

    protected int mData2Int;

    protected boolean mShare;

    protected boolean mExpert;

    protected boolean mILiked;

    /**
     * Stateless mapper shared through ENTITY_CREATOR; it reads and writes the fields directly, so
     * every subclass built by createEntity gets the same columns.
     */
    private static class MessageEntityCreator implements EntityTable<MessageEntity> {
        /**
         * Positions into PROJECTIONS; each must equal the index of its column name there, e.g.
         * INDX_MEDIA_TYPE 4 is "media_type" and INDX_PARENT_TOKEN 28 is the last entry.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_STATUS = 1;
        private static final int INDX_TOKEN = 2;
        private static final int INDX_MESSAGE_TYPE = 3;
        private static final int INDX_MEDIA_TYPE = 4;
        private static final int INDX_USER_ID = 5;
        private static final int INDX_POST_DATE = 6;
        private static final int INDX_COUNTER = 7;
        private static final int INDX_DATA1_STRING = 8;
        private static final int INDX_DATA2_STRING = 9;
        private static final int INDX_DATA3_STRING = 10;
        private static final int INDX_DATA1_INT = 11;
        private static final int INDX_DATA2_INT = 12;
        private static final int INDX_DATA1_LONG = 13;
        private static final int INDX_DATA2_LONG = 14;
        private static final int INDX_UUID = 15;
        private static final int INDX_ENTITY_ID = 16;
        private static final int INDX_ENTITY_TYPE = 17;
        private static final int INDX_EXPERT = 18;
        private static final int INDX_SHARE = 19;
        private static final int INDX_CHILDREN_COUNT = 20;
        private static final int INDX_MEDIA_TOKEN = 21;
        private static final int INDX_I_LIKED = 22;
        private static final int INDX_MEDIA_SMALL_TOKEN = 23;
        private static final int INDX_SEQ = 24;
        private static final int INDX_ABUSE_COUNT = 25;
        private static final int INDX_LIKES_COUNT = 26;
        private static final int INDX_HIDDEN = 27;
        private static final int INDX_PARENT_TOKEN = 28;
        /**
         * create reads cursor columns by the INDX_ positions above, so a cursor queried with any
         * other column list or order fills the wrong fields or fails the typed read.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "status",
                "token",
                "message_type",
                "media_type",
                "user_id",
                "post_date",


                "counter",

                "data1_string",
                "data2_string",
                "data3_string",

                "data1_int",
                "data2_int",

                "data1_long",
                "data2_long",

                "uuid",
                "entity_id",
                "entity_type",
                "expert",
                "share",
                "child_count",
                "media_token",
                "i_liked",
                "media_small_token",
                "seq",
                "abuse_count",
                "likes_count",
                "hidden",
                "parent_token",
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return MessagesTable.contentUri;
        }

        // Picks the message subclass from the stored media type.
        protected static MessageEntity createEntity(int mediaType) {
            // Media type 0 gives TextMessageEntity, 101 ImageMessageEntity and 2
            // VideoMessageEntity; any other value, e.g. 1, falls back to a plain MessageEntity.
            MessageEntity ret;
            switch (mediaType) {
                case 0:
                    ret = new TextMessageEntity();
                    break;
                case 101:
                    ret = new ImageMessageEntity();
                    break;
                case 2:
                    ret = new VideoMessageEntity();
                    break;
                default:
                    ret = new MessageEntity();
                    break;
            }
            return ret;
        }

        @Override
        public ContentValues getContentValues(MessageEntity entity) {
            ContentValues values = new ContentValues();
            // An id of 0 or less, as on a new entity, writes no _id value.
            if (entity.id > 0) {
                values.put("_id", entity.id);
            }
            // Each put uses the same column name as PROJECTIONS, so a column added there needs a
            // put here and a read in create.
            values.put("status", entity.mStatus);
            values.put("token", entity.mToken);

            values.put("message_type", entity.mMessageType);

            values.put("media_type", entity.mMediaType);

            values.put("user_id", entity.mUserId);

            values.put("post_date", entity.mPostDate);

            values.put("counter", entity.mCounter);


            values.put("data1_string", entity.mData1String);

            values.put("data2_string", entity.mData2String);

            values.put("data3_string", entity.mData3String);

            values.put("data1_int", entity.mData1Int);

            values.put("data2_int", entity.mData2Int);

            values.put("data1_long", entity.mData1Long);

            values.put("data2_long", entity.mData2Long);

            values.put("uuid", entity.mUuid);

            values.put("entity_id", entity.mEntityId);
            values.put("entity_type", entity.mEntityType);
            // Booleans become 1 or 0 ints, matching the == 1 tests in create.
            values.put("expert", entity.mExpert ? 1 : 0);
            values.put("share", entity.mShare ? 1 : 0);
            values.put("child_count", entity.mChildrenCount);
            values.put("media_token", entity.mMediaToken);
            values.put("i_liked", entity.mILiked ? 1 : 0);
            values.put("media_small_token", entity.mMediaSmallToken);
            values.put("seq", entity.mSeq);
            values.put("abuse_count", entity.mAbuseCount);
            values.put("likes_count", entity.mLikesCount);
            values.put("hidden", entity.hidden ? 1 : 0);
            values.put("parent_token", entity.mParentToken);
            return values;
        }

        @Override
        public MessageEntity create(Cursor cursor) {
            // The subclass has to exist before any field is filled, so media_type is read twice:
            // here to pick the class and below to store the value.
            MessageEntity ret = createEntity(cursor.getInt(INDX_MEDIA_TYPE));
            ret.id = (cursor.getLong(INDX_ID));
            ret.mStatus = (cursor.getInt(INDX_STATUS));
            ret.mToken = (cursor.getString(INDX_TOKEN));
            ret.mMessageType = (cursor.getInt(INDX_MESSAGE_TYPE));
            ret.mMediaType = cursor.getInt(INDX_MEDIA_TYPE);
            ret.mUserId = (cursor.getLong(INDX_USER_ID));
            ret.mPostDate = (cursor.getLong(INDX_POST_DATE));

            ret.mCounter = (cursor.getInt(INDX_COUNTER));

            ret.mData1String = (cursor.getString(INDX_DATA1_STRING));

            ret.mData2String = (cursor.getString(INDX_DATA2_STRING));

            ret.mData3String = (cursor.getString(INDX_DATA3_STRING));

            ret.mData1Int = (cursor.getInt(INDX_DATA1_INT));

            ret.mData2Int = (cursor.getInt(INDX_DATA2_INT));

            ret.mData1Long = (cursor.getLong(INDX_DATA1_LONG));

            ret.mData2Long = (cursor.getLong(INDX_DATA2_LONG));

            ret.mUuid = (cursor.getLong(INDX_UUID));
            ret.mEntityId = cursor.getLong(INDX_ENTITY_ID);
            ret.mEntityType = cursor.getInt(INDX_ENTITY_TYPE);
            // Any stored value other than 1, such as 2 or -1, reads back as false.
            ret.mExpert = cursor.getInt(INDX_EXPERT) == 1;
            ret.mShare = cursor.getInt(INDX_SHARE) == 1;
            ret.mChildrenCount = cursor.getInt(INDX_CHILDREN_COUNT);
            ret.mMediaToken = cursor.getString(INDX_MEDIA_TOKEN);
            ret.mILiked = cursor.getInt(INDX_I_LIKED) == 1;
            ret.mMediaSmallToken = cursor.getString(INDX_MEDIA_SMALL_TOKEN);
            ret.mSeq = cursor.getLong(INDX_SEQ);
            ret.mAbuseCount = cursor.getInt(INDX_ABUSE_COUNT);
            ret.mLikesCount = cursor.getInt(INDX_LIKES_COUNT);
            ret.hidden = cursor.getInt(INDX_HIDDEN) == 1;
            ret.mParentToken = cursor.getString(INDX_PARENT_TOKEN);
            return ret;
        }

        /**
         * Returns a new empty list on each call, for callers that collect rows.
         */
        @Override
        public List<MessageEntity> createList() {
            return new ArrayList<MessageEntity>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
