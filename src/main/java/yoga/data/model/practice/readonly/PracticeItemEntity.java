/*
 * Holds one practice row read from a joined practice and image query, and passes it between
 * Android components as a Parcelable. The nested creator gives the projection, the id column and
 * the content URI, and builds an entity from a cursor by column position. The parcel constructor
 * and writeToParcel copy the same fields in their own order. The getters turn raw int codes into
 * booleans (source type, download state, sharing origin), a sharing type number and an image size
 * mode, so a change to the codes stored in the table changes what these getters report.
 */
package yoga.data.model.practice.readonly;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PracticeImageTable;
import yoga.image.ImageLoaderHelper;
import yoga.image.ImageLoaderHelper.ImageSource;
import yoga.ui.fragment.player.BasePracticePlayerFragment;

public class PracticeItemEntity extends MutableEntity implements Parcelable, ImageSource, BasePracticePlayerFragment.IPlayEntity {
    /**
     * Shared, stateless table description that callers pass to the data layer to query practice
     * rows and turn each cursor row into an entity with PracticeItemEntityCreator.create.
     */
    public static final EntityTable<PracticeItemEntity> ENTITY_CREATOR = new PracticeItemEntityCreator();

    /**
     * Can be null after a parcel round trip if a null was written, so getEntityName falls back to
     * an empty LocalString rather than returning this field directly.
     */
    private LocalString name;
    private LocalString description;
    private String iap;

    private String imageLargePath;
    private String imageSmallPath;
    private String imageMediumPath;
    private String imageXLPath;
    private String imageXSPath;

    private long duration;
    private int countOfPoses;

    private int practiceSex;
    private int complexity;
    private int sourceType;

    private int practiceFrom;
    /**
     * Filled from the cursor and carried through the parcel, but no getter in this class exposes
     * it.
     */
    private long updatedAt;

    /**
     * Raw download code that only has meaning together with practiceSex; isDownload treats 1 and 2
     * as tied to one sex each and 3 as counting for both.
     */
    private int download;
    private float price;
    private String currency;

    private int size;

    private long externalId;
    private boolean favorite;
    private int countOfOpening;
    private int featured;
    private int timeType;

    /**
     * Leaves every field at its Java default; the creator's create method fills them one by one
     * through direct field access.
     */
    protected PracticeItemEntity() {
        super();
    }

    @Override
    public long getExternalId() {
        return externalId;
    }

    @Override
    public LocalString getEntityName() {
        // Callers of the IPlayEntity and entity name can rely on a non-null result even when the
        // row or parcel held no name.
        return name == null ? LocalString.createEmpty() : name;
    }

    public long getDuration() {
        return duration;
    }

    public int getCountOfPoses() {
        return countOfPoses;
    }

    public int getSourceType() {
        return sourceType;
    }

    public int getComplexity() {
        return complexity;
    }

    public int getPracticeSex() {
        return practiceSex;
    }

    @Override
    public String getImageLarge() {
        return imageLargePath;
    }

    @Override
    public String getImageSmall() {
        return imageSmallPath;
    }

    @Override
    public String getImageMedium() {
        return imageMediumPath;
    }

    @Override
    public String getImageXL() {
        return imageXLPath;
    }

    @Override
    public String getImageXS() {
        return imageXSPath;
    }

    @Override
    public int getImageSex() {
        // Only practiceSex 2 maps to MODE_LARGE; 1, 0 and any other value map to MODE_SMALL.
        return practiceSex == 2 ? ImageLoaderHelper.MODE_LARGE : ImageLoaderHelper.MODE_SMALL;
    }

    // parcelable

    @Override
    public int describeContents() {
        return 0;
    }

    public LocalString getDescription() {
        // Unlike getEntityName there is no empty fallback here, so this returns whatever the
        // cursor or parcel produced, including null from a parcel that carried null.
        return description;
    }

    public String getIap() {
        return iap;
    }

    public boolean isSourceTypeCustom() {
        // The three source type checks test codes 1, 2 and 3; a row with any other code, including
        // 0, makes all three return false.
        return sourceType == 1;
    }

    public boolean isSourceTypeMarket() {
        return sourceType == 2;
    }

    public boolean isSourceTypeSharingCustom() {
        return sourceType == 3;
    }

    public boolean isSharingTypeFromServer() {
        // practiceFrom 1 means the practice came from the server for sharing; every other value,
        // including 0, counts as not from the server.
        return practiceFrom == 1;
    }

    @Override
    public int getSex() {
        return practiceSex;
    }

    @Override
    public int getSharingEntityType() {
        // Maps the sharing origin to a sharing entity type: 4 when practiceFrom is 1, otherwise 5.
        return isSharingTypeFromServer() ? 4 : 5;
    }

    public boolean isDownload() {
        // A download code of 0 is never a download whatever the sex. Example trace: practiceSex 1
        // with download 2 gives false, practiceSex 2 with download 2 gives true, and download 3
        // gives true for both sex 1 and sex 2. A practiceSex other than 1 or 2 always ends in
        // false.
        if (download == 0) {
            return false;
        } else if (practiceSex == 2 && ((download == 2) || (download == 3))) {
            return true;
        } else if (practiceSex == 1 && ((download == 1) || (download == 3))) {
            return true;
        } else {
            return false;
        }
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public int getSize() {
        return size;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getCountOfOpening() {
        return countOfOpening;
    }

    public boolean isNew() {
        // Counts as new while opened fewer than three times: 0, 1 and 2 give true, 3 and above
        // give false.
        return countOfOpening < 3;
    }

    public int getFeatured() {
        return featured;
    }

    public int getTimeType() {
        return timeType;
    }

    /**
     * Android finds this field by its exact name CREATOR when unparcelling, and it delegates to
     * the protected Parcel constructor.
     */
    public static final Parcelable.Creator<PracticeItemEntity> CREATOR = new Parcelable.Creator<PracticeItemEntity>() {
        @Override
        public PracticeItemEntity createFromParcel(Parcel in) {
            return new PracticeItemEntity(in);
        }

        @Override
        public PracticeItemEntity[] newArray(int size) {
            return new PracticeItemEntity[size];
        }
    };

    /**
     * Fields are read in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field here without the same change there shifts every later value onto the
     * wrong field. favorite is in the parcel as an int, 1 for true and 0 for false.
     */
    protected PracticeItemEntity(Parcel in) {
        id = in.readLong();
        externalId = in.readLong();
        imageSmallPath = in.readString();
        imageLargePath = in.readString();
        imageMediumPath = in.readString();
        imageXLPath = in.readString();
        imageXSPath = in.readString();
        name = in.readParcelable(LocalString.class.getClassLoader());
        duration = in.readLong();
        updatedAt = in.readLong();
        countOfPoses = in.readInt();
        sourceType = in.readInt();
        description = in.readParcelable(LocalString.class.getClassLoader());
        iap = in.readString();
        complexity = in.readInt();
        practiceFrom = in.readInt();
        practiceSex = in.readInt();

        download = in.readInt();
        price = in.readFloat();
        currency = in.readString();

        size = in.readInt();
        countOfOpening = in.readInt();
        featured = in.readInt();
        timeType = in.readInt();
        favorite = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags go unchanged to the two nested LocalString parcelables so they are written
        // under the same rules as this entity.
        dest.writeLong(id);
        dest.writeLong(externalId);
        dest.writeString(imageSmallPath);
        dest.writeString(imageLargePath);
        dest.writeString(imageMediumPath);
        dest.writeString(imageXLPath);
        dest.writeString(imageXSPath);
        dest.writeParcelable(name, flags);
        dest.writeLong(duration);
        dest.writeLong(updatedAt);
        dest.writeInt(countOfPoses);
        dest.writeInt(sourceType);
        dest.writeParcelable(description, flags);
        dest.writeString(iap);
        dest.writeInt(complexity);
        dest.writeInt(practiceFrom);
        dest.writeInt(practiceSex);
        dest.writeInt(download);
        dest.writeFloat(price);
        dest.writeString(currency);
        dest.writeInt(size);
        dest.writeInt(countOfOpening);
        dest.writeInt(featured);
        dest.writeInt(timeType);
        dest.writeInt(favorite ? 1 : 0);
    }

    /**
     * Builds entities from rows of the query behind PracticeImageTable.contentUri. Each INDX
     * constant is a position in PROJECTIONS, so the two have to change together.
     */
    private static class PracticeItemEntityCreator extends ReadOnlyEntityTable<PracticeItemEntity> {
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_PATH_IMAGE_LARGE = 2;
        private static final int INDX_PATH_IMAGE_SMALL = 3;
        private static final int INDX_PATH_IMAGE_MEDIUM = 4;
        private static final int INDX_PATH_IMAGE_XL = 5;
        private static final int INDX_PATH_IMAGE_XS = 6;
        private static final int INDX_DURATION = 7;
        private static final int INDX_UPDATED_AT = 8;
        private static final int INDX_NAME = 9;
        private static final int INDX_COUNT_OF_POSES = 10;
        private static final int INDX_SOURCE_TYPE = 11;
        private static final int INDX_DESCRIPTION = 12;
        private static final int INDX_IAP_ID = 13;
        private static final int INDX_COMPLEXITY = 14;
        private static final int INDX_PRACTICE_FROM = 15;
        private static final int INDX_PRACTICE_SEX = 16;
        private static final int INDX_DOWNLOAD = 17;
        private static final int INDX_PRICE = 18;
        private static final int INDX_CURRENCY = 19;
        private static final int INDX_SIZE = 20;
        private static final int INDX_FAVORITE = 21;
        private static final int INDX_COUNT_OF_OPENING = 22;
        private static final int INDX_FEATURED = 23;
        private static final int INDX_TIME_TYPE = 24;

        /**
         * The order of this array fixes the cursor column positions that create reads. Columns are
         * qualified with practice_table and image_table, so the query behind the content URI has
         * to expose both tables under those names.
         */
        public static final String[] PROJECTIONS = new String[] {
                "practice_table._id",               // 0
                "practice_table.external_id",       // 1
                "image_table.large_path",           // 2
                "image_table.small_path",           // 3
                "image_table.medium_path",          // 4
                "image_table.xl_path",              // 5
                "image_table.xs_path",              // 6
                "practice_table.duration",          // 7
                "practice_table.updated_at",        // 8
                "practice_table.name",              // 9
                "practice_table.count_of_poses",    // 10
                "practice_table.source_type",       // 11
                "practice_table.description",       // 12
                "practice_table.iap_id",            // 13
                "practice_table.complexity",        // 14
                "practice_table.practice_from",     // 15
                "practice_table.sex",               // 16
                "practice_table.download",          // 17
                "practice_table.price",             // 18
                "practice_table.currency",          // 19
                "practice_table.size",              // 20
                "practice_table.favorite",          // 21
                "practice_table.count_of_opening",  // 22
                "practice_table.featured",          // 23
                "practice_table.time_type",         // 24
        };

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public int getIdColumnPos() {
            // Position 0 is practice_table._id, which create also reads into the entity id.
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PracticeImageTable.contentUri;
        }

        @Override
        public PracticeItemEntity create(Cursor cursor) {
            PracticeItemEntity entity = new PracticeItemEntity();

            // Every read uses a fixed column position, not a column name, so the cursor has to
            // come from a query that used exactly PROJECTIONS.
            entity.id = cursor.getLong(INDX_ID);

            entity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            // The image paths are assigned in a different order from the projection (small before
            // large). This is harmless because each read goes by index.
            entity.imageSmallPath = cursor.getString(INDX_PATH_IMAGE_SMALL);
            entity.imageLargePath = cursor.getString(INDX_PATH_IMAGE_LARGE);
            entity.imageMediumPath = cursor.getString(INDX_PATH_IMAGE_MEDIUM);
            entity.imageXLPath = cursor.getString(INDX_PATH_IMAGE_XL);
            entity.imageXSPath = cursor.getString(INDX_PATH_IMAGE_XS);

            entity.duration = cursor.getLong(INDX_DURATION);
            entity.updatedAt = cursor.getLong(INDX_UPDATED_AT);
            // Name and description are stored as blobs and decoded into LocalString objects by
            // LocalString.create.
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.countOfPoses = cursor.getInt(INDX_COUNT_OF_POSES);

            entity.sourceType = cursor.getInt(INDX_SOURCE_TYPE);
            entity.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTION));
            entity.iap = cursor.getString(INDX_IAP_ID);
            entity.complexity = cursor.getInt(INDX_COMPLEXITY);
            entity.practiceFrom = cursor.getInt(INDX_PRACTICE_FROM);
            entity.practiceSex = cursor.getInt(INDX_PRACTICE_SEX);

            entity.download = cursor.getInt(INDX_DOWNLOAD);
            entity.price = cursor.getFloat(INDX_PRICE);
            entity.currency = cursor.getString(INDX_CURRENCY);
            entity.size = cursor.getInt(INDX_SIZE);
            // Any positive stored value counts as favorite; 0 or a negative value counts as not
            // favorite.
            entity.favorite = cursor.getInt(INDX_FAVORITE) > 0 ? true : false;
            entity.countOfOpening = cursor.getInt(INDX_COUNT_OF_OPENING);
            entity.featured = cursor.getInt(INDX_FEATURED);
            entity.timeType = cursor.getInt(INDX_TIME_TYPE);

            return entity;
        }

        @Override
        public List<PracticeItemEntity> createList() {
            // Gives the base table an empty list of the right element type to fill with entities
            // built by create.
            return new ArrayList<PracticeItemEntity>();
        }
    }
}
