/*
 * Serves the app's content URIs under one authority: the constructor maps each path segment to an
 * integer code and a handler object, and onCreate then prepares the database through the inherited
 * helper. Plain table paths take codes 1 to 34, paths that join several table names take 100 to
 * 113, and one system path takes 200. The provider also registers itself as the helper's listener,
 * and its three callbacks turn database recreation and upgrade events into app-wide signals
 * through MiscBus and SessionState. The classes in the table package build their URIs from
 * baseUri, so all of them share this authority.
 */
package yoga.data.database;

import android.net.Uri;

import com.data.database.provider.DatabaseProvider;
import com.data.database.DatabaseHelper;

import yoga.data.database.tables.AlbumTracksTable;
import yoga.data.database.tables.AlbumsTable;
import yoga.data.database.tables.BenefitsTable;
import yoga.data.database.tables.CategoriesTable;
import yoga.data.database.tables.ContraindicationsTable;
import yoga.data.database.tables.FreezesTable;
import yoga.data.database.tables.GoalsBenefitsTable;
import yoga.data.database.tables.GoalsContraindicationsTable;
import yoga.data.database.tables.GoalsLessonsTable;
import yoga.data.database.tables.GoalsRelatedTable;
import yoga.data.database.tables.GoalsTable;
import yoga.data.database.tables.GoalsTypesTable;
import yoga.data.database.tables.ImageTable;
import yoga.data.database.tables.LessonPointsTable;
import yoga.data.database.tables.LessonsBenefitsTable;
import yoga.data.database.tables.LessonsContraindicationsTable;
import yoga.data.database.tables.LessonsRelatedTable;
import yoga.data.database.tables.LessonsTable;
import yoga.data.database.tables.LessonsTypesTable;
import yoga.data.database.tables.LevelsTable;
import yoga.data.database.tables.MediaTable;
import yoga.data.database.tables.MessagesTable;
import yoga.data.database.tables.PoseBenefitTable;
import yoga.data.database.tables.PoseContraindicationTable;
import yoga.data.database.tables.PoseTypeTable;
import yoga.data.database.tables.PosesSequenceTable;
import yoga.data.database.tables.PosesTable;
import yoga.data.database.tables.PracticePosesTable;
import yoga.data.database.tables.PracticeTable;
import yoga.data.database.tables.TracksTable;
import yoga.data.database.tables.TransitionsTable;
import yoga.data.database.tables.TypesTable;
import yoga.data.database.tables.UploadFileTable;
import yoga.data.database.tables.UserTable;
import yoga.data.database.queries.AlbumsImageTableQuery;
import yoga.data.database.queries.AlbumsTracksQuery;
import yoga.data.database.queries.CategoriesGoalsQuery;
import yoga.data.database.queries.GoalsGoalsLessonsLessonsQuery;
import yoga.data.database.queries.GoalsImageTableQuery;
import yoga.data.database.queries.LessonPointsLessonsImageTablePosesFreezesQuery;
import yoga.data.database.queries.LessonPointsPosesQuery;
import yoga.data.database.queries.MessagesUserTableQuery;
import yoga.data.database.queries.PoseTypeImageTablePosesLevelsQuery;
import yoga.data.database.queries.PoseTypePosesImageTableLevelsQuery;
import yoga.data.database.queries.PoseTypeQuery;
import yoga.data.database.queries.PracticePosesTablePosesQuery;
import yoga.data.database.queries.PracticePosesTablePracticeTableImageTablePosesFreezesQuery;
import yoga.data.database.queries.PracticeTableImageTableQuery;
import yoga.data.database.system.SystemOperationTable;
import yoga.runtime.SessionState;
import yoga.util.Logger;
import yoga.util.bus.MiscBus;

/**
 * Inherits uriRouter, dbHelper, DEBUG and TAG from DatabaseProvider, and implements
 * DatabaseHelper.DatabaseListener so the helper can reach the three callbacks at the end.
 */
public class YogaProvider extends DatabaseProvider implements DatabaseHelper.DatabaseListener {

    /**
     * baseUri reads this once, during class initialization, and the constructor reads it again for
     * every route; a later reassignment would reach routes added afterwards but not baseUri or any
     * contentUri built from it.
     */
    public static String authority = "yoga.data.provider.YogaProvider";
    public static Uri baseUri = Uri.parse("content://" + authority + "/");

    /**
     * Every code and every path below is distinct, and each path except path_system_operation
     * equals the segment that some class in the table package appends to baseUri, for example
     * "album_tracks" with code 30, so a rename has to be made on both sides to keep them equal.
     */
    public YogaProvider() {
        // Tables
        uriRouter.addRoute(authority, "poses", 1, new PosesTable());
        uriRouter.addRoute(authority, "transitions", 2, new TransitionsTable());
        uriRouter.addRoute(authority, "media", 3, new MediaTable());
        uriRouter.addRoute(authority, "poses_sequence", 4, new PosesSequenceTable());
        uriRouter.addRoute(authority, "messages", 5, new MessagesTable());
        uriRouter.addRoute(authority, "user_table", 6, new UserTable());
        uriRouter.addRoute(authority, "upload_file", 7, new UploadFileTable());
        uriRouter.addRoute(authority, "types", 8, new TypesTable());
        uriRouter.addRoute(authority, "levels", 9, new LevelsTable());
        uriRouter.addRoute(authority, "benefits", 10, new BenefitsTable());
        uriRouter.addRoute(authority, "contraindications", 11, new ContraindicationsTable());
        uriRouter.addRoute(authority, "pose_type", 12, new PoseTypeTable());
        uriRouter.addRoute(authority, "practice_poses_table", 13, new PracticePosesTable());
        uriRouter.addRoute(authority, "practice_table", 14, new PracticeTable());
        uriRouter.addRoute(authority, "pose_benefit", 15, new PoseBenefitTable());
        uriRouter.addRoute(authority, "pose_contraindication", 16, new PoseContraindicationTable());
        uriRouter.addRoute(authority, "goals", 17, new GoalsTable());
        uriRouter.addRoute(authority, "goals_related", 18, new GoalsRelatedTable());
        uriRouter.addRoute(authority, "goals_contraindications", 19, new GoalsContraindicationsTable());
        uriRouter.addRoute(authority, "goals_benefits", 20, new GoalsBenefitsTable());
        uriRouter.addRoute(authority, "goals_types", 21, new GoalsTypesTable());
        uriRouter.addRoute(authority, "lessons", 22, new LessonsTable());
        uriRouter.addRoute(authority, "lessons_benefits", 23, new LessonsBenefitsTable());
        uriRouter.addRoute(authority, "lessons_contraindications", 24, new LessonsContraindicationsTable());
        uriRouter.addRoute(authority, "lesson_points", 25, new LessonPointsTable());
        uriRouter.addRoute(authority, "lessons_related", 26, new LessonsRelatedTable());
        uriRouter.addRoute(authority, "lessons_types", 27, new LessonsTypesTable());
        uriRouter.addRoute(authority, "freezes", 28, new FreezesTable());
        uriRouter.addRoute(authority, "albums", 29, new AlbumsTable());
        uriRouter.addRoute(authority, "album_tracks", 30, new AlbumTracksTable());
        uriRouter.addRoute(authority, "tracks", 31, new TracksTable());
        uriRouter.addRoute(authority, "goals_lessons", 32, new GoalsLessonsTable());
        uriRouter.addRoute(authority, "categories", 33, new CategoriesTable());
        uriRouter.addRoute(authority, "image_table", 34, new ImageTable());
        // Queries
        uriRouter.addRoute(authority, "messages_user_table", 100, new MessagesUserTableQuery());
        uriRouter.addRoute(authority, "pose_type_poses_image_table_levels", 101, new PoseTypePosesImageTableLevelsQuery());
        uriRouter.addRoute(authority, "practice_poses_table_practice_table_image_table_poses_freezes", 102, new PracticePosesTablePracticeTableImageTablePosesFreezesQuery());
        uriRouter.addRoute(authority, "practice_table_image_table", 103, new PracticeTableImageTableQuery());
        uriRouter.addRoute(authority, "poses_types", 104, new PoseTypeQuery());
        uriRouter.addRoute(authority, "practice_poses_table_poses", 105, new PracticePosesTablePosesQuery());
        uriRouter.addRoute(authority, "albums_image_table", 106, new AlbumsImageTableQuery());
        uriRouter.addRoute(authority, "albums_tracks", 107, new AlbumsTracksQuery());
        uriRouter.addRoute(authority, "goals_image_table", 108, new GoalsImageTableQuery());
        uriRouter.addRoute(authority, "goals_goals_lessons_lessons", 109, new GoalsGoalsLessonsLessonsQuery());
        // The double underscore is part of the path; CategoriesGoalsTable appends the same string.
        uriRouter.addRoute(authority, "categories__goals", 110, new CategoriesGoalsQuery());
        uriRouter.addRoute(authority, "pose_type_image_table_poses_levels", 111, new PoseTypeImageTablePosesLevelsQuery());
        uriRouter.addRoute(authority, "lesson_points_poses", 112, new LessonPointsPosesQuery());
        uriRouter.addRoute(authority, "lesson_points_lessons_image_table_poses_freezes", 113, new LessonPointsLessonsImageTablePosesFreezesQuery());
        // System tables
        uriRouter.addRoute(authority, "path_system_operation", 200, new SystemOperationTable());
    }

    @Override
    public boolean onCreate() {
        // This must come first, because the dbHelper used below is only called after it.
        super.onCreate();
        // ensureDatabase runs after setListener, so any recreate or upgrade callback it raises
        // already reaches this provider.
        try {
            dbHelper.setListener(this);
            dbHelper.ensureDatabase();
            if(DEBUG) Logger.debug(TAG, "Default database create success");
        } catch (RuntimeException e) {
            if(DEBUG) Logger.error(TAG, "Unable to create default database");
        }
        return true;
    }

    /**
     * Called by the helper through DatabaseListener; it only sends the reload-data event on
     * MiscBus and does no database work itself.
     */
    @Override
    public void onRecreate() {
        MiscBus.sendReloadData();
    }

    /**
     * Sends the upgrade-data event on MiscBus when the helper reports that an upgrade is starting;
     * onUpgradeDone below marks its end.
     */
    @Override
    public void onUpgradeStart() {
        MiscBus.sendUpgradeData();
    }

    /**
     * Runs once the helper reports that the upgrade has finished, and asks the SessionState
     * singleton to show its promo; this is the only place in this provider that touches
     * SessionState.
     */
    @Override
    public void onUpgradeDone() {
        SessionState.getInstance().showPromo();
    }
}
