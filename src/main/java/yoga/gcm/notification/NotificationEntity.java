/*
 * Models one push notification payload and lets it travel between components as a Parcelable. It
 * is first built from the push JSON, which fixes the numeric type codes, the target id, the
 * product count and the display text. The url starts empty and is set only through the setter. The
 * parcel constructor rebuilds the object from what writeToParcel wrote, field by field.
 */
package yoga.gcm.notification;

import android.os.Parcel;
import android.os.Parcelable;

import com.marqode.yogaplus.R;

import org.json.JSONObject;

import yoga.YogaApplication;

public class NotificationEntity implements Parcelable {

    public static final Creator<NotificationEntity> CREATOR = new Creator<NotificationEntity>() {

        @Override
        public NotificationEntity createFromParcel(Parcel in) {
            return new NotificationEntity(in);
        }

        @Override
        public NotificationEntity[] newArray(int size) {
            return new NotificationEntity[size];
        }
    };

    private int badge;
    private int pushType;
    private int entityType;
    private int actionType;
    private long id;
    private int productCount;

    private String message;
    private String url;

    /**
     * Reads the top-level "badge" and "message", the "custom" object's "pty" and the nested "da"
     * object's "ety", "ac", "id" and "pc"; missing numeric keys become zero. The text comes from a
     * string resource for push type 3, and for push type 1 with entity type 4 or 6. Every other
     * combination uses the payload's "message".
     */
    public NotificationEntity(JSONObject jsonObject) {
        badge = jsonObject.optInt("badge");
        final JSONObject customJsonObject = jsonObject.optJSONObject("custom");
        final JSONObject daJsonObject = customJsonObject.optJSONObject("da");

        pushType = customJsonObject.optInt("pty");
        entityType = daJsonObject.optInt("ety");
        actionType = daJsonObject.optInt("ac");
        id = daJsonObject.optLong("id");
        productCount = daJsonObject.optInt("pc");

        if (pushType == 3) {
            message = YogaApplication.getInstance().getResources().getString(R.string.promotion_notification_text);
        } else if (pushType == 1 && entityType == 4) {
            message = YogaApplication.getInstance().getResources().getString(R.string.we_have_new_class);
        } else if (pushType == 1 && entityType == 6) {
            message = YogaApplication.getInstance().getResources().getString(R.string.we_have_new_course);
        } else {
            message = jsonObject.optString("message");
        }

        // A true "lk" flag overrides any resource text with the payload message. For example, pty
        // 3 with lk true shows the server's text, not the promotion string.
        if (daJsonObject.optBoolean("lk", false)) {
            message = jsonObject.optString("message");
        }
    }

    /**
     * Reads in the same order and with the same types that writeToParcel writes; any reordering in
     * one method must be mirrored in the other.
     */
    protected NotificationEntity(Parcel in) {
        badge = in.readInt();
        pushType = in.readInt();
        entityType = in.readInt();
        actionType = in.readInt();
        id = in.readLong();
        productCount = in.readInt();
        message = in.readString();
        url = in.readString();
    }

    public long getId() {
        return id;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The only way url is set before parceling; entities built from JSON keep it null until this
     * is called.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isEntityType1() {
        return entityType == 1;
    }

    public boolean isEntityType4() {
        return entityType == 4;
    }

    public boolean isEntityType6() {
        return entityType == 6;
    }

    public boolean isEntityType7() {
        return entityType == 7;
    }

    public boolean isPushType1() {
        return pushType == 1;
    }

    public boolean isPushType2() {
        return pushType == 2;
    }

    public boolean isPushType4() {
        return pushType == 4;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(badge);
        dest.writeInt(pushType);
        dest.writeInt(entityType);
        dest.writeInt(actionType);
        dest.writeLong(id);
        dest.writeInt(productCount);
        dest.writeString(message);
        dest.writeString(url);
    }
}
