/*
 * Loads the pose list for either the library or a practice screen, chosen by the source_type
 * argument. It derives the entity table, the media sex and the sort order from the arguments, then
 * builds one parameterised WHERE clause on the pose item table. That clause combines related-pose
 * ids from PoseSequenceDao with the favorite, type, level, sex and active/twin filters. An args
 * array is sized from keyLength plus the related-id count, and the filter steps then fill it in
 * the same order they append their "?" terms. Rows are filtered in memory by the search text and,
 * except for source type 2, tagged with their type names from PoseTypeQuery. The sort order is
 * instance state set through the public sort methods, and the practice branch of loadPoses also
 * overwrites it.
 */
package yoga.data.provider;

import android.database.Cursor;
import android.text.TextUtils;

import com.data.dataset.DataSet;
import com.data.entity.EntityTable;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.database.query.PracticeDao;
import yoga.data.database.query.PoseSequenceDao;
import yoga.data.item.PoseItemsResult;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.data.model.pose.readonly.PoseTypeItemEntity;
import yoga.util.LogTimer;
import yoga.util.LongArrays;
import yoga.util.Logger;

/**
 * Loads pose items for the library or for a practice; the source type selects which.
 */
public class PoseListLoader implements Loader {

    private static final boolean debug = AppSettings.DEBUG;
    private static final String TAG = PoseListLoader.class.getSimpleName();
    /**
     * Static DAOs shared by every loader instance and every call.
     */
    private static final PoseSequenceDao poseSequenceDao = new PoseSequenceDao();
    private static final PracticeDao practiceDao = new PracticeDao();
    private static final PoseTypeQuery poseTypeQuery = new PoseTypeQuery();

    /**
     * Read by loadPoses for the query and by its final step to decide whether to sort by name in
     * memory.
     */
    private String sortOrder = "poses.pose_order ASC, poses.external_id ASC";

    @Override
    public DataSet load(LoaderParams loaderParams) {
        return loadPoses(loaderParams);
    }

    public PoseItemsResult loadPoses(LoaderParams loaderParams) {

        // view_type only chooses between the practice list (1) and grid layouts, and source_type 1
        // selects the library path.
        int viewType = loaderParams.getArgs().getInt("view_type", 2);
        int sourceType = loaderParams.getArgs().getInt("source_type", 0);
        long prevPoseId = loaderParams.getArgs().getLong("prev_pose_id", 0);
        long nextPoseId = loaderParams.getArgs().getLong("next_pose_id", 0);
        long levelId = loaderParams.getArgs().getLong("level_id", 0);
        long typeId = loaderParams.getArgs().getLong("type_id", 0);
        int byFavorite = loaderParams.getArgs().getInt("favorite", 0);
        int sex;
        List<PoseItemEntity> poseItemEntities;

        // The search text is trimmed but not lowercased here. Matching lowercases both sides
        // later.
        String filter = "";
        if (!TextUtils.isEmpty(loaderParams.searchQuery)) {
            filter = loaderParams.searchQuery.trim();
        }

        // keyLength counts the scalar "?" arguments the filter steps below will bind, so the args
        // array fits them exactly. Favorite excludes the type and level filters, matching the
        // if/else used when the clause is built.
        int keyLength = 0;
        if (byFavorite > 0) {
            keyLength++;
        } else {
            if (levelId > 0) {
                keyLength++;
            }
            if (typeId > 0) {
                keyLength++;
            }
        }

        LogTimer logTimer = new LogTimer(TAG);

        EntityTable<PoseItemEntity> poseItemEntityEntityTable;

        if (sourceType == 1) {
            if (debug) {
                Logger.debug(TAG, "Pose for library data provider");
            }
            poseItemEntityEntityTable = PoseItemEntity.ENTITY_CREATOR;
            // Library poses are not filtered by media sex, so no sex argument is counted.
            sex = 0; // no media sex filter
            // Counts the poses.active argument that the non-2 branch always binds.
            keyLength++; // active only
        } else {
            if (debug) {
                Logger.debug(TAG, "Pose for practice data provider.");
            }

            if (viewType == 1) {
                poseItemEntityEntityTable = PoseItemEntity.ENTITY_PRACTICE_LIST_CREATOR;
            } else {
                poseItemEntityEntityTable = PoseItemEntity.ENTITY_PRACTICE_GRID_CREATOR;
            }

            long practiceId = loaderParams.getArgs().getLong("practice_id", 0);

            // Without a practice id the practice path always filters media by sex 2.
            if (practiceId > 0) {
                sex = practiceDao.getSexById(practiceId);
            } else {
                sex = 2;
            }

            // This overwrites the instance field, so after a practice load any order set by
            // clearSortOrder or sortByLevel is gone. With no neighbouring pose, start_order comes
            // first.
            if (prevPoseId == 0 && nextPoseId == 0) {
                sortOrder = "poses.start_order ASC, poses.pose_order ASC, poses.external_id ASC";
            } else {
                sortOrder = "poses.pose_order ASC, poses.external_id ASC";
            }

            // Must mirror the clause below. Source 2 with no previous pose binds active and twin
            // (two arguments), source 2 with a previous pose binds neither, and any other source
            // binds active.
            if (sourceType == 2 && prevPoseId == 0) {
                // all active and non twins
                keyLength++;
                keyLength++;
            } else if (sourceType != 2) {
                // active only
                keyLength++;
            }
        }

        // The local copy is what goes to the query. The field itself is checked again after
        // loading to pick name sorting.
        String sortOrder = this.sortOrder;

        // Worked example: practice source 0 with level 3, no favorite, type or neighbours, and no
        // practice id gives keyLength 3. The clause becomes "poses.level_id=? AND
        // image_table.media_sex=? AND poses.active=?" with args ["3", "2", "1"].
        if (sex > 0) {
            keyLength++;
        }

        poseItemEntities = new ArrayList<>();

        Cursor cursor = null;

        try {

            if (debug) {
                Logger.debug(TAG, "Prev pose Id=" + prevPoseId +
                        ", next pose Id=" + nextPoseId);
            }

            long[] poseIds;

            // With both neighbours set, related ids come from both sides. With one set, only that
            // side is used. With neither set, there is no id filter and no id arguments.
            if (prevPoseId > 0 && nextPoseId > 0) {
                poseIds = poseSequenceDao.listAllRelatedIds(prevPoseId, nextPoseId);
            } else if (prevPoseId > 0) {
                poseIds = poseSequenceDao.listNextIdsByPoseId(prevPoseId);
            } else if (nextPoseId > 0) {
                poseIds = poseSequenceDao.listPoseIdsByNextId(nextPoseId);
            } else {
                poseIds = new long[]{};
            }

            String whereClause = "";
            int setCounter = 0;
            // Id arguments take the first slots, followed by the scalar filters. setCounter
            // advances once per bound value, so it ends at args.length.
            String[] args = new String[keyLength + poseIds.length];

            // A single id uses "=" rather than an IN list. Both forms bind each id as a string.
            if (poseIds.length == 1) {
                whereClause += TextUtils.isEmpty(whereClause)
                        ? "pose_type.pose_id=?"
                        : " AND pose_type.pose_id=?";
                args[setCounter++] = String.valueOf(poseIds[0]);
            } else if (poseIds.length > 1) {
                whereClause += TextUtils.isEmpty(whereClause)
                        ? "pose_type.pose_id IN (" + LongArrays.placeholders(poseIds.length) + ")"
                        : " AND pose_type.pose_id IN (" + LongArrays.placeholders(poseIds.length) + ")";

                for (long poseId : poseIds) {
                    args[setCounter++] = String.valueOf(poseId);
                }
            }

            // Favorite takes precedence: when set, the type and level filters are skipped even if
            // given.
            if (byFavorite > 0) {

                whereClause += TextUtils.isEmpty(whereClause)
                        ? "poses.favorite=?"
                        : " AND poses.favorite=?";
                args[setCounter++] = String.valueOf(byFavorite);

            } else {

                if (typeId > 0) {
                    whereClause += TextUtils.isEmpty(whereClause)
                            ? "pose_type.type_id=?"
                            : " AND pose_type.type_id=?";
                    args[setCounter++] = String.valueOf(typeId);
                }

                if (levelId > 0) {
                    whereClause += TextUtils.isEmpty(whereClause)
                            ? "poses.level_id=?"
                            : " AND poses.level_id=?";
                    args[setCounter++] = String.valueOf(levelId);
                }

            }

            if (sex > 0) {
                whereClause += TextUtils.isEmpty(whereClause)
                        ? "image_table.media_sex=?"
                        : " AND image_table.media_sex=?";
                args[setCounter++] = String.valueOf(sex);
            }

            // Source 2 with a previous pose adds no active or twin condition, so those poses come
            // only from the id, sex and other filters.
            if (sourceType == 2) {

                if (prevPoseId == 0) {
                    // all active and non twins
                    whereClause += TextUtils.isEmpty(whereClause)
                            ? "poses.active=?"
                            : " AND poses.active=?";
                    args[setCounter++] = String.valueOf(1);
                    whereClause += TextUtils.isEmpty(whereClause)
                            ? "poses.twin=?"
                            : " AND poses.twin=?";
                    args[setCounter++] = String.valueOf(0);
                }

            } else {

                // active only
                whereClause += TextUtils.isEmpty(whereClause)
                        ? "poses.active=?"
                        : " AND poses.active=?";
                args[setCounter++] = String.valueOf(1);

            }

            if (debug) {
                logTimer.loop("doInBackground:", "query pose item started");
            }

            // The content URI and projection come from the table chosen above, so list, grid and
            // library rows are read with their own column sets.
            cursor = YogaApplication.getInstance().getContentResolver().query(poseItemEntityEntityTable.getContentUri(),
                    poseItemEntityEntityTable.getProjections(), whereClause,
                    args, sortOrder);

            if (debug) {
                logTimer.loop("doInBackground:", "query pose item finished");
            }

            if (debug) {
                Logger.debug(TAG, "load " + (cursor != null ? cursor.getCount() : 0) + " poses item entities");
            }


            List<PoseTypeItemEntity> poseTypeItemEntities;

            // Source 2 skips the type lookup, so its items get no joined type names.
            if (sourceType == 2) {
                poseTypeItemEntities = new ArrayList<>();
            } else {
                poseTypeItemEntities = poseTypeQuery.queryAll();
            }

            if (cursor != null && cursor.moveToFirst()) {
                do {

                    // Every row is converted before the search filter runs, since the filter is
                    // applied in memory rather than in SQL.
                    PoseItemEntity poseItemEntity = poseItemEntityEntityTable.create(cursor);

                    // Keeps the row when there is no search text or when the text appears,
                    // case-insensitively, in either the pose name or the s-name current string.
                    if (TextUtils.isEmpty(filter) ||
                            poseItemEntity.getPoseName().getCurrentString().toLowerCase()
                                    .contains(filter.toLowerCase()) ||
                            poseItemEntity.getSName().getCurrentString().toLowerCase()
                                    .contains(filter.toLowerCase())) {

                        // Scans every pose-type row for each kept pose. The names go through a
                        // set, so duplicate names appear once and their joined order is not fixed.
                        if (poseTypeItemEntities.size() > 0) {
                            Set<String> typeNames = new HashSet<>();
                            for (PoseTypeItemEntity poseTypeItemEntity : poseTypeItemEntities) {
                                if (poseTypeItemEntity.getPoseId() == poseItemEntity.getPoseId()) {
                                    typeNames.add(poseTypeItemEntity.getName());
                                }
                            }
                            poseItemEntity.setPoseTypes(TextUtils.join(" | ", typeNames));
                        }
                        poseItemEntities.add(poseItemEntity);
                    }

                } while (cursor.moveToNext());
            }
            if (cursor != null) {
                cursor.close();
            }
            if (debug) {
                logTimer.loop("doInBackground:", "query pose added in list");
            }

        } catch (Exception e) {

            if (debug) {
                Logger.error(TAG, "error load pose items " + e.getMessage());
            }

            // Closes the cursor if the failure happened after the query opened it.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            // On error the list is null, so callers must check the exception first.
            return new PoseItemsResult(null, e);
        }

        if (sourceType == 2) {
            return new PoseItemsResult(poseItemEntities, null);
        } else {

            // without a query sort order the items are sorted by pose name
            if (this.sortOrder.equals("")) {
                Collections.sort(poseItemEntities, new Comparator<PoseItemEntity>() {

                    @Override
                    public int compare(PoseItemEntity lhs, PoseItemEntity rhs) {
                        return lhs.getPoseName().getCurrentString()
                                .compareToIgnoreCase(rhs.getPoseName().getCurrentString());
                    }
                });
            }
            return new PoseItemsResult(poseItemEntities, null);
        }

    }

    /**
     * Clears the query sort order; the items are then sorted by pose name.
     */
    public void clearSortOrder() {
        // Lasts until a practice load, sortByLevel or sortByPoseOrder replaces it.
        sortOrder = "";
    }

    /**
     * Orders by level first, then by pose order within each level.
     */
    public void sortByLevel() {
        sortOrder = "poses.level_id ASC, poses.pose_order ASC";
    }

    public void sortByPoseOrder() {
        sortOrder = "poses.pose_order ASC, poses.external_id ASC";
    }
}
