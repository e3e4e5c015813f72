/*
 * Mutable row model for a music track, with an inner EntityTable that converts it to ContentValues
 * and builds it back from a Cursor for the rows behind TracksTable's content URI. Writes go by
 * column name, while reads go by the fixed positions declared in the INDX constants, so both
 * follow PROJECTIONS. The name is kept as a LocalString blob. isBought is stored as 1 or 0, and
 * every other field is copied across directly.
 */
package yoga.data.model.music.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.TracksTable;

public class TrackEntity extends MutableEntity {
    public static final EntityTable<TrackEntity> ENTITY_CREATOR = new TrackEntityCreator();

    private long externalId;
    private long trackId;
    private int duration;
    private int order;
    private long createDate;
    private String iapId;
    private String demoUrl;
    /**
     * Saved as a blob through getBytes, so it must be non-null when the entity is turned into
     * ContentValues.
     */
    private LocalString name;
    private int version;
    /**
     * Saved in the column named types, not type.
     */
    private int type;
    private String url;
    private int demoDuration;
    private float price;
    private String currency;
    /**
     * Persisted as the integer 1 or 0; only a stored 1 reads back as true.
     */
    private boolean isBought;
    /**
     * Copied as a long in both directions.
     */
    private long boughtTime;
    /**
     * Copied as a raw int with no 0/1 mapping, unlike isBought, so any integer round-trips
     * unchanged.
     */
    private int enable;

    /**
     * Overrides the MutableEntity accessor with this table's external_id value.
     */
    @Override
    public long getExternalId() {
        return externalId;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public long getTrackId() {
        return trackId;
    }

    public void setTrackId(long trackId) {
        this.trackId = trackId;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public long getCreateDate() {
        return createDate;
    }

    public void setCreateDate(long createDate) {
        this.createDate = createDate;
    }

    public String getIapId() {
        return iapId;
    }

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public String getDemoUrl() {
        return demoUrl;
    }

    public void setDemoUrl(String demoUrl) {
        this.demoUrl = demoUrl;
    }

    public LocalString getName() {
        return name;
    }

    public void setName(LocalString name) {
        this.name = name;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getDemoDuration() {
        return demoDuration;
    }

    public void setDemoDuration(int demoDuration) {
        this.demoDuration = demoDuration;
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

    public boolean isBought() {
        return isBought;
    }

    public void setBought(boolean bought) {
        isBought = bought;
    }

    public long getBoughtTime() {
        return boughtTime;
    }

    public void setBoughtTime(long boughtTime) {
        this.boughtTime = boughtTime;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Stateless mapper shared as ENTITY_CREATOR. Its INDX constants and PROJECTIONS must change
     * together, because create trusts the positions.
     */
    private static class TrackEntityCreator implements EntityTable<TrackEntity> {

        /**
         * Each constant is the index of its column in PROJECTIONS; for example INDX_TYPE 10 points
         * at types.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_TRACK_ID = 2;
        private static final int INDX_DURATION = 3;
        private static final int INDX_ORDER = 4;
        private static final int INDX_CREATE_DATE = 5;
        private static final int INDX_IAP_ID = 6;
        private static final int INDX_DEMO_URL = 7;
        private static final int INDX_NAME = 8;
        private static final int INDX_VERSION = 9;
        private static final int INDX_TYPE = 10;
        private static final int INDX_URL = 11;
        private static final int INDX_DEMO_DURATION = 12;
        private static final int INDX_PRICE = 13;
        private static final int INDX_CURRENCY = 14;
        private static final int INDX_IS_BOUGHT = 15;
        private static final int INDX_BOUGHT_TIME = 16;
        private static final int INDX_ENABLE = 17;

        /**
         * The order defines cursor positions 0 to 17, so inserting a column shifts every later
         * INDX constant.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "external_id",
                "track_id",
                "duration",
                "sort_order",
                "create_date",
                "iap_id",
                "demo_url",
                "name",
                "version",
                "types",
                "url",
                "demo_duration",
                "price",
                "currency",
                "is_bought",
                "bought_time",
                "enable",
        };

        @Override
        public Uri getContentUri() {
            return TracksTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(TrackEntity entity) {
            ContentValues values = new ContentValues();
            // When the id is not positive, _id is left out, so a new track goes in without one.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("external_id", entity.externalId);
            values.put("track_id", entity.trackId);
            values.put("duration", entity.duration);
            values.put("sort_order", entity.order);
            values.put("create_date", entity.createDate);
            values.put("iap_id", entity.iapId);
            values.put("demo_url", entity.demoUrl);
            // A null name throws NullPointerException here, because getBytes is called on it
            // without a check.
            values.put("name", entity.name.getBytes());
            values.put("version", entity.version);
            values.put("types", entity.type);
            values.put("url", entity.url);
            values.put("demo_duration", entity.demoDuration);
            values.put("price", entity.price);
            values.put("currency", entity.currency);
            // true becomes 1 and false becomes 0, matching the == 1 test in create.
            values.put("is_bought", entity.isBought ? 1 : 0);
            values.put("bought_time", entity.boughtTime);
            // Written as the raw int with no conversion.
            values.put("enable", entity.enable);

            return values;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        /**
         * The cursor must follow PROJECTIONS order. The id is read with getInt, so values outside
         * the int range are not read back intact, while externalId, trackId, createDate and
         * boughtTime are read as long.
         */
        @Override
        public TrackEntity create(Cursor cursor) {

            TrackEntity entity = new TrackEntity();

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
            // Any stored value other than 1 reads back as false.
            entity.isBought = cursor.getInt(INDX_IS_BOUGHT) == 1 ? true : false;
            entity.boughtTime = cursor.getLong(INDX_BOUGHT_TIME);
            // Read straight back with no mapping, mirroring getContentValues.
            entity.enable = cursor.getInt(INDX_ENABLE);

            return entity;
        }

        @Override
        public List<TrackEntity> createList() {
            // Gives callers an empty mutable list to collect the mapped tracks.
            return new ArrayList<>();
        }
    }
}
