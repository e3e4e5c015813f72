/*
 * Maps level rows, including an in-app billing id and an active flag, between the levels content
 * URI and a DataEntity subclass. The nested creator reads seven columns by fixed index and writes
 * the same seven into ContentValues, with the name stored as a LocalString blob. updateLevel lets
 * an existing instance take over another level's data while keeping its own id.
 */
package yoga.data.model.pose.mapping.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LevelsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class LevelEntity extends DataEntity {

    /**
     * Shared creator for the levels table: projection, URI and conversion both ways.
     */
    public static final EntityTable<LevelEntity> ENTITY_CREATOR = new LevelEntityCreator();

    /**
     * Value of the iap_id column. It is null when that column is NULL, since Cursor.getString
     * returns null there.
     */
    private String iapId;
    /**
     * Raw int from the active column. It is written and read back unchanged, with no mapping to a
     * boolean.
     */
    private int active;
    private LocalString levelName;

    public void setIapId(String iapId) {
        this.iapId = iapId;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setLevelName(LocalString levelName) {
        this.levelName = levelName;
    }

    public String getIapId() {
        return iapId;
    }

    @Override
    public String getName() {
        // Reads the current string of levelName, so a level built without a name cannot answer
        // this.
        return levelName.getCurrentString();
    }

    /**
     * Copies every field except id, so this object keeps its own row key while taking the other
     * level's content. The levelName reference is shared between the two objects, not duplicated.
     */
    public void updateLevel(LevelEntity entity) {
        externalId = entity.externalId;
        version = entity.version;
        order = entity.order;
        this.name = entity.name;
        this.iapId = entity.iapId;
        this.active = entity.active;
        this.levelName = entity.levelName;
    }

    private static class LevelEntityCreator implements EntityTable<LevelEntity> {

        /**
         * Positions match PROJECTIONS one for one, and the two extra level columns sit at 5 and 6.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_VERSION = 2;
        private static final int INDX_ORDER = 3;
        private static final int INDX_NAME = 4;
        private static final int INDX_IAP_ID = 5;
        private static final int INDX_ACTIVE = 6;

        public static final String[] PROJECTIONS = {
                "_id",
                "external_id",
                "version",
                "sort_order",
                "name",
                "iap_id",
                "active"
        };

        @Override
        public int getIdColumnPos() {
            return 0;
        }

        @Override
        public Uri getContentUri() {
            return LevelsTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(LevelEntity object) {
            ContentValues content = new ContentValues();
            // Writes _id only for a positive id. Otherwise the key is absent from the values.
            if (object.id > 0) {
                content.put("_id", object.id);
            }
            content.put("external_id", object.externalId);
            content.put("version", object.version);
            content.put("sort_order", object.order);
            // A null levelName is written as NULL, any other as its byte form.
            content.put("name", object.levelName != null ? object.levelName.getBytes() : null);
            content.put("iap_id", object.iapId);
            content.put("active", object.active);

            return content;
        }

        @Override
        public LevelEntity create(Cursor cursor) {
            LevelEntity entity = new LevelEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getInt(INDX_EXTERNAL_ID);
            entity.version = cursor.getInt(INDX_VERSION);
            entity.order = cursor.getInt(INDX_ORDER);
            entity.levelName = LocalString.create(cursor.getBlob(INDX_NAME));
            // getString yields null for a NULL iap_id, and the field keeps that null.
            entity.iapId = cursor.getString(INDX_IAP_ID);
            entity.active = cursor.getInt(INDX_ACTIVE);

            return entity;
        }

        @Override
        public List<LevelEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
