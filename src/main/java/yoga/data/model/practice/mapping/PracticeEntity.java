/*
 * Holds one practice row and maps it to and from the database through the nested
 * PracticeEntityCreator. The creator's create reads cursor columns by position, and its
 * getContentValues writes the same fields back by column name. The field sortOrder is stored in
 * the column "practice_order". updatePractice merges a second PracticeEntity into this one. It
 * copies the descriptive and pricing fields, leaves favorite, download, stoppedAt, updatedAt,
 * practiceFrom, countOfOpening and id unchanged, and takes sex only when this entity's sex is
 * still 0. isDownloaded reads sex and download together to decide whether the variant matching sex
 * is present.
 */
package yoga.data.model.practice.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.MutableEntity;
import com.data.entity.EntityTable;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PracticeTable;

public class PracticeEntity extends MutableEntity {

    /**
     * Shared creator used to read rows into PracticeEntity objects and to turn them back into
     * ContentValues.
     */
    public static final EntityTable<PracticeEntity> ENTITY_CREATOR = new PracticeEntityCreator();

    /**
     * Stored as an int flag. isActive counts only the value 1 as active.
     */
    private int active;
    private long categoryExtId;
    private int complexity;
    private int countOfOpening;
    private int countOfPoses;
    private String currency;
    private LocalString description;
    /**
     * isDownloaded reads 1 and 2 as the variant matching sex 1 or 2, and 3 as both, following the
     * comment there. 0 means nothing is downloaded.
     */
    private int download;
    private long duration;
    private long externalId;
    private int favorite;
    private int featured;
    private String iapId;
    private String meta;
    private LocalString name;
    /**
     * Set only by setPracticeFrom or create and written by getContentValues. updatePractice does
     * not copy it.
     */
    private int practiceFrom;
    private float price;
    /**
     * 0 acts as unset: updatePractice fills it only while it is 0, and getContentValues omits it
     * unless it is positive. isDownloaded knows only 1 and 2.
     */
    private int sex;
    private int size;
    /**
     * Persisted in the "practice_order" column, not a column named sort order.
     */
    private int sortOrder;
    private int sourceType;
    private int stoppedAt;
    private String stream;
    private int timeType;
    private long updatedAt;
    private int version;

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public String getIapId() {
        return iapId;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setStoppedAt(int stoppedAt) {
        this.stoppedAt = stoppedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setName(LocalString name) {
        this.name = name;
    }

    public void setDescription(LocalString description) {
        this.description = description;
    }

    public LocalString getName() {
        return name;
    }

    @Override
    public long getExternalId() {
        return externalId;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public int getCountOfPoses() {
        return countOfPoses;
    }

    public void setCountOfPoses(int countOfPoses) {
        this.countOfPoses = countOfPoses;
    }

    public int getSourceType() {
        return sourceType;
    }

    public void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public int getActive() {
        return active;
    }

    /**
     * Any value other than 1, such as 0 or 2, gives false.
     */
    public boolean isActive() {
        return active == 1;
    }

    public long getDuration() {
        return duration;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getVersion() {
        return version;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getStoppedAt() {
        return stoppedAt;
    }

    public int getComplexity() {
        return complexity;
    }

    public void setComplexity(int complexity) {
        this.complexity = complexity;
    }

    public void setPracticeFrom(int practiceFrom) {
        this.practiceFrom = practiceFrom;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getSex() {
        return sex;
    }

    public void setDownload(int download) {
        this.download = download;
    }

    /**
     * Returns true only when download covers the variant for the current sex. For example, sex 2
     * with download 2 gives true, sex 1 with download 2 gives false, and sex 0 gives false for
     * every download value.
     */
    public boolean isDownloaded() {
        if (download == 0) {
            return false;
        }
        // download 3 means both variants are downloaded
        if (sex == 2 && (download == 2 || download == 3)) {
            return true;
        }

        // Reached with download 1, 2 or 3 when sex is not 2, or when sex is 2 but download is 1.
        // For sex 1 it is true only for download 1 or 3.
        return sex == 1 && (download == 1 || download == 3);
    }

    public int getDownload() {
        return download;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    public void setMeta(String meta) {
        this.meta = meta;
    }

    public String getStream() {
        return stream;
    }

    public String getMeta() {
        return meta;
    }

    public int getCountOfOpening() {
        return countOfOpening;
    }

    public void setCountOfOpening(int countOfOpening) {
        this.countOfOpening = countOfOpening;
    }

    public long getCategoryExtId() {
        return categoryExtId;
    }

    public void setCategoryExtId(long categoryExtId) {
        this.categoryExtId = categoryExtId;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    /**
     * Copies field values from practice into this entity. LocalString and String fields end up
     * referring to the same objects. Fields not listed here keep their current values, so a
     * refresh from another entity does not reset favorite, download progress, timestamps or the
     * open count.
     */
    public void updatePractice(PracticeEntity practice) {
        duration = practice.duration;
        this.name = practice.name;
        this.description = practice.description;
        this.externalId = practice.externalId;
        this.countOfPoses = practice.countOfPoses;
        this.sourceType = practice.sourceType;
        this.iapId = practice.iapId;
        this.active = practice.active;
        this.version = practice.version;
        this.sortOrder = practice.sortOrder;
        this.complexity = practice.complexity;
        this.price = practice.price;
        this.currency = practice.currency;
        this.size = practice.size;
        this.stream = practice.stream;
        this.meta = practice.meta;
        // An existing sex is kept. For example, this sex 1 with incoming sex 2 stays 1, while this
        // sex 0 with incoming 2 becomes 2.
        if (this.sex == 0) {
            this.sex = practice.sex;
        }
        this.categoryExtId = practice.categoryExtId;
        this.featured = practice.featured;
        this.timeType = practice.timeType;
    }

    /**
     * Unlike the read-only creator in the pose-type entity, this one also supplies
     * getContentValues, so practices can be written back.
     */
    private static class PracticeEntityCreator implements EntityTable<PracticeEntity> {
        /**
         * Positions 0 to 26 must match the order of PROJECTIONS exactly. create reads by these
         * positions, not by column name.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_FAVORITE = 1;
        private static final int INDX_NAME = 2;
        private static final int INDX_DURATION = 3;
        private static final int INDX_UPDATED_AT = 4;
        private static final int INDX_STOPPED_AT = 5;
        private static final int INDX_DESCRIPTION = 6;
        private static final int INDX_EXTERNAL_ID = 7;
        private static final int INDX_COUNT_OF_POSES = 8;
        private static final int INDX_SOURCE_TYPE = 9;
        private static final int INDX_IAP_ID = 10;
        private static final int INDX_ACTIVE = 11;
        private static final int INDX_VERSION = 12;
        private static final int INDX_SORT_ORDER = 13;
        private static final int INDX_COMPLEXITY = 14;
        private static final int INDX_PRACTICE_FROM = 15;
        private static final int INDX_SEX = 16;
        private static final int INDX_DOWNLOAD = 17;
        private static final int INDX_PRICE = 18;
        private static final int INDX_CURRENCY = 19;
        private static final int INDX_SIZE = 20;
        private static final int INDX_STREAM = 21;
        private static final int INDX_META = 22;
        private static final int INDX_CATEGORY_EXT_ID = 23;
        private static final int INDX_COUNT_OF_OPENING = 24;
        private static final int INDX_FEATURED = 25;
        private static final int INDX_TIME_TYPE = 26;

        /**
         * "practice_order" at position 13 feeds sortOrder. Every other column name matches the
         * ContentValues keys in getContentValues.
         */
        public static final String[] PROJECTIONS = {
                "_id",
                "favorite",
                "name",
                "duration",
                "updated_at",
                "stopped_at",
                "description",
                "external_id",
                "count_of_poses",
                "source_type",
                "iap_id",
                "active",
                "version",
                "practice_order",
                "complexity",
                "practice_from",
                "sex",
                "download",
                "price",
                "currency",
                "size",
                "stream",
                "meta",
                "category_ext_id",
                "count_of_opening",
                "featured",
                "time_type",
        };

        @Override
        public Uri getContentUri() {
            return PracticeTable.contentUri;
        }

        @Override
        public PracticeEntity create(Cursor cursor) {
            // Read order does not matter, because every value is fetched by its fixed index from
            // the current row.
            PracticeEntity item = new PracticeEntity();
            item.id = cursor.getLong(INDX_ID);
            item.favorite = cursor.getInt(INDX_FAVORITE);
            // name and description are blobs decoded through LocalString.create. getContentValues
            // turns them back into bytes with getBytes.
            item.name = LocalString.create(cursor.getBlob(INDX_NAME));
            item.updatedAt = cursor.getLong(INDX_UPDATED_AT);
            item.stoppedAt = cursor.getInt(INDX_STOPPED_AT);
            item.duration = cursor.getLong(INDX_DURATION);
            item.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTION));
            item.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            item.countOfPoses = cursor.getInt(INDX_COUNT_OF_POSES);
            item.sourceType = cursor.getInt(INDX_SOURCE_TYPE);
            item.iapId = cursor.getString(INDX_IAP_ID);
            item.active = cursor.getInt(INDX_ACTIVE);
            item.version = cursor.getInt(INDX_VERSION);
            item.sortOrder = cursor.getInt(INDX_SORT_ORDER);
            item.complexity = cursor.getInt(INDX_COMPLEXITY);
            item.practiceFrom = cursor.getInt(INDX_PRACTICE_FROM);
            item.sex = cursor.getInt(INDX_SEX);
            item.download = cursor.getInt(INDX_DOWNLOAD);
            item.price = cursor.getFloat(INDX_PRICE);
            item.currency = cursor.getString(INDX_CURRENCY);
            item.size = cursor.getInt(INDX_SIZE);
            item.stream = cursor.getString(INDX_STREAM);
            item.meta = cursor.getString(INDX_META);
            item.categoryExtId = cursor.getLong(INDX_CATEGORY_EXT_ID);
            item.countOfOpening = cursor.getInt(INDX_COUNT_OF_OPENING);
            item.featured = cursor.getInt(INDX_FEATURED);
            item.timeType = cursor.getInt(INDX_TIME_TYPE);
            return item;
        }

        @Override
        public ContentValues getContentValues(PracticeEntity item) {
            ContentValues values = new ContentValues();
            // An id of 0 or below leaves _id out of the values, so an entity not yet read from the
            // table carries no row id.
            if (item.id > 0) {
                values.put("_id", item.id);
            }
            values.put("favorite", item.favorite);
            // A null LocalString is written as a null blob instead of calling getBytes on it.
            values.put("name", item.name != null ? item.name.getBytes() : null);
            values.put("updated_at", item.updatedAt);
            values.put("stopped_at", item.stoppedAt);
            values.put("duration", item.duration);
            values.put("description", item.description != null ? item.description.getBytes() : null);
            values.put("external_id", item.externalId);
            values.put("count_of_poses", item.countOfPoses);
            values.put("source_type", item.sourceType);
            values.put("iap_id", item.iapId);
            values.put("active", item.active);
            values.put("version", item.version);
            values.put("practice_order", item.sortOrder);
            values.put("complexity", item.complexity);
            values.put("practice_from", item.practiceFrom);
            // Sex 0 is left out of the values. Because ContentValues only changes the keys it
            // holds, an update then leaves the stored sex as it was.
            if (item.sex > 0) {
                values.put("sex", item.sex);
            }
            values.put("download", item.download);
            values.put("price", item.price);
            values.put("currency", item.currency);
            values.put("size", item.size);
            values.put("stream", item.stream);
            values.put("meta", item.meta);
            values.put("category_ext_id", item.categoryExtId);
            values.put("count_of_opening", item.countOfOpening);
            values.put("featured", item.featured);
            values.put("time_type", item.timeType);
            return values;
        }

        @Override
        public List<PracticeEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
