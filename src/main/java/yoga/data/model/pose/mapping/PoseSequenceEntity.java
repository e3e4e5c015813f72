/*
 * Maps one row of the pose sequence table, which pairs a pose id with a next-pose id, to
 * ContentValues for writing and back from a Cursor row. ENTITY_CREATOR is the EntityTable that
 * supplies the content URI, the projection, an empty list factory and both conversions. create
 * reads by position, so the cursor must be built from PROJECTIONS. Both ids have getters, so an
 * entity read back exposes the whole pose-to-next-pose pair.
 */
package yoga.data.model.pose.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PosesSequenceTable;

public class PoseSequenceEntity extends MutableEntity {

    public static final EntityTable<PoseSequenceEntity> ENTITY_CREATOR = new PoseSequenceEntityCreator();

    private long poseId;
    private long poseNextId;

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }

    public void setPoseNextId(long poseNextId) {
        this.poseNextId = poseNextId;
    }

    public long getPoseId() {
        return poseId;
    }

    public long getPoseNextId() {
        return poseNextId;
    }

    private static class PoseSequenceEntityCreator implements EntityTable<PoseSequenceEntity> {

        /**
         * INDX_POSE_ID and INDX_POSE_NEXT_ID point into this array by position, so the two must
         * change together.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "pose_id",
                "pose_next_id"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_POSE_NEXT_ID = 2;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PosesSequenceTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(PoseSequenceEntity entity) {
            ContentValues values = new ContentValues();
            // _id is written only for a positive id, so an entity without a row id sends no _id
            // key.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("pose_id", entity.poseId);
            values.put("pose_next_id", entity.poseNextId);

            return values;
        }

        @Override
        public PoseSequenceEntity create(Cursor cursor) {
            PoseSequenceEntity entity = new PoseSequenceEntity();
            entity.id = cursor.getLong(INDX_ID);
            // Both ids are read with getLong, matching their long fields, and are placed in the
            // same columns that getContentValues writes.
            entity.poseId = cursor.getLong(INDX_POSE_ID);
            entity.poseNextId = cursor.getLong(INDX_POSE_NEXT_ID);
            return entity;
        }

        @Override
        public List<PoseSequenceEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
