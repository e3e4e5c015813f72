/*
 * Represents a goal category row and converts it to and from database values through a nested
 * table object. Writing turns the name and description into byte arrays, and reading rebuilds them
 * with LocalString.create, so both sides must agree on that byte form. The id column is written
 * only for entities that already have a positive id. A separate copy method lets an existing
 * object take over another category's content while keeping its own id.
 */
package yoga.data.model.goal.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.CategoriesTable;

public class CategoryEntity extends MutableEntity {

    public static final EntityTable<CategoryEntity> ENTITY_CREATOR = new CategoryEntityCreator();

    private static class CategoryEntityCreator implements EntityTable<CategoryEntity> {

        /**
         * These are positions in PROJECTIONS. Changing the column list means shifting these
         * constants to match, or create() reads the wrong columns.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_NAME = 2;
        private static final int INDX_DESCRIPTION = 3;
        private static final int INDX_VERSION = 4;
        private static final int INDX_ORDER = 5;
        private static final int INDX_COUNT_OF_GOALS = 6;
        private static final int INDX_COUNT_OF_PRACTICES = 7;

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return CategoriesTable.contentUri;
        }

        /**
         * This order fixes the cursor positions used by create(). The sort value is stored in the
         * cat_order column, and getContentValues writes the same column names.
         */
        public static final String[] PROJECTIONS = {
                "_id",
                "external_id",
                "name",
                "description",
                "version",
                "cat_order",
                "count_of_goals",
                "count_of_practices"};

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public ContentValues getContentValues(CategoryEntity entity) {
            ContentValues cv = new ContentValues();

            // An entity with id 0 or less writes no _id value, so an unsaved category does not put
            // its own id into the row. A positive id, such as 7, is written as is.
            if (entity.id > 0)
                cv.put("_id", entity.id);

            cv.put("external_id", entity.externalId);
            // Name and description are stored as blobs taken from LocalString.getBytes(). Both
            // fields must be non-null at this point, because getBytes is called on them directly.
            cv.put("name", entity.name.getBytes());
            cv.put("description", entity.description.getBytes());
            cv.put("version", entity.version);
            cv.put("cat_order", entity.order);
            cv.put("count_of_goals", entity.countOfGoals);
            cv.put("count_of_practices", entity.countOfPractices);
            return cv;
        }

        @Override
        public CategoryEntity create(Cursor c) {
            CategoryEntity entity = new CategoryEntity();
            entity.id = c.getLong(INDX_ID);
            entity.externalId = c.getLong(INDX_EXTERNAL_ID);
            // Blobs are turned back into LocalString values, which reverses the byte form written
            // in getContentValues.
            entity.name = LocalString.create(c.getBlob(INDX_NAME));
            entity.description = LocalString.create(c.getBlob(INDX_DESCRIPTION));
            entity.version = c.getInt(INDX_VERSION);
            entity.order = c.getInt(INDX_ORDER);
            entity.countOfGoals = c.getInt(INDX_COUNT_OF_GOALS);
            entity.countOfPractices = c.getInt(INDX_COUNT_OF_PRACTICES);
            return entity;
        }

        @Override
        public List<CategoryEntity> createList() {
            return new ArrayList<CategoryEntity>();
        }
    }

    private long externalId;
    private LocalString name;
    private LocalString description;
    private int version;
    private int order;
    private int countOfGoals;
    private int countOfPractices;

    public CategoryEntity() {
    }

    @Override
    public long getExternalId() {
        return externalId;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public LocalString getName() {
        return name;
    }

    public void setName(LocalString name) {
        this.name = name;
    }

    public LocalString getDescription() {
        return description;
    }

    public void setDescription(LocalString description) {
        this.description = description;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getCountOfGoals() {
        return countOfGoals;
    }

    public void setCountOfGoals(int countOfGoals) {
        this.countOfGoals = countOfGoals;
    }

    public int getCountOfPractices() {
        return countOfPractices;
    }

    public void setCountOfPractices(int countOfPractices) {
        this.countOfPractices = countOfPractices;
    }

    /**
     * Copies every content field from the given category but keeps this object's own id. Name and
     * description are assigned by reference, so both objects then point at the same LocalString
     * instances.
     */
    public void updateCategory(CategoryEntity entity) {
        externalId = entity.externalId;
        version = entity.version;
        order = entity.order;
        name = entity.name;
        description = entity.description;
        countOfGoals = entity.countOfGoals;
        countOfPractices = entity.countOfPractices;
    }
}
