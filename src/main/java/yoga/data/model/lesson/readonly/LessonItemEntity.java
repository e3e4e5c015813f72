/*
 * Holds one lesson as listed under a goal, built read-only from a query whose columns come from
 * the goal-lesson link, the lesson row and its image record. The nested creator behind
 * ENTITY_CREATOR gives the goal-lessons content URI and the 21-column projection, and it fills
 * every field from a cursor row by position. It extends ReadOnlyEntityTable and defines no way to
 * turn an entity back into values. Getters expose the loaded values, and the image getters serve
 * the ImageSource interface.
 */
package yoga.data.model.lesson.readonly;

import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.GoalsGoalsLessonsTable;
import yoga.image.ImageLoaderHelper.ImageSource;

public class LessonItemEntity extends MutableEntity implements ImageSource {

    /**
     * Single shared creator used to query these items.
     */
    public final static EntityTable<LessonItemEntity> ENTITY_CREATOR = new LessonItemEntityCreator();

    private long externalId;
    /**
     * description and name are LocalString values decoded from blob columns. getName returns only
     * the current string of name, while getDescription hands back the whole LocalString.
     */
    private LocalString description;
    private LocalString name;
    /**
     * Position of the lesson within its goal, taken from goals_lessons rather than from the lesson
     * row.
     */
    private int lessonOrder;
    private long levelId;
    private long duration;
    private int complexity;
    private long goalId;
    /**
     * A value of 1 reads as morning and 2 as evening through isMorning and isEvening; any other
     * value makes both false.
     */
    private int timeType;
    private int countOfPoses;
    /**
     * isCompleted and isActive come from the goals_lessons row, not from lessons.
     */
    private boolean isCompleted;
    private boolean isActive;

    private String pathImageLarge;
    private String pathImageSmall;
    private String pathImageMedium;
    private String pathImageXl;
    private String pathImageXs;
    /**
     * lessonId is lessons._id, while the inherited id is goals_lessons._id; use lessonId to reach
     * the lesson itself.
     */
    private long lessonId;
    /**
     * Filled from the goals_lessons.activation_type column.
     */
    private long activationTime;
    /**
     * Raw download flag; isDownload is true only when it equals 1.
     */
    private int download;

    @Override
    public long getExternalId() {
        return externalId;
    }

    public LocalString getDescription() {
        return description;
    }

    public String getName() {
        return name.getCurrentString();
    }

    public long getLessonId() {
        return lessonId;
    }

    public int getLessonOrder() {
        return lessonOrder;
    }

    public long getLevelId() {
        return levelId;
    }

    public long getDuration() {
        return duration;
    }

    public int getComplexity() {
        return complexity;
    }

    public long getGoalId() {
        return goalId;
    }

    public int getTimeType() {
        return timeType;
    }

    public int getCountOfPoses() {
        return countOfPoses;
    }

    public boolean isCompleted() {
        return isCompleted;
    }

    public boolean isMorning() {
        return timeType == 1;
    }

    public boolean isEvening() {
        return timeType == 2;
    }

    public boolean isActive() {
        return isActive;
    }

    public long getActivationTime() {
        return activationTime;
    }

    @Override
    public String toString() {
        // Lists the ids, goal, name, time type and pose count for logging. It calls getName, so
        // name must already be set, as create does.
        return "[extId=" + externalId + "; goalId=" + goalId + "; id=" + id + "; name=" + getName() + "; timeType="+  timeType + "; countOfPoses=" + countOfPoses + "]";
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
        // Returns the fixed value 2 for every item, whatever the row holds.
        return 2;
    }

    public boolean isDownload() {
        return download == 1;
    }

    private static class LessonItemEntityCreator extends ReadOnlyEntityTable<LessonItemEntity> {

        /**
         * Each index names a position in PROJECTIONS, and create reads by these positions. An
         * entry added or moved in one must be matched in the other; for example, index 18 is
         * lessons._id, which is read into lessonId.
         */
        private final static int INDX_ID = 0;
        private final static int INDX_EXTERNAL_ID = 1;
        private final static int INDX_DESCRIPTIONS = 2;
        private final static int INDX_NAME = 3;
        private final static int INDX_LESSON_ORDER = 4;
        private final static int INDX_LEVEL_ID = 5;
        private final static int INDX_DURATION = 6;
        private final static int INDX_COMPLEXITY = 7;
        private final static int INDX_GOAL_ID = 8;
        private final static int INDX_TIME_TYPE = 9;
        private final static int INDX_COUNT_OF_POSES = 10;
        private final static int INDX_IS_COMPLETED = 11;
        private final static int INDX_IS_ACTIVE = 12;
        private final static int INDX_PATH_IMAGE_LARGE = 13;
        private final static int INDX_PATH_IMAGE_SMALL = 14;
        private final static int INDX_PATH_IMAGE_MEDIUM = 15;
        private final static int INDX_PATH_IMAGE_XL = 16;
        private final static int INDX_PATH_IMAGE_XS = 17;
        private final static int INDX_LESSON_ID = 18;
        private final static int INDX_ACTIVATION_TIME = 19;
        private final static int INDX_DOWNLOADED = 20;

        /**
         * Names are qualified by table because both goals_lessons and lessons supply an _id, and
         * both are selected.
         */
        public final static String[] PROJECTIONS = new String[]{
                "goals_lessons._id",
                "lessons.external_id",
                "lessons.description",
                "lessons.name",
                "goals_lessons.lesson_order",
                "lessons.level_id",
                "lessons.duration",
                "lessons.complexity",
                "goals_lessons.goal_id",
                "lessons.time_type",
                "lessons.count_of_poses",
                "goals_lessons.is_completed",
                "goals_lessons.is_active",
                "image_table.large_path",
                "image_table.small_path",
                "image_table.medium_path",
                "image_table.xl_path",
                "image_table.xs_path",
                "lessons._id",
                "goals_lessons.activation_type",
                "lessons.download",
        };

        @Override
        public Uri getContentUri() {
            return GoalsGoalsLessonsTable.contentUri;
        }

        @Override
        public LessonItemEntity create(Cursor cursor) {
            LessonItemEntity lessonItemEntity = new LessonItemEntity();
            // id is taken from goals_lessons._id, so it identifies the goal-lesson row rather than
            // the lesson.
            lessonItemEntity.id = cursor.getLong(INDX_ID);
            lessonItemEntity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            lessonItemEntity.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTIONS));
            lessonItemEntity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            lessonItemEntity.lessonOrder = cursor.getInt(INDX_LESSON_ORDER);
            lessonItemEntity.levelId = cursor.getLong(INDX_LEVEL_ID);
            lessonItemEntity.duration = cursor.getLong(INDX_DURATION);
            lessonItemEntity.complexity = cursor.getInt(INDX_COMPLEXITY);
            lessonItemEntity.goalId = cursor.getLong(INDX_GOAL_ID);
            lessonItemEntity.timeType = cursor.getInt(INDX_TIME_TYPE);
            lessonItemEntity.countOfPoses = cursor.getInt(INDX_COUNT_OF_POSES);
            // Flags are stored as ints and only 1 counts as true, so 0 or any other number gives
            // false.
            lessonItemEntity.isCompleted = cursor.getInt(INDX_IS_COMPLETED) == 1;
            lessonItemEntity.isActive = cursor.getInt(INDX_IS_ACTIVE) == 1;

            // The image paths are read in a different order from their indices, which is harmless
            // because each read uses its own constant.
            lessonItemEntity.pathImageLarge = cursor.getString(INDX_PATH_IMAGE_LARGE);
            lessonItemEntity.pathImageMedium = cursor.getString(INDX_PATH_IMAGE_MEDIUM);
            lessonItemEntity.pathImageSmall = cursor.getString(INDX_PATH_IMAGE_SMALL);
            lessonItemEntity.pathImageXl = cursor.getString(INDX_PATH_IMAGE_XL);
            lessonItemEntity.pathImageXs = cursor.getString(INDX_PATH_IMAGE_XS);
            lessonItemEntity.lessonId = cursor.getLong(INDX_LESSON_ID);
            lessonItemEntity.activationTime = cursor.getLong(INDX_ACTIVATION_TIME);
            // Keeps the raw int; isDownload does the comparison when asked.
            lessonItemEntity.download = cursor.getInt(INDX_DOWNLOADED);
            return lessonItemEntity;
        }

        @Override
        public List<LessonItemEntity> createList() {
            return new ArrayList<LessonItemEntity>();
        }

        @Override
        public int getIdColumnPos() {
            // Points at goals_lessons._id, the same column that create reads into id.
            return INDX_ID;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }
}
