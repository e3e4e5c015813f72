/*
 * Maps one row of the transitions table, a move from a previous pose to a next pose with its own
 * external id, version, complexity, description, duration and size, to ContentValues and back from
 * a Cursor row. The class exposes only setters. Its values are read out through the ContentValues
 * built by ENTITY_CREATOR, and create fills the fields directly from a cursor. As in the other
 * mapping classes, create reads by position, so the cursor must come from a query using
 * PROJECTIONS.
 */
package yoga.data.model.pose.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.TransitionsTable;

public class TransitionEntity extends MutableEntity {

    public static final EntityTable<TransitionEntity> ENTITY_CREATOR = new TransitionEntityCreator();

    private long externalId;
    private int version;
    private int complex;
    /**
     * Plain text, written and read as a string column; it may be null, and a null is written as a
     * null value.
     */
    private String description;
    private int duration;
    private int size;
    private long prevPoseId;
    private long nextPoseId;

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setComplex(int complex) {
        this.complex = complex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Stores the value as given, with no scaling; unlike FreezeEntity.setDuration it does not
     * multiply by 1000, so the column receives exactly this number.
     */
    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * The prev and next pose ids are written to prev_pose_id and next_pose_id and read back from
     * them with getLong.
     */
    public void setPrevPoseId(long prevPoseId) {
        this.prevPoseId = prevPoseId;
    }

    public void setNextPoseId(long nextPoseId) {
        this.nextPoseId = nextPoseId;
    }

    private static class TransitionEntityCreator implements EntityTable<TransitionEntity> {

        /**
         * Nine columns, whose positions 0 to 8 are the INDX_ constants below; any reordering must
         * be mirrored there.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "external_id",
                "version",
                "complex",
                "description",
                "duration",
                "size",
                "prev_pose_id",
                "next_pose_id"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_VERSION = 2;
        private static final int INDX_COMPLEX = 3;
        private static final int INDX_DESCRIPTION = 4;
        private static final int INDX_DURATION = 5;
        private static final int INDX_SIZE = 6;
        private static final int INDX_PREV_POSE_ID = 7;
        private static final int INDX_NEXT_POSE_ID = 8;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return TransitionsTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(TransitionEntity entity) {
            ContentValues values = new ContentValues();
            // _id is put only for a positive id, so an entity that was never given a row id is
            // written without that key.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("external_id", entity.externalId);
            values.put("version", entity.version);
            values.put("complex", entity.complex);
            // ContentValues accepts a null String, so a description never set is written as a null
            // value rather than skipped.
            values.put("description", entity.description);
            values.put("duration", entity.duration);
            values.put("size", entity.size);
            values.put("prev_pose_id", entity.prevPoseId);
            values.put("next_pose_id", entity.nextPoseId);

            return values;
        }

        @Override
        public TransitionEntity create(Cursor cursor) {
            // Fills each field straight from the current cursor row without moving the cursor; the
            // caller positions it first.
            TransitionEntity entity = new TransitionEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getInt(INDX_EXTERNAL_ID);
            entity.version = cursor.getInt(INDX_VERSION);
            entity.complex = cursor.getInt(INDX_COMPLEX);
            entity.description = cursor.getString(INDX_DESCRIPTION);
            // Duration comes back exactly as stored, in the same unit that setDuration was given.
            entity.duration = cursor.getInt(INDX_DURATION);
            entity.size = cursor.getInt(INDX_SIZE);
            entity.prevPoseId = cursor.getLong(INDX_PREV_POSE_ID);
            entity.nextPoseId = cursor.getLong(INDX_NEXT_POSE_ID);
            return entity;
        }

        @Override
        public List<TransitionEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
