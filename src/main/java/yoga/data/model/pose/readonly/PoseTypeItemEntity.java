/*
 * Turns one row of a query over the pose_type and types tables into a PoseTypeItemEntity that has
 * getters only. The nested creator reads the row's columns by fixed positions that match its
 * PROJECTIONS array. The row id and pose id come from pose_type, while the external id and the
 * name blob come from types. The blob is decoded once with LocalString.create, and getName later
 * reads text from that decoded object.
 */
package yoga.data.model.pose.readonly;

import android.database.Cursor;
import android.net.Uri;

import com.data.entity.MutableEntity;
import com.data.entity.EntityTable;
import com.data.entity.ReadOnlyEntityTable;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PosesTypesTable;

public class PoseTypeItemEntity extends MutableEntity {

    /**
     * Shared creator. The entity has no setters, so its fields are filled only by create below.
     */
    public static final EntityTable<PoseTypeItemEntity> ENTITY_CREATOR = new PoseTypeItemEntityCreator();

    private long externalId;
    private LocalString name;
    private long poseId;

    @Override
    public long getExternalId() {
        return externalId;
    }

    public LocalString getTypeName() {
        return name;
    }

    /**
     * Calls getCurrentString on the LocalString that create stored, so it depends on create having
     * run first.
     */
    public String getName() {
        return getTypeName().getCurrentString();
    }

    public long getPoseId() {
        return poseId;
    }

    private static class PoseTypeItemEntityCreator extends ReadOnlyEntityTable<PoseTypeItemEntity> {

        /**
         * Each index must equal the position of its column in PROJECTIONS. Reordering one without
         * the other reads the wrong column.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL = 1;
        private static final int INDX_NAME = 2;
        private static final int INDX_POSE_ID = 3;

        /**
         * Names are qualified by table because both tables are read in one row.
         */
        public static final String[] PROJECTIONS = {
                "pose_type._id",
                "types.external_id",
                "types.name",
                "pose_type.pose_id",
        };

        @Override
        public Uri getContentUri() {
            return PosesTypesTable.contentUri;
        }

        @Override
        public PoseTypeItemEntity create(Cursor cursor) {
            // Reads the cursor's current row only and never moves the cursor.
            PoseTypeItemEntity item = new PoseTypeItemEntity();
            item.id = cursor.getLong(INDX_ID);
            item.externalId = cursor.getLong(INDX_EXTERNAL);
            item.name = LocalString.create(cursor.getBlob(INDX_NAME));
            item.poseId = cursor.getLong(INDX_POSE_ID);
            return item;
        }

        @Override
        public List<PoseTypeItemEntity> createList() {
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
