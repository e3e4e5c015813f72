/*
 * Builds the link rows between a lesson and its types, on top of RelatedOperationBuilder, in the
 * same way as the related-lesson links. The overrides supply an empty LessonTypeEntity and set its
 * lesson id and type id. addTypesForLesson queues deletes for a lesson's current type links, and
 * addTypes queues the new ones for the same batch.
 */
package yoga.processor.lesson;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.TypesTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.query.TypeDao;
import yoga.data.database.lesson.LessonTypeDao;
import yoga.data.model.lesson.mapping.LessonTypeEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;
import yoga.processor.sync.TypeSyncProcessor;

public class TypeProcessor extends RelatedOperationBuilder<LessonTypeEntity, TypeEntity> {

    private static final LessonTypeDao lessonTypeDao = new LessonTypeDao();
    private static final TypeDao typeDao = new TypeDao();
    /**
     * Unlike the DAOs, this helper belongs to each instance; it is used only to fill a TypeEntity
     * from transport data.
     */
    private final TypeSyncProcessor typeProcessor = new TypeSyncProcessor();

    /**
     * Type links have no order, so the position is ignored.
     */
    @Override
    public void setPosition(LessonTypeEntity mutableEntity, int position) {
    }

    @Override
    public void setRelatedId(LessonTypeEntity mutableEntity, long relatedId) {
        mutableEntity.setTypeId(relatedId);
    }

    @Override
    public void setMainId(LessonTypeEntity mutableEntity, long mainId) {
        mutableEntity.setLessonId(mainId);
    }

    @Override
    public LessonTypeEntity createMain() {
        return new LessonTypeEntity();
    }

    public void addTypes(ArrayList<BatchOperation> operations, long[] types, long lessonId, int size) {
        if (types != null) {
            for (int i = 0; i < types.length; i++) {
                // A type not stored locally is filled from the transport by fillType and passed on
                // unsaved; the link builder receives that entity in both cases.
                TypeEntity typeEntity = typeDao.findByExternalId(types[i]);
                if (typeEntity == null) {
                    typeEntity = new TypeEntity();
                    TypesTransportEntity relationEntity = TransportEntityLoader.getType(types[i]);
                    typeProcessor.fillType(typeEntity, relationEntity);
                }
                addRelatedOperation(operations, typeEntity, lessonId, size);
            }
        }
    }

    /**
     * Queues a delete for each type link the local lesson remoteId has now; the links are removed
     * only when the caller executes the batch.
     */
    public void addTypesForLesson(ArrayList<BatchOperation> operations, long remoteId) {
        List<LessonTypeEntity> existEntities = lessonTypeDao.findByLessonId(remoteId);
        for (LessonTypeEntity mutableEntity : existEntities) {
            operations.add(lessonTypeDao.newDeleteOperation(mutableEntity));
        }
    }

    @Override
    public String getLogTag() {
        return TypeProcessor.class.getSimpleName();
    }

    @Override
    public BaseDao<LessonTypeEntity> getMainDao() {
        return lessonTypeDao;
    }

    @Override
    public BaseDao<TypeEntity> getRelatedDao() {
        return typeDao;
    }

    @Override
    public String getMainColumn() {
        return "type_id";
    }

    @Override
    public String getRelatedColumn() {
        // The lessons_types table names its lesson column lessons_id, which matches the query in
        // LessonProcessor.saveTypes.
        return "lessons_id";
    }

}
