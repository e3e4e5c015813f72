/*
 * Holds one goal row, joined with its image paths, level name and category name, and serves it
 * both to the image loader and to the practice player as a playable entity. The nested read-only
 * creator defines the URI, the 25-column projection and the mapping from cursor positions to
 * fields, so the index constants and the PROJECTIONS order must match. Some flags are derived from
 * stored numbers. Being new comes from how often the goal was opened, whether to congratulate
 * comes from its status, and favorite is turned from an int into a boolean. Within this class,
 * changeStatus is the only method that changes a field after loading.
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

import yoga.data.database.table.GoalsImageTable;
import yoga.image.ImageLoaderHelper;
import yoga.ui.fragment.player.BasePracticePlayerFragment;

public class GoalItemEntity extends MutableEntity implements ImageLoaderHelper.ImageSource,
        BasePracticePlayerFragment.IPlayEntity {

    public static final EntityTable<GoalItemEntity> ENTITY_CREATOR =
            new GoalItemEntityCreator();

    private long externalId;
    private LocalString description;
    private LocalString name;
    private int goalOrder;
    private String inAppId;
    private long levelId;
    private String pathImageLarge;
    private String pathImageMedium;
    private String pathImageSmall;
    private String pathImageXl;
    private String pathImageXs;
    private int countOfWeeks;
    private int countOfLessons;
    private LocalString levelName;
    private long recentTime;
    private long categoryId;
    private LocalString categoryName;
    private float price;
    private String currency;
    private int courseType;
    private int countOfOpening;
    /**
     * Read from goals.status; showCongratulation reads it, and changeStatus overwrites it.
     */
    private int goalStatus;
    /**
     * Built in create from an int column; any positive stored value becomes true.
     */
    private boolean favorite;
    private int featured;

    /**
     * Never returns null: a missing name becomes an empty LocalString. getName, by contrast,
     * returns the field as it is, null included.
     */
    @Override
    public LocalString getEntityName() {
        return name != null ? name : LocalString.createEmpty();
    }

    /**
     * Returns a fixed type number for every goal, whatever the row holds.
     */
    @Override
    public int getSharingEntityType() {
        return 6;
    }

    /**
     * Returns a fixed value for every goal, the same number that getImageSex returns below.
     */
    @Override
    public int getSex() {
        return 2;
    }

    @Override
    public long getExternalId() {
        return externalId;
    }

    /**
     * Unwraps the localized description into its current string. description must be non-null
     * here, because it is dereferenced without a check.
     */
    public String getDescription() {
        return description.getCurrentString();
    }

    public LocalString getName() {
        return name;
    }

    public int getGoalOrder() {
        return goalOrder;
    }

    /**
     * True only when goalStatus is exactly 1; any other status gives false, including the default
     * 0 of an object that was never loaded.
     */
    public boolean showCongratulation(){
        return goalStatus == 1;
    }

    public String getInAppId() {
        return inAppId;
    }

    public long getLevelId() {
        return levelId;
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

    @Override
    public int getImageSex() {
        return 2;
    }

    public int getCountOfWeeks() {
        return countOfWeeks;
    }

    public int getCountOfLessons() {
        return countOfLessons;
    }

    public LocalString getLevelName() {
        return levelName;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public LocalString getCategoryName() {
        return categoryName;
    }

    public long getRecentTime() {
        return recentTime;
    }

    public float getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public int getCourseType() {
        return courseType;
    }

    public int getCountOfOpening() {
        return countOfOpening;
    }

    /**
     * Changes only the in-memory status, which the next showCongratulation call reads; nothing in
     * this class stores it back.
     */
    public void changeStatus(int goalStatus){
        this.goalStatus = goalStatus;
    }

    /**
     * A goal counts as new while it has been opened fewer than three times. Counts 0, 1 and 2 give
     * true; 3 or more give false.
     */
    public boolean isNew(){
        return countOfOpening < 3;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public int getFeatured() {
        return featured;
    }

    /**
     * A read-only mapping: rows come from the GoalsImageTable URI, and entities are never turned
     * back into content values here.
     */
    private static class GoalItemEntityCreator extends ReadOnlyEntityTable<GoalItemEntity> {

        /**
         * Each constant is a position in PROJECTIONS; create reads by these numbers, so inserting
         * a column means renumbering every constant after it.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_DESCRIPTIONS = 2;
        private static final int INDX_NAME = 3;
        private static final int INDX_GOAL_ORDER = 4;
        private static final int INDX_IN_APP_ID = 5;
        private static final int INDX_LEVEL_ID = 6;
        private static final int INDX_PATH_IMAGE_LARGE = 7;
        private static final int INDX_PATH_IMAGE_SMALL = 8;
        private static final int INDX_PATH_IMAGE_MEDIUM = 9;
        private static final int INDX_PATH_IMAGE_XL = 10;
        private static final int INDX_PATH_IMAGE_XS = 11;
        private static final int INDX_COUNT_OF_WEEKS = 12;
        private static final int INDX_COUNT_OF_LESSONS = 13;
        private static final int INDX_LEVEL_NAME = 14;
        private static final int INDX_CATEGORY_ID = 15;
        private static final int INDX_CATEGORY_NAME = 16;
        private static final int INDX_RECENT_TIME = 17;
        private static final int INDX_PRICE = 18;
        private static final int INDX_CURRENCY = 19;
        private static final int INDX_COURSE_TYPE = 20;
        private static final int INDX_COUNT_OF_OPENING = 21;
        private static final int INDX_GOAL_STATUS = 22;
        private static final int INDX_FAVORITE = 23;
        /**
         * Position 24 is the last array entry, goals.featured, the only entry without a position
         * note.
         */
        private static final int INDX_FEATURED = 24;

        /**
         * Pulls columns by qualified name from goals, image_table, levels and categories, so the
         * source behind the URI must expose all four.
         */
        public static final String[] PROJECTIONS = new String[]{
                "goals._id", //0
                "goals.external_id", //1
                "goals.description", //2
                "goals.name", //3
                "goals.goal_order", //4
                "goals.in_app_id", //5
                "goals.level_id", //6
                "image_table.large_path", //7
                "image_table.small_path", //8
                "image_table.medium_path", //9
                "image_table.xl_path", //10
                "image_table.xs_path", //11
                "goals.count_of_weeks", //12
                "goals.count_of_lessons", //13
                "levels.name", //14
                "goals.category_id", //15
                "categories.name", //16
                "goals.recent_time", //17
                "goals.price", //18
                "goals.currency", //19
                "goals.course_type", //20
                "goals.count_of_opening", //21
                "goals.status", //22
                "goals.favorite", //23
                "goals.featured",
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return GoalsImageTable.contentUri;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public List<GoalItemEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public GoalItemEntity create(Cursor cursor) {
            GoalItemEntity entity = new GoalItemEntity();

            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            entity.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTIONS));
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.goalOrder = cursor.getInt(INDX_GOAL_ORDER);
            entity.inAppId = cursor.getString(INDX_IN_APP_ID);
            entity.levelId = cursor.getLong(INDX_LEVEL_ID);
            // Medium is read from position 9 and small from 8, following the projection rather
            // than the order of the field declarations.
            entity.pathImageLarge = cursor.getString(INDX_PATH_IMAGE_LARGE);
            entity.pathImageMedium = cursor.getString(INDX_PATH_IMAGE_MEDIUM);
            entity.pathImageSmall = cursor.getString(INDX_PATH_IMAGE_SMALL);
            entity.pathImageXl = cursor.getString(INDX_PATH_IMAGE_XL);
            entity.pathImageXs = cursor.getString(INDX_PATH_IMAGE_XS);
            entity.countOfWeeks = cursor.getInt(INDX_COUNT_OF_WEEKS);
            entity.countOfLessons = cursor.getInt(INDX_COUNT_OF_LESSONS);
            // The level and category names are localized blobs from the joined tables, rebuilt the
            // same way as the goal's own name.
            entity.levelName = LocalString.create(cursor.getBlob(INDX_LEVEL_NAME));
            entity.categoryId = cursor.getLong(INDX_CATEGORY_ID);
            entity.categoryName = LocalString.create(cursor.getBlob(INDX_CATEGORY_NAME));
            entity.recentTime = cursor.getLong(INDX_RECENT_TIME);
            // The price is read as a float and the currency as a separate string; nothing here
            // combines or formats the two.
            entity.price = cursor.getFloat(INDX_PRICE);
            entity.currency = cursor.getString(INDX_CURRENCY);
            entity.courseType = cursor.getInt(INDX_COURSE_TYPE);
            entity.countOfOpening = cursor.getInt(INDX_COUNT_OF_OPENING);
            entity.goalStatus = cursor.getInt(INDX_GOAL_STATUS);
            // Any positive stored value counts as favorite: 1 gives true, while 0 or a negative
            // value gives false.
            entity.favorite = cursor.getInt(INDX_FAVORITE) > 0 ? true : false;
            entity.featured = cursor.getInt(INDX_FEATURED);
            return entity;
        }
    }

}
