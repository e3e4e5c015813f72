/*
 * Maps one row of the pose-type link table, a pair of pose id and type id, to ContentValues and
 * back from a Cursor row. The static ENTITY_CREATOR is the EntityTable that supplies the content
 * URI, the projection, an empty list factory and both conversions. create reads by column
 * position, so it needs a cursor queried with PROJECTIONS. Only typeId has a getter; the pose id
 * is set here and appears only in the written values.
 */
package yoga.data.model.pose.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PoseTypeTable;

public class PoseTypeEntity extends MutableEntity {

    public static final EntityTable<PoseTypeEntity> ENTITY_CREATOR = new TypeEntityCreator();

    private long poseId;
    private long typeId;

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }

    public void setTypeId(long typeId) {
        this.typeId = typeId;
    }

    public long getTypeId() {
        return typeId;
    }

    private static class TypeEntityCreator implements EntityTable<PoseTypeEntity> {

        /**
         * INDX_ID, INDX_POSE_ID and INDX_TYPE_ID are positions in this array, so a change here
         * must be matched there.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "pose_id",
                "type_id"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_TYPE_ID = 2;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PoseTypeTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(PoseTypeEntity entity) {
            ContentValues values = new ContentValues();
            // A zero or negative id leaves _id out, so only an entity that already has a row id
            // sends one.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("pose_id", entity.poseId);
            values.put("type_id", entity.typeId);

            return values;
        }

        @Override
        public PoseTypeEntity create(Cursor cursor) {
            PoseTypeEntity entity = new PoseTypeEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.poseId = cursor.getInt(INDX_POSE_ID);
            entity.typeId = cursor.getInt(INDX_TYPE_ID);
            return entity;
        }

        @Override
        public List<PoseTypeEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
