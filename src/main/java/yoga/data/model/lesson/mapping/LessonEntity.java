/*
 * Holds one lesson row and converts it to and from the lessons table. The row includes a localized
 * name, description and schedule, voice and video references, level, duration, size and download
 * state. The nested creator builds an entity from a cursor by column position, and turns an entity
 * back into ContentValues by column name. The three localized fields go out through getBytes and
 * come back as blobs through LocalString.create. Setters let other code fill an entity before a
 * write, and updateLesson copies fields from another instance onto this one.
 */
package yoga.data.model.lesson.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;
import com.data.database.object.LocalString;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.LessonsTable;

public class LessonEntity extends MutableEntity {

    public static final EntityTable<LessonEntity> ENTITY_CREATOR =
            new LessonEntityCreator();

    private long externalId;
    private String caveats;
    private LocalString description;
    private String voiceM;
    private LocalString schedule;
    private String food;
    private String voiceF;
    private String cleaning;
    private int version;
    private String videoF;
    private LocalString name;
    private String videoM;
    private long levelId;
    private long duration;
    private long size;
    private int complexity;
    private int countOfPoses;
    private int timeType;
    /**
     * Set only through setActivationTime. No column is read or written for it, so a lesson built
     * by create holds 0 here until that setter runs.
     */
    private long activationTime;
    /**
     * Stored as an int; isDownload treats only the value 1 as downloaded.
     */
    private int download;
    private String stream;
    private String meta;

    public void setExternalId(long externalId) {this.externalId = externalId;}

    @Override
    public long getExternalId() {return externalId;}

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

    public long getLevelId() {
        return levelId;
    }

    public void setLevelId(long levelId) {
        this.levelId = levelId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getComplexity() {
        return complexity;
    }

    public void setComplexity(int complexity) {
        this.complexity = complexity;
    }

    public int getCountOfPoses() {
        return countOfPoses;
    }

    public void setCountOfPoses(int countOfPoses) {
        this.countOfPoses = countOfPoses;
    }

    public int getTimeType() {
        return timeType;
    }

    public void setTimeType(int timeType) {
        this.timeType = timeType;
    }

    public void setStream(String stream){
        this.stream = stream;
    }

    public void setMeta(String meta){
        this.meta = meta;
    }

    public String getStream(){
        return stream;
    }

    public String getMeta(){
        return meta;
    }

    public long getActivationTime(){
        return activationTime;
    }

    public void setActivationTime(long activationTime){
        this.activationTime = activationTime;
    }

    public void setDownload(int download){
        this.download = download;
    }

    /**
     * Only the exact value 1 counts: 0, 2 or -1 all give false.
     */
    public boolean isDownload(){
        return download == 1;
    }

    /**
     * Copies every field from entity onto this one except id, activationTime and download, so this
     * object keeps its own row id and those two values. The LocalString fields are assigned by
     * reference, so both objects then share the same instances.
     */
    public void updateLesson(LessonEntity entity) {
        this.externalId = entity.externalId;
        this.caveats = entity.caveats;
        this.description = entity.description;
        this.voiceM = entity.voiceM;
        this.schedule = entity.schedule;
        this.food = entity.food;
        this.voiceF = entity.voiceF;
        this.cleaning = entity.cleaning;
        this.version = entity.version;
        this.videoF = entity.videoF;
        this.name = entity.name;
        this.videoM = entity.videoM;
        this.levelId = entity.levelId;
        this.duration = entity.duration;
        this.size = entity.size;
        this.complexity = entity.complexity;
        this.countOfPoses = entity.countOfPoses;
        this.timeType = entity.timeType;
        this.stream = entity.stream;
        this.meta = entity.meta;
    }

    /**
     * A read-write mapping for the lessons table: besides reading rows, it builds ContentValues
     * for writes.
     */
    private static class LessonEntityCreator implements EntityTable<LessonEntity> {

        /**
         * Each constant is a position in the 22-entry PROJECTIONS array; create reads by these
         * numbers, so the array order must not change without them.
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
        private static final int INDX_LEVEL_ID = 13;
        private static final int INDX_DURATION = 14;
        private static final int INDX_SIZE = 15;
        private static final int INDX_COMPLEXITY = 16;
        private static final int INDX_COUNT_OF_POSES = 17;
        private static final int INDX_TIME_TYPE = 18;
        private static final int INDX_DOWNLOAD = 19;
        private static final int INDX_STREAM = 20;
        private static final int INDX_META = 21;

        /**
         * These are unqualified column names of a single table. getContentValues writes the same
         * names, so renaming a column means changing both places.
         */
        public static final String[] PROJECTIONS = new String[]{
                "_id", //0
                "external_id", //1
                "caveats", //2
                "description", //3
                "voice_m", //4
                "schedule", //5
                "food", //6
                "voice_f", //7
                "cleaning", //8
                "version", //9
                "video_f", //10
                "name", //11
                "video_m", //12
                "level_id", //13
                "duration", //14
                "size", //15
                "complexity", //16
                "count_of_poses", //17
                "time_type", //18
                "download", //19
                "stream", //20
                "meta", //21
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return LessonsTable.contentUri;
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }

        @Override
        public ContentValues getContentValues(LessonEntity entity) {
            ContentValues values = new ContentValues();
            // _id is written only when id is positive. A fresh entity with id 0 omits it, while
            // one loaded with id 12 writes _id = 12.
            if(entity.id > 0){
                values.put("_id", entity.id);
            }
            values.put("external_id", entity.externalId);
            values.put("caveats", entity.caveats);
            // description, schedule and name must be non-null before a write, because getBytes is
            // called on each without a check. These bytes are what create later reads back as
            // blobs.
            values.put("description", entity.description.getBytes());
            values.put("voice_m", entity.voiceM);
            values.put("schedule", entity.schedule.getBytes());
            values.put("food", entity.food);
            values.put("voice_f", entity.voiceF);
            values.put("cleaning", entity.cleaning);
            values.put("version", entity.version);
            values.put("video_f", entity.videoF);
            values.put("name", entity.name.getBytes());
            values.put("video_m", entity.videoM);
            values.put("level_id", entity.levelId);
            values.put("duration", entity.duration);
            values.put("size", entity.size);
            values.put("complexity", entity.complexity);
            values.put("count_of_poses", entity.countOfPoses);
            values.put("time_type", entity.timeType);
            // download is written with the rest of the row, so a value set through setDownload
            // persists on the next write even though updateLesson does not copy it.
            values.put("download", entity.download);
            values.put("stream", entity.stream);
            values.put("meta", entity.meta);
            return values;
        }

        @Override
        public List<LessonEntity> createList() {
            return new ArrayList<>();
        }

        @Override
        public LessonEntity create(Cursor cursor) {
            LessonEntity entity = new LessonEntity();

            // id is the inherited field; it is taken from position 0, the position getIdColumnPos
            // reports.
            entity.id = cursor.getLong(INDX_ID);
            entity.externalId = cursor.getLong(INDX_EXTERNAL_ID);
            entity.caveats = cursor.getString(INDX_CAVEATS);
            // The localized fields come back from blobs through LocalString.create, which reverses
            // the getBytes calls in getContentValues.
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
            entity.levelId = cursor.getLong(INDX_LEVEL_ID);
            entity.duration = cursor.getLong(INDX_DURATION);
            entity.size = cursor.getLong(INDX_SIZE);
            entity.complexity = cursor.getInt(INDX_COMPLEXITY);
            entity.countOfPoses = cursor.getInt(INDX_COUNT_OF_POSES);
            entity.timeType = cursor.getInt(INDX_TIME_TYPE);
            // Read as a raw int, so isDownload later decides whether the stored value means
            // downloaded.
            entity.download = cursor.getInt(INDX_DOWNLOAD);
            entity.stream = cursor.getString(INDX_STREAM);
            entity.meta = cursor.getString(INDX_META);
            return entity;
        }
    }
}
