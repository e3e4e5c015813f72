/*
 * Maps one row of the poses table to a PoseEntity and back. Plain columns are ints, longs or
 * strings, while the localized texts (food, sname, name, description, instruction, schedule,
 * caveats) are held as LocalString and stored as blobs through getBytes on write and
 * LocalString.create on read. The nested PoseEntityCreator, exposed as ENTITY_CREATOR, gives the
 * content URI, the projection and the Cursor and ContentValues conversions, and create reads
 * columns by position. updatePose merges another pose into this one while keeping this entity's
 * external id, level, favorite flag and any sex already set.
 */
package yoga.data.model.pose.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PosesTable;

public class PoseEntity extends MutableEntity {

    public static final EntityTable<PoseEntity> ENTITY_CREATOR = new PoseEntityCreator();

    private long externalId;

    /**
     * Kept as a plain string and written and read as a text column, unlike the LocalString fields
     * below, which travel as blobs.
     */
    private String cleaning;
    private LocalString food;
    private int free;
    private LocalString sname;
    private LocalString name;
    private LocalString description;
    private LocalString instruction;
    private int version;
    private int favorite;
    private LocalString schedule;
    private LocalString caveats;
    private int symmetric;
    private long levelId;
    private int poseOrder;
    private int active;
    private int sex;
    private long twin;
    private int startOrder;

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public void setCleaning(String cleaning) {
        this.cleaning = cleaning;
    }

    public void setFood(LocalString food) {
        this.food = food;
    }

    public void setFree(int free) {
        this.free = free;
    }

    public void setSName(LocalString sname) {
        this.sname = sname;
    }

    public void setName(LocalString name) {
        this.name = name;
    }

    public void setDescription(LocalString description) {
        this.description = description;
    }

    public void setInstruction(LocalString instruction) {
        this.instruction = instruction;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    public void setSchedule(LocalString schedule) {
        this.schedule = schedule;
    }

    public void setCaveats(LocalString caveats) {
        this.caveats = caveats;
    }

    public void setSymmetric(int symmetric) {
        this.symmetric = symmetric;
    }

    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    public void setPoseOrder(int poseOrder) {
        this.poseOrder = poseOrder;
    }

    public void setActive(int active) {
        this.active = active;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    @Override
    public long getExternalId() {
        return externalId;
    }

    public long getLevelId() {
        return levelId;
    }

    public int getVersion() {
        return version;
    }

    public LocalString getName() {
        return name;
    }

    /**
     * Builds the display name from name.getCurrentString(), so name must be set. symmetric 1
     * appends ", " and PosesTable.PoseSides.left, 2 appends ", " and the right side, and any other
     * value, 0 included, returns the bare name.
     */
    public String getSymmetricName() {
        if(symmetric==1) {
            return name.getCurrentString() + ", " + PosesTable.PoseSides.left;
        } else if(symmetric==2) {
            return name.getCurrentString() + ", " + PosesTable.PoseSides.right;
        } else {
            return name.getCurrentString();
        }
    }

    public LocalString getSName() {
        return sname;
    }

    public LocalString getDescription() {
        return description;
    }

    public LocalString getInstruction() {
        return instruction;
    }

    /**
     * Only the stored value 1 counts; 0, 2 or any other number reads as false.
     */
    public boolean isFavorite() {
        return favorite == 1;
    }

    public long getTwin() {
        return twin;
    }

    public void setTwin(long twin) {
        this.twin = twin;
    }

    public int getStartOrder() {
        return startOrder;
    }

    public void setStartOrder(int startOrder) {
        this.startOrder = startOrder;
    }

    /**
     * Copies every content field from poseEntity but leaves externalId, levelId and favorite as
     * they are, and it never touches the inherited id. The LocalString fields are assigned by
     * reference, so both entities then share the same LocalString objects.
     */
    public void updatePose(PoseEntity poseEntity) {
        this.cleaning = poseEntity.cleaning;
        this.food = poseEntity.food;
        this.free = poseEntity.free;
        this.sname = poseEntity.sname;
        this.name = poseEntity.name;
        this.description = poseEntity.description;
        this.instruction = poseEntity.instruction;
        this.version = poseEntity.version;
        this.schedule = poseEntity.schedule;
        this.caveats = poseEntity.caveats;
        this.symmetric = poseEntity.symmetric;
        this.poseOrder = poseEntity.poseOrder;
        this.active = poseEntity.active;
        this.twin = poseEntity.twin;
        this.startOrder = poseEntity.startOrder;
        // A sex already set here wins. Example: this.sex 2 and incoming 1 stays 2, while this.sex
        // 0 and incoming 1 becomes 1.
        if(sex == 0) {
            this.sex = poseEntity.sex;
        }
    }

    private static class PoseEntityCreator implements EntityTable<PoseEntity> {

        /**
         * The twenty INDX_ constants below are positions in this array, from _id at 0 to
         * start_order at 19; any change here must be mirrored there and in create.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "external_id",
                "cleaning",
                "food",
                "free",
                "sname",
                "name",
                "description",
                "instruction",
                "version",
                "favorite",
                "schedule",
                "caveats",
                "symmetric",
                "level_id",
                "pose_order",
                "active",
                "sex",
                "twin",
                "start_order"
        };

        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_CLEANING = 2;
        private static final int INDX_FOOD = 3;
        private static final int INDX_FREE = 4;
        private static final int INDX_SNAME = 5;
        private static final int INDX_NAME = 6;
        private static final int INDX_DESCRIPTION = 7;
        private static final int INDX_INSTRUCTION = 8;
        private static final int INDX_VERSION = 9;
        private static final int INDX_FAVORITE = 10;
        private static final int INDX_SCHEDULE = 11;
        private static final int INDX_CAVEATS = 12;
        private static final int INDX_SYMMETRIC = 13;
        private static final int INDX_LEVEL_ID = 14;
        private static final int INDX_POSE_ORDER = 15;
        private static final int INDX_ACTIVE = 16;
        private static final int INDX_SEX = 17;
        private static final int INDX_TWIN = 18;
        private static final int INDX_START_ORDER = 19;


        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PosesTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(PoseEntity entity) {
            ContentValues values = new ContentValues();
            // _id is put only for a positive id, so an entity with no row id goes out without that
            // key.
            if(entity.id > 0) {
                values.put("_id", entity.id);
            }
            values.put("external_id", entity.externalId);
            values.put("cleaning", entity.cleaning);
            // A null LocalString is written as a null value, and any other is written as its byte
            // array; the same pattern follows for each LocalString column.
            values.put("food", entity.food!=null ? entity.food.getBytes() : null);
            values.put("free", entity.free);
            values.put("sname", entity.sname==null ? null : entity.sname.getBytes());
            values.put("name", entity.name==null ? null : entity.name.getBytes());
            values.put("description", entity.description==null ? null : entity.description.getBytes());
            values.put("instruction", entity.instruction==null ? null : entity.instruction.getBytes());
            values.put("version", entity.version);
            values.put("favorite", entity.favorite);
            values.put("schedule", entity.schedule==null ? null : entity.schedule.getBytes());
            values.put("caveats", entity.caveats==null ? null : entity.caveats.getBytes());
            values.put("symmetric", entity.symmetric);
            values.put("level_id", entity.levelId);
            values.put("pose_order", entity.poseOrder);
            values.put("active", entity.active);
            // Sex is only written once it has been set
            if(entity.sex > 0) {
                // When the key is left out of an update, the stored sex column keeps its value,
                // which pairs with updatePose never replacing a set sex.
                values.put("sex", entity.sex);
            }
            values.put("twin", entity.twin);
            values.put("start_order", entity.startOrder);
            return values;
        }

        @Override
        public PoseEntity create(Cursor cursor) {
            PoseEntity entity = new PoseEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getInt(INDX_EXTERNAL_ID);
            entity.cleaning = cursor.getString(INDX_CLEANING);
            // Each LocalString is rebuilt from the blob in its column, mirroring the getBytes
            // calls in getContentValues.
            entity.food = LocalString.create(cursor.getBlob(INDX_FOOD));
            entity.free = cursor.getInt(INDX_FREE);
            entity.sname = LocalString.create(cursor.getBlob(INDX_SNAME));
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTION));
            entity.instruction = LocalString.create(cursor.getBlob(INDX_INSTRUCTION));
            entity.version = cursor.getInt(INDX_VERSION);
            entity.favorite = cursor.getInt(INDX_FAVORITE);
            entity.schedule = LocalString.create(cursor.getBlob(INDX_SCHEDULE));
            entity.caveats = LocalString.create(cursor.getBlob(INDX_CAVEATS));
            entity.symmetric = cursor.getInt(INDX_SYMMETRIC);
            entity.levelId = cursor.getLong(INDX_LEVEL_ID);
            entity.poseOrder = cursor.getInt(INDX_POSE_ORDER);
            entity.active = cursor.getInt(INDX_ACTIVE);
            entity.sex = cursor.getInt(INDX_SEX);
            entity.twin = cursor.getLong(INDX_TWIN);
            entity.startOrder = cursor.getInt(INDX_START_ORDER);
            return entity;
        }

        @Override
        public List<PoseEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
