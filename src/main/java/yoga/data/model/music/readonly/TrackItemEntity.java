/*
 * Holds one music track row, plus the album id taken from album_tracks, and passes it between
 * components as a Parcelable. The nested TrackItemEntityCreator queries the album-tracks content
 * URI with a fixed projection and copies each row into an entity by column index. Beyond plain
 * getters, isNeedDemo uses the purchase fields and BillingHelper to decide whether the track is
 * limited to its preview. getPlayerDuration builds on that decision, plus a check for a local
 * file, to choose between the full and the demo duration.
 */
package yoga.data.model.music.readonly;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yoga.config.YogaDirectory;
import yoga.data.database.table.AlbumsTracksTable;
import yoga.image.ImageLoaderHelper;
import yoga.util.billing.BillingHelper;

public class TrackItemEntity extends MutableEntity implements Parcelable {

    /**
     * One shared table descriptor: the content URI, projection, id column and row mapping all come
     * from the nested creator class.
     */
    public static final EntityTable<TrackItemEntity> ENTITY_CREATOR = new TrackItemEntityCreator();

    public static final Creator<TrackItemEntity> CREATOR = new Creator<TrackItemEntity>() {
        @Override
        public TrackItemEntity createFromParcel(Parcel in) {
            return new TrackItemEntity(in);
        }

        @Override
        public TrackItemEntity[] newArray(int size) {
            return new TrackItemEntity[size];
        }
    };

    private long externalId;
    private long trackId;
    private int duration;
    private int order;
    private long createDate;
    private String iapId;
    private String demoUrl;
    private LocalString name;
    private int version;
    private int type;
    private String url;
    private int demoDuration;
    private long albumId;
    private float price;
    private String currency;
    private boolean isBought;
    private long boughtTime;
    /**
     * Kept as the raw int read from the enable column, with no conversion to boolean.
     */
    private int enable;

    public TrackItemEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. This sequence differs from the
     * cursor layout: albumId follows demoDuration here but follows currency in PROJECTIONS. That
     * is harmless because the parcel and the cursor are separate formats.
     */
    public TrackItemEntity(Parcel source) {
        externalId = source.readLong();
        trackId = source.readLong();
        duration = source.readInt();
        order = source.readInt();
        createDate = source.readLong();
        iapId = source.readString();
        demoUrl = source.readString();
        name = source.readParcelable(LocalString.class.getClassLoader());
        version = source.readInt();
        type = source.readInt();
        url = source.readString();
        demoDuration = source.readInt();
        albumId = source.readLong();
        price = source.readFloat();
        currency = source.readString();
        isBought = source.readInt() == 1;
        boughtTime = source.readLong();
        enable = source.readInt();
    }


    @Override
    public long getExternalId() {
        return externalId;
    }

    public long getTrackId() {
        return trackId;
    }

    public int getDuration() {
        return duration;
    }

    /**
     * Possible outcomes traced: with a non-empty iapId, not bought and music not unlocked, it
     * returns demoDuration without touching the disk. With externalId 7 and no cached file, it
     * returns demoDuration. With externalId 12, it returns duration whether or not the file
     * exists. Every call that gets past the demo check runs a file existence test.
     */
    public int getPlayerDuration() {
        if (isNeedDemo()) {
            return demoDuration;
        } else {
            // 判断本地有无mp3文件
            String fileDir = ImageLoaderHelper.hexHash(getUrl());
            // The file name depends only on the URL, so a changed url points at a different file.
            // The track then falls back to demo length until that file exists.
            File file = new File(YogaDirectory.MUSIC_TRACKS.ensureDirectory(), fileDir + ".mp3");
            // 外部ID不为12时，本地文件不存在则只播放试听时长
            if (12L != getExternalId() &&
                    !file.exists()) {
                return demoDuration;
            } else {
                return duration;
            }
        }
    }

    public int getOrder() {
        return order;
    }

    public long getCreateDate() {
        return createDate;
    }

    public String getIapId() {
        return iapId;
    }

    public String getDemoUrl() {
        return demoUrl;
    }

    public LocalString getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getDemoDuration() {
        return demoDuration;
    }

    public long getAlbumId() {
        return albumId;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public boolean isBought() {
        return isBought;
    }

    public long getBoughtTime() {
        return boughtTime;
    }

    public int getEnable() {
        return enable;
    }

    /**
     * TextUtils.isEmpty treats null and an empty string alike, so a track with no iapId never
     * needs a demo. All three conditions must hold. For example, an iapId that is set, isBought
     * false and isMusicUnlocked true give false.
     */
    public boolean isNeedDemo() {
        return !TextUtils.isEmpty(iapId)
                && !isBought()
                && !BillingHelper.isMusicUnlocked("");
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(externalId);
        dest.writeLong(trackId);
        dest.writeInt(duration);
        dest.writeInt(order);
        dest.writeLong(createDate);
        dest.writeString(iapId);
        dest.writeString(demoUrl);
        dest.writeParcelable(name, flags);
        dest.writeInt(version);
        dest.writeInt(type);
        dest.writeString(url);
        dest.writeInt(demoDuration);
        dest.writeLong(albumId);
        dest.writeFloat(price);
        dest.writeString(currency);
        dest.writeInt(isBought ? 1 : 0);
        dest.writeLong(boughtTime);
        dest.writeInt(enable);
    }

    /**
     * Maps the album-tracks query to entities. Each INDX_* constant is a position in PROJECTIONS,
     * so the two must change together.
     */
    private static class TrackItemEntityCreator extends ReadOnlyEntityTable<TrackItemEntity> {

        private final static int INDX_ID = 0;
        private final static int INDX_EXTERNAL_ID = INDX_ID + 1;
        private final static int INDX_TRACK_ID = INDX_EXTERNAL_ID + 1;
        private final static int INDX_DURATION = INDX_TRACK_ID + 1;
        private final static int INDX_ORDER = INDX_DURATION + 1;
        private final static int INDX_CREATE_DATE = INDX_ORDER + 1;
        private final static int INDX_IAP_ID = INDX_CREATE_DATE + 1;
        private final static int INDX_DEMO_URL = INDX_IAP_ID + 1;
        private final static int INDX_NAME = INDX_DEMO_URL + 1;
        private final static int INDX_VERSION = INDX_NAME + 1;
        private final static int INDX_TYPE = INDX_VERSION + 1;
        private final static int INDX_URL = INDX_TYPE + 1;
        private final static int INDX_DEMO_DURATION = INDX_URL + 1;
        private final static int INDX_PRICE = INDX_DEMO_DURATION + 1;
        private final static int INDX_CURRENCY = INDX_PRICE + 1;
        /**
         * album_id sits at index 15, between currency and is_bought, as in PROJECTIONS. Moving one
         * without the other would read the wrong column into albumId and shift is_bought and the
         * rest.
         */
        private final static int INDX_ALBUM_ID = INDX_CURRENCY + 1;
        private final static int INDX_IS_BOUGHT = INDX_ALBUM_ID + 1;
        private final static int INDX_BOUGHT_TIME = INDX_IS_BOUGHT + 1;
        private final static int INDX_ENABLE = INDX_BOUGHT_TIME + 1;

        /**
         * The columns come from tracks and album_tracks, so the source behind the URI must expose
         * both. Note that tracks.sort_order feeds the order field and tracks.types feeds the type
         * field.
         */
        public final static String[] PROJECTIONS = new String[]{
                "tracks._id",
                "tracks.external_id",
                "tracks.track_id",
                "tracks.duration",
                "tracks.sort_order",
                "tracks.create_date",
                "tracks.iap_id",
                "tracks.demo_url",
                "tracks.name",
                "tracks.version",
                "tracks.types",
                "tracks.url",
                "tracks.demo_duration",
                "tracks.price",
                "tracks.currency",
                "album_tracks.album_id",
                "tracks.is_bought",
                "tracks.bought_time",
                "tracks.enable"
        };

        @Override
        public Uri getContentUri() {
            return AlbumsTracksTable.contentUri;
        }

        @Override
        public TrackItemEntity create(Cursor cursor) {
            TrackItemEntity entity = new TrackItemEntity();
            entity.id = cursor.getInt(INDX_ID);
            entity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            entity.trackId = cursor.getLong(INDX_TRACK_ID);
            entity.duration = cursor.getInt(INDX_DURATION);
            entity.order = cursor.getInt(INDX_ORDER);
            entity.createDate = cursor.getLong(INDX_CREATE_DATE);
            entity.iapId = cursor.getString(INDX_IAP_ID);
            entity.demoUrl = cursor.getString(INDX_DEMO_URL);
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.version = cursor.getInt(INDX_VERSION);
            entity.type = cursor.getInt(INDX_TYPE);
            entity.url = cursor.getString(INDX_URL);
            entity.demoDuration = cursor.getInt(INDX_DEMO_DURATION);
            entity.price = cursor.getFloat(INDX_PRICE);
            entity.currency = cursor.getString(INDX_CURRENCY);
            entity.albumId = cursor.getLong(INDX_ALBUM_ID);
            // Only a stored value of 1 becomes true; 0 or any other value becomes false.
            entity.isBought = cursor.getInt(INDX_IS_BOUGHT) == 1;
            entity.boughtTime = cursor.getLong(INDX_BOUGHT_TIME);
            entity.enable = cursor.getInt(INDX_ENABLE);
            return entity;
        }

        @Override
        public List<TrackItemEntity> createList() {
            // Returns a new, empty ArrayList on each call, so no list is shared between calls.
            return new ArrayList<TrackItemEntity>();
        }

        @Override
        public int getIdColumnPos() {
            // Tells the base table that tracks._id sits at column 0 of PROJECTIONS.
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
