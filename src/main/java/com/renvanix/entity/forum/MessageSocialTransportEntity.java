/*
 * Holds a forum message's token, two counts and two flags, read from the keys token,
 * children_count, likes_count, i_liked and hidden, or restored from a Parcel. The parcel layout
 * puts childrenCount first and token second, which differs from the JSON order. writeToParcel and
 * the Parcel constructor must therefore keep that exact sequence. CREATOR and JSON_CREATOR expose
 * the two construction paths to Android and to generic parsing code.
 */
package com.renvanix.entity.forum;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

public class MessageSocialTransportEntity extends BaseMessageTransportEntity {
    public final String token;

    public final int childrenCount;

    public final boolean iLiked;

    public final int likesCount;

    public final boolean hidden;

    public MessageSocialTransportEntity(JSONObject json) {
        token = getString(json, "token");
        childrenCount = getInt(json, "children_count");
        iLiked = getBoolean(json, "i_liked");
        likesCount = getInt(json, "likes_count");
        hidden = getBoolean(json, "hidden");
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(childrenCount);
        out.writeString(token);

        // Booleans travel as ints, 1 for true and 0 for false.
        out.writeInt(iLiked ? 1 : 0);
        out.writeInt(likesCount);
        out.writeInt(hidden ? 1 : 0);
    }

    public static final Parcelable.Creator<MessageSocialTransportEntity> CREATOR
            = new Parcelable.Creator<MessageSocialTransportEntity>() {
        @Override
        public MessageSocialTransportEntity createFromParcel(Parcel in) {
            return new MessageSocialTransportEntity(in);
        }

        @Override
        public MessageSocialTransportEntity[] newArray(int size) {
            return new MessageSocialTransportEntity[size];
        }
    };

    public static final EntityFactory<MessageSocialTransportEntity> JSON_CREATOR
            = new EntityFactory<MessageSocialTransportEntity>() {
        @Override
        public MessageSocialTransportEntity parse(JSONObject jsonObject) {
            return new MessageSocialTransportEntity(jsonObject);
        }

        @Override
        public MessageSocialTransportEntity[] createArray(int size) {
            return new MessageSocialTransportEntity[size];
        }
    };

    public MessageSocialTransportEntity(Parcel in) {
        childrenCount = in.readInt();
        token = in.readString();
        // Only the value 1 reads back as true, so any other int stored at this position restores
        // the flag as false.
        iLiked = in.readInt() == 1;
        likesCount = in.readInt();
        hidden = in.readInt() == 1;
    }
}
