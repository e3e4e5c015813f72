/*
 * Read-only view of a pose row combined with its pose type link, level and image paths, built from
 * one Cursor row. Three creators cover three queries. The first two use the same twenty-column
 * projection against different content URIs. The grid creator uses an eighteen-column layout that
 * moves the names to the end and leaves out level_id and poses.sex. The entity implements
 * ImageSource so image loading code can take its five paths and a size mode. updateImageContainer
 * can later replace those paths from another ImageSource.
 */
package yoga.data.model.pose.readonly;

import android.database.Cursor;
import android.net.Uri;

import com.data.database.object.LocalString;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.PoseTypeImageLevelsTable;
import yoga.data.database.table.PoseTypePosesLevelsTable;
import yoga.data.database.table.PosesTable.PoseSides;
import yoga.image.ImageLoaderHelper;
import yoga.image.ImageLoaderHelper.ImageSource;

public class PoseItemEntity extends MutableEntity implements ImageSource {

    /**
     * Reads rows from the PoseTypePosesLevelsTable URI.
     */
    public static final EntityTable<PoseItemEntity> ENTITY_CREATOR = new PoseItemEntityCreator();
    /**
     * Same columns as ENTITY_CREATOR, but read from PoseTypeImageLevelsTable.levelsContentUri.
     */
    public static final EntityTable<PoseItemEntity> ENTITY_PRACTICE_LIST_CREATOR = new PoseItemPracticeEntityCreator();
    /**
     * Uses a reordered projection with no level_id or poses.sex, so entities it builds keep
     * levelId and poseSex at 0.
     */
    public static final EntityTable<PoseItemEntity> ENTITY_PRACTICE_GRID_CREATOR = new PoseItemPracticeGridEntityCreator();

    /**
     * poseId comes from pose_type.pose_id, while the inherited id holds pose_type._id. Several
     * items can therefore share one poseId.
     */
    private long poseId;
    private long poseExternalId;
    private long levelId;
    private LocalString poseName;
    private LocalString sName;
    private LocalString levelName;
    private String poseTypes;
    /**
     * Stored as the raw int. isFavorite treats only the value 1 as true.
     */
    private int favorite;
    private String imageSmallPath;
    private String imageLargePath;
    private String imageMediumPath;
    private String imageXsPath;
    private String imageXlPath;
    /**
     * mediaSex comes from image_table.media_sex and drives getImageSex. poseSex is read separately
     * from poses.sex.
     */
    private int mediaSex;
    private int poseSex;
    private int poseOrder;
    /**
     * 1 and 2 select the left and right side labels in getSymmetricPoseName. Any other value means
     * no side.
     */
    private int symmetric;
    /**
     * True when poses.free holds a positive int. Zero or a negative value gives false.
     */
    private boolean free;
    private String levelInAppBillingId;
    private long twin;

    public String getLevelInAppBillingId() {
        return levelInAppBillingId;
    }

    public long getPoseId() {
        return poseId;
    }

    public long getLevelId() {
        return levelId;
    }

    public long getPoseExternalId() {
        return poseExternalId;
    }

    public LocalString getPoseName() {
        return poseName;
    }

    public LocalString getSName() {
        return sName;
    }

    public LocalString getLevelName() {
        return levelName;
    }

    public boolean isFavorite() {
        // Strict check against 1, so 2 or -1 read as not favorite.
        return favorite == 1;
    }

    public int getMediaSex() {
        return mediaSex;
    }

    public int getPoseSex() {
        return poseSex;
    }

    public int getPoseOrder() {
        return poseOrder;
    }

    public boolean isFree() {
        return free;
    }

    public long getTwin() {
        return twin;
    }

    /**
     * Appends a side label after a comma only for symmetric 1 or 2. With symmetric 1 the result is
     * the pose name, then ", ", then PoseSides.left. With symmetric 0 it is the bare pose name.
     */
    public String getSymmetricPoseName() {
        if (symmetric == 1) {
            return poseName.getCurrentString() + ", " + PoseSides.left;
        } else if (symmetric == 2) {
            return poseName.getCurrentString() + ", " + PoseSides.right;
        } else {
            return poseName.getCurrentString();
        }
    }

    public String getPoseTypes() {
        return poseTypes;
    }

    public void setPoseTypes(String poseTypes) {
        this.poseTypes = poseTypes;
    }

    @Override
    public String getImageLarge() {
        return imageLargePath;
    }

    @Override
    public String getImageSmall() {
        return imageSmallPath;
    }

    @Override
    public String getImageMedium() {
        return imageMediumPath;
    }

    @Override
    public String getImageXL() {
        return imageXlPath;
    }

    @Override
    public String getImageXS() {
        return imageXsPath;
    }

    @Override
    public int getImageSex() {
        // Maps mediaSex 2 to MODE_LARGE and every other value, including 0 from an unread column,
        // to MODE_SMALL.
        return (mediaSex == 2) ? ImageLoaderHelper.MODE_LARGE : ImageLoaderHelper.MODE_SMALL;
    }

    /**
     * Replaces only the five image paths with those of newSource. Names, ids and mediaSex, and so
     * getImageSex, stay as they were.
     */
    public void updateImageContainer(ImageSource newSource) {
        this.imageXsPath = newSource.getImageXS();
        this.imageXlPath = newSource.getImageXL();
        this.imageLargePath = newSource.getImageLarge();
        this.imageSmallPath = newSource.getImageSmall();
        this.imageMediumPath = newSource.getImageMedium();
    }

    /**
     * Builds entities from the twenty-column projection below. The INDX constants are its
     * positions, and they are not in field order: the external id is at 12 although it is read
     * third.
     */
    private static class PoseItemEntityCreator extends ReadOnlyEntityTable<PoseItemEntity> {

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_NAME = 2;
        private static final int INDX_SNAME = 3;
        private static final int INDX_FAVORITE = 4;
        private static final int INDX_LEVEL_NAME = 5;
        private static final int INDX_PATH_SMALL_IMAGE = 6;
        private static final int INDX_PATH_LARGE_IMAGE = 7;
        private static final int INDX_PATH_MEDIUM_IMAGE = 8;
        private static final int INDX_PATH_XS_IMAGE = 9;
        private static final int INDX_PATH_XL_IMAGE = 10;
        private static final int INDX_SEX = 11;
        private static final int INDX_POSE_EXTERNAL_ID = 12;
        private static final int INDX_POSE_ORDER = 13;
        private static final int INDX_SYMMETRIC = 14;
        private static final int INDX_LEVEL_ID = 15;
        private static final int INDX_FREE = 16;
        private static final int INDX_LEVEL_IN_APP_BILLING_ID = 17;
        private static final int INDX_POSE_SEX = 18;
        private static final int INDX_TWIN = 19;

        /**
         * Column names are qualified by pose_type, poses, levels and image_table. The query behind
         * the content URI has to expose all four under these names, because "name" appears in both
         * poses and levels.
         */
        public static final String[] PROJECTIONS = {
                "pose_type._id",
                "pose_type.pose_id",
                "poses.name",
                "poses.sname",
                "poses.favorite",
                "levels.name",
                "image_table.small_path",
                "image_table.large_path",
                "image_table.medium_path",
                "image_table.xs_path",
                "image_table.xl_path",
                "image_table.media_sex",
                "poses.external_id",
                "poses.pose_order",
                "poses.symmetric",
                "poses.level_id",
                "poses.free",
                "levels.iap_id",
                "poses.sex",
                "poses.twin"
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PoseTypePosesLevelsTable.contentUri;
        }

        @Override
        public PoseItemEntity create(Cursor cursor) {
            PoseItemEntity entity = new PoseItemEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.poseId = cursor.getLong(INDX_POSE_ID);
            entity.poseExternalId = cursor.getLong(INDX_POSE_EXTERNAL_ID);
            entity.poseName = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.sName = LocalString.create(cursor.getBlob(INDX_SNAME));
            entity.favorite = cursor.getInt(INDX_FAVORITE);
            entity.levelName = LocalString.create(cursor.getBlob(INDX_LEVEL_NAME));
            entity.imageSmallPath = cursor.getString(INDX_PATH_SMALL_IMAGE);
            entity.imageLargePath = cursor.getString(INDX_PATH_LARGE_IMAGE);
            entity.imageMediumPath = cursor.getString(INDX_PATH_MEDIUM_IMAGE);
            entity.imageXsPath = cursor.getString(INDX_PATH_XS_IMAGE);
            entity.imageXlPath = cursor.getString(INDX_PATH_XL_IMAGE);
            entity.mediaSex = cursor.getInt(INDX_SEX);
            entity.poseOrder = cursor.getInt(INDX_POSE_ORDER);
            entity.symmetric = cursor.getInt(INDX_SYMMETRIC);
            entity.levelId = cursor.getLong(INDX_LEVEL_ID);
            // Converts the int column to a boolean, so any positive value means free.
            entity.free = cursor.getInt(INDX_FREE) > 0;
            entity.levelInAppBillingId = cursor.getString(INDX_LEVEL_IN_APP_BILLING_ID);
            entity.poseSex = cursor.getInt(INDX_POSE_SEX);
            // twin is read as a long. A NULL column yields 0 through Cursor.getLong.
            entity.twin = cursor.getLong(INDX_TWIN);

            return entity;
        }

        @Override
        public List<PoseItemEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

    }

    /**
     * Projection, indexes and create match PoseItemEntityCreator line for line. Only the content
     * URI differs, so a change to one list usually has to be repeated here.
     */
    private static class PoseItemPracticeEntityCreator extends ReadOnlyEntityTable<PoseItemEntity> {

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_NAME = 2;
        private static final int INDX_SNAME = 3;
        private static final int INDX_FAVORITE = 4;
        private static final int INDX_LEVEL_NAME = 5;
        private static final int INDX_PATH_SMALL_IMAGE = 6;
        private static final int INDX_PATH_LARGE_IMAGE = 7;
        private static final int INDX_PATH_MEDIUM_IMAGE = 8;
        private static final int INDX_PATH_XS_IMAGE = 9;
        private static final int INDX_PATH_XL_IMAGE = 10;
        private static final int INDX_SEX = 11;
        private static final int INDX_POSE_EXTERNAL_ID = 12;
        private static final int INDX_POSE_ORDER = 13;
        private static final int INDX_SYMMETRIC = 14;
        private static final int INDX_LEVEL_ID = 15;
        private static final int INDX_FREE = 16;
        private static final int INDX_LEVEL_IN_APP_BILLING_ID = 17;
        private static final int INDX_POSE_SEX = 18;
        private static final int INDX_TWIN = 19;

        public static final String[] PROJECTIONS = {
                "pose_type._id",
                "pose_type.pose_id",
                "poses.name",
                "poses.sname",
                "poses.favorite",
                "levels.name",
                "image_table.small_path",
                "image_table.large_path",
                "image_table.medium_path",
                "image_table.xs_path",
                "image_table.xl_path",
                "image_table.media_sex",
                "poses.external_id",
                "poses.pose_order",
                "poses.symmetric",
                "poses.level_id",
                "poses.free",
                "levels.iap_id",
                "poses.sex",
                "poses.twin"
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            // Shares this URI with the grid creator, though the two ask for different column
            // layouts.
            return PoseTypeImageLevelsTable.levelsContentUri;
        }

        @Override
        public PoseItemEntity create(Cursor cursor) {
            PoseItemEntity entity = new PoseItemEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.poseId = cursor.getLong(INDX_POSE_ID);
            entity.poseExternalId = cursor.getLong(INDX_POSE_EXTERNAL_ID);
            entity.poseName = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.sName = LocalString.create(cursor.getBlob(INDX_SNAME));
            entity.favorite = cursor.getInt(INDX_FAVORITE);
            entity.levelName = LocalString.create(cursor.getBlob(INDX_LEVEL_NAME));
            entity.imageSmallPath = cursor.getString(INDX_PATH_SMALL_IMAGE);
            entity.imageLargePath = cursor.getString(INDX_PATH_LARGE_IMAGE);
            entity.imageMediumPath = cursor.getString(INDX_PATH_MEDIUM_IMAGE);
            entity.imageXsPath = cursor.getString(INDX_PATH_XS_IMAGE);
            entity.imageXlPath = cursor.getString(INDX_PATH_XL_IMAGE);
            entity.mediaSex = cursor.getInt(INDX_SEX);
            entity.poseOrder = cursor.getInt(INDX_POSE_ORDER);
            entity.symmetric = cursor.getInt(INDX_SYMMETRIC);
            entity.levelId=cursor.getLong(INDX_LEVEL_ID);
            entity.free = cursor.getInt(INDX_FREE) > 0;
            entity.levelInAppBillingId = cursor.getString(INDX_LEVEL_IN_APP_BILLING_ID);
            entity.poseSex = cursor.getInt(INDX_POSE_SEX);
            entity.twin = cursor.getLong(INDX_TWIN);

            return entity;
        }

        @Override
        public List<PoseItemEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

    }

    /**
     * Uses a shorter projection in which favorite follows the ids directly and the pose names come
     * last. Its indexes differ from those of the other two creators and cannot be copied between
     * them.
     */
    private static class PoseItemPracticeGridEntityCreator extends ReadOnlyEntityTable<PoseItemEntity> {

        private static final int INDX_ID = 0;
        private static final int INDX_POSE_ID = 1;
        private static final int INDX_FAVORITE = 2;
        private static final int INDX_LEVEL_NAME = 3;
        private static final int INDX_PATH_SMALL_IMAGE = 4;
        private static final int INDX_PATH_LARGE_IMAGE = 5;
        private static final int INDX_PATH_MEDIUM_IMAGE = 6;
        private static final int INDX_PATH_XS_IMAGE = 7;
        private static final int INDX_PATH_XL_IMAGE = 8;
        private static final int INDX_SEX = 9;
        private static final int INDX_POSE_EXTERNAL_ID = 10;
        private static final int INDX_POSE_ORDER = 11;
        private static final int INDX_SYMMETRIC = 12;
        private static final int INDX_FREE = 13;
        private static final int INDX_LEVEL_IN_APP_BILLING_ID = 14;
        private static final int INDX_TWIN = 15;
        /**
         * Names sit after twin at 16 and 17, so adding a column before them shifts these indexes.
         */
        private static final int INDX_NAME = 16;
        private static final int INDX_SNAME = 17;

        public static final String[] PROJECTIONS = {
                "pose_type._id",
                "pose_type.pose_id",
                "poses.favorite",
                "levels.name",
                "image_table.small_path",
                "image_table.large_path",
                "image_table.medium_path",
                "image_table.xs_path",
                "image_table.xl_path",
                "image_table.media_sex",
                "poses.external_id",
                "poses.pose_order",
                "poses.symmetric",
                "poses.free",
                "levels.iap_id",
                "poses.twin",
                "poses.name",
                "poses.sname"
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PoseTypeImageLevelsTable.levelsContentUri;
        }

        @Override
        public PoseItemEntity create(Cursor cursor) {
            PoseItemEntity entity = new PoseItemEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.poseId = cursor.getLong(INDX_POSE_ID);
            entity.poseExternalId = cursor.getLong(INDX_POSE_EXTERNAL_ID);
            // Placeholders are set here, and create replaces both at its end with the values read
            // from the name columns.
            entity.poseName = LocalString.createEmpty();
            entity.sName = LocalString.createEmpty();
            entity.favorite = cursor.getInt(INDX_FAVORITE);
            entity.levelName = LocalString.create(cursor.getBlob(INDX_LEVEL_NAME));
            entity.imageSmallPath = cursor.getString(INDX_PATH_SMALL_IMAGE);
            entity.imageLargePath = cursor.getString(INDX_PATH_LARGE_IMAGE);
            entity.imageMediumPath = cursor.getString(INDX_PATH_MEDIUM_IMAGE);
            entity.imageXsPath = cursor.getString(INDX_PATH_XS_IMAGE);
            entity.imageXlPath = cursor.getString(INDX_PATH_XL_IMAGE);
            entity.mediaSex = cursor.getInt(INDX_SEX);
            entity.poseOrder = cursor.getInt(INDX_POSE_ORDER);
            entity.symmetric = cursor.getInt(INDX_SYMMETRIC);
            // Same positive-int test as the other creators.
            entity.free = cursor.getInt(INDX_FREE) > 0;
            entity.levelInAppBillingId = cursor.getString(INDX_LEVEL_IN_APP_BILLING_ID);
            entity.twin = cursor.getLong(INDX_TWIN);
            // The final assignments come from the last two columns and determine the names the
            // entity ends up with.
            entity.poseName = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.sName = LocalString.create(cursor.getBlob(INDX_SNAME));

            return entity;
        }

        @Override
        public List<PoseItemEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

    }

}
