/*
 * Converts benefit rows between the benefits content URI and entities that carry a localized name
 * on top of the DataEntity fields. The nested creator reads a Cursor by fixed column positions
 * into a new entity. It also turns an entity back into ContentValues, writing the name as the byte
 * blob that LocalString produces and rebuilding it from that blob on read.
 */
package yoga.data.model.pose.mapping.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.BenefitsTable;
import yoga.data.model.pose.mapping.DataEntity;

public class BenefitEntity extends DataEntity {

    /**
     * Single shared creator that supplies the projection, URI and row conversion for benefits.
     */
    public static final EntityTable<BenefitEntity> ENTITY_CREATOR = new TypeEntityCreator();

    private LocalString benefitName;

    public LocalString getBenefitName() {
        return benefitName;
    }

    public void setBenefitName(LocalString benefitName) {
        this.benefitName = benefitName;
    }

    @Override
    public String getName() {
        // Delegates to LocalString.getCurrentString on the stored name, so the name has to be set
        // first, either by create or by the setter.
        return getBenefitName().getCurrentString();
    }

    private static class TypeEntityCreator implements EntityTable<BenefitEntity> {

        /**
         * Each index is the position of its column in PROJECTIONS. Reordering one list without the
         * other makes create read the wrong columns.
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
            return BenefitsTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(BenefitEntity object) {
            ContentValues content = new ContentValues();
            // Only a positive id is written as _id. With an id of zero or less, the values carry
            // no _id key at all.
            if (object.id > 0) {
                content.put("_id", object.id);
            }
            content.put("external_id", object.externalId);
            content.put("version", object.version);
            content.put("sort_order", object.order);
            // A null name is stored as SQL NULL. Otherwise the LocalString bytes go into the blob
            // column that create reads back.
            content.put("name", object.benefitName != null ? object.benefitName.getBytes() : null);

            return content;
        }

        @Override
        public BenefitEntity create(Cursor cursor) {
            BenefitEntity entity = new BenefitEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getInt(INDX_EXTERNAL_ID);
            entity.version = cursor.getInt(INDX_VERSION);
            entity.order = cursor.getInt(INDX_ORDER);
            // Rebuilds the LocalString from the same blob that getContentValues wrote.
            entity.benefitName = LocalString.create(cursor.getBlob(INDX_NAME));

            return entity;
        }

        @Override
        public List<BenefitEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }

}
