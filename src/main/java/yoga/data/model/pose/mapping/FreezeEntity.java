/*
 * Maps one row of the freezes table, which links a pose id to a complexity and a duration, to
 * ContentValues for writing and back from a Cursor row. The static ENTITY_CREATOR is the
 * EntityTable that supplies the content URI, the column projection and both conversions. Callers
 * query with its PROJECTIONS and hand each row to create. The duration field holds whatever unit
 * the setters left in it, and both conversions pass it through unchanged.
 */
package yoga.data.model.pose.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.FreezesTable;

public class FreezeEntity extends MutableEntity {

    public static final EntityTable<FreezeEntity> ENTITY_CREATOR = new FreezeEntityCreator();

    private long poseId;
    private int complexity;
    private int duration;

    public void setPoseId(long poseId) {
        this.poseId = poseId;
    }

    public void setComplexity(int complexity) {
        this.complexity = complexity;
    }

    public int getComplexity() {
        return complexity;
    }

    // Takes seconds and stores milliseconds
    public void setDuration(int duration) {
        // Example: setDuration(45) stores 45000. The product fits an int only for inputs up to
        // 2147483 seconds.
        this.duration = duration * 1000;
    }

    /**
     * Stores the value unscaled, so setRealDuration(getDuration()) round-trips, while
     * setDuration(getDuration()) would multiply by 1000 a second time.
     */
    public void setRealDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    private static class FreezeEntityCreator implements EntityTable<FreezeEntity> {

        /**
         * The INDX_ constants below are positions in this array, and create reads by position, so
         * a column added or moved here must be matched there.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "pose_id",
                "complexity",
                "duration"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_COMPLEXITY = 2;
        private static final int INDX_DURATION = 3;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return FreezesTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(FreezeEntity entity) {
            ContentValues values = new ContentValues();
            // _id is sent only for a positive id, so an entity that was never given a row id goes
            // out without that key.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("pose_id", entity.poseId);
            values.put("duration", entity.duration);
            values.put("complexity", entity.complexity);

            return values;
        }

        @Override
        public FreezeEntity create(Cursor cursor) {
            FreezeEntity entity = new FreezeEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.poseId = cursor.getLong(INDX_POSE_ID);
            // The raw stored value is read back with no division by 1000, so a row written after
            // setDuration(45) returns 45000 from getDuration.
            entity.duration = cursor.getInt(INDX_DURATION);
            entity.complexity = cursor.getInt(INDX_COMPLEXITY);
            return entity;
        }

        @Override
        public List<FreezeEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
