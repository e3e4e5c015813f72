/*
 * Represents a forum message with twenty-one fields, read from JSON keys such as status,
 * entity_id, seq, text, token, media_token and likes_cnt, or restored from a Parcel. Most values
 * come through base-class getters, while post_date is converted to a long by ServerClock.
 * writeToParcel and the Parcel constructor handle every field in one fixed sequence, with booleans
 * stored as 1/0 ints. Adding or moving a field therefore means changing both methods together.
 * CREATOR and JSON_CREATOR expose the Parcel and JSON paths.
 */
package com.renvanix.entity.forum;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.ServerClock;

import org.json.JSONObject;

public class MessageTransportEntity extends BaseMessageTransportEntity {
    public final int status;

    public final long entityId;

    public final long userId;

    public final boolean expert;

    public final long seq;

    public final int entityType;

    public final String text;

    public final int counter;

    public final boolean share;

    public final String fbId;

    public final int childrenCnt;

    public final long postDate;

    public final String token;

    public final String mediaToken;

    public final int mediaType;

    public final boolean iLiked;

    public final String fbName;

    public final String mediaSmallToken;

    public final int abuseCnt;

    public final int likesCnt;

    public final boolean hidden;

    public MessageTransportEntity(JSONObject json) {
        status = getInt(json, "status");
        entityId = getLong(json, "entity_id");
        userId = getLong(json, "user_id");
        expert = getBoolean(json, "expert");
        seq = getLong(json, "seq");
        entityType = getInt(json, "entity_type");
        text = getStringOrEmpty(json, "text", true);
        counter = getInt(json, "counter");
        share = getBoolean(json, "share");
        fbId = getString(json, "fb_id");
        childrenCnt = getInt(json, "children_cnt");
        // optString gives an empty string when post_date is missing, so parseSimpleTime is never
        // handed null. Only the resulting long is kept, not the original text.
        postDate = ServerClock.getInstance().parseSimpleTime(json.optString("post_date"));
        token = getString(json, "token");
        mediaToken = getString(json, "media_token");
        mediaType = getInt(json, "media_type");
        iLiked = getBoolean(json, "i_liked");
        fbName = getString(json, "fb_name");
        mediaSmallToken = getString(json, "media_small_token");
        abuseCnt = getInt(json, "abuse_cnt");
        likesCnt = getInt(json, "likes_cnt");
        hidden = getBoolean(json, "hidden");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(status);
        out.writeLong(entityId);
        out.writeLong(userId);
        // Each boolean is written as an int, 1 or 0, because the Parcel constructor rebuilds it by
        // comparing the int with 1.
        out.writeInt(expert ? 1 : 0);
        out.writeLong(seq);
        out.writeInt(entityType);
        out.writeString(text);
        out.writeInt(counter);
        out.writeInt(share ? 1 : 0);
        out.writeString(fbId);
        out.writeInt(childrenCnt);
        // postDate is written as the already-parsed long, so a message restored from a Parcel does
        // not go through ServerClock again.
        out.writeLong(postDate);
        out.writeString(token);
        out.writeString(mediaToken);
        out.writeInt(mediaType);
        out.writeInt(iLiked ? 1 : 0);
        out.writeString(fbName);
        out.writeString(mediaSmallToken);
        out.writeInt(abuseCnt);
        out.writeInt(likesCnt);
        out.writeInt(hidden ? 1 : 0);
    }

    public static final Parcelable.Creator<MessageTransportEntity> CREATOR
            = new Parcelable.Creator<MessageTransportEntity>() {
        @Override
        public MessageTransportEntity createFromParcel(Parcel in) {
            return new MessageTransportEntity(in);
        }

        @Override
        public MessageTransportEntity[] newArray(int size) {
            return new MessageTransportEntity[size];
        }
    };

    public static final EntityFactory<MessageTransportEntity> JSON_CREATOR
            = new EntityFactory<MessageTransportEntity>() {
        @Override
        public MessageTransportEntity parse(JSONObject jsonObject) {
            return new MessageTransportEntity(jsonObject);
        }

        @Override
        public MessageTransportEntity[] createArray(int size) {
            return new MessageTransportEntity[size];
        }
    };

    /**
     * Each read must match the type and position of the corresponding write. For example, expert
     * is the fourth value: an int that comes back true only when it equals 1. postDate is the
     * twelfth value and is read as a long.
     */
    public MessageTransportEntity(Parcel in) {
        status = in.readInt();
        entityId = in.readLong();
        userId = in.readLong();
        expert = in.readInt() == 1;
        seq = in.readLong();
        entityType = in.readInt();
        text = in.readString();
        counter = in.readInt();
        share = in.readInt() == 1;
        fbId = in.readString();
        childrenCnt = in.readInt();
        postDate = in.readLong();
        token = in.readString();
        mediaToken = in.readString();
        mediaType = in.readInt();
        iLiked = in.readInt() == 1;
        fbName = in.readString();
        mediaSmallToken = in.readString();
        abuseCnt = in.readInt();
        likesCnt = in.readInt();
        hidden = in.readInt() == 1;
    }
}
