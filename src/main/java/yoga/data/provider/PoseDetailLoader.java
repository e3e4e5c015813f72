/*
 * Builds the detail screen data for one pose. loadPose reads the pose id and an optional sex from
 * the loader arguments, loads the pose row, and settles the media sex to use. It then gathers
 * per-camera video and audio items, images, the level, types and contraindications, mostly through
 * ContentResolver queries on the entity tables. The pose row is loaded before everything else
 * because its level can change the sex used for media and image filtering. loadImages and
 * addMediaItems let exceptions reach loadPose, which then returns an error result with no data.
 * The other helpers catch their own errors and return null or an empty list instead.
 */
package yoga.data.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.text.TextUtils;

import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.database.query.MediaDao;
import yoga.data.database.query.PoseContraindicationDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PoseTypeDao;
import yoga.data.item.PoseDetailsResult;
import yoga.data.model.media.ImageEntity;
import yoga.data.model.media.MediaEntity;
import yoga.data.model.media.VideoEntity;
import yoga.data.model.pose.mapping.PoseContraindicationEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.PoseTypeEntity;
import yoga.data.model.pose.mapping.data.BenefitEntity;
import yoga.data.model.pose.mapping.data.ContraindicationEntity;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.data.model.practice.readonly.PracticePoseMediaItemEntity;
import yoga.data.model.practice.readonly.player.PracticeMediaItem;
import yoga.data.model.practice.readonly.player.PracticeVideoItem;
import yoga.util.LogTimer;
import yoga.util.Logger;

public class PoseDetailLoader implements Loader {

    /**
     * Read once when the class loads, so every debug check below follows the build-time setting.
     */
    private static final boolean debug = AppSettings.DEBUG;
    private static final String TAG = PoseDetailLoader.class.getSimpleName();

    /**
     * Created with each loader instance and shared by loadPose and addMediaItems.
     */
    private MediaDao poseMediaDao = new MediaDao();
    private PoseDao poseDao = new PoseDao();

    @Override
    public DataSet load(LoaderParams loaderParams) {
        return loadPose(loaderParams);
    }

    public PoseDetailsResult loadPose(LoaderParams loaderParams) {

        // Both arguments default to 0. For sex, 0 means "take it from the pose row".
        long poseId = loaderParams.getArgs().getLong("pose_id", 0);
        EntityTable<ImageEntity> imageEntityEntityTable = ImageEntity.ENTITY_CREATOR;
        int sex = loaderParams.getArgs().getInt("sex", 0);

        HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaListHashMap
                = new HashMap<>();
        ArrayList<ImageEntity> listImages;
        List<ContraindicationEntity> listContra;
        List<TypeEntity> listTypes;
        ArrayList<BenefitEntity> listBenefits;
        int defaultCamera;

        PoseEntity poseEntity;
        LevelEntity levelEntity;

        try {

            // The pose's default camera id. It is also used as the key whose media list is aliased
            // under key 0 in addMediaItems.
            defaultCamera = poseMediaDao.countIntByData(poseId);

            // May return null when no row matches. The getLevelId call below then throws, and the
            // catch returns the error result.
            poseEntity = loadPoseEntity(poseId);

            if (sex == 0) {
                sex = poseDao.getSexById(poseId);
            }

            // Levels above 2 always use sex 2, overriding both the argument and the pose row. For
            // example, a level 3 pose requested with sex 1 loads sex 2 media and images.
            if (poseEntity.getLevelId() > 2) {
                sex = 2;
            }

            // media
            addMediaItems(mediaListHashMap, defaultCamera, poseId, sex);
            // Runs after sex is final, so images are filtered by the same sex as the videos.
            listImages = loadImages(poseId, sex, imageEntityEntityTable);
            // The pose's level_id is passed as the local _id of the level row (see loadLevel).
            levelEntity = loadLevel(poseEntity.getLevelId());
            listTypes = loadTypes(poseId);
            // benefits are not loaded yet
            listBenefits = new ArrayList<>();
            listContra = loadContraindications(poseId);

        } catch (Exception e) {
            // Every data field is null or 0 here, so callers must check the exception before
            // reading the data.
            return new PoseDetailsResult(null,
                    0,
                    0,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    e);
        }

        return new PoseDetailsResult(listImages,
                defaultCamera,
                sex,
                mediaListHashMap,
                poseEntity,
                levelEntity,
                listTypes,
                listBenefits,
                listContra, null);

    }

    /**
     * Fills the map with one single-item list per camera id. Each item pairs the pose's one main
     * audio with that camera's video. A null main audio or a media entry that is not a VideoEntity
     * throws here, and loadPose turns that into its error result.
     */
    private void addMediaItems(HashMap<Integer, ArrayList<PracticePoseMediaItemEntity>> mediaListHashMap,
                               int defaultCamera,
                               long poseId,
                               int sex) {

        // find main audio and the videos of the pose
        MediaEntity mainAudio = poseMediaDao.getTypeOneByDataParent(poseId, 1);
        // Only videos that match the resolved sex are listed, so a camera without a video for that
        // sex gets no map entry.
        List<MediaEntity> mediaEntityList = poseMediaDao.listTypeTwoByDataParentAndSex(poseId, sex, 1);

        if (debug) {
            Logger.debug(TAG, "Default camera for pose with id " + poseId + " is " + defaultCamera);
        }

        // Built once and shared by every camera's item, since the audio does not depend on the
        // camera.
        PracticeMediaItem audioMediaItem = new PracticeMediaItem(poseId, mainAudio.getData1String());
        PracticeVideoItem videoMediaItem;

        ArrayList<PracticePoseMediaItemEntity> arrayListDefaultMedia;

        for (MediaEntity mediaEntity : mediaEntityList) {
            // A fresh list per video, so each camera key maps to its own list.
            arrayListDefaultMedia = new ArrayList<>();
            VideoEntity videoEntity = (VideoEntity) mediaEntity;
            videoMediaItem = new PracticeVideoItem(poseId, mediaEntity.getData1String(), 1);

            arrayListDefaultMedia.add(new PracticePoseMediaItemEntity(0,
                    poseId,
                    0,
                    videoEntity.getCameraId(),
                    defaultCamera,
                    sex,
                    "",
                    "",
                    audioMediaItem, null, videoMediaItem));

            // A later video with the same camera id replaces the earlier entry for that key.
            mediaListHashMap.put(videoEntity.getCameraId(), arrayListDefaultMedia);
            // the default camera's media is also stored under key 0
            if (defaultCamera == videoEntity.getCameraId()) {
                // Key 0 shares the same list instance as the default camera's key. If no video
                // matches the default camera, key 0 is absent.
                mediaListHashMap.put(0, arrayListDefaultMedia);
            }
        }
    }

    /**
     * Queries the image table through the content resolver and converts each row with the given
     * entity table. Exceptions are not caught here and propagate to loadPose.
     */
    private ArrayList<ImageEntity> loadImages(long poseId, long sex, EntityTable imageEntityEntityTable) {

        ArrayList<ImageEntity> listImages = new ArrayList<>();
        ContentResolver contentResolver;
        Cursor cursor;
        LogTimer logTimer = new LogTimer(TAG);

        String whereClause;
        String[] args;

        // A positive sex narrows images to media_parent 1 with that sex. Sex 0 keeps every image
        // whose parent_id is the pose. For example, pose 7 with sex 2 binds args ["1", "2", "7"].
        if (sex > 0) {
            whereClause = "media_parent=? AND media_sex=? AND parent_id=?";
            args = new String[3];
            args[0] = String.valueOf(1);
            args[1] = String.valueOf(sex);
            args[2] = String.valueOf(poseId);
        } else {
            whereClause = "parent_id=?";
            args = new String[1];
            args[0] = String.valueOf(poseId);
        }

        if (debug) {
            logTimer.loop("doInBackground:", "query Image item for pose started");
        }

        contentResolver = YogaApplication.getInstance().getContentResolver();
        // The sort order is passed as an empty string, so rows come back in whatever order the
        // provider returns them.
        cursor = contentResolver.query(imageEntityEntityTable.getContentUri(),
                imageEntityEntityTable.getProjections(), whereClause,
                args, "");

        if (debug) {
            logTimer.loop("doInBackground:", "query image item for pose finished");
        }

        if (debug) {
            Logger.debug(TAG, "load " + (cursor != null ? cursor.getCount() : 0) + " image for pose with id " + poseId);
        }

        // The list stays empty when the cursor is null or has no rows.
        if (cursor != null && cursor.moveToFirst()) {
            do {

                ImageEntity poseItemEntity = (ImageEntity) imageEntityEntityTable.create(cursor);
                listImages.add(poseItemEntity);
                if (debug) {
                    Logger.debug(TAG, "Add to list image entity " + poseItemEntity.toString());
                }

            } while (cursor.moveToNext());
            cursor.close();
        }

        return listImages;

    }

    /**
     * Looks up the pose row by local _id and returns null when no row matches or the query throws.
     * The exception is only logged in debug builds.
     */
    private PoseEntity loadPoseEntity(long poseId) {

        EntityTable<PoseEntity> poseEntityEntityTable = PoseEntity.ENTITY_CREATOR;
        PoseEntity poseEntity = null;
        Cursor cursor;

        try {

            ContentResolver contentResolver = YogaApplication.getInstance().getContentResolver();

            cursor = contentResolver.query(poseEntityEntityTable.getContentUri(),
                    poseEntityEntityTable.getProjections(), "_id=?",
                    new String[]{String.valueOf(poseId)}, null);

            if (debug) {
                Logger.debug(TAG, "fill " + (cursor != null ? cursor.getCount() : 0) + " pose entity");
            }

            // The cursor is closed whether or not a row was found.
            if (cursor != null) {

                // here we expect only one
                if (cursor.moveToFirst()) {
                    // Only the first row is read. Any further rows with the same _id would be
                    // ignored.
                    poseEntity = poseEntityEntityTable.create(cursor);
                }

                cursor.close();
            }

        } catch (Exception e) {
            if (debug) {
                Logger.error(TAG, "error get pose " + e.getMessage());
            }
        }

        return poseEntity;
    }

    /**
     * Matches the local _id, which poses.level_id holds. Returns null when nothing matches or the
     * query fails.
     */
    private LevelEntity loadLevel(long levelId) {

        EntityTable<LevelEntity> levelEntityTable = LevelEntity.ENTITY_CREATOR;
        LevelEntity levelEntity = null;
        Cursor cursor;

        try {

            ContentResolver contentResolver = YogaApplication.getInstance().getContentResolver();

            cursor = contentResolver.query(levelEntityTable.getContentUri(),
                    levelEntityTable.getProjections(), "_id=?",
                    new String[]{String.valueOf(levelId)}, null);

            if (cursor != null) {

                // here we expect only one
                if (cursor.moveToFirst()) {
                    levelEntity = levelEntityTable.create(cursor);
                }

                cursor.close();
            }

        } catch (Exception e) {
            if (debug) {
                Logger.error(TAG, "error get level " + e.getMessage());
            }
        }

        return levelEntity;
    }

    /**
     * Resolves the pose's types in two steps: the mapping rows from PoseTypeDao, then one query on
     * the type table by their type ids. Any failure is logged in debug builds only and yields the
     * types collected so far, usually an empty list.
     */
    private List<TypeEntity> loadTypes(long poseId) {

        List<TypeEntity> typeEntityList = new ArrayList<>();
        List<PoseTypeEntity> poseTypeEntityList;
        Cursor cursor;

        try {

            PoseTypeDao poseTypeDao = new PoseTypeDao();
            String whereClause = "";
            poseTypeEntityList = poseTypeDao.listByPoseId(poseId);

            // No mapping rows means no type query at all, and an empty list is returned.
            if (poseTypeEntityList != null && poseTypeEntityList.size() > 0) {

                String[] args = new String[poseTypeEntityList.size()];

                EntityTable<TypeEntity> typeEntityEntityTable = TypeEntity.ENTITY_CREATOR;

                // Builds an OR chain with one placeholder per mapping row, in mapping order. For
                // example, type ids 4 and 9 give "_id=? OR _id=?" with args ["4", "9"].
                for (int i = 0; i < poseTypeEntityList.size(); i++) {
                    whereClause += TextUtils.isEmpty(whereClause)
                            ? "_id=?"
                            : " OR _id=?";
                    args[i] = String.valueOf(poseTypeEntityList.get(i).getTypeId());
                }

                ContentResolver contentResolver = YogaApplication.getInstance().getContentResolver();

                // Matches the type table's local _id, unlike the contraindication lookup below,
                // which matches external_id.
                cursor = contentResolver.query(typeEntityEntityTable.getContentUri(),
                        typeEntityEntityTable.getProjections(), whereClause, args, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        TypeEntity typeEntity = typeEntityEntityTable.create(cursor);
                        typeEntityList.add(typeEntity);
                        if (debug) {
                            Logger.debug(TAG, "Add to list type " + typeEntity.toString());
                        }

                    } while (cursor.moveToNext());
                    cursor.close();
                }


            }

        } catch (Exception e) {
            if (debug) {
                Logger.error(TAG, "error get types " + e.getMessage());
            }
        }

        return typeEntityList;
    }

    /**
     * Mirrors loadTypes for contraindications: mapping rows from PoseContraindicationDao, then one
     * query on the contraindication table. Failures are swallowed and the list gathered so far is
     * returned.
     */
    private List<ContraindicationEntity> loadContraindications(long poseId) {

        List<ContraindicationEntity> contraindicationEntityList = new ArrayList<>();
        List<PoseContraindicationEntity> poseContraindicationEntityList;
        Cursor cursor;

        try {

            PoseContraindicationDao poseContraindicationDao = new PoseContraindicationDao();
            String whereClause = "";

            poseContraindicationEntityList = poseContraindicationDao.listByPoseId(poseId);

            if (poseContraindicationEntityList != null && poseContraindicationEntityList.size() > 0) {

                String[] args = new String[poseContraindicationEntityList.size()];

                EntityTable<ContraindicationEntity> contraindicationEntityEntityTable = ContraindicationEntity.ENTITY_CREATOR;

                // Each mapping row adds one "external_id=?" term joined by OR. Its
                // contraindication id fills the matching arg slot.
                for (int i = 0; i < poseContraindicationEntityList.size(); i++) {
                    whereClause += TextUtils.isEmpty(whereClause)
                            ? "external_id=?"
                            : " OR external_id=?";
                    args[i] = String.valueOf(poseContraindicationEntityList.get(i).getContraindicationId());
                }

                ContentResolver contentResolver = YogaApplication.getInstance().getContentResolver();

                // Matches on external_id, so the mapping's contraindication ids are external ids.
                cursor = contentResolver.query(contraindicationEntityEntityTable.getContentUri(),
                        contraindicationEntityEntityTable.getProjections(), whereClause, args, null);

                if (cursor != null && cursor.moveToFirst()) {
                    do {

                        ContraindicationEntity contraindicationEntity = contraindicationEntityEntityTable.create(cursor);
                        contraindicationEntityList.add(contraindicationEntity);
                        if (debug) {
                            Logger.debug(TAG, "Add to list benefit " + contraindicationEntity.toString());
                        }

                    } while (cursor.moveToNext());
                    cursor.close();

                }

            }

        } catch (Exception e) {
            if (debug) {
                Logger.error(TAG, "error get benefits " + e.getMessage());
            }
        }

        // Empty when the pose has no mappings, no rows match, or the query fails.
        return contraindicationEntityList;
    }

}
