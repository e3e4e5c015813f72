/*
 * Synchronises yoga catalogue content (poses, practices, levels, types, goal categories, goals,
 * lessons, music albums and tracks) from the server into the local database, driven by named bus
 * events. The GET handlers fetch full lists and save each entry through static sync helpers. The
 * UPDATE handlers fetch a version list and reload only the entries whose stored version differs,
 * and some of them also load entries not yet stored. After a pass, each handler may write the
 * request time from the event bundle into the general preferences, post a result event, and tell
 * the session store that the pass ended. updateGoals calls getGoalCategories directly after saving
 * goals, so the category goal counts are rebuilt from the new goals. The two social handlers and
 * the practice-count handler sit apart from the sync flow and post no sync timestamps.
 */
package yoga.processor;

import android.os.Bundle;

import com.renvanix.entity.AlbumTransportEntity;
import com.renvanix.entity.GoalCategoryTransportEntity;
import com.renvanix.entity.LessonTransportEntity;
import com.renvanix.entity.LevelTransportEntity;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.entity.PracticeTransportEntity;
import com.renvanix.entity.TypesTransportEntity;
import com.renvanix.entity.VersionTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.versions.VersionApi;
import com.renvanix.http.levels.LevelListApi;
import com.renvanix.http.levels.LevelVersionApi;
import com.renvanix.http.points.PointIdsApi;
import com.renvanix.http.points.PointListApi;
import com.renvanix.http.points.PointVersionApi;
import com.renvanix.http.types.TypeListApi;
import com.renvanix.http.types.TypeVersionApi;
import com.renvanix.http.goal.GoalCategoryApi.CategoryRequest;
import com.renvanix.http.goal.GoalCategoryApi.CategoryResult;
import com.renvanix.http.goal.GoalCategoryVersionsApi.CategoryVersionsRequest;
import com.renvanix.http.goal.GoalApi;
import com.renvanix.http.goal.GoalApi.GoalRequest;
import com.renvanix.http.goal.GoalCategoriesApi;
import com.renvanix.http.goal.GoalVersionsApi.GoalVersionsRequest;
import com.renvanix.http.goal.LessonApi;
import com.renvanix.http.goal.LessonVersionsApi;
import com.renvanix.http.media.AlbumApi;
import com.renvanix.http.media.AlbumVersionsApi;
import com.renvanix.http.media.AlbumsApi;
import com.renvanix.http.media.TrackVersionsApi;
import com.renvanix.http.practice.PracticeVersionsApi;
import com.renvanix.http.practice.PracticesApi;
import com.renvanix.http.account.ActivityApi.ActivityRequest;
import com.renvanix.http.account.ActivityApi.ActivityResponse;
import com.renvanix.http.account.SocialActivityApi.SocialActivityRequest;
import com.renvanix.http.account.SocialActivityApi.SocialActivityResponse;
import com.renvanix.http.base.ApiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import yoga.config.AppSettings;
import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.HandlerTyped;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.data.database.goal.CategoryDao;
import yoga.data.database.goal.GoalDao;
import yoga.data.database.lesson.LessonDao;
import yoga.data.database.music.AlbumDao;
import yoga.data.database.query.LevelDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PracticeDao;
import yoga.data.model.goal.mapping.CategoryEntity;
import yoga.data.model.goal.mapping.GoalEntity;
import yoga.data.model.lesson.mapping.LessonEntity;
import yoga.data.model.music.mapping.AlbumEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.practice.mapping.PracticeEntity;
import yoga.processor.goal.GoalCategoryProcessor;
import yoga.processor.goal.GoalProcessor;
import yoga.processor.lesson.LessonProcessor;
import yoga.processor.pose.PoseSyncer;
import yoga.processor.practice.PracticeProcessor;
import yoga.processor.sync.GoalSyncProcessor;
import yoga.processor.sync.LevelSyncProcessor;
import yoga.processor.sync.PracticeSyncProcessor;
import yoga.processor.sync.TypeSyncProcessor;
import yoga.processor.sync2.AlbumSaver;
import yoga.processor.sync2.TrackUpdater;
import yoga.runtime.SessionState;
import yoga.util.LongArrays;
import yoga.util.bus.MusicBus;
import yoga.util.bus.PracticeBus;
import yoga.util.Logger;

public class LoadProcessor extends HandleProcessor implements HandlerTyped {
    /**
     * Tag passed to every Logger call in this class.
     */
    private static final String TAG = LoadProcessor.class.getSimpleName();

    /**
     * Every Logger call in this class is guarded by this flag, so nothing is logged here unless
     * the build is a debug build.
     */
    private static final boolean LOG = AppSettings.isDebugBuild;

    /**
     * These helpers are static, so every instance of this processor shares the same objects, and
     * any state they keep carries over from one event to the next.
     */
    private static final TypeSyncProcessor mTypeManager = new TypeSyncProcessor();
    /**
     * Supplies the stored poses that updatePoses compares against the server version list.
     */
    private static final PoseDao mPoseQueryHelper = new PoseDao();
    /**
     * Supplies the stored levels; getPoses issues one pose-list request per level returned here.
     */
    private static final LevelDao mLevelQueryHelper = new LevelDao();

    /**
     * Saves levels in getLevels and decides in updateLevels, from the version list, whether
     * LEVELS_TIME may advance.
     */
    private static final LevelSyncProcessor mLevelManager = new LevelSyncProcessor();
    /**
     * Saves every pose fetched by getPoses and by loadAndSavePosesForIds; a false return marks
     * that pass as incomplete.
     */
    private static final PoseSyncer mPoseManager = new PoseSyncer();
    private static final PracticeSyncProcessor mBenefitManager = new PracticeSyncProcessor();
    private static final GoalSyncProcessor mContraindicationManager = new GoalSyncProcessor();
    /**
     * Saves practices in getPractices and reconciles the practice version list in updatePractices.
     */
    private static final PracticeProcessor mPracticeManager = new PracticeProcessor();

    /**
     * Saves categories for getGoalCategories and updateGoalCategories, and recomputes goal counts
     * after a full category load.
     */
    private static final GoalCategoryProcessor CATEGORY_MANAGER = new GoalCategoryProcessor();
    /**
     * Used only by updateGoals, which passes it the local category id each goal belongs to.
     */
    private static final GoalProcessor GOALS_MANAGER = new GoalProcessor();
    /**
     * Saves lessons for getLessons and updateLessons.
     */
    private static final LessonProcessor LESSON_MANAGER = new LessonProcessor();
    /**
     * Its updateOutdatedTracks result decides in updateTracks whether MUSIC_TRACK_TIME advances.
     */
    private static final TrackUpdater TRACK_MANAGER = new TrackUpdater();

    @Override
    public int getHandlerType() {
        // The LOAD handler type is used for this processor. The social handlers below specify
        // RANDOM instead.
        return HandleProcessor.LOAD;
    }

    /**
     * Fetches the poses of every stored level; with no stored levels, no request is made,
     * resultSuccess stays true, POINTS_TIME is written and both results are still posted.
     */
    @BusEvent.SubscribeOn(type = "GET_POSES")
    public void getPoses(BusEvent messageInput) {
        // Bundle.getLong returns 0 when the key is absent, so an event sent without points_time
        // stores 0 as POINTS_TIME after a fully successful pass.
        long requestTime = messageInput.bundleInput.getLong("points_time");
        // Starts true and is only ever cleared; a failed save does not stop the loop, so the
        // remaining poses and levels are still tried.
        boolean resultSuccess = true;
        try {
            if(LOG) Logger.debug(TAG, "get poses for all levels");
            // Levels are handled one after another; an exception from any level's request skips
            // the remaining levels, keeps the poses already saved and leaves POINTS_TIME
            // unchanged.
            for (LevelEntity level : mLevelQueryHelper.getAll()) {
                if(LOG) Logger.debug(TAG, "get poses for level with external Id: " + level.getExternalId());
                PointListApi.PointListRequest request = new PointListApi.PointListRequest(level.getExternalId());
                PointListApi.PointListResult result = JsonHttpClient.getInstance().execute(request);
                if(LOG) Logger.debug(TAG, "get poses result: " + result.toString());
                for (PoseTransportEntity pose : result.points) {
                    if(LOG) Logger.debug(TAG, "try save pose with external id " + pose.id);
                    // Only the boolean result of the save is checked here; the pose is not
                    // retried.
                    if (!mPoseManager.savePose(pose, true)) {
                        if(LOG) Logger.debug(TAG, "pose with external id " + pose.id + " not saved");
                        resultSuccess = false;
                    }
                }

            }

            // POINTS_TIME advances only when every pose of every level saved, so after a partial
            // pass the old time stays and a later run can try again.
            if (resultSuccess) {
                //set time
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.POINTS_TIME, requestTime).apply();
            }

            // These results are sent once, after all levels, so listeners see one GET_POSES and
            // one POSES_UPDATED, each with code -1.
            Bundle b = new Bundle();
            // Both events carry the same empty Bundle instance.
            Bus.sendResult(new BusEvent("GET_POSES", b, BusEvent.RESPONSE_SUCCESS));
            Bus.sendResult(new BusEvent("POSES_UPDATED", b, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error get poses: " + e.getMessage());
            // Code -2 marks failure. It is sent only when an exception escapes. A pose that merely
            // failed to save still ends in a -1 result.
            Bus.sendResult(new BusEvent("GET_POSES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Fetches the poses for the given external ids and saves each one. Returns true if the array
     * is empty or every returned pose saved. A network or parse failure is logged and yields
     * false.
     */
    private boolean loadAndSavePosesForIds(long[] ids) {
        // Logs the size first, so an empty call still leaves a trace in debug builds.
        if(LOG) Logger.debug(TAG, "loadAndSavePosesForIds ids.length=" + ids.length);
        boolean resultSuccess = true;
        // A zero-length array returns true at once with no network call; updatePoses relies on
        // this when no stored pose changed and it passes an empty array.
        if (ids.length == 0) {
            return resultSuccess;
        }
        try {
            if(LOG) Logger.debug(TAG, "loadAndSavePosesForIds ids =" + ApiRequest.join(ids));
            // All ids in the array go in one request; ApiRequest.join is used only to build the
            // log text above.
            PointIdsApi.PointIdsResult result = JsonHttpClient.getInstance().execute(new PointIdsApi.PointIdsRequest(ids));
            if(LOG) Logger.debug(TAG, "loadAndSavePosesForIds result size=" + result.points.length);
            // Poses come back in whatever order the server returns; each one is saved
            // independently and a failure only clears resultSuccess.
            for (PoseTransportEntity pose : result.points) {
                if (!mPoseManager.savePose(pose, true)) {
                    resultSuccess = false;
                    if(LOG) Logger.debug(TAG, "pose with external id " + pose.id + " not saved");
                }
            }
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "loadAndSavePosesForIds error " + e.getMessage());
            // The exception is absorbed here instead of propagating, so one failing chunk in
            // updatePoses does not stop the later chunks from loading.
            resultSuccess = false;
        }
        return resultSuccess;
    }

    /**
     * Reloads only stored poses whose server version differs. Server versions with no matching
     * stored pose are not fetched here; getPoses covers those.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_POSES")
    public void updatePoses(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("points_time");

        boolean resultSuccess = true;
        try {
            if(LOG) Logger.debug(TAG, "update poses");
            PointVersionApi.PointVersionsRequest request = new PointVersionApi.PointVersionsRequest();
            // The version list is fetched once and then scanned for every stored pose.
            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(request);
            if(LOG) Logger.debug(TAG, "update poses version result: " + versionResult.toString());
            // Nested scan: for each stored pose, the whole version array is walked, so the cost
            // grows with poses times versions.
            Iterator<PoseEntity> poses = mPoseQueryHelper.getAll().iterator();
            List<Long> list = new ArrayList<Long>();
            while (poses.hasNext()) {
                PoseEntity pose = poses.next();

                //iterator against array
                for (VersionTransportEntity versionEntity : versionResult.versions) {
                    // Matching is by external id; on an equal version the scan breaks, while a
                    // differing version adds the id and keeps scanning the remaining entries.
                    if (pose.getExternalId() == versionEntity.versionId) {
                        if (pose.getVersion() == versionEntity.version) {
                            //skip pose, do not need to update
                            break;
                        }
                        //need to reload pose
                        list.add(versionEntity.versionId);
                    }
                }
            }

            // load changed poses in chunks of at most 50 ids
            if (list.size() > 50) {
                // Worked example for 120 changed ids: chunks of 50, 50 and 20 are sent, in that
                // order. With exactly 50 ids the else branch sends them in one request.
                int size = list.size();
                // Reallocated at the start of every chunk, so a chunk never carries ids left over
                // from the previous one.
                long[] ids = null;
                int counter = 0;
                for (Long id : list) {
                    if (counter == 0) {
                        // The chunk length is the smaller of 50 and the ids still left, so the
                        // last chunk is filled exactly and holds no trailing zero entries.
                        if (size > 50) ids = new long[50];
                        else ids = new long[size];
                    }
                    ids[counter++] = id;
                    // size counts the ids not yet copied; it reaches 0 exactly as the final id is
                    // placed.
                    size--;
                    // A chunk is sent when it is full or when the list is exhausted; the size
                    // check catches the shorter final chunk.
                    if (50 == counter || size == 0) {
                        // A failed chunk only clears resultSuccess; the loop continues with the
                        // next chunk.
                        boolean result = loadAndSavePosesForIds(ids);
                        if (result == false) {
                            resultSuccess = false;
                        }
                        counter = 0;
                        // Once every id has been sent, the loop stops without reading further
                        // elements.
                        if (size == 0) {
                            break;
                        }
                    }
                }
            } else {
                // Covers 0 to 50 ids in one call; an empty list becomes a zero-length array, which
                // loadAndSavePosesForIds handles without a request.
                long[] array = LongArrays.toPrimitiveArray(list.toArray(new Long[list.size()]));
                boolean result = loadAndSavePosesForIds(array);
                if (result == false) {
                    resultSuccess = false;
                }
            }
            // POINTS_TIME advances only if every chunk loaded and saved; the store notification
            // and success results below follow either way.
            if (resultSuccess) {
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.POINTS_TIME, requestTime).apply();
            }
            // The second argument to setOpenedItem is false on this normal path and true in the
            // catch block below, so the store can tell a completed pass from an aborted one.
            SessionState.getInstance().getStore().onPosesUpdated(requestTime, false);
            // Reported as success even when some chunks failed, because loadAndSavePosesForIds
            // absorbs its errors; failure is posted only if the version request or the pose query
            // throws.
            Bus.sendResult(new BusEvent("UPDATE_POSES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            Bus.sendResult(new BusEvent("POSES_UPDATED", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            // The store is told before the failure result is posted, matching the order of the
            // normal path.
            SessionState.getInstance().getStore().onPosesUpdated(requestTime, true);
            if(LOG) Logger.error(TAG, "error update poses: " + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_POSES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    @BusEvent.SubscribeOn(type = "GET_PRACTICES")
    public void getPractices(BusEvent messageInput) {
        // PRACTICE_TIME is written only if every practice saved. PracticeBus.updatePracticesCategoriesCount runs in either
        // case, but only if no exception was thrown.
        long requestTime = messageInput.bundleInput.getLong("practice_time");
        // Cleared by any practice that fails to save; it gates only PRACTICE_TIME and not the
        // success result.
        boolean resultSuccess = true;
        try {
            if(LOG) Logger.debug(TAG, "get practices");
            PracticesApi.PracticesRequest request = new PracticesApi.PracticesRequest();
            // One request returns the full practice list; there is no per-item fetch here.
            PracticesApi.PracticesResponse result = JsonHttpClient.getInstance().execute(request);
            if(LOG) Logger.debug(TAG, "get practices result: " + result.toString());
            for (PracticeTransportEntity practice : result.practices) {
                // A failed save does not stop the loop; the remaining practices are still saved.
                if (!mPracticeManager.savePractice(practice, true)) {
                    resultSuccess = false;
                    if(LOG) Logger.debug(TAG, "practice with external id " + practice.id + " not saved");
                }
            }

            // A GET_PRACTICES result with code -1 is sent once at the end, also for an empty list.
            Bundle b = new Bundle();
            // Posted before PRACTICE_TIME is written, so a listener that reads PRACTICE_TIME in
            // response to this event may still see the previous value.
            Bus.sendResult(new BusEvent("GET_PRACTICES", b, BusEvent.RESPONSE_SUCCESS));
            if(LOG) Logger.debug(TAG, "get practices " + resultSuccess);
            if (resultSuccess) {
                //set time
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.PRACTICE_TIME, requestTime).apply();
            }

            PracticeBus.updatePracticesCategoriesCount();
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error get practices: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_PRACTICES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    @BusEvent.SubscribeOn(type = "UPDATE_PRACTICES")
    public void updatePractices(BusEvent messageInput) {
        // Read before the try block, so the catch can pass the same value to the store.
        long requestTime = messageInput.bundleInput.getLong("practice_time");
        try {
            if(LOG) Logger.debug(TAG, "update practices");
            PracticeVersionsApi.VersionsRequest request = new PracticeVersionsApi.VersionsRequest();
            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(request);
            if(LOG) Logger.debug(TAG, "update practices version result: " + versionResult.toString());
            // The helper reconciles the whole version list; only a true return advances
            // PRACTICE_TIME and prepares the practice SKU ids.
            if(mPracticeManager.syncPracticeVersions(versionResult.versions)) {
                if(LOG) Logger.debug(TAG, "update practices version success");
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.PRACTICE_TIME, requestTime).apply();
                PracticeBus.preparePracticesSkuIds();
            }

            // Runs after every successful version request, whether or not the sync returned true.
            PracticeBus.updatePracticesCategoriesCount();

            // Here the result is posted before the store is notified, which is the reverse of the
            // order in updatePoses and updateLevels.
            Bus.sendResult(new BusEvent("UPDATE_PRACTICES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
            SessionState.getInstance().getStore().onPracticesUpdated(requestTime, false);
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error update practices: " + e.getMessage());
            SessionState.getInstance().getStore().onPracticesUpdated(requestTime, true);
            Bus.sendResult(new BusEvent("UPDATE_PRACTICES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Unlike getPoses and getPractices, the success result is sent only when every level saved; if
     * any save fails, no GET_LEVELS result is posted at all.
     */
    @BusEvent.SubscribeOn(type = "GET_LEVELS")
    public void getLevels(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("levels_time");
        boolean resultSuccess = true;
        try {
            if(LOG) Logger.debug(TAG, "get levels");
            LevelListApi.LevelListRequest request = new LevelListApi.LevelListRequest();
            LevelListApi.LevelListResult result = JsonHttpClient.getInstance().execute(request);
            if(LOG) Logger.debug(TAG, "get levels result: " + result.toString());
            // A failed level save clears resultSuccess but does not stop the remaining levels.
            for (LevelTransportEntity level : result.levels) {
                if (!mLevelManager.saveLevel(level, true)) {
                    resultSuccess = false;
                    if(LOG) Logger.debug(TAG, "level with external id " + level.id + " not saved");
                }
            }
            // LEVELS_TIME and the success result go together, so both are skipped after a partial
            // save.
            if (resultSuccess) {
                //set time
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.LEVELS_TIME, requestTime).apply();
                Bundle b = new Bundle();
                Bus.sendResult(new BusEvent("GET_LEVELS", b, BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error get levels: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_LEVELS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * The levels themselves are reconciled inside checkVersions; this handler only acts on its
     * boolean.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_LEVELS")
    public void updateLevels(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("levels_time");
        try {
            if(LOG) Logger.debug(TAG, "update levels");
            LevelVersionApi.LevelVersionsRequest request = new LevelVersionApi.LevelVersionsRequest();
            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(request);
            if(LOG) Logger.debug(TAG, "update levels version result: " + versionResult.toString());
            // A false return leaves LEVELS_TIME unchanged, but the store is still notified and
            // success is still posted.
            if (mLevelManager.checkVersions(versionResult.versions)) {
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.LEVELS_TIME, requestTime).apply();
            }
            SessionState.getInstance().getStore().onLevelsUpdated(requestTime, false);
            Bus.sendResult(new BusEvent("UPDATE_LEVELS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            SessionState.getInstance().getStore().onLevelsUpdated(requestTime, true);
            if(LOG) Logger.error(TAG, "error update levels: " + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_LEVELS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Same shape as getLevels: any failed type save means no GET_TYPES result is posted and
     * TYPES_TIME stays unchanged.
     */
    @BusEvent.SubscribeOn(type = "GET_TYPES")
    public void getTypes(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("types_time");
        boolean resultSuccess = true;
        try {
            if(LOG) Logger.debug(TAG, "get types");
            TypeListApi.TypeListRequest request = new TypeListApi.TypeListRequest();
            TypeListApi.TypeListResult result = JsonHttpClient.getInstance().execute(request);
            if(LOG) Logger.debug(TAG, "get types result: " + result.toString());
            // Each type is saved even after an earlier one failed.
            for (TypesTransportEntity type : result.types) {
                if (!mTypeManager.saveType(type, true)) {
                    resultSuccess = false;
                    if(LOG) Logger.debug(TAG, "type with external id " + type.id + " not saved");
                }
            }
            if (resultSuccess) {
                //set time
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.TYPES_TIME, requestTime).apply();
                Bundle b = new Bundle();
                Bus.sendResult(new BusEvent("GET_TYPES", b, BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error get types: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_TYPES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * The version comparison happens inside checkTypeVersions; its boolean only gates TYPES_TIME.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_TYPES")
    public void updateTypes(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("types_time");
        try {
            if(LOG) Logger.debug(TAG, "update types");
            TypeVersionApi.TypeVersionsRequest request = new TypeVersionApi.TypeVersionsRequest();
            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(request);
            if(LOG) Logger.debug(TAG, "update types version result: " + versionResult.toString());
            if (mTypeManager.checkTypeVersions(versionResult.versions)) {
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.TYPES_TIME, requestTime).apply();
            }
            // The store hears false here and true in the catch, always before the result is
            // posted.
            SessionState.getInstance().getStore().onTypesUpdated(requestTime, false);
            Bus.sendResult(new BusEvent("UPDATE_TYPES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            SessionState.getInstance().getStore().onTypesUpdated(requestTime, true);
            if(LOG) Logger.error(TAG, "error update types: " + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_TYPES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Makes no network request; it only records benefits_time as BENEFITS_TIME and reports
     * success.
     */
    @BusEvent.SubscribeOn(type = "GET_BENEFITS")
    public void getBenefits(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("benefits_time");
        try {
            // The catch below can only be reached if reading the bundle or editing the preferences
            // throws.
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.BENEFITS_TIME, requestTime).apply();
            Bundle b = new Bundle();
            Bus.sendResult(new BusEvent("GET_BENEFITS", b, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error get benefits: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_BENEFITS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Like getBenefits, this only stores the given time and posts success, without fetching
     * anything.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_BENEFITS")
    public void updateBenefits(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("benefits_time");
        try {
            if(LOG) Logger.debug(TAG, "update benefits");
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.BENEFITS_TIME, requestTime).apply();
            Bus.sendResult(new BusEvent("UPDATE_BENEFITS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error update benefits: " + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_BENEFITS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Makes no request; it stores contraindications_time under CONTRAS_TIME and reports success.
     */
    @BusEvent.SubscribeOn(type = "GET_CONTRAINDICATIONS")
    public void getContraindications(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("contraindications_time");
        try {
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.CONTRAS_TIME, requestTime).apply();
            Bundle b = new Bundle();
            Bus.sendResult(new BusEvent("GET_CONTRAINDICATIONS", b, BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error get contraindications: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_CONTRAINDICATIONS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Same as getContraindications except for the result name; both write the same preference key.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_CONTRAINDICATIONS")
    public void updateContraindications(BusEvent messageInput) {
        long requestTime = messageInput.bundleInput.getLong("contraindications_time");
        try {
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.CONTRAS_TIME, requestTime).apply();
            Bus.sendResult(new BusEvent("UPDATE_CONTRAINDICATIONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error update contraindications: " + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_CONTRAINDICATIONS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Also called directly by updateGoals; in that case a GET_GOAL_CATEGORIES result is posted
     * even though no such request came over the bus.
     */
    @BusEvent.SubscribeOn(type = "GET_GOAL_CATEGORIES")
    public void getGoalCategories(BusEvent messageInput) {
        boolean resultSuccess = true;
        try {
            // Read inside the try block, so a failure reading the bundle is reported as a
            // GET_GOAL_CATEGORIES failure.
            long requestTime = messageInput.bundleInput.getLong("goals_categories_time");
            if(LOG) Logger.debug(TAG, "getGoalCategories categories start...");
            GoalCategoriesApi.CategoriesResult data = JsonHttpClient.getInstance().execute(new GoalCategoriesApi.CategoriesRequest());
            if(LOG) Logger.debug(TAG, "getGoalCategories result: " + data.categories.length);
            for (GoalCategoryTransportEntity category : data.categories) {
                if(LOG) Logger.debug(TAG, "getGoalCategories category with id="+category.id+" goals: " + data.categories.length);
                // A failed save only clears resultSuccess; every category is still tried.
                if (!CATEGORY_MANAGER.saveCategory(category, true)) {
                    resultSuccess = false;
                }
            }

            // Goal counts are recomputed after all categories are saved; a false result also keeps
            // GOALS_CATEGORIES_TIME from advancing.
            if (CATEGORY_MANAGER.syncGoalCounts() == false) {
                resultSuccess = false;
            }

            if(LOG) Logger.debug(TAG, "getGoalCategories saved=" + resultSuccess);

            // The extra DAO query runs only in debug builds, because it sits inside this check.
            if (AppSettings.isDebugBuild) {
                if(LOG) Logger.debug(TAG, "getGoalCategories categories count: "+new CategoryDao().getAll().size());
            }
            // GOALS_CATEGORIES_TIME advances only if every category saved and the goal counts
            // synced.
            if (resultSuccess) {
                //set time
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.GOALS_CATEGORIES_TIME, requestTime).apply();
            }

            // Practice counts per category are refreshed even when resultSuccess is false.
            PracticeBus.updatePracticesCategoriesCount();

            // Sent as a request, not a result, so the UPDATE_GOALS_INFO handler runs next; it is
            // posted before this handler's own success result.
            Bus.sendRequest(new BusEvent("UPDATE_GOALS_INFO", new Bundle()));
            // Success is reported even after a failed category save, since resultSuccess gates
            // only the timestamp.
            Bus.sendResult(new BusEvent("GET_GOAL_CATEGORIES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "get goal categories start error: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_GOAL_CATEGORIES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Loads categories missing locally and reloads those whose version differs; categories with an
     * equal version are skipped. Example: server lists ids 7 at version 3 and 8 at version 1,
     * while id 7 is stored at version 2 and id 8 is absent, so both are fetched.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_GOAL_CATEGORIES")
    public void updateGoalCategories(BusEvent messageInput) {
        try {
            long requestTime = messageInput.bundleInput.getLong("goals_categories_time");
            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(new CategoryVersionsRequest());
            if (AppSettings.isDebugBuild) if(LOG) Logger.debug(TAG, "updateCategories result=" + versionResult);

            CategoryDao categoryDao = new CategoryDao();

            // A null or empty version list skips the loop, yet GOALS_CATEGORIES_TIME is still
            // written and success is still posted.
            if (versionResult.versions != null && versionResult.versions.length > 0) {
                for (int i = 0; i < versionResult.versions.length; i++) {
                    CategoryEntity entity = categoryDao.findByExternalId(versionResult.versions[i].versionId);
                    if (entity == null) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateCategories save new lesson with id " + versionResult.versions[i].versionId);
                        // One request per new category; an exception here skips every later
                        // category and leaves the timestamp unchanged.
                        CategoryResult result = JsonHttpClient.getInstance().execute(new CategoryRequest(versionResult.versions[i].versionId));
                        // The save result is not checked, so a failed save does not block the
                        // timestamp below.
                        CATEGORY_MANAGER.saveCategory(result.category, true);

                    } else if (entity != null && entity.getVersion() != versionResult.versions[i].version) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateCategories update exist lesson with id " + versionResult.versions[i].versionId);
                        CategoryResult result = JsonHttpClient.getInstance().execute(new CategoryRequest(versionResult.versions[i].versionId));
                        // The server copy replaces the stored one; the fetch and save are the same
                        // as for a new category.
                        CATEGORY_MANAGER.saveCategory(result.category, true);
                    }
                }
            }

            // Written whenever the loop finished without an exception, regardless of how the
            // individual saves went.
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.GOALS_CATEGORIES_TIME, requestTime).apply();

            // Asks for the goals info to be rebuilt before the success result is posted.
            Bus.sendRequest(new BusEvent("UPDATE_GOALS_INFO", new Bundle()));
            Bus.sendResult(new BusEvent("UPDATE_GOAL_CATEGORIES", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) if(LOG) Logger.error(TAG, "updateGoals e=" + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_GOAL_CATEGORIES", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    @BusEvent.SubscribeOn(type = "UPDATE_GOALS")
    public void updateGoals(BusEvent messageInput) {
        try {
            long requestTime = messageInput.bundleInput.getLong("goals_time");

            // The version list drives which goals are fetched; goals with an equal stored version
            // are not requested.
            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(new GoalVersionsRequest());
            if (AppSettings.isDebugBuild) if(LOG) Logger.debug(TAG, "updateGoals result=" + versionResult);

            GoalDao goalDao = new GoalDao();

            if (versionResult.versions != null && versionResult.versions.length > 0) {
                // Looked up before any save: a goal saved here also stores the goals it relates
                // to, in part, and those must still be saved in full as new goals.
                GoalEntity[] entities = new GoalEntity[versionResult.versions.length];
                // Every lookup finishes before the first save, so each goal's new-or-existing
                // status reflects the database as it was before this pass.
                for (int i = 0; i < versionResult.versions.length; i++) {
                    entities[i] = goalDao.findByExternalId(versionResult.versions[i].versionId);
                }
                for (int i = 0; i < versionResult.versions.length; i++) {
                    GoalEntity entity = entities[i];
                    // A new goal is saved only if its category is already stored; otherwise it is
                    // skipped, and GOALS_TIME still advances below.
                    if (entity == null) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateGoals save new goal with id " + versionResult.versions[i].versionId);
                        GoalApi.GoalResult goalResult = JsonHttpClient.getInstance().execute(new GoalRequest(versionResult.versions[i].versionId));
                        CategoryDao categoryDao = new CategoryDao();

                        // The server response holds the category's external id; it is mapped here
                        // to the local row id that saveGoal expects.
                        CategoryEntity categoryEntity = categoryDao.findByExternalId(goalResult.goal.categoryId);
                        if (categoryEntity != null) {
                            GOALS_MANAGER.saveGoal(goalResult.goal, true, categoryEntity.getId());
                        }
                    } else if (entity != null && entity.getVersion() != versionResult.versions[i].version) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateGoals update exist goal with id " + versionResult.versions[i].versionId);
                        GoalApi.GoalResult goalResult = JsonHttpClient.getInstance().execute(new GoalRequest(versionResult.versions[i].versionId));
                        // An existing goal keeps the category id already stored for it; the
                        // server's categoryId is not looked up again.
                        GOALS_MANAGER.saveGoal(goalResult.goal, true, entity.getCategoryId());
                    }
                }
            }

            // Written whenever no exception occurred, even if some goals were skipped for lack of
            // a category.
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.GOALS_TIME, requestTime).apply();

            // The categories' goal counts and the goals' weeks and course type (UPDATE_GOALS_INFO)
            // are worked out from the saved goals, so the categories are loaded again right here.
            Bundle categories = new Bundle();
            // Passes the stored categories time, or 0 if none was ever set, so a successful
            // category pass writes back the value it already had.
            categories.putLong("goals_categories_time", PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.GOALS_CATEGORIES_TIME, 0));
            // A direct, synchronous call rather than a bus request; it catches its own errors, so
            // a category failure does not turn UPDATE_GOALS into a failure, and its result is
            // posted before the UPDATE_GOALS result.
            getGoalCategories(new BusEvent("GET_GOAL_CATEGORIES", categories));
            Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) if(LOG) Logger.error(TAG, "updateGoals e=" + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_GOALS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Refreshes only lessons already stored; with none stored, no request is made, LESSONS_TIME is
     * written and success is posted.
     */
    @BusEvent.SubscribeOn(type = "GET_LESSONS")
    public void getLessons(BusEvent messageInput) {
        boolean resultSuccess = true;
        try {
            // The bundle is read inside the try block, so a bad event ends in a GET_LESSONS
            // failure result.
            long requestTime = messageInput.bundleInput.getLong("lessons_time");
            //reload every stored lesson from the server
            LessonDao lessonDao = new LessonDao();
            List<LessonEntity> lessonEntities = lessonDao.getAll();
            if(LOG) Logger.debug(TAG, "Try load and save lessons: " + lessonEntities.size());
            for (LessonEntity lesson : lessonEntities) {
                if(LOG) Logger.debug(TAG, "Try load and save lesson with externalId: " + lesson.getExternalId() + ", inner id=" + lesson.getId());
                // One request per stored lesson, keyed by its external id; an exception here stops
                // the remaining lessons.
                LessonTransportEntity lessonResult = TransportEntityLoader.getLesson(lesson.getExternalId());

                // A failed save clears resultSuccess; like getLevels, no GET_LESSONS result is
                // then posted at all.
                if (!LESSON_MANAGER.saveLesson(lessonResult, true)) {
                    resultSuccess = false;
                    if(LOG) Logger.debug(TAG, "lesson with external id " + lessonResult.id + " not saved");
                } else {
                    if (LOG) Logger.debug(TAG, "lesson with external id " + lessonResult.id + " saved success");
                }
            }
            if (resultSuccess) {
                //set time
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.LESSONS_TIME, requestTime).apply();
                Bundle b = new Bundle();
                Bus.sendResult(new BusEvent("GET_LESSONS", b, BusEvent.RESPONSE_SUCCESS));
            }
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "error get lessons: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_LESSONS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Same new-or-changed pattern as updateGoalCategories: absent lessons are fetched, lessons
     * with a differing version are reloaded, and equal versions are skipped.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_LESSONS")
    public void updateLessons(BusEvent messageInput) {
        try {
            long requestTime = messageInput.bundleInput.getLong("lessons_time");
            LessonVersionsApi.LessonVersionsRequest request = new LessonVersionsApi.LessonVersionsRequest();
            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(request);
            if (AppSettings.isDebugBuild) if(LOG) Logger.debug(TAG, "updateLessons result=" + versionResult);

            LessonDao lessonDao = new LessonDao();

            if (versionResult.versions != null && versionResult.versions.length > 0) {
                for (int i = 0; i < versionResult.versions.length; i++) {
                    // Looked up one at a time inside the loop, so a lesson saved earlier in this
                    // pass is visible to later lookups.
                    LessonEntity entity = lessonDao.findByExternalId(versionResult.versions[i].versionId);
                    if (entity == null) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateLesson save new lesson with id " + versionResult.versions[i].versionId);
                        LessonApi.LessonResult result = JsonHttpClient.getInstance().execute(new LessonApi.LessonRequest(versionResult.versions[i].versionId));
                        // The save result is ignored; only an exception keeps LESSONS_TIME from
                        // being written.
                        LESSON_MANAGER.saveLesson(result.lesson, true);

                    } else if (entity != null && entity.getVersion() != versionResult.versions[i].version) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateLesson update exist lesson with id " + versionResult.versions[i].versionId);
                        LessonApi.LessonResult result = JsonHttpClient.getInstance().execute(new LessonApi.LessonRequest(versionResult.versions[i].versionId));
                        LESSON_MANAGER.saveLesson(result.lesson, true);
                    }
                }
            }

            // Written once the loop completes, including when the version list was null or empty.
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.LESSONS_TIME, requestTime).apply();
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) if(LOG) Logger.error(TAG, "updateGoals e=" + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_LESSONS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Fetches the full album list in one request and saves or updates each album; no per-album
     * outcome affects the result.
     */
    @BusEvent.SubscribeOn(type = "GET_ALBUMS")
    public void getAlbums(BusEvent messageInput) {
        try {
            long timeInput = messageInput.bundleInput.getLong("music_time");

            AlbumsApi.AlbumsResult albums = JsonHttpClient.getInstance().execute(new AlbumsApi.AlbumsRequest());
            AlbumSaver saver = new AlbumSaver();

            if (AppSettings.isDebugBuild) if(LOG) Logger.debug(TAG, "getAlbums result=" + albums);

            for (AlbumTransportEntity album : albums.albums) {
                if (AppSettings.isDebugBuild) if(LOG) Logger.debug(TAG, "getAlbums save with id=" + album.id);
                // saveOrUpdateAlbum handles both new and existing albums, so no local lookup is
                // needed here.
                saver.saveOrUpdateAlbum(album, true);
            }

            // SKU ids are prepared after all albums are saved and before MUSIC_ALBUM_TIME is
            // written.
            MusicBus.prepareMusicSkuIds();

            // Written on every pass that completes without an exception.
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.MUSIC_ALBUM_TIME, timeInput).apply();

            Bus.sendResult(new BusEvent("GET_ALBUMS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if(LOG) Logger.error(TAG, "getAlbums error: " + e.getMessage());
            Bus.sendResult(new BusEvent("GET_ALBUMS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Fetches only albums that are absent locally or whose stored version differs from the
     * server's; each fetch and save happens in one expression, so a failed fetch aborts the rest.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_ALBUMS")
    public void updateAlbums(BusEvent messageInput) {
        try {
            long timeInput = messageInput.bundleInput.getLong("music_time");

            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(new AlbumVersionsApi.AlbumVersionsRequest());

            if (AppSettings.isDebugBuild) if(LOG) Logger.debug(TAG, "updateAlbums result=" + versionResult);

            AlbumDao albumDao = new AlbumDao();

            AlbumSaver saver = new AlbumSaver();

            // A null or empty version list skips straight to SKU preparation and the timestamp.
            if (versionResult.versions != null && versionResult.versions.length > 0) {
                for (int i = 0; i < versionResult.versions.length; i++) {
                    AlbumEntity entity = albumDao.findByExternalId(versionResult.versions[i].versionId);
                    if (entity == null) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateAlbums save new album with id " + versionResult.versions[i].versionId);
                        saver.saveOrUpdateAlbum(JsonHttpClient.getInstance().execute(new AlbumApi.AlbumRequest(versionResult.versions[i].versionId)).album, true);
                    } else if (entity != null && entity.getVersion() != versionResult.versions[i].version) {
                        if (AppSettings.isDebugBuild)
                            if(LOG) Logger.debug(TAG, "updateAlbums update exist album with id " + versionResult.versions[i].versionId);
                        saver.saveOrUpdateAlbum(JsonHttpClient.getInstance().execute(new AlbumApi.AlbumRequest(versionResult.versions[i].versionId)).album, true);
                    }
                }
            }

            // SKU ids are prepared even when no album changed.
            MusicBus.prepareMusicSkuIds();

            // The music_time value goes to MUSIC_ALBUM_TIME; updateTracks stores the same bundle
            // key under MUSIC_TRACK_TIME.
            PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.MUSIC_ALBUM_TIME, timeInput).apply();

            Bus.sendResult(new BusEvent("UPDATE_ALBUMS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) if(LOG) Logger.error(TAG, "updateAlbums e=" + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_ALBUMS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * The track version comparison happens inside TRACK_MANAGER; this handler acts only on its
     * boolean.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_TRACKS")
    public void updateTracks(BusEvent messageInput) {
        try {
            long timeInput = messageInput.bundleInput.getLong("music_time");

            VersionApi.VersionsResult versionResult = JsonHttpClient.getInstance().execute(new TrackVersionsApi.TrackVersionsRequest());

            if (AppSettings.isDebugBuild)
                if(LOG) Logger.debug(TAG, "updateTracks result " + versionResult + "  time=" + timeInput);

            // A true result prepares SKU ids and advances MUSIC_TRACK_TIME; a false result skips
            // both but still posts success.
            if (TRACK_MANAGER.updateOutdatedTracks(versionResult.versions)) {

                MusicBus.prepareMusicSkuIds();
                PrefsRegistry.general.edit().putLong(GeneralPrefs.GeneralKey.MUSIC_TRACK_TIME, timeInput).apply();
            }

            Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_SUCCESS));
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) if(LOG) Logger.error(TAG, "updateTracks e=" + e.getMessage());
            Bus.sendResult(new BusEvent("UPDATE_TRACKS", new Bundle(), BusEvent.RESPONSE_FAILURE));
        }
    }

    /**
     * Runs only when AppSettings.isLocalBuild is set; otherwise it does nothing and posts no
     * result.
     */
    @BusEvent.SubscribeOn(type = "GET_SOCIAL_ACTIVITY", handlerType = HandleProcessor.RANDOM)
    public void getSocialActivity(BusEvent messageInput) {
        if (AppSettings.isLocalBuild) {
            try {
                int entityType = messageInput.bundleInput.getInt("entity_type");
                long entityId = messageInput.bundleInput.getLong("entity_id");

                if (AppSettings.isDebugBuild)
                    if(LOG) Logger.debug(TAG, "getSocialActivity entityType=" + entityType + " entityId=" + entityId);

                // The entity type and id from the bundle are passed straight to the request.
                SocialActivityResponse result = JsonHttpClient.getInstance().execute(new SocialActivityRequest(entityType, entityId));

                if (AppSettings.isDebugBuild) if(LOG) Logger.debug(TAG, "getSocialActivity result=" + result.activity);

                Bundle b = new Bundle();
                // The activity is returned to listeners as a Parcelable under "social_activity".
                b.putParcelable("social_activity", result.activity);
                Bus.sendResult(new BusEvent("GET_SOCIAL_ACTIVITY", b, BusEvent.RESPONSE_SUCCESS));
            } catch (Exception e) {
                // On an exception, only a log line is written; no failure result is posted, so a
                // listener waiting for GET_SOCIAL_ACTIVITY hears nothing.
                if (AppSettings.isDebugBuild)
                    if(LOG) Logger.error(TAG, "getSocialActivity error " + e.getMessage());
            }
        }
    }

    /**
     * Sends one activity record to the server; the response is only logged and no bus result is
     * posted on any path.
     */
    @BusEvent.SubscribeOn(type = "POST_SOCIAL_ACTIVITY", handlerType = HandleProcessor.RANDOM)
    public void postSocialActivity(BusEvent messageInput) {
        try {
            int entityType = messageInput.bundleInput.getInt("entity_type");
            int activityType = messageInput.bundleInput.getInt("activity_type");
            long entityId = messageInput.bundleInput.getLong("entity_id");

            if (AppSettings.isDebugBuild)
                if(LOG) Logger.debug(TAG, "postSocialActivity entityType=" + entityType + " entityId=" + entityId + " activityType=" + activityType);

            // The result object is used only for debug logging.
            ActivityResponse result = JsonHttpClient.getInstance().execute(new ActivityRequest(entityType, activityType, entityId));
            if (AppSettings.isDebugBuild)
                if(LOG) Logger.debug(TAG, "postSocialActivity result=" + result.activity);

        } catch (Exception e) {
            if (AppSettings.isDebugBuild)
                if(LOG) Logger.error(TAG, "postSocialActivity error " + e.getMessage());
        }
    }

    /**
     * Counts practices per category external id, then writes each count to the matching category.
     * Example: practices in categories 3, 3 and 5 give {3:2, 5:1}; with categories 3, 5 and 9,
     * category 3 gets 2, category 5 gets 1 and category 9 is left unchanged.
     */
    @BusEvent.SubscribeOn(type = "UPDATE_PRACTICES_CATEGORIES_COUNT")
    public void updatePracticesCategoriesCount(BusEvent messageInput) {
        try {
            final PracticeDao practiceDao = new PracticeDao();
            final CategoryDao categoryDao = new CategoryDao();

            List<PracticeEntity> practices = practiceDao.getAll();
            List<CategoryEntity> categories = categoryDao.getAll();

            // Maps a category external id to its practice count; each key is inserted with 1 and
            // incremented after that.
            HashMap<Long, Integer> hashMap = new HashMap<Long, Integer>();

            // count practices per category external id
            for (PracticeEntity item : practices) {
                if (hashMap.containsKey(item.getCategoryExtId())) {
                    int count = hashMap.get(item.getCategoryExtId()) + 1;
                    hashMap.put(item.getCategoryExtId(), count);
                } else {
                    hashMap.put(item.getCategoryExtId(), 1);
                }
            }

            // Categories with no practices are not in the map and keep whatever count they had
            // stored before.
            for (CategoryEntity item : categories) {
                long extId = item.getExternalId();

                if (hashMap.containsKey(extId)) {
                    item.setCountOfPractices(hashMap.get(extId));
                    // One database update per category that has at least one practice.
                    categoryDao.update(item);
                }
            }
        } catch (Exception e) {
        }
    }
}
