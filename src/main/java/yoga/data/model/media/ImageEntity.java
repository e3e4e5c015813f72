/*
 * Image record with five path sizes, a sex value, a parent type and a parent id, mapped to rows of
 * the image table. The nested creator supplies the column list and the content URI, and it
 * converts in both directions. getContentValues turns an entity into values for writing, and
 * create reads a cursor row back into a new entity by fixed column positions. The two copy
 * constructors clone the paths and sex of another image under a new parent type, optionally with a
 * new parent id.
 */
package yoga.data.model.media;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.ImageTable;
import yoga.image.ImageLoaderHelper;

public class ImageEntity extends MutableEntity implements ImageLoaderHelper.ImageSource {

    public static final EntityTable<ImageEntity> ENTITY_CREATOR = new ImageEntityCreator();

    /**
     * The INDX constants are positions in PROJECTIONS, so a cursor passed to create must come from
     * a query that uses that array in that order.
     */
    private static class ImageEntityCreator implements EntityTable<ImageEntity> {

        /**
         * Each index is the previous one plus one, following the array order below; the chain ends
         * with INDX_DATA1_LONG at 8, the position of parent_id.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_SEX = INDX_ID + 1;
        private static final int INDX_PARENT = INDX_SEX + 1;
        private static final int INDX_DATA1_STRING = INDX_PARENT + 1;
        private static final int INDX_DATA2_STRING = INDX_DATA1_STRING + 1;
        private static final int INDX_DATA3_STRING = INDX_DATA2_STRING + 1;
        private static final int INDX_DATA4_STRING = INDX_DATA3_STRING + 1;
        private static final int INDX_DATA5_STRING = INDX_DATA4_STRING + 1;
        private static final int INDX_DATA1_LONG = INDX_DATA5_STRING + 1;
        
        /**
         * Adding or reordering a column here needs the same change in the INDX chain, in
         * getContentValues and in create, or fields will be read from the wrong column.
         */
        public static final String[] PROJECTIONS = new String[] {
                "_id",
                "media_sex",
                "media_parent",
                "large_path",
                "small_path",
                "medium_path",
                "xl_path",
                "xs_path",
                "parent_id"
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
            return ImageTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(ImageEntity entity) {
            ContentValues cv = new ContentValues();

            // _id is put only for a positive id, so an entity without one is written with no
            // explicit key.
            if (entity.id > 0) {
                cv.put("_id", entity.id);
            }
            cv.put("media_sex", entity.sex);
            cv.put("media_parent", entity.parent);
            cv.put("large_path", entity.largePath);
            cv.put("small_path", entity.smallPath);
            cv.put("medium_path", entity.mediumPath);
            cv.put("xl_path", entity.xlPath);
            cv.put("xs_path", entity.xsPath);
            cv.put("parent_id", entity.parentId);
            return cv;
        }

        @Override
        public ImageEntity create(Cursor cursor) {
            ImageEntity entity = new ImageEntity();

            // Every field is read by position rather than by column name, which is why the
            // projection order matters.
            entity.id = cursor.getLong(INDX_ID);
            entity.sex = cursor.getInt(INDX_SEX);
            entity.parent = cursor.getInt(INDX_PARENT);
            entity.largePath = cursor.getString(INDX_DATA1_STRING);
            entity.smallPath = cursor.getString(INDX_DATA2_STRING);
            entity.mediumPath = cursor.getString(INDX_DATA3_STRING);
            entity.xlPath = cursor.getString(INDX_DATA4_STRING);
            entity.xsPath = cursor.getString(INDX_DATA5_STRING);
            entity.parentId = cursor.getLong(INDX_DATA1_LONG);
            return entity;
        }

        @Override
        public List<ImageEntity> createList() {
            return new ArrayList<ImageEntity>();
        }
    }

    /**
     * These are persisted as media_sex, media_parent and parent_id; parent holds a parent type, as
     * the constructors show, and parentId holds the id of the parent row.
     */
    protected int sex;
    protected int parent;
    protected long parentId;
    protected String largePath;
    protected String smallPath;
    protected String mediumPath;
    protected String xlPath;
    protected String xsPath;

    public ImageEntity() {
    }

    public void setImageLarge(String path) {
        largePath = path;
    }

    public void setImageSmall(String path) {
        smallPath = path;
    }

    public void setImageMedium(String path) {
        mediumPath = path;
    }

    public void setImageXL(String path) {
        xlPath = path;
    }

    public void setImageXS(String path) {
        xsPath = path;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    @Override
    public String getImageLarge() {
        return largePath;
    }

    @Override
    public String getImageSmall() {
        return smallPath;
    }

    @Override
    public String getImageMedium() {
        return mediumPath;
    }
    
    @Override
    public String getImageXL() {
        return xlPath;
    }

    @Override
    public String getImageXS() {
        return xsPath;
    }
    
    @Override
    public int getImageSex() {
        // Only sex 2 maps to MODE_LARGE; every other value maps to MODE_SMALL.
        return sex == 2 ? ImageLoaderHelper.MODE_LARGE : ImageLoaderHelper.MODE_SMALL;
    }

    /**
     * Copies parentId, all five paths and sex from image but takes parent from parentType; neither
     * the id nor the source's parent is copied.
     */
    public ImageEntity(int parentType, ImageEntity image) {
        this.parentId = image.parentId;
        this.largePath = image.largePath;
        this.smallPath = image.smallPath;
        this.mediumPath = image.mediumPath;
        this.xlPath = image.xlPath;
        this.xsPath = image.xsPath;
        this.sex = image.sex;
        this.parent = parentType;
    }
    
    /**
     * Same copy as the constructor above, except that parentId comes from the argument instead of
     * the source image, so the copy can point at a different parent row.
     */
    public ImageEntity(long parentId, int parentType, ImageEntity image) {
        this.parentId = parentId;
        this.largePath = image.largePath;
        this.smallPath = image.smallPath;
        this.mediumPath = image.mediumPath;
        this.xlPath = image.xlPath;
        this.xsPath = image.xsPath;
        this.sex = image.sex;
        this.parent = parentType;
    }
}
