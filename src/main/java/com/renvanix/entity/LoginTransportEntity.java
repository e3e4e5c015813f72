/*
 * Captures a login response made of sync timestamps for many content collections, two key strings,
 * camera picker and subscribe banner values, an optional IAP discount and two flags. The JSON
 * constructor converts each timestamp string through the shared ServerClock instance and reads the
 * remaining keys with optInt or the inherited getters. The Parcel constructor and writeToParcel
 * move the same twenty fields as longs, ints, strings, one nested Parcelable and two int-encoded
 * booleans. The read and write sequences must stay identical for a round trip to succeed.
 */
package com.renvanix.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.renvanix.util.ServerClock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to transport login response.
 */
public class LoginTransportEntity extends BaseTransportEntity implements Parcelable {

    public final long transitionsTimestamp;
    public final long pointsTimestamp;
    public final long levelsTimestamp;
    public final long typesTimestamp;
    public final long goalsTimestamp;
    public final long goalCategoriesTimestamp;
    public final long lessonsTimestamp;
    public final long benefitsTimestamp;
    public final long contrasTimestamp;
    public final long musicTracksTimestamp;
    public final long musicAlbumsTimestamp;
    public final long practicesTimestamp;
    public final String apiKey;
    public final String awsIdentityPoolId;
    public final int cameraPickerShow;
    public final int cameraPickerDuration;
    public final int subscribeBannerShow;
    public final IapDiscountTransportEntity iapDiscount;
    public final boolean freeAllContent;
    public final boolean smartDownload;

    /**
     * Each timestamp goes through ServerClock.getInstance().parseTime, which turns the server's
     * time string into a long. optString supplies a default instead of throwing when a key is
     * absent.
     */
    public LoginTransportEntity(JSONObject jsonObject) throws JSONException {
        transitionsTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("transitions_timestamp"));
        pointsTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("points_timestamp"));
        levelsTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("levels_timestamp"));
        typesTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("types_timestamp"));
        goalsTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("goals_timestamp"));
        goalCategoriesTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("goal_categories_timestamp"));
        lessonsTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("lessons_timestamp"));
        benefitsTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("benefits_timestamp"));
        contrasTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("contras_timestamp"));
        musicTracksTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("music_tracks_timestamp"));
        musicAlbumsTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("music_albums_timestamp"));
        // camera_picker_show and camera_picker_duration use optInt directly, which yields 0 when a
        // key is missing or is not numeric.
        cameraPickerShow = jsonObject.optInt("camera_picker_show");
        cameraPickerDuration = jsonObject.optInt("camera_picker_duration");
        practicesTimestamp = ServerClock.getInstance().parseTime(jsonObject.optString("practices_timestamp"));
        apiKey = getString(jsonObject, "api_key");
        awsIdentityPoolId = getString(jsonObject, "aws_identity_pool_id");
        subscribeBannerShow = getInt(jsonObject, "subscribe_banner_show");
        // parseEntity builds the nested discount through IapDiscountTransportEntity's
        // EntityFactory.
        iapDiscount = parseEntity(jsonObject, "iap_discount", IapDiscountTransportEntity.JSON_CREATOR);
        smartDownload = getBoolean(jsonObject, "smart_download");
        freeAllContent = getBoolean(jsonObject, "free_all_content");
    }

    /**
     * Reads the same sequence writeToParcel writes. cameraPickerShow and cameraPickerDuration sit
     * between musicAlbumsTimestamp and practicesTimestamp, so moving practicesTimestamp next to
     * the other timestamps on only one side would misread every later field.
     */
    public LoginTransportEntity(Parcel in) {
        transitionsTimestamp = in.readLong();
        pointsTimestamp = in.readLong();
        levelsTimestamp = in.readLong();
        typesTimestamp = in.readLong();
        goalsTimestamp = in.readLong();
        goalCategoriesTimestamp = in.readLong();
        lessonsTimestamp = in.readLong();
        benefitsTimestamp = in.readLong();
        contrasTimestamp = in.readLong();
        musicTracksTimestamp = in.readLong();
        musicAlbumsTimestamp = in.readLong();
        cameraPickerShow = in.readInt();
        cameraPickerDuration = in.readInt();
        practicesTimestamp = in.readLong();
        apiKey = in.readString();
        awsIdentityPoolId = in.readString();
        subscribeBannerShow = in.readInt();
        // The class loader lets readParcelable recreate the IapDiscountTransportEntity whose class
        // name writeParcelable stored, and a discount written as null comes back as null.
        iapDiscount = in.readParcelable(IapDiscountTransportEntity.class.getClassLoader());
        // smartDownload precedes freeAllContent in the parcel even though the fields are declared
        // in the other order. The two ints are told apart only by position.
        smartDownload = in.readInt() == 1;
        freeAllContent = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(transitionsTimestamp);
        dest.writeLong(pointsTimestamp);
        dest.writeLong(levelsTimestamp);
        dest.writeLong(typesTimestamp);
        dest.writeLong(goalsTimestamp);
        dest.writeLong(goalCategoriesTimestamp);
        dest.writeLong(lessonsTimestamp);
        dest.writeLong(benefitsTimestamp);
        dest.writeLong(contrasTimestamp);
        dest.writeLong(musicTracksTimestamp);
        dest.writeLong(musicAlbumsTimestamp);
        dest.writeInt(cameraPickerShow);
        dest.writeInt(cameraPickerDuration);
        dest.writeLong(practicesTimestamp);
        dest.writeString(apiKey);
        dest.writeString(awsIdentityPoolId);
        dest.writeInt(subscribeBannerShow);
        dest.writeParcelable(iapDiscount, flags);
        dest.writeInt(smartDownload ? 1 : 0);
        dest.writeInt(freeAllContent ? 1 : 0);
    }

    public static final Creator<LoginTransportEntity> CREATOR = new Creator<LoginTransportEntity>() {
        @Override
        public LoginTransportEntity createFromParcel(Parcel in) {
            return new LoginTransportEntity(in);
        }

        @Override
        public LoginTransportEntity[] newArray(int size) {
            return new LoginTransportEntity[size];
        }
    };

    /**
     * EntityFactory view of the JSON constructor, while CREATOR above serves Android unparcelling.
     * createArray gives a typed LoginTransportEntity[] that generic code cannot allocate on its
     * own.
     */
    public static final EntityFactory<LoginTransportEntity> JSON_CREATOR =
            new EntityFactory<LoginTransportEntity>() {
                @Override
                public LoginTransportEntity parse(JSONObject jsonObject) throws JSONException {
                    return new LoginTransportEntity(jsonObject);
                }

                @Override
                public LoginTransportEntity[] createArray(int size) {
                    return new LoginTransportEntity[size];
                }
            };
}
