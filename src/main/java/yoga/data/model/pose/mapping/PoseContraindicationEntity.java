/*
 * Maps one row of the pose-contraindication link table, a pair of pose id and contraindication id,
 * to ContentValues and back from a Cursor row. The static ENTITY_CREATOR is the EntityTable that
 * gives the content URI, the projection, an empty list factory and both conversions. create reads
 * by column position, so the cursor must come from a query using PROJECTIONS. Only
 * contraindicationId can be read back through a getter; the pose id is set here and surfaces only
 * in the written values.
 */
package yoga.data.model.pose.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PoseContraindicationTable;

public class PoseContraindicationEntity extends MutableEntity {

    public static final EntityTable<PoseContraindicationEntity> ENTITY_CREATOR = new PoseContraindicationEntityCreator();

    private long poseId;
    private long contraindicationId;

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }

    public void setContraindicationId(long contraindicationId) {
        this.contraindicationId = contraindicationId;
    }

    public long getContraindicationId() {
        return contraindicationId;
    }

    private static class PoseContraindicationEntityCreator implements EntityTable<PoseContraindicationEntity> {

        /**
         * The INDX_ constants are positions in this array, so its order and theirs must stay in
         * step.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "pose_id",
                "contraindication_id"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_CONTRAINDICATION_ID = 2;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PoseContraindicationTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(PoseContraindicationEntity entity) {
            ContentValues values = new ContentValues();
            // _id is included only for a positive id, so a new entity without a row id writes no
            // _id key.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("pose_id", entity.poseId);
            values.put("contraindication_id", entity.contraindicationId);

            return values;
        }

        @Override
        public PoseContraindicationEntity create(Cursor cursor) {
            // Reads the current cursor row only and leaves the cursor where it is; the caller
            // moves it between rows.
            PoseContraindicationEntity entity = new PoseContraindicationEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.poseId = cursor.getInt(INDX_POSE_ID);
            entity.contraindicationId = cursor.getInt(INDX_CONTRAINDICATION_ID);
            return entity;
        }

        @Override
        public List<PoseContraindicationEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
