/*
 * Stores goal categories in the local database from three sources: one server transport object, a
 * per-category goal list fetched over HTTP, and the categories table of another SQLite database.
 * Each path collects BatchOperation entries in a list, runs them with one BaseDao.executeBatch
 * call and returns that result. Categories are matched by external id. The local id is used only
 * to attach images and goals. String fields pass through the inherited toLocalString.
 */
package yoga.processor.goal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.entity.EntityTable;
import com.renvanix.entity.GoalCategoryTransportEntity;
import com.renvanix.entity.GoalTransportEntity;
import com.renvanix.http.JsonHttpClient;
import com.renvanix.http.goal.GoalsByCategoryApi.GoalsByCategoryRequest;
import com.renvanix.http.goal.GoalsByCategoryApi.GoalsResult;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.goal.CategoryDao;
import yoga.data.model.goal.mapping.CategoryEntity;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.LocalStringConverter;
import yoga.util.Logger;

public class GoalCategoryProcessor extends LocalStringConverter {

    private static final String logTag = GoalCategoryProcessor.class.getSimpleName();
    private static final boolean debugEnabled = AppSettings.isDebugBuild;
    private static final CategoryDao categoryDao = new CategoryDao();
    private static final GoalProcessor goalMapper = new GoalProcessor();
    private static final ImageSyncProcessor imageProcessor = new ImageSyncProcessor();


    /**
     * Copies the transport fields, including the external id, onto the entity; the local id is not
     * touched.
     */
    private void fillCategory(CategoryEntity categoryEntity, GoalCategoryTransportEntity categoryTransport) {
        categoryEntity.setDescription(toLocalString(categoryTransport.description));
        categoryEntity.setName(toLocalString(categoryTransport.name));
        categoryEntity.setVersion(categoryTransport.version);
        categoryEntity.setOrder(categoryTransport.order);
        categoryEntity.setExternalId(categoryTransport.id);
    }

    /**
     * An existing category with overwrite false returns true at once, and nothing is executed.
     * Every other path returns the batch result.
     */
    public boolean saveCategory(GoalCategoryTransportEntity categoryTransport, boolean overwrite) {
        ArrayList<BatchOperation> operations = new ArrayList();
        CategoryEntity categoryEntity = categoryDao.findByExternalId(categoryTransport.id);
        if (categoryEntity == null) {
            // The list is still empty, so startPosition is 0, the index the insert takes in the
            // batch. The image step gets that index with -1L in place of a local id.
            int startPosition = operations.size();
            categoryEntity = new CategoryEntity();
            fillCategory(categoryEntity, categoryTransport);
            operations.add(categoryDao.prepareInsert(categoryEntity));
            imageProcessor.addGoalCategoryImages(operations, categoryTransport, -1L, startPosition);
        } else {
            if (!overwrite) {
                return true;
            }
            fillCategory(categoryEntity, categoryTransport);
            operations.add(categoryDao.prepareUpdate(categoryEntity));
            // For an existing category the roles swap: the real local id is passed with position
            // -1. The by-parent image step is queued before the new image operations.
            imageProcessor.addCategoryImagesByParent(operations, categoryEntity.getId());
            imageProcessor.addGoalCategoryImages(operations, categoryTransport, categoryEntity.getId(), -1);
        }
        return BaseDao.executeBatch(operations);
    }

    public boolean syncGoalCounts() {
        ArrayList<BatchOperation> operations = new ArrayList();
        List<CategoryEntity> categoryEntities = categoryDao.queryAll();
        for (CategoryEntity categoryEntity : categoryEntities) {
            GoalsByCategoryRequest request = new GoalsByCategoryRequest(categoryEntity.getExternalId());
            // Makes one HTTP request per local category, in order. Each returned goal's save
            // operations are queued under that category's local id.
            GoalsResult categoryResponse = JsonHttpClient.getInstance().checkHttpStatus(request);
            for (GoalTransportEntity goalTransport : categoryResponse.goals) {
                goalMapper.addSaveGoalOperations(operations, goalTransport, true, categoryEntity.getId());
            }
            // The count is written at once through categoryDao.update, not through the batch. It
            // is therefore stored before the queued goal operations run. For example, a category
            // with three returned goals keeps a count of 3 even if the final batch fails.
            categoryEntity.setCountOfGoals(categoryResponse.goals.length);
            categoryDao.update(categoryEntity);
        }
        return BaseDao.executeBatch(operations);
    }

    public boolean syncCategoriesFromDb(SQLiteDatabase db) {
        // The reset runs before any row is read, so each version comparison below uses the reset
        // local versions.
        categoryDao.resetVersions();
        ArrayList<BatchOperation> operations = new ArrayList();
        final EntityTable<CategoryEntity> CATEGORY_CREATOR = CategoryEntity.ENTITY_CREATOR;
        Cursor cursor = db.query("categories", CATEGORY_CREATOR.getProjections(), null, null, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            if (debugEnabled) {
                Logger.debug(logTag, "Get " + cursor.getCount() + " goal category elements from db");
            }
            do {
                CategoryEntity entityFromDb = CATEGORY_CREATOR.create(cursor);
                if (entityFromDb != null) {
                    CategoryEntity existingEntity = categoryDao.findByExternalId(entityFromDb.getExternalId());
                    if (existingEntity == null) {
                        // A row with no local match gets -1L as its id before the insert, so the
                        // source database's id is not reused. A matched row is updated only when
                        // the incoming version is strictly greater: version 3 over local 2
                        // updates, while equal or lower versions are skipped.
                        entityFromDb.setId(-1L);
                        operations.add(categoryDao.prepareInsert(entityFromDb));
                    } else if (entityFromDb.getVersion() > existingEntity.getVersion()) {
                        existingEntity.updateCategory(entityFromDb);
                        operations.add(categoryDao.prepareUpdate(existingEntity));
                    }
                }
            } while (cursor.moveToNext());
            cursor.close();
        }
        return BaseDao.executeBatch(operations);
    }
}
