/*
 * Holds one album row read through a content URI and passes it between Android components as a
 * Parcelable. The nested AlbumItemEntityCreator supplies the URI and column projection, then
 * copies each cursor row into a new entity by fixed column index. Outside that mapper and the
 * Parcel constructor, the private fields are only read through getters. Parceling writes and reads
 * the same fields in one fixed sequence, and the five image paths are exposed through the
 * ImageLoaderHelper.ImageSource getters so an album can act as an image source.
 */
package yoga.data.model.music.readonly;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.AlbumsImageTable;
import yoga.image.ImageLoaderHelper;

public class AlbumItemEntity extends MutableEntity implements Parcelable,
        ImageLoaderHelper.ImageSource {

    /**
     * One shared table descriptor: the content URI, projection, id column and row mapping all come
     * from the nested creator class.
     */
    public static final EntityTable<AlbumItemEntity> ENTITY_CREATOR = new AlbumItemEntityCreator();

    /**
     * Android's Parcelable machinery looks up this CREATOR field and rebuilds each entity through
     * the Parcel constructor.
     */
    public static final Creator<AlbumItemEntity> CREATOR = new Creator<AlbumItemEntity>() {
        @Override
        public AlbumItemEntity createFromParcel(Parcel in) {
            return new AlbumItemEntity(in);
        }

        @Override
        public AlbumItemEntity[] newArray(int size) {
            return new AlbumItemEntity[size];
        }
    };

    private long externalId;
    private int duration;
    /**
     * Description and name are LocalString values decoded from blob columns, and they are parceled
     * as nested Parcelables rather than plain strings.
     */
    private LocalString description;
    private int order;
    private long createDate;
    private String iapId;
    private LocalString name;
    private int version;
    private int countOfTracks;

    private String pathImageLarge;
    private String pathImageSmall;
    private String pathImageMedium;
    private String pathImageXl;
    private String pathImageXs;

    private float price;
    private String currency;
    /**
     * Kept as a boolean but stored as an int: only a column value of 1 maps to true, and the
     * parcel carries 1 or 0.
     */
    private boolean isBought;
    private String actualIapId;

    public AlbumItemEntity() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Parcel data carries no field
     * names, so adding, removing or reordering one read here without the matching write misreads
     * every later field.
     */
    public AlbumItemEntity(Parcel source) {
        externalId = source.readLong();
        duration = source.readInt();
        // The LocalString class loader is passed so the nested Parcelable can be instantiated on
        // the receiving side.
        description = source.readParcelable(LocalString.class.getClassLoader());
        order = source.readInt();
        createDate = source.readLong();
        iapId = source.readString();
        name = source.readParcelable(LocalString.class.getClassLoader());
        version = source.readInt();
        countOfTracks = source.readInt();
        price = source.readFloat();
        currency = source.readString();
        isBought = source.readInt() == 1;
        actualIapId = source.readString();
        pathImageLarge = source.readString();
        pathImageSmall = source.readString();
        pathImageMedium = source.readString();
        pathImageXl = source.readString();
        pathImageXs = source.readString();
    }


    @Override
    public long getExternalId() {
        return externalId;
    }

    public int getDuration() {
        return duration;
    }

    public LocalString getDescription() {
        return description;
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

    public LocalString getName() {
        return name;
    }

    public int getVersion() {
        return version;
    }

    public int getCountOfTracks() {
        return countOfTracks;
    }

    @Override
    public String getImageLarge() {
        return pathImageLarge;
    }

    @Override
    public String getImageSmall() {
        return pathImageSmall;
    }

    @Override
    public String getImageMedium() {
        return pathImageMedium;
    }

    @Override
    public String getImageXL() {
        return pathImageXl;
    }

    @Override
    public String getImageXS() {
        return pathImageXs;
    }

    /**
     * Returns the constant 0 for every album; no field backs this value.
     */
    @Override
    public int getImageSex() {
        return 0;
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

    public String getActualIapId() {
        return actualIapId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(externalId);
        dest.writeInt(duration);
        dest.writeParcelable(description, flags);
        dest.writeInt(order);
        dest.writeLong(createDate);
        dest.writeString(iapId);
        dest.writeParcelable(name, flags);
        dest.writeInt(version);
        dest.writeInt(countOfTracks);
        dest.writeFloat(price);
        dest.writeString(currency);
        dest.writeInt(isBought ? 1 : 0);
        dest.writeString(actualIapId);
        dest.writeString(pathImageLarge);
        dest.writeString(pathImageSmall);
        dest.writeString(pathImageMedium);
        dest.writeString(pathImageXl);
        dest.writeString(pathImageXs);
    }

    /**
     * Maps the album query to entities. Each INDX_* constant is a position in PROJECTIONS, so the
     * two must change together.
     */
    private static class AlbumItemEntityCreator extends ReadOnlyEntityTable<AlbumItemEntity> {

        private final static int INDX_ID = 0;
        /**
         * Each index is the previous one plus one, running from 0 for albums._id to 18 for
         * image_table.xs_path. Inserting a column into PROJECTIONS needs a new constant at the
         * same point, so every later index shifts by one.
         */
        private final static int INDX_EXTERNAL_ID = INDX_ID + 1;
        private final static int INDX_DURATION = INDX_EXTERNAL_ID + 1;
        private final static int INDX_DESCRIPTION = INDX_DURATION + 1;
        private final static int INDX_ORDER = INDX_DESCRIPTION + 1;
        private final static int INDX_CREATE_DATE = INDX_ORDER + 1;
        private final static int INDX_IAP_ID = INDX_CREATE_DATE + 1;
        private final static int INDX_NAME = INDX_IAP_ID + 1;
        private final static int INDX_VERSION = INDX_NAME + 1;
        private final static int INDX_COUNT_OF_TRACKS = INDX_VERSION + 1;

        private final static int INDX_PRICE = INDX_COUNT_OF_TRACKS + 1;
        private final static int INDX_CURRENCY = INDX_PRICE + 1;
        private final static int INDX_IS_BOUGHT = INDX_CURRENCY + 1;

        private final static int INDX_ACTUAL_IAP_ID = INDX_IS_BOUGHT + 1;

        private final static int INDX_PATH_IMAGE_LARGE = INDX_ACTUAL_IAP_ID + 1;
        private final static int INDX_PATH_IMAGE_SMALL = INDX_PATH_IMAGE_LARGE + 1;
        private final static int INDX_PATH_IMAGE_MEDIUM = INDX_PATH_IMAGE_SMALL + 1;
        private final static int INDX_PATH_IMAGE_XL = INDX_PATH_IMAGE_MEDIUM + 1;
        private final static int INDX_PATH_IMAGE_XS = INDX_PATH_IMAGE_XL + 1;

        /**
         * The columns are qualified by two table names, albums and image_table, so the source
         * behind the content URI must expose both. The array order, not the names, decides which
         * cursor index each value comes from. For example, position 4 is albums.sort_order, which
         * INDX_ORDER reads into the order field.
         */
        public final static String[] PROJECTIONS = new String[]{
                "albums._id",
                "albums.external_id",
                "albums.duration",
                "albums.description",
                "albums.sort_order",
                "albums.create_date",
                "albums.iap_id",
                "albums.name",
                "albums.version",
                "albums.count_of_tracks",
                "albums.price",
                "albums.currency",
                "albums.is_bought",
                "albums.actual_iap_id",
                "image_table.large_path",
                "image_table.small_path",
                "image_table.medium_path",
                "image_table.xl_path",
                "image_table.xs_path"
        };

        @Override
        public Uri getContentUri() {
            return AlbumsImageTable.contentUri;
        }

        @Override
        public AlbumItemEntity create(Cursor cursor) {
            AlbumItemEntity entity = new AlbumItemEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            entity.duration = cursor.getInt(INDX_DURATION);
            entity.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTION));
            entity.order = cursor.getInt(INDX_ORDER);
            entity.createDate = cursor.getLong(INDX_CREATE_DATE);
            entity.iapId = cursor.getString(INDX_IAP_ID);
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.version = cursor.getInt(INDX_VERSION);
            entity.countOfTracks = cursor.getInt(INDX_COUNT_OF_TRACKS);
            entity.price = cursor.getFloat(INDX_PRICE);
            entity.currency = cursor.getString(INDX_CURRENCY);
            // Any stored value other than 1, such as 0 or 2, becomes false.
            entity.isBought = cursor.getInt(INDX_IS_BOUGHT) == 1;
            entity.actualIapId = cursor.getString(INDX_ACTUAL_IAP_ID);
            entity.pathImageLarge = cursor.getString(INDX_PATH_IMAGE_LARGE);
            entity.pathImageSmall = cursor.getString(INDX_PATH_IMAGE_SMALL);
            entity.pathImageMedium = cursor.getString(INDX_PATH_IMAGE_MEDIUM);
            entity.pathImageXl = cursor.getString(INDX_PATH_IMAGE_XL);
            entity.pathImageXs = cursor.getString(INDX_PATH_IMAGE_XS);
            return entity;
        }

        @Override
        public List<AlbumItemEntity> createList() {
            // Returns a new, empty ArrayList on each call, so no list is shared between calls.
            return new ArrayList<AlbumItemEntity>();
        }

        @Override
        public int getIdColumnPos() {
            // Tells the base table that _id sits at column 0 of PROJECTIONS.
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
