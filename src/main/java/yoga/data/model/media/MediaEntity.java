/*
 * Generic media record stored in one table, with a type code, sex, parent type and spare columns:
 * five strings, three ints and two longs. Subclasses set the type in their constructors and give
 * the spare columns meaning through their own setters. The nested creator writes every column
 * through getContentValues. In create it reads the type first to pick the subclass and then fills
 * the shared fields, so a row read back comes out as the subclass its type names.
 */
package yoga.data.model.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.MediaTable;

public class MediaEntity extends MutableEntity {

    public static final EntityTable<MediaEntity> ENTITY_CREATOR = new MediaEntityCreator();

    /**
     * The INDX constants are positions in PROJECTIONS: id 0, type 1, sex 2, parent 3, strings 4 to
     * 8, ints 9 to 11, and longs 12 and 13.
     */
    private static class MediaEntityCreator implements EntityTable<MediaEntity> {

        private static final int INDX_ID = 0;
        private static final int INDX_TYPE = INDX_ID + 1;
        private static final int INDX_SEX = INDX_TYPE + 1;
        private static final int INDX_PARENT = INDX_SEX + 1;
        private static final int INDX_DATA1_STRING = INDX_PARENT + 1;
        private static final int INDX_DATA2_STRING = INDX_DATA1_STRING + 1;
        private static final int INDX_DATA3_STRING = INDX_DATA2_STRING + 1;
        private static final int INDX_DATA4_STRING = INDX_DATA3_STRING + 1;
        private static final int INDX_DATA5_STRING = INDX_DATA4_STRING + 1;
        private static final int INDX_DATA1_INT = INDX_DATA5_STRING + 1;
        private static final int INDX_DATA2_INT = INDX_DATA1_INT + 1;
        private static final int INDX_DATA3_INT = INDX_DATA2_INT + 1;
        private static final int INDX_DATA1_LONG = INDX_DATA3_INT + 1;
        private static final int INDX_DATA2_LONG = INDX_DATA1_LONG + 1;

        /**
         * The order must match the INDX chain; create reads by position, so a change here needs
         * the same change there and in getContentValues.
         */
        public static final String[] PROJECTIONS = new String[] {
                "_id", "type",
                "media_sex", "media_parent",
                "media_data1_string",
                "media_data2_string",
                "media_data3_string",
                "media_data4_string",
                "media_data5_string",
                "media_data1_int",
                "media_data2_int",
                "media_data3_int",
                "media_data1_long",
                "media_data2_long"
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public Uri getContentUri() {
            return MediaTable.contentUri;
        }

        /**
         * Maps type codes to subclasses: 1 audio, 2 video, 4 frame, 5 background music. Any other
         * code, such as 0 or 3, falls back to a plain MediaEntity, so the row still loads but
         * without the subclass accessors.
         */
        protected static MediaEntity createEntity(int type) {
            MediaEntity entity;
            switch (type) {
                case 4:
                    entity = new FrameEntity();
                    break;
                case 1:
                    entity = new AudioEntity();
                    break;
                case 2:
                    entity = new VideoEntity();
                    break;
                case 5:
                    entity = new BackgroundMusicEntity();
                    break;
                default:
                    entity = new MediaEntity();
                    break;
            }

            return entity;
        }

        @Override
        public ContentValues getContentValues(MediaEntity entity) {
            ContentValues cv = new ContentValues();

            // _id is put only for a positive id and is left out of the values otherwise.
            if (entity.id > 0) {
                cv.put("_id", entity.id);
            }
            // type is written as held by the entity, so a subclass keeps the code its constructor
            // set unless setType changed it.
            cv.put("type", entity.type);
            cv.put("media_sex", entity.sex);
            cv.put("media_parent", entity.parent);
            cv.put("media_data1_string", entity.data1String);
            cv.put("media_data2_string", entity.data2String);
            cv.put("media_data3_string", entity.data3String);
            cv.put("media_data4_string", entity.data4String);
            cv.put("media_data5_string", entity.data5String);
            cv.put("media_data1_int", entity.data1Int);
            cv.put("media_data2_int", entity.data2Int);
            cv.put("media_data3_int", entity.data3Int);
            cv.put("media_data1_long", entity.data1Long);
            cv.put("media_data2_long", entity.data2Long);
            return cv;
        }

        @Override
        public MediaEntity create(Cursor cursor) {
            // The type is read before anything else because it decides which class to instantiate.
            // For example, a row with type 2 yields a VideoEntity whose getVideoPath returns the
            // data1String read below.
            int type = cursor.getInt(INDX_TYPE);
            MediaEntity entity = createEntity(type);

            entity.id = cursor.getLong(INDX_ID);
            // This overwrites the constructor's type with the stored value. For the known codes
            // the two are equal, and for an unknown code it keeps the original value on the plain
            // MediaEntity.
            entity.type = cursor.getInt(INDX_TYPE);
            entity.sex = cursor.getInt(INDX_SEX);
            entity.parent = cursor.getInt(INDX_PARENT);
            entity.data1String = cursor.getString(INDX_DATA1_STRING);
            entity.data2String = cursor.getString(INDX_DATA2_STRING);
            entity.data3String = cursor.getString(INDX_DATA3_STRING);
            entity.data4String = cursor.getString(INDX_DATA4_STRING);
            entity.data5String = cursor.getString(INDX_DATA5_STRING);
            entity.data1Int = cursor.getInt(INDX_DATA1_INT);
            entity.data2Int = cursor.getInt(INDX_DATA2_INT);
            entity.data3Int = cursor.getInt(INDX_DATA3_INT);
            entity.data1Long = cursor.getLong(INDX_DATA1_LONG);
            entity.data2Long = cursor.getLong(INDX_DATA2_LONG);
            return entity;
        }

        @Override
        public List<MediaEntity> createList() {
            return new ArrayList<MediaEntity>();
        }
    }

    /**
     * Subclasses reuse these spare columns with their own meaning; for example, data1String is the
     * audio path in AudioEntity but the large image path in FrameEntity.
     */
    protected int type;
    protected int sex;
    protected int parent;
    protected String data1String;
    protected String data2String;
    protected String data3String;
    protected String data4String;
    protected String data5String;
    protected int data1Int;
    protected int data2Int;
    protected int data3Int;
    protected long data1Long;
    protected long data2Long;

    public MediaEntity() {
    }
    
    public void setType(int type) {
        this.type = type;
    }
    
    public int getType() {
        return type;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * parentType is stored in parent, the field persisted as media_parent.
     */
    public void setParentType(int parentType) {
        this.parent = parentType;
    }

    /**
     * The parent id is kept in data1Long, which is persisted as media_data1_long; this table has
     * no separate column for it.
     */
    public void setParentId(long parentId) {
        this.data1Long = parentId;
    }

    public String getData1String() {
        return data1String;
    }

    public long getData1Long() {
        return data1Long;
    }

    public int getSex() {
        return sex;
    }

    public int getParent() {
        return parent;
    }

    public void setData1String(String data1String) {
        this.data1String = data1String;
    }

    public void setData2String(String data2String) {
        this.data2String = data2String;
    }

    public void setData3String(String data3String) {
        this.data3String = data3String;
    }

    public void setData4String(String data4String) {
        this.data4String = data4String;
    }

    public void setData5String(String data5String) {
        this.data5String = data5String;
    }

    public int getData1Int() {
        return data1Int;
    }

    public void setData1Int(int data1Int) {
        this.data1Int = data1Int;
    }

    public int getData2Int() {
        return data2Int;
    }

    public void setData2Int(int data2Int) {
        this.data2Int = data2Int;
    }

    public int getData3Int() {
        return data3Int;
    }

    public void setData3Int(int data3Int) {
        this.data3Int = data3Int;
    }

    public void setData1Long(long data1Long) {
        this.data1Long = data1Long;
    }

    public long getData2Long() {
        return data2Long;
    }

    public void setData2Long(long data2Long) {
        this.data2Long = data2Long;
    }

    public String getData3String() {
        return data3String;
    }

    public String getData4String() {
        return data4String;
    }

    public String getData5String() {
        return data5String;
    }

    public String getData2String() {
        return data2String;
    }
}
