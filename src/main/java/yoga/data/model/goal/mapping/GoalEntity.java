/*
 * Holds one goal row and converts it to and from the goals table through the nested EntityTable
 * implementation exposed as ENTITY_CREATOR. Writing runs from an entity through getContentValues,
 * which fills ContentValues keyed by column name. Reading runs from a cursor through create, which
 * fills a new entity by fixed column position. PROJECTIONS and the INDX constants share one order,
 * so create finds each column only when the cursor was queried with getProjections. updateGoal
 * copies most fields from another instance onto an existing one.
 */
package yoga.data.model.goal.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.MutableEntity;
import com.data.entity.EntityTable;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.GoalsTable;

public class GoalEntity extends MutableEntity{

    /**
     * Returned by getExternalId, which overrides the superclass accessor, and stored in the
     * external_id column.
     */
    private long externalId;
    private String caveats;
    /**
     * Like schedule and name, a LocalString that is written as the bytes from getBytes and rebuilt
     * with LocalString.create from the stored blob.
     */
    private LocalString description;
    private String voiceM; // male voice
    private LocalString schedule;
    private String food;
    private String voiceF; // female voice
    private String cleaning;
    private int version;
    private String videoF, videoM; // female and male video
    private LocalString name;
    private int goalOrder; // position in list
    private String inAppId;
    private long levelId;
    private int countOfWeeks;
    private int countOfLessons;

    /**
     * Stored in a long, and create reads it with getLong, so the full value comes back as written.
     */
    private long recentTime;
    /**
     * Written as a float and read back with getFloat, so it keeps float precision rather than
     * double.
     */
    private float price;
    private String currency;
    private int courseType;
    private int countOfOpening;
    /**
     * Written as 1 or 0, and read back as true for any stored value above 0, so a stored 2 also
     * reads as true.
     */
    private boolean active;
    private long categoryId;

    /**
     * Unlike its neighbours, status has no getter or setter, so its value only arrives through
     * create and leaves through getContentValues.
     */
    private int status;
    private int favorite;
    private int featured;

    @Override
    public long getExternalId() {
        return externalId;
    }

    public void setExternalId(long externalId) {
        this.externalId = externalId;
    }

    public String getCaveats() {
        return caveats;
    }

    public void setCaveats(String caveats) {
        this.caveats = caveats;
    }

    public LocalString getDescription() {
        return description;
    }

    public void setDescription(LocalString description) {
        this.description = description;
    }

    public String getVoiceM() {
        return voiceM;
    }

    public void setVoiceM(String voiceM) {
        this.voiceM = voiceM;
    }

    public LocalString getSchedule() {
        return schedule;
    }

    public void setSchedule(LocalString schedule) {
        this.schedule = schedule;
    }

    public String getFood() {
        return food;
    }

    public void setFood(String food) {
        this.food = food;
    }

    public String getVoiceF() {
        return voiceF;
    }

    public void setVoiceF(String voiceF) {
        this.voiceF = voiceF;
    }

    public String getCleaning() {
        return cleaning;
    }

    public void setCleaning(String cleaning) {
        this.cleaning = cleaning;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    public String getVideoF() {
        return videoF;
    }

    public void setVideoF(String videoF) {
        this.videoF = videoF;
    }

    public LocalString getName() {
        return name;
    }

    public void setName(LocalString name) {
        this.name = name;
    }

    public String getVideoM() {
        return videoM;
    }

    public void setVideoM(String videoM) {
        this.videoM = videoM;
    }

    public int getGoalOrder() {
        return goalOrder;
    }

    public void setGoalOrder(int goalOrder) {
        this.goalOrder = goalOrder;
    }

    public String getInAppId() {
        return inAppId;
    }

    public void setInAppId(String inAppId) {
        this.inAppId = inAppId;
    }

    public long getLevelId() {
        return levelId;
    }

    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    public int getCountOfWeeks() {
        return countOfWeeks;
    }

    public void setCountOfWeeks(int countOfWeeks) {
        this.countOfWeeks = countOfWeeks;
    }

    public int getCountOfLessons() {
        return countOfLessons;
    }

    public void setCountOfLessons(int countOfLessons) {
        this.countOfLessons = countOfLessons;
    }

    public long getRecentTime() {
        return recentTime;
    }

    public void setRecentTime(long recentTime) {
        this.recentTime = recentTime;
    }

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public int getCourseType() {
        return courseType;
    }

    public void setCourseType(int courseType) {
        this.courseType = courseType;
    }

    public int getCountOfOpening() {
        return countOfOpening;
    }

    public void setCountOfOpening(int countOfOpening) {
        this.countOfOpening = countOfOpening;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public int getFeatured() {
        return featured;
    }

    public void setFeatured(int featured) {
        this.featured = featured;
    }

    public int getFavorite() {
        return favorite;
    }

    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }

    /**
     * Copies field by field from goalEntity but leaves id, levelId, recentTime, countOfOpening,
     * status and favorite as they were on this instance. description, schedule and name are
     * assigned by reference, so afterwards both entities hold the same LocalString objects.
     */
    public void updateGoal(GoalEntity goalEntity){
       externalId = goalEntity.externalId;
       caveats = goalEntity.caveats;
       description = goalEntity.description;
       voiceM = goalEntity.voiceM;
       schedule = goalEntity.schedule;
       food = goalEntity.food;
       voiceF = goalEntity.voiceF;
       cleaning = goalEntity.cleaning;
       version = goalEntity.version;
       videoF = goalEntity.videoF;
       name = goalEntity.name;
       videoM = goalEntity.videoM;
       goalOrder = goalEntity.goalOrder;
       inAppId = goalEntity.inAppId;
       countOfWeeks = goalEntity.countOfWeeks;
       countOfLessons = goalEntity.countOfLessons;
       price = goalEntity.price;
       currency = goalEntity.currency;
       courseType = goalEntity.courseType;
       categoryId = goalEntity.categoryId;
       active = goalEntity.active;
       featured = goalEntity.featured;
    }

    /**
     * A single shared creator with no per-call state, used for every goal row.
     */
    public static final EntityTable<GoalEntity> ENTITY_CREATOR = new GoalEntityCreator();

    private static class GoalEntityCreator implements EntityTable<GoalEntity> {

        /**
         * Column order here must stay in step with the INDX constants below, because create reads
         * by position; adding a column means appending it here and giving it a matching index.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id", // 0
                "external_id", // 1
                "caveats", // 2
                "description", // 3
                "voice_m", // 4
                "schedule", // 5
                "food", // 6
                "voice_f", // 7
                "cleaning", // 8
                "version", // 9
                "video_f", // 10
                "name", // 11
                "video_m", // 12
                "goal_order", // 13
                "in_app_id", // 14
                "level_id", // 15
                "count_of_weeks", //16
                "count_of_lessons", //17
                "recent_time", // 18
                "price", // 19
                "currency", // 20
                "course_type", // 21
                "count_of_opening", // 22
                "active", // 23
                "category_id", // 24
                "status", // 25
                "favorite", // 26
                "featured", // 27
        };

        /**
         * Each constant is the position of its column in PROJECTIONS, e.g. INDX_PRICE is 19
         * because "price" is the twentieth entry.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_EXTERNAL_ID = 1;
        private static final int INDX_CAVEATS = 2;
        private static final int INDX_DESCRIPTIONS = 3;
        private static final int INDX_VOICE_M = 4;
        private static final int INDX_SCHEDULE = 5;
        private static final int INDX_FOOD = 6;
        private static final int INDX_VOICE_F = 7;
        private static final int INDX_CLEANING = 8;
        private static final int INDX_VERSION = 9;
        private static final int INDX_VIDEO_F = 10;
        private static final int INDX_NAME = 11;
        private static final int INDX_VIDEO_M = 12;
        private static final int INDX_GOAL_ORDER = 13;
        private static final int INDX_IN_APP_ID = 14;
        private static final int INDX_LEVEL_ID = 15;
        private static final int INDX_COUNT_OF_WEEKS = 16;
        private static final int INDX_COUNT_OF_LESSONS = 17;
        private static final int INDX_RECENT_TIME = 18;
        private static final int INDX_PRICE = 19;
        private static final int INDX_CURRENCY = 20;
        private static final int INDX_COURSE_TYPE = 21;
        private static final int INDX_COUNT_OF_OPENING = 22;
        private static final int INDX_ACTIVE = 23;
        private static final int INDX_CATEGORY_ID = 24;
        private static final int INDX_STATUS = 25;
        private static final int INDX_FAVORITE = 26;
        private static final int INDX_FEATURED = 27;

        /**
         * Returns a fresh empty list on each call, so callers can fill it without sharing state.
         */
        @Override
        public List<GoalEntity> createList() {
            return new ArrayList<GoalEntity>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        /**
         * Position 0 matches "_id" as the first entry in PROJECTIONS.
         */
        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return GoalsTable.contentUri;
        }

        /**
         * Builds the values for an insert or update, keyed by the same column names as
         * PROJECTIONS.
         */
        @Override
        public ContentValues getContentValues(GoalEntity entity) {
            ContentValues cv = new ContentValues();
            // An id of zero or below leaves _id out of the values, so the write does not set that
            // column; a positive id is written as given.
            if (entity.id > 0){
                cv.put("_id", entity.id);
            }
            cv.put("external_id", entity.externalId);
            cv.put("caveats", entity.caveats);
            // description, schedule and name must be non-null here, since getBytes is called on
            // each before it is stored as a blob.
            cv.put("description", entity.description.getBytes());
            cv.put("voice_m", entity.voiceM);
            cv.put("schedule", entity.schedule.getBytes());
            cv.put("food", entity.food);
            cv.put("voice_f", entity.voiceF);
            cv.put("cleaning", entity.cleaning);
            cv.put("version", entity.version);
            cv.put("video_f", entity.videoF);
            cv.put("name", entity.name.getBytes());
            cv.put("video_m", entity.videoM);
            cv.put("goal_order", entity.goalOrder);
            cv.put("in_app_id", entity.inAppId);
            cv.put("level_id", entity.levelId);
            cv.put("count_of_weeks", entity.countOfWeeks);
            cv.put("count_of_lessons", entity.countOfLessons);
            cv.put("recent_time", entity.recentTime);
            cv.put("price", entity.price);
            cv.put("currency", entity.currency);
            cv.put("course_type", entity.courseType);
            cv.put("count_of_opening", entity.countOfOpening);
            // The boolean is stored as an integer, e.g. true becomes 1 and false becomes 0.
            cv.put("active", entity.active ? 1 : 0);
            cv.put("category_id", entity.categoryId);
            cv.put("status", entity.status);
            cv.put("favorite", entity.favorite);
            cv.put("featured", entity.featured);

            return cv;
        }

        @Override
        public GoalEntity create(Cursor cursor) {
            GoalEntity entity = new GoalEntity();
            // The inherited id comes from column 0, the same position that getIdColumnPos reports.
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            entity.caveats = cursor.getString(INDX_CAVEATS);
            // The blob written by getContentValues is turned back into a LocalString here, and the
            // same happens for schedule and name.
            entity.description = LocalString.create(cursor.getBlob(INDX_DESCRIPTIONS));
            entity.voiceM = cursor.getString(INDX_VOICE_M);
            entity.schedule = LocalString.create(cursor.getBlob(INDX_SCHEDULE));
            entity.food = cursor.getString(INDX_FOOD);
            entity.voiceF = cursor.getString(INDX_VOICE_F);
            entity.cleaning = cursor.getString(INDX_CLEANING);
            entity.version = cursor.getInt(INDX_VERSION);
            entity.videoF = cursor.getString(INDX_VIDEO_F);
            entity.name = LocalString.create(cursor.getBlob(INDX_NAME));
            entity.videoM = cursor.getString(INDX_VIDEO_M);
            entity.goalOrder = cursor.getInt(INDX_GOAL_ORDER);
            entity.inAppId = cursor.getString(INDX_IN_APP_ID);
            entity.levelId = cursor.getLong(INDX_LEVEL_ID);
            entity.countOfWeeks = cursor.getInt(INDX_COUNT_OF_WEEKS);
            entity.countOfLessons = cursor.getInt(INDX_COUNT_OF_LESSONS);
            // getLong reads the stored long whole, so a value above 2147483647, such as 3000000000,
            // reads back as written.
            entity.recentTime = cursor.getLong(INDX_RECENT_TIME);
            entity.price = cursor.getFloat(INDX_PRICE);
            entity.currency = cursor.getString(INDX_CURRENCY);
            entity.courseType = cursor.getInt(INDX_COURSE_TYPE);
            entity.countOfOpening = cursor.getInt(INDX_COUNT_OF_OPENING);
            // Reads back the 1 or 0 written by getContentValues; any stored value above 0 gives
            // true, and 0 or a negative value gives false.
            entity.active = cursor.getInt(INDX_ACTIVE) > 0;
            entity.categoryId = cursor.getLong(INDX_CATEGORY_ID);
            entity.status = cursor.getInt(INDX_STATUS);
            entity.favorite = cursor.getInt(INDX_FAVORITE);
            entity.featured = cursor.getInt(INDX_FEATURED);

            return entity;
        }
    }

}
