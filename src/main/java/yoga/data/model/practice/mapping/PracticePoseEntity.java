/*
 * Represents one link row between a practice and a pose, with the pose's position in that
 * practice. The nested creator reads the columns _id, pose_id, practice_id and sort_order by fixed
 * positions. It writes them back by name through getContentValues, and it adds _id only when the
 * entity already has a positive id. poseOrder is kept in the "sort_order" column.
 */
package yoga.data.model.practice.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.MutableEntity;
import com.data.entity.EntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PracticePosesTable;

public class PracticePoseEntity extends MutableEntity {

    public static final EntityTable<PracticePoseEntity> ENTITY_CREATOR = new PracticePoseEntityCreator();

    /**
     * Protected, so subclasses and classes in this package can read and set these directly without
     * the setters.
     */
    protected long poseId;
    protected int poseOrder;
    protected long practiceId;

    public long getPoseId() {
        return poseId;
    }

    public int getPoseOrder() {
        return poseOrder;
    }

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }

    /**
     * Sets practiceId, the value written to the "practice_id" column.
     */
    public void setPractice(long practiceId) {
        this.practiceId = practiceId;
    }

    /**
     * Position of the pose inside its practice, persisted as "sort_order".
     */
    public void setPoseOrder(int order) {
        this.poseOrder = order;
    }

    private static class PracticePoseEntityCreator implements EntityTable<PracticePoseEntity> {
        /**
         * Each index must match the position of its column in PROJECTIONS below.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_ITEM_ID = 1;
        private static final int INDX_PRACTICE = 2;
        private static final int INDX_SORT_ORDER = 3;

        public static final String[] PROJECTIONS = {
                "_id",
                "pose_id",
                "practice_id",
                "sort_order",
        };

        @Override
        public Uri getContentUri() {
            return PracticePosesTable.contentUri;
        }

        @Override
        public PracticePoseEntity create(Cursor cursor) {
            // Fills the entity from the cursor's current row without moving the cursor.
            PracticePoseEntity item = new PracticePoseEntity();
            item.id = cursor.getLong(INDX_ID);
            item.poseId = cursor.getLong(INDX_ITEM_ID);
            item.practiceId = cursor.getInt(INDX_PRACTICE);
            item.poseOrder = cursor.getInt(INDX_SORT_ORDER);
            return item;
        }

        @Override
        public ContentValues getContentValues(PracticePoseEntity item) {
            ContentValues values = new ContentValues();
            // An id of 0 or below leaves _id out of the values, so a link not yet read from the
            // table carries no row id.
            if (item.id > 0) {
                values.put("_id", item.id);
            }
            values.put("pose_id", item.poseId);
            values.put("practice_id", item.practiceId);
            values.put("sort_order", item.poseOrder);
            return values;
        }

        @Override
        public List<PracticePoseEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public int getIdColumnPos() {
            // Row id is at position 0, the "_id" column.
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
