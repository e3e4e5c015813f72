/*
 * Mutable row model for an album, with an inner EntityTable that maps it to and from the rows
 * behind AlbumsTable's content URI. getContentValues writes each field under its column name.
 * create reads a Cursor by fixed column positions, so that cursor must have been queried with
 * getProjections. Both LocalString fields are stored as blobs, and the bought flag is stored as
 * the integer 1 or 0.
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

import yoga.data.database.table.AlbumsTable;

public class AlbumEntity extends MutableEntity {

    public static final EntityTable<AlbumEntity> ENTITY_CREATOR = new AlbumEntityCreator();

    private long externalId;
    private int duration;
    /**
     * Stored as a blob from getBytes, so it must be non-null before getContentValues is called.
     */
    private LocalString description;
    /**
     * Persisted under the column sort_order.
     */
    private int order;
    private long createDate;
    private String iapId;
    /**
     * Like description, stored as a blob and required to be non-null when saving.
     */
    private LocalString name;
    private int version;
    private int countOfTracks;
    private float price;
    private String currency;
    /**
     * Stored as the integer 1 for true and 0 for false.
     */
    private boolean isBought;
    private String actualIapId;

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

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public LocalString getDescription() {
        return description;
    }

    public void setDescription(LocalString description) {
        this.description = description;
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

    public int getCountOfTracks() {
        return countOfTracks;
    }

    public void setCountOfTracks(int countOfTracks) {
        this.countOfTracks = countOfTracks;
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

    public void setBought(boolean isBought) {
        this.isBought = isBought;
    }

    public String getActualIapId() {
        return actualIapId;
    }

    public void setActualIapId(String actualIapId) {
        this.actualIapId = actualIapId;
    }

    /**
     * Stateless mapper that holds only constants, so the single shared ENTITY_CREATOR instance
     * serves every read and write.
     */
    private static class AlbumEntityCreator implements EntityTable<AlbumEntity> {

        /**
         * Each position must equal the index of its column in PROJECTIONS; for example INDX_ORDER
         * 4 matches sort_order.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_DURATION = 2;
        private static final int INDX_DESCRIPTION = 3;
        private static final int INDX_ORDER = 4;
        private static final int INDX_CREATE_DATE = 5;
        private static final int INDX_IAP_ID = 6;
        private static final int INDX_NAME = 7;
        private static final int INDX_VERSION = 8;
        private static final int INDX_COUNT_OF_TRACKS = 9;
        private static final int INDX_PRICE = 10;
        private static final int INDX_CURRENCY = 11;
        private static final int INDX_IS_BOUGHT = 12;
        private static final int INDX_ACTUAL_IAP_ID = 13;

        /**
         * The order of this array fixes the cursor positions that create reads. Adding or moving a
         * column means updating the matching INDX constant as well.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "external_id",
                "duration",
                "description",
                "sort_order",
                "create_date",
                "iap_id",
                "name",
                "version",
                "count_of_tracks",
                "price",
                "currency",
                "is_bought",
                "actual_iap_id",
        };


        @Override
        public Uri getContentUri() {
            return AlbumsTable.contentUri;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public ContentValues getContentValues(AlbumEntity entity) {
            ContentValues values = new ContentValues();
            // The inherited id is written only when positive, so a new entity with id 0 leaves _id
            // out of the values.
            if (entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("external_id", entity.externalId);
            values.put("duration", entity.duration);
            // Calls getBytes on the LocalString, so a null description throws NullPointerException
            // here.
            values.put("description", entity.description.getBytes());
            values.put("sort_order", entity.order);
            values.put("create_date", entity.createDate);
            values.put("iap_id", entity.iapId);
            values.put("name", entity.name.getBytes());
            values.put("version", entity.version);
            values.put("count_of_tracks", entity.countOfTracks);
            values.put("price", entity.price);
            values.put("currency", entity.currency);
            // Turns the boolean into 1 or 0 for the integer column that create reads back.
            values.put("is_bought", entity.isBought ? 1 : 0);
            values.put("actual_iap_id", entity.actualIapId);

            return values;
        }

        @Override
        public AlbumEntity create(Cursor cursor) {
            AlbumEntity result = new AlbumEntity();

            // The id is read as a long, unlike the int reads used by the track mappers.
            result.id = cursor.getLong(INDX_ID);
            result.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            result.duration = cursor.getInt(INDX_DURATION);
            // Rebuilds the LocalString from the raw blob that getContentValues stored.
            result.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTION));
            result.order = cursor.getInt(INDX_ORDER);
            result.createDate = cursor.getLong(INDX_CREATE_DATE);
            result.iapId = cursor.getString(INDX_IAP_ID);
            result.name = LocalString.create(cursor.getBlob(INDX_NAME));
            result.version = cursor.getInt(INDX_VERSION);
            result.countOfTracks = cursor.getInt(INDX_COUNT_OF_TRACKS);
            result.price = cursor.getFloat(INDX_PRICE);
            result.currency = cursor.getString(INDX_CURRENCY);
            // Only a stored 1 gives true; 0 or any other integer gives false.
            result.isBought = cursor.getInt(INDX_IS_BOUGHT) == 1 ? true : false;
            result.actualIapId = cursor.getString(INDX_ACTUAL_IAP_ID);

            return result;
        }

        @Override
        public List<AlbumEntity> createList() {
            // Hands the generic code an empty, mutable list to fill with entities.
            return new ArrayList<>();
        }
    }
}
