/*
 * Maps contraindication rows between the contraindications content URI and entities holding a
 * localized name. Reading walks a Cursor by fixed column indexes into a fresh entity, and writing
 * produces ContentValues with the same five columns. The name travels as a blob made by
 * LocalString.getBytes and rebuilt by LocalString.create.
 */
package yoga.data.model.pose.mapping.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.ContraindicationsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class ContraindicationEntity extends DataEntity {

    /**
     * Shared creator instance through which the projection, content URI and cursor conversion for
     * contraindications are reached.
     */
    public static final EntityTable<ContraindicationEntity> ENTITY_CREATOR = new ContraindicationEntityCreator();

    private LocalString contraindicationName;

    public LocalString getContraindicationName() {
        return contraindicationName;
    }

    public void setContraindicationName(LocalString contraindicationName) {
        this.contraindicationName = contraindicationName;
    }

    @Override
    public String getName() {
        // The current string comes from the LocalString, which must already be set by create or
        // setContraindicationName.
        return getContraindicationName().getCurrentString();
    }

    private static class ContraindicationEntityCreator implements EntityTable<ContraindicationEntity> {

        /**
         * Indexes follow the order of PROJECTIONS exactly. Adding or moving a column means
         * updating both lists together.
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
            return ContraindicationsTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(ContraindicationEntity object) {
            ContentValues content = new ContentValues();
            // An id that is zero or negative leaves _id out of the values, and a positive id is
            // written as is.
            if (object.id > 0) {
                content.put("_id", object.id);
            }
            content.put("external_id", object.externalId);
            content.put("version", object.version);
            content.put("sort_order", object.order);
            // A missing name becomes NULL in the name column instead of a blob.
            content.put("name", object.contraindicationName != null ? object.contraindicationName.getBytes() : null);

            return content;
        }

        @Override
        public ContraindicationEntity create(Cursor cursor) {
            ContraindicationEntity entity = new ContraindicationEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getInt(INDX_EXTERNAL_ID);
            entity.version = cursor.getInt(INDX_VERSION);
            entity.order = cursor.getInt(INDX_ORDER);
            // Decodes the blob written by getContentValues back into a LocalString.
            entity.contraindicationName = LocalString.create(cursor.getBlob(INDX_NAME));

            return entity;
        }

        @Override
        public List<ContraindicationEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }

}
