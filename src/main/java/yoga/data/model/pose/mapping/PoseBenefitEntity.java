/*
 * Maps one row of the pose-benefit link table, a pair of pose id and benefit id, to ContentValues
 * for writing and back from a Cursor row. ENTITY_CREATOR is the single EntityTable instance, and
 * it carries the content URI, the projection and both conversions. create reads columns by
 * position, so it expects a cursor built with PROJECTIONS. Only benefitId has a getter, so the
 * pose id is visible only in the values written out.
 */
package yoga.data.model.pose.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PoseBenefitTable;

public class PoseBenefitEntity extends MutableEntity{

    public static final EntityTable<PoseBenefitEntity> ENTITY_CREATOR = new PoseBenefitEntityCreator();

    private long poseId;
    private long benefitId;

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }

    public void setBenefitId(long benefitId) {
        this.benefitId = benefitId;
    }

    public long getBenefitId() {
        return benefitId;
    }

    private static class PoseBenefitEntityCreator implements EntityTable<PoseBenefitEntity> {

        /**
         * INDX_ID, INDX_POSE_ID and INDX_BENEFIT_ID are positions in this array; reordering or
         * adding a column means changing both together.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "pose_id",
                "benefit_id"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_BENEFIT_ID = 2;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PoseBenefitTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(PoseBenefitEntity entity) {
            ContentValues values = new ContentValues();
            // A zero or negative id leaves _id out of the values, so only entities that already
            // carry a row id send one.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("pose_id", entity.poseId);
            values.put("benefit_id", entity.benefitId);

            return values;
        }

        @Override
        public PoseBenefitEntity create(Cursor cursor) {
            // Builds a fresh entity straight from the current cursor row without moving the
            // cursor; the caller positions it first.
            PoseBenefitEntity entity = new PoseBenefitEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.poseId = cursor.getInt(INDX_POSE_ID);
            entity.benefitId = cursor.getInt(INDX_BENEFIT_ID);
            return entity;
        }

        @Override
        public List<PoseBenefitEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
