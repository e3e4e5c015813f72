/*
 * Holds one category row from a query that joins category columns with image paths, and hands
 * those paths to the image loader through the ImageSource getters. The nested creator gives the
 * content URI, the column projection and the id position. It then builds each entity by reading
 * the cursor at fixed positions, so the projection array and the index constants must stay in
 * step. Nothing here writes an entity back; the fields are filled only in create.
 */
package yoga.data.model.goal.readonly;

import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.CategoriesGoalsTable;
import yoga.image.ImageLoaderHelper;

/**
 * The fields have no setters; the nested creator's create assigns them directly, which Java allows
 * because a nested class may reach its outer class's private fields.
 */
public class CategoryItemEntity extends MutableEntity implements ImageLoaderHelper.ImageSource {

    /**
     * The one creator instance exposed for this type; it carries the URI, the projection and the
     * mapping from a row to an entity.
     */
    public static final EntityTable<CategoryItemEntity> ENTITY_CREATOR =
            new CategoryItemEntityCreator();

    private long externalId;
    private LocalString name;
    private LocalString description;
    private int version;
    private int order;
    private String pathImageLarge;
    private String pathImageMedium;
    private String pathImageSmall;
    private String pathImageXl;
    private String pathImageXs;
    /**
     * Taken as stored from categories.count_of_goals; nothing here counts goals itself, so the
     * value is only as current as that column.
     */
    private int countOfGoals;

    @Override
    public long getExternalId() {
        return externalId;
    }

    public LocalString getName() {
        return name;
    }

    public LocalString getDescription() {
        return description;
    }

    public int getVersion() {
        return version;
    }

    public int getOrder() {
        return order;
    }

    public int getCountOfGoals() {
        return countOfGoals;
    }

    @Override
    public String getImageLarge() {
        return pathImageLarge;
    }

    @Override
    public String getImageSmall() {
        return pathImageSmall;
    }

    @Override
    public String getImageMedium() {
        return pathImageMedium;
    }

    @Override
    public String getImageXL() {
        return pathImageXl;
    }

    @Override
    public String getImageXS() {
        return pathImageXs;
    }

    /**
     * Returns a fixed value for every category, whatever the row holds.
     */
    @Override
    public int getImageSex() {
        return 2;
    }

    /**
     * A read-only table mapping: it defines how to query and how to build an entity from a row,
     * and no way to turn an entity back into column values.
     */
    private static class CategoryItemEntityCreator extends ReadOnlyEntityTable<CategoryItemEntity> {
        /**
         * Each INDX constant is the position of its column in PROJECTIONS. If a column moves in
         * the array but its constant does not change, create silently reads the wrong value.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_NAME = 2;
        private static final int INDX_DESCRIPTION = 3;
        private static final int INDX_VERSION = 4;
        private static final int INDX_ORDER = 5;
        private static final int INDX_COUNT_OF_GOALS = 6;
        /**
         * Small comes before medium in the projection (8, then 9), which is the reverse of the
         * field order, so create reads pathImageSmall from 8 and pathImageMedium from 9.
         */
        private static final int INDX_PATH_IMAGE_LARGE = 7;
        private static final int INDX_PATH_IMAGE_SMALL = 8;
        private static final int INDX_PATH_IMAGE_MEDIUM = 9;
        private static final int INDX_PATH_IMAGE_XL = 10;
        private static final int INDX_PATH_IMAGE_XS = 11;

        /**
         * These are table-qualified names, so they resolve only if the source behind contentUri
         * exposes both a categories side and an image_table side.
         */
        public static final String[] PROJECTIONS = new String[]{
                "categories._id", //0
                "categories.external_id", //1
                "categories.name", //2
                "categories.description", //3
                "categories.version", //4
                "categories.cat_order", //5
                "categories.count_of_goals", //6
                "image_table.large_path", //7
                "image_table.small_path", //8
                "image_table.medium_path", //9
                "image_table.xl_path", //10
                "image_table.xs_path", //11
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return CategoriesGoalsTable.contentUri;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public List<CategoryItemEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public CategoryItemEntity create(Cursor cursor) {
            // id is the inherited field; it takes _id from position 0, the same position
            // getIdColumnPos reports.
            CategoryItemEntity entity = new CategoryItemEntity();
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            // Localized text is stored as a blob and rebuilt with LocalString.create; the image
            // paths below are read as plain strings.
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTION));
            entity.version = cursor.getInt(INDX_VERSION);
            entity.order = cursor.getInt(INDX_ORDER);
            entity.countOfGoals = cursor.getInt(INDX_COUNT_OF_GOALS);
            entity.pathImageLarge = cursor.getString(INDX_PATH_IMAGE_LARGE);
            entity.pathImageMedium = cursor.getString(INDX_PATH_IMAGE_MEDIUM);
            entity.pathImageSmall = cursor.getString(INDX_PATH_IMAGE_SMALL);
            entity.pathImageXl = cursor.getString(INDX_PATH_IMAGE_XL);
            entity.pathImageXs = cursor.getString(INDX_PATH_IMAGE_XS);
            return entity;
        }

    }
}
