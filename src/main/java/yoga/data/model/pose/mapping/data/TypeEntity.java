/*
 * Maps pose type rows between the types content URI and entities with a localized type name. The
 * nested creator reads five columns by index from a Cursor and writes the same five to
 * ContentValues, with the name kept as a LocalString blob. updateType overwrites an instance's
 * content from another while leaving its id alone.
 */
package yoga.data.model.pose.mapping.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.TypesTable;
import yoga.data.model.pose.mapping.DataEntity;

public class TypeEntity extends DataEntity {

    /**
     * Shared creator giving the projection, URI and conversion for types.
     */
    public static final EntityTable<TypeEntity> ENTITY_CREATOR = new TypeEntityCreator();

    private LocalString typeName;

    @Override
    public String getName() {
        // Returns typeName's current string, so typeName must be non-null before this is called.
        return typeName.getCurrentString();
    }

    public LocalString getTypeName() {
        return typeName;
    }

    public void setTypeName(LocalString typeName) {
        this.typeName = typeName;
    }

    /**
     * Takes every field but id from the given entity, so the receiver still refers to its own row.
     * typeName ends up as the same LocalString object in both.
     */
    public void updateType(TypeEntity entity) {
        this.externalId = entity.externalId;
        this.version = entity.version;
        this.order = entity.order;
        this.name = entity.name;
        this.typeName = entity.typeName;
    }

    private static class TypeEntityCreator implements EntityTable<TypeEntity> {

        /**
         * Index constants mirror the order of PROJECTIONS, and both must change together.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_VERSION = 2;
        private static final int INDX_ORDER = 3;
        private static final int INDX_NAME = 4;

        public static final String[] PROJECTIONS = {
                "_id",
                "external_id",
                "version",
                "sort_order",
                "name"
        };

        @Override
        public int getIdColumnPos() {
            return 0;
        }

        @Override
        public Uri getContentUri() {
            return TypesTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(TypeEntity object) {
            ContentValues content = new ContentValues();
            // Leaves out _id unless id is positive.
            if (object.id > 0) {
                content.put("_id", object.id);
            }
            content.put("external_id", object.externalId);
            content.put("version", object.version);
            content.put("sort_order", object.order);
            // NULL is stored when typeName is absent, otherwise the LocalString bytes.
            content.put("name", object.typeName != null ? object.typeName.getBytes() : null);

            return content;
        }

        @Override
        public TypeEntity create(Cursor cursor) {
            TypeEntity entity = new TypeEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getInt(INDX_EXTERNAL_ID);
            entity.version = cursor.getInt(INDX_VERSION);
            entity.order = cursor.getInt(INDX_ORDER);
            // Restores typeName from the blob written by getContentValues.
            entity.typeName = LocalString.create(cursor.getBlob(INDX_NAME));

            return entity;
        }

        @Override
        public List<TypeEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }

}
