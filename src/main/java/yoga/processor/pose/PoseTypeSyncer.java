/*
 * Manages pose-to-type links by filling in a RelatedOperationBuilder: the overrides give the
 * pose_type column names, the DAOs and how ids are set on a link entity, while the base class
 * builds the operations. addPoseTypes queues deletion of every stored link of a pose, and addTypes
 * queues one link per type external id, downloading the type from the server when it is missing
 * locally. On updates PoseSyncer calls the delete before the adds, so the links end up matching
 * the new list.
 */
package yoga.processor.pose;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.entity.TypesTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.query.PoseTypeDao;
import yoga.data.database.query.TypeDao;
import yoga.data.model.pose.mapping.PoseTypeEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.RelatedOperationBuilder;
import yoga.processor.sync.TypeSyncProcessor;

public class PoseTypeSyncer extends RelatedOperationBuilder<PoseTypeEntity, TypeEntity> {
  
  private static final String TAG = PoseTypeSyncer.class.getSimpleName();
  private static final boolean DEBUG = AppSettings.isDebugBuild;
  
  private final TypeSyncProcessor poseTypeMapper = new TypeSyncProcessor();
  private final TypeDao typeDao = new TypeDao();
  private final PoseTypeDao poseTypeDao = new PoseTypeDao();

  /**
   * Добавляем типы позы
   */
  public void addTypes(ArrayList<BatchOperation> operations, long[] typeExternalIds, long poseId,
                           int offset) {
    // A null array queues nothing. poseId and offset go straight to addRelatedOperation, either as
    // the real pose id with -1 or as -1 with the index of a pending insert.
    if (typeExternalIds != null) {
      TypeEntity typeEntity = null;
      for (int i = 0; typeExternalIds.length > i; i++) {
        // Добавляем связи поза-тип, при этом, если для записи требуется создание записи,
        // придется скачать ее
        // c сервера и проинициализировать
        typeEntity = typeDao.getByExternalId(typeExternalIds[i]);
        if (typeEntity == null) {
          typeEntity = new TypeEntity();
          // A type missing locally is fetched from the server and filled into a new entity, which
          // is then passed on like a stored one.
          TypesTransportEntity transportEntity = TransportEntityLoader.getType(typeExternalIds[i]);
          poseTypeMapper.fillType(typeEntity, transportEntity);
        }
        addRelatedOperation(operations, typeEntity, poseId, offset);
      }
    }
  }
  
  public void addTypesFromTransport(ArrayList<BatchOperation> operations,
                                        PoseTransportEntity poseTransportEntity, long poseId,
                                        int offset) {
    if (poseTransportEntity != null) {
      addTypes(operations, poseTransportEntity.typeIds, poseId, offset);
    }
  }
  
  // Удаляем все связи с типами для позы
  public void addPoseTypes(ArrayList<BatchOperation> operations, long poseId) {
    // Despite its name this queues deletes: one delete for each link stored for the pose, and none
    // when the pose has no links.
    List<PoseTypeEntity> poseTypes = poseTypeDao.listByPoseId(poseId);
    for (PoseTypeEntity pp : poseTypes) {
      operations.add(poseTypeDao.prepareDelete(pp));
    }
  }
  
  @Override
  public String getMainColumn() {
    return "type_id";
  }
  
  @Override
  public String getRelatedColumn() {
    return "pose_id";
  }
  
  /**
   * Pose-type links carry no position, so this does nothing.
   */
  @Override
  public void setPosition(PoseTypeEntity entity, int position) {
  }
  
  @Override
  public void setRelatedId(PoseTypeEntity entity, long typeId) {
    entity.setTypeId(typeId);
  }
  
  @Override
  public void setMainId(PoseTypeEntity entity, long poseId) {
    entity.setPoseId(poseId);
  }
  
  @Override
  public PoseTypeEntity createMain() {
    return new PoseTypeEntity();
  }
  
  @Override
  public String getLogTag() {
    return TAG;
  }
  
  @Override
  public BaseDao<PoseTypeEntity> getMainDao() {
    return poseTypeDao;
  }
  
  @Override
  public BaseDao<TypeEntity> getRelatedDao() {
    return typeDao;
  }
}
