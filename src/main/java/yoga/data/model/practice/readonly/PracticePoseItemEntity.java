/*
 * Represents one pose step inside a practice or a lesson, read from a cursor by one of two
 * creators: ENTITY_CREATOR for practice poses and LESSON_ENTITY_CREATOR for lesson points. Both
 * creators use the same meaning for positions 0 to 12 (image paths, parent id, pose id, sort
 * order, names, sex and step duration). They differ in the last columns: the practice creator
 * fills practiceDuration and sourceType, while the lesson creator fills practiceDuration from the
 * lesson, plus type and lessonOrder. A field that the chosen creator does not set stays at its
 * Java default of 0. Unlike PracticeItemEntity this class is not parcelable.
 */
package yoga.data.model.practice.readonly;

import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.entity.ReadOnlyEntityTable;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonPointsFreezesTable;
import yoga.data.database.table.PracticePosesFreezesTable;
import yoga.image.ImageLoaderHelper;
import yoga.image.ImageLoaderHelper.ImageSource;

public class PracticePoseItemEntity extends MutableEntity implements ImageSource {
    /**
     * Describes how to query practice pose rows through PracticePosesFreezesTable.contentUri and
     * build entities from them.
     */
    public static final EntityTable<PracticePoseItemEntity> ENTITY_CREATOR = new PracticeItemEntityCreator();
    /**
     * Describes how to query lesson point rows through LessonPointsFreezesTable.contentUri;
     * entities built this way carry a lesson id in parentEntityId.
     */
    public static final EntityTable<PracticePoseItemEntity> LESSON_ENTITY_CREATOR = new LessonItemEntityCreator();

    /**
     * Holds the practice id for rows from ENTITY_CREATOR and the lesson id for rows from
     * LESSON_ENTITY_CREATOR.
     */
    private long parentEntityId;
    private long poseId;

    private LocalString name;
    private LocalString nameS;
    private String imageLargePath;
    private String imageSmallPath;
    private String imageMediumPath;
    private String imageXlPath;
    private String imageXsPath;
    /**
     * Per-step duration from freezes.duration, separate from practiceDuration, which is the
     * duration of the whole practice or lesson.
     */
    private long duration;

    private int sortOrder;
    private int sex;
    private int sourceType;

    /**
     * Only the lesson creator sets this, from lessons.time_type, so it is 0 for practice rows.
     */
    private int type;
    private long practiceDuration;

    //only for for lesson from freeze
    private int lessonOrder;

    public long getPoseId() {
        return poseId;
    }

    /**
     * Despite the name, this returns the lesson id when the entity was built by
     * LESSON_ENTITY_CREATOR.
     */
    public long getPracticeId() {
        return parentEntityId;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public LocalString getName() {
        return name;
    }

    public LocalString getNameS() {
        return nameS;
    }

    public int getSex(){
        return sex;
    }

    public long getDuration() {
        return duration;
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
        // sex here comes from image_table.media_sex. Value 2 selects MODE_LARGE, and any other
        // value selects MODE_SMALL.
        return sex == 2
                ? ImageLoaderHelper.MODE_LARGE
                : ImageLoaderHelper.MODE_SMALL;
    }

    /**
     * sourceType is set only by the practice creator, so this is always false for lesson rows,
     * whose sourceType stays 0.
     */
    public boolean isMarket() {
        return sourceType == 2;
    }

    /**
     * Holds practice_table.duration for practice rows and lessons.duration for lesson rows.
     */
    public long getPracticeDuration() {
        return practiceDuration;
    }

    public int getType() {
        return type;
    }

    /**
     * Holds goals_lessons.lesson_order for lesson rows and 0 for practice rows.
     */
    public int getLessonOrder() {
        return lessonOrder;
    }

    /**
     * A separate nested class from the one with the same simple name in PracticeItemEntity; it
     * reads practice pose rows joined with image, pose, freeze and practice data.
     */
    private static class PracticeItemEntityCreator extends ReadOnlyEntityTable<PracticePoseItemEntity> {
        private static final int INDX_ID = 0;
        private static final int INDX_PATH_IMAGE_LARGE_URL = 1;
        private static final int INDX_PATH_IMAGE_SMALL_URL = 2;
        private static final int INDX_PATH_IMAGE_MEDIUM_URL = 3;
        private static final int INDX_PATH_IMAGE_XL_URL = 4;
        private static final int INDX_PATH_IMAGE_XS_URL = 5;
        private static final int INDX_PRACTICE_ID = 6;
        private static final int INDX_POSE_ID = 7;
        private static final int INDX_SORT_ORDER = 8;
        private static final int INDX_NAME = 9;
        private static final int INDX_NAMES = 10;
        private static final int INDX_SEX = 11;
        private static final int INDX_DURATION = 12;
        private static final int INDX_PRACTICE_DURATION = 13;
        private static final int INDX_PRACTICE_TYPE = 14;

        /**
         * The positions here must match the INDX constants above. Index 11 takes its sex value
         * from the image table, not from the pose or practice.
         */
        public static final String[] PROJECTIONS = new String[] {
                "practice_poses_table._id",         // 0
                "image_table.large_path",           // 1
                "image_table.small_path",           // 2
                "image_table.medium_path",          // 3
                "image_table.xl_path",              // 4
                "image_table.xs_path",              // 5
                "practice_poses_table.practice_id", // 6
                "practice_poses_table.pose_id",     // 7
                "practice_poses_table.sort_order",  // 8
                "poses.name",                       // 9
                "poses.sname",                      // 10
                "image_table.media_sex",            // 11
                "freezes.duration",                 // 12
                "practice_table.duration",          // 13
                "practice_table.source_type",       // 14
        };

        @Override
        public String[] getProjections() {
            // The qualified names point to this nested class's own PROJECTIONS and INDX_ID, the
            // same values an unqualified reference would give.
            return PracticePoseItemEntity.PracticeItemEntityCreator.PROJECTIONS;
        }

        @Override
        public int getIdColumnPos() {
            return PracticePoseItemEntity.PracticeItemEntityCreator.INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return PracticePosesFreezesTable.contentUri;
        }

        @Override
        public PracticePoseItemEntity create(Cursor cursor) {
            // Starts from the class's default constructor and fills fields directly, which the
            // nested class can do because it sits inside PracticePoseItemEntity.
            PracticePoseItemEntity entity = new PracticePoseItemEntity();
            entity.id = cursor.getLong(INDX_ID);

            entity.imageLargePath = cursor.getString(INDX_PATH_IMAGE_LARGE_URL);
            entity.imageSmallPath = cursor.getString(INDX_PATH_IMAGE_SMALL_URL);
            entity.imageMediumPath = cursor.getString(INDX_PATH_IMAGE_MEDIUM_URL);
            entity.imageXlPath = cursor.getString(INDX_PATH_IMAGE_XL_URL);
            entity.imageXsPath = cursor.getString(INDX_PATH_IMAGE_XS_URL);

            entity.parentEntityId = cursor.getLong(INDX_PRACTICE_ID);
            entity.poseId = cursor.getLong(INDX_POSE_ID);
            entity.sortOrder = cursor.getInt(INDX_SORT_ORDER);
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.nameS = LocalString.create(cursor.getBlob(INDX_NAMES));
            entity.sex = cursor.getInt(INDX_SEX);
            entity.duration = cursor.getLong(INDX_DURATION);
            // INDX_PRACTICE_TYPE is position 14, practice_table.source_type, which isMarket later
            // tests for 2.
            entity.sourceType = cursor.getInt(INDX_PRACTICE_TYPE);

            entity.practiceDuration = cursor.getLong(INDX_PRACTICE_DURATION);
            return entity;
        }

        @Override
        public List<PracticePoseItemEntity> createList() {
            return new ArrayList<PracticePoseItemEntity>();
        }
    }


    /**
     * Uses the same meaning for positions 0 to 12 as the practice creator, but the id comes from
     * lesson_points, the pose id from lesson_points.point_id, and positions 13 to 15 come from
     * lessons and goals_lessons.
     */
    private static class LessonItemEntityCreator extends ReadOnlyEntityTable<PracticePoseItemEntity> {
        private static final int INDX_ID = 0;
        private static final int INDX_PATH_IMAGE_LARGE_URL = 1;
        private static final int INDX_PATH_IMAGE_SMALL_URL = 2;
        private static final int INDX_PATH_IMAGE_MEDIUM_URL = 3;
        private static final int INDX_PATH_IMAGE_XL_URL = 4;
        private static final int INDX_PATH_IMAGE_XS_URL = 5;
        private static final int INDX_LESSON_ID = 6;
        private static final int INDX_POSE_ID = 7;
        private static final int INDX_SORT_ORDER = 8;
        private static final int INDX_NAME = 9;
        private static final int INDX_NAMES = 10;
        private static final int INDX_SEX = 11;
        private static final int INDX_DURATION = 12;
        private static final int INDX_LESSON_DURATION = 13;
        private static final int INDX_LESSON_TIME_TYPE = 14;
        private static final int INDX_LESSON_ORDER = 15;

        /**
         * Has sixteen columns, one more than the practice projection, because it adds
         * goals_lessons.lesson_order at position 15.
         */
        public static final String[] PROJECTIONS = new String[] {
                "lesson_points._id",                // 0
                "image_table.large_path",           // 1
                "image_table.small_path",           // 2
                "image_table.medium_path",          // 3
                "image_table.xl_path",              // 4
                "image_table.xs_path",              // 5
                "lesson_points.lesson_id",          // 6
                "lesson_points.point_id",           // 7
                "lesson_points.sort_order",         // 8
                "poses.name",                       // 9
                "poses.sname",                      // 10
                "image_table.media_sex",            // 11
                "freezes.duration",                 // 12
                "lessons.duration",                 // 13
                "lessons.time_type",                // 14
                "goals_lessons.lesson_order",       // 15
        };

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return LessonPointsFreezesTable.contentUri;
        }

        @Override
        public PracticePoseItemEntity create(Cursor cursor) {
            PracticePoseItemEntity entity = new PracticePoseItemEntity();
            entity.id = cursor.getLong(INDX_ID);

            entity.imageLargePath = cursor.getString(INDX_PATH_IMAGE_LARGE_URL);
            entity.imageSmallPath = cursor.getString(INDX_PATH_IMAGE_SMALL_URL);
            entity.imageMediumPath = cursor.getString(INDX_PATH_IMAGE_MEDIUM_URL);
            entity.imageXlPath = cursor.getString(INDX_PATH_IMAGE_XL_URL);
            entity.imageXsPath = cursor.getString(INDX_PATH_IMAGE_XS_URL);

            entity.parentEntityId = cursor.getLong(INDX_LESSON_ID);// is a lesson id!
            entity.poseId = cursor.getLong(INDX_POSE_ID);
            entity.sortOrder = cursor.getInt(INDX_SORT_ORDER);
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.nameS = LocalString.create(cursor.getBlob(INDX_NAMES));
            entity.sex = cursor.getInt(INDX_SEX);
            entity.duration = cursor.getLong(INDX_DURATION);

            // Puts the lesson's total duration in practiceDuration so code that reads
            // getPracticeDuration works the same for lesson and practice steps.
            entity.practiceDuration = cursor.getLong(INDX_LESSON_DURATION);
            // Stores the lesson time type in the generic type field; sourceType is left at 0 for
            // these rows.
            entity.type = cursor.getInt(INDX_LESSON_TIME_TYPE);
            entity.lessonOrder = cursor.getInt(INDX_LESSON_ORDER);
            return entity;
        }

        @Override
        public List<PracticePoseItemEntity> createList() {
            return new ArrayList<PracticePoseItemEntity>();
        }
    }
}
