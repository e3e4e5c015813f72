/*
 * Writes poses into the local database from two sources: transport entities fetched from the
 * server, and rows of another SQLite database passed to syncFromDb. Each pose's changes are
 * collected as a list of BatchOperation and run by one BaseDao.executeBatch call, so the pose row,
 * its level, types, freezes, images, media and sequence links are written together. Related rows
 * of a new pose get parent id -1 plus the list index where its operations begin, while rows of an
 * existing pose get its real id and -1. For an existing pose, its old links are queued for
 * deletion before the new ones are queued. The static processors and DAOs are shared by every
 * instance.
 */
package yoga.processor.pose;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import com.data.entity.EntityTable;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.http.error.TransportException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import yoga.config.AppSettings;
import yoga.data.database.query.LevelDao;
import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PoseSequenceDao;
import yoga.data.database.query.TypeDao;
import yoga.data.model.media.MediaEntity;
import yoga.data.model.pose.mapping.FreezeEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.PoseSequenceEntity;
import yoga.data.model.pose.mapping.PoseTypeEntity;
import yoga.data.model.pose.mapping.data.LevelEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.processor.TransportEntityLoader;
import yoga.processor.sync.ImageSyncProcessor;
import yoga.processor.sync.LevelSyncProcessor;
import yoga.processor.sync.LocalStringConverter;
import yoga.processor.sync.MediaOperationBuilder;
import yoga.processor.sync.PoseSequenceProcessor;
import yoga.runtime.SessionState;
import yoga.util.Logger;

/** Класс для обработки поз при записи в базу */
public class PoseSyncer extends LocalStringConverter {
  
  private static final String TAG = PoseSyncer.class.getSimpleName();
  private static final boolean DEBUG = AppSettings.isDebugBuild;
  // Make local reference to all object and Dao
  private static final PoseSequenceProcessor sequenceSync = new PoseSequenceProcessor();
  private static final MediaOperationBuilder mediaSync = new MediaOperationBuilder();
  private static final ImageSyncProcessor imageSync = new ImageSyncProcessor();
  private static final LevelSyncProcessor levelLoader = new LevelSyncProcessor();
  private static final FreezeSaver freezeSync = new FreezeSaver();
  private static final PoseTypeSyncer typeSync = new PoseTypeSyncer();
  private static final PoseMetaSaver metaSaver = new PoseMetaSaver();
  private static final PoseSaver contraSync = new PoseSaver();
  /**
   * The DAOs read the local database directly, while the prepare methods only return operations
   * that take effect when a batch is executed.
   */
  private static final PoseDao poseDao = new PoseDao();
  private static final PoseSequenceDao sequenceDao = new PoseSequenceDao();
  private static final LevelDao levelDao = new LevelDao();
  
  /**
   * Copies every transport field onto the entity, converting the text fields with toLocalString.
   * Favorite is not touched here, so a local favorite flag is kept on each sync. The level
   * id is not set here; the callers resolve it separately.
   */
  public void copyTransportFields(PoseEntity question, PoseTransportEntity transportEntity) {
    // The external id is what savePose and syncFromDb later use to find this pose again through
    // getByExternalId.
    question.setExternalId(transportEntity.id);
    question.setCleaning(transportEntity.cleaning);
    question.setFood(toLocalString(transportEntity.food));
    // Booleans from the transport are stored as 1 or 0, as for free here and active below.
    question.setFree(transportEntity.isFree ? 1 : 0);
    question.setSName(toLocalString(transportEntity.shortName));
    question.setName(toLocalString(transportEntity.name));
    question.setDescription(toLocalString(transportEntity.description));
    question.setInstruction(toLocalString(transportEntity.instruction));
    question.setVersion(transportEntity.version);
    question.setSchedule(toLocalString(transportEntity.schedule));
    question.setCaveats(toLocalString(transportEntity.caveats));
    question.setSymmetric(transportEntity.symmetric);
    question.setPoseOrder(transportEntity.order);
    question.setActive(transportEntity.active ? 1 : 0);
    question.setTwin(transportEntity.twin);
    question.setStartOrder(transportEntity.startOrder);
  }
  
  /**
   * Записать позу в базу данных
   * Алгоритм:
   * 1. Загружаем позу с указанным внешним идентификатором
   * 2. Если такой позы нет, то создаем ее и записываем. А также добавляем картинки, типы, с одним
   * предварительным запросом недостающий уровень
   */
  public boolean savePose(PoseTransportEntity poseTransportEntity, boolean syncAll) {
    // The result stays false for a null transport, and for a stored pose when syncAll is false, so
    // false does not always mean a failed write.
    boolean result = false;
    if (poseTransportEntity != null) {
      if (DEBUG) {
        Logger.debug(TAG, "Try save pose with external id=" + poseTransportEntity.id);
      }

      // The lookup is by server id: a hit takes the update path below, and a miss builds a full
      // insert through buildPoseOps.
      final PoseEntity poseEntity = poseDao.getByExternalId(poseTransportEntity.id);
      if(poseEntity != null){
        if(!syncAll) return result; // Если не нужно синхронизировать медиафайлы и прочее, а просто поза есть в базе, ничего не обновляем
        // All updates for this pose are queued here and run as a single batch at the end, so
        // nothing is written before executeBatch.
        ArrayList<BatchOperation> operations = new ArrayList<>();
        // === Общая информация позы ===
        copyTransportFields(poseEntity, poseTransportEntity);
        // The transport levelId is a server id, so it is matched against the local levels by their
        // external id.
        LevelEntity levelEntity = levelDao.getByExternalId(poseTransportEntity.levelId);
        if(levelEntity != null){
          poseEntity.setLevelId(levelEntity.getId());
          operations.add(poseDao.prepareUpdate(poseEntity));
        }else{
          if (DEBUG) {
            Logger.debug(TAG, "For pose pull level from server with external id " + poseTransportEntity.levelId);
          }
          // The level is queued ahead of the pose update so that it precedes the update in the
          // same batch, and the update takes the new level's id through a back reference.
          int levelId = levelLoader.addLevel(operations, poseTransportEntity.levelId);
          // The ColumnValue sets level_id to the value addLevel returned, in place of the level id
          // that the loaded entity still holds.
          operations.add(BaseDao.updateOperation(PoseEntity.ENTITY_CREATOR, poseEntity,
              new ColumnValue("level_id", levelId)));
        }
        // === /Общая информация позы ===
        // === Типы поз ===
        typeSync.addPoseTypes(operations, poseEntity.getId());
        // The stored pose-type links were queued for deletion just above, and now one link per
        // transport type id is queued with the real pose id and offset -1, so the links end up
        // matching the server list.
        typeSync.addTypesFromTransport(operations, poseTransportEntity, poseEntity.getId(), -1);
        // === /Типы поз ===
        // === Польза от позы ===
        if(poseTransportEntity.benefitIds.length > 0 && DEBUG){
          Logger.debug(TAG, "poseTransportEntity poseExtId="+poseTransportEntity.id+"  benefits_size="+poseTransportEntity.benefitIds.length);
        }
        // === /Польза от позы ===
        // === Противопоказания ===
        if(poseTransportEntity.contraIds.length > 0 && DEBUG){
          Logger.debug(TAG, "poseTransportEntity poseExtId="+poseTransportEntity.id+"  contraIds_size="+poseTransportEntity.contraIds.length);
        }
        // === /Противопоказания ===
        // === Заморозки ===
        if(poseTransportEntity.freezes != null && poseTransportEntity.freezes.length > 0){
          freezeSync.removeFreezesForPose(operations, poseEntity.getId());
          freezeSync.addPoseFreezes(operations, poseTransportEntity, poseEntity.getId(), -1);
        }
        // === /Заморозки ===
        // === Фотографии ===
        imageSync.addPoseImagesByParent(operations, poseEntity.getId());
        // === /Фотографии ===
        // === Видео ===
        mediaSync.deletePoseAudios(operations, poseEntity.getId());
        // The pose's stored audio, video and frame media are queued for deletion before the
        // transport media are queued, so the fresh rows follow the deletes within the batch.
        mediaSync.deletePoseVideos(operations, poseEntity.getId());
        mediaSync.deletePoseFrames(operations, poseEntity.getId());
        // === /Видео ===
        imageSync.addPoseImages(operations, poseTransportEntity, poseEntity.getId(), -1);
        mediaSync.addPoseMedia(operations, poseTransportEntity, poseEntity.getId(), -1);
        mediaSync.addPoseMediaWithCamera(operations, poseTransportEntity, poseEntity.getId(), -1,
            poseTransportEntity.defaultCamera);
        mediaSync.addPoseMediaOps(operations, poseTransportEntity, poseEntity.getId(), -1);
        sequenceSync.addPoseOperations(operations, poseTransportEntity, poseEntity.getId(), -1);

        // The method returns whatever executeBatch reports for the whole batch.
        result = BaseDao.executeBatch(operations);
      }else{
        ArrayList<BatchOperation> operations = new ArrayList<>();
        // A new pose needs no deletes, so buildPoseOps only queues the insert and its related
        // rows.
        buildPoseOps(operations, poseTransportEntity);
        result = BaseDao.executeBatch(operations);
      }
    }
    return result;
  }

  /**
   * Appends to the given list, which may already hold operations, and executes nothing itself.
   */
  public void buildPoseOps(ArrayList<BatchOperation> operations,
                                 PoseTransportEntity poseTransportEntity) {
    // This is the index where this pose's operations start, and every related builder below gets
    // it together with parent id -1, because the pose has no row id yet. For example, it is 0 on
    // an empty list and 12 on a list that already holds 12 operations.
    int operationStartIndex = operations.size();
    PoseEntity poseEntity = new PoseEntity();
    copyTransportFields(poseEntity, poseTransportEntity);
    // A new pose always starts as not favorite, since copyTransportFields leaves this field alone.
    poseEntity.setFavorite(0);
    // As in savePose, the level is looked up by the external id from the transport levelId.
    LevelEntity levelEntity = levelDao.getByExternalId(poseTransportEntity.levelId);
    if(levelEntity != null){
      poseEntity.setLevelId(levelEntity.getId());
      operations.add(poseDao.prepareInsert(poseEntity));
    }else{
      if (DEBUG) {
        Logger.debug(TAG, "For pose pull level from server with external id " + poseTransportEntity.levelId);
      }
      // The level is queued before the pose insert so that it runs first in the batch.
      int levelId = levelLoader.addLevel(operations, poseTransportEntity.levelId);
      // level_id comes from the ColumnValue holding what addLevel returned, because no local level
      // id exists yet.
      operations.add(poseDao.prepareInsertWithValues(poseEntity, new ColumnValue[]{new ColumnValue("level_id",
          levelId)}));
    }
    freezeSync.addPoseFreezes(operations, poseTransportEntity, -1, operationStartIndex);
    typeSync.addTypesFromTransport(operations, poseTransportEntity, -1, operationStartIndex);
    imageSync.addPoseImages(operations, poseTransportEntity, -1, operationStartIndex);
    mediaSync.addPoseMedia(operations, poseTransportEntity, -1, operationStartIndex);
    mediaSync.addPoseMediaWithCamera(operations, poseTransportEntity, -1, operationStartIndex,
        poseTransportEntity.defaultCamera);
    mediaSync.addPoseMediaOps(operations, poseTransportEntity, -1, operationStartIndex);
    sequenceSync.addPoseOperations(operations, poseTransportEntity, -1, operationStartIndex);
  }
  
  /**
   * Fetches one pose from the server and stores it with syncAll set to true, so an existing pose
   * is fully refreshed. Any exception makes it return false.
   */
  public boolean loadAndUpdate(long externalId) {
    boolean result = false;
    try {
      if (false) throw (TransportException) null;
      PoseTransportEntity poseTransportEntity = TransportEntityLoader.getPose(externalId);
      result = savePose(poseTransportEntity, true);
    } catch (TransportException e) {
      if (DEBUG) {
        Logger.debug(TAG, "loadAndUpdate BaseApiException " + e.getMessage());
      }
      // On a TransportException the pose's external id is removed from the session's pose
      // requests; any other exception leaves the id there.
      SessionState.getInstance().getStore().getPoseRequests()
        .remove(externalId);
    } catch (Exception e) {
      if (DEBUG) {
        Logger.debug(TAG, "loadAndUpdate Exception " + e.getMessage());
      }
    }
    return result;
  }
  
  /**
   * Imports poses from another SQLite database in two passes. The first pass writes each pose row
   * with its level, images, types, freezes and media, one batch per pose. The second pass writes
   * the sequence links of every pose seen, and it runs after all pose rows are stored so that a
   * link can find a partner pose that came later in the cursor.
   */
  public boolean syncFromDb(SQLiteDatabase store) {
    // Only a failed pose batch makes the result false; batches in the sequence pass do not change
    // it.
    boolean result = true;
    poseDao.resetVersion(); // Сбрасываем версию что бы точно загрузить все данные
    ArrayList<BatchOperation> operations;
    Cursor cursor;
    PoseEntity localEntity = null;
    // These are the external ids of the processed poses, and they drive the sequence pass.
    Set<Long> poses = new HashSet<>();
    // === Загрузка поз из базы ===
    EntityTable<PoseEntity> table = PoseEntity.ENTITY_CREATOR;
    cursor = store
      .query("poses", table.getProjections(), null, null, null, null, null);
    if (cursor != null && cursor.moveToFirst()) {
      if (DEBUG) {
        Logger.debug(TAG, "Get " + cursor.getCount() + " pose elements from db");
      }
      do {
        // A fresh list is made per pose, so one batch holds the operations of only one pose.
        operations = new ArrayList<>();
        // This entity is a row of the source database, so its id is the source row id, not a local
        // one.
        PoseEntity transportEntity = table.create(cursor);
        if (transportEntity != null) {
          // === Загрузка позы из базы и обновление ===
          localEntity = poseDao.getByExternalId(transportEntity.getExternalId());
          if (localEntity != null) {
            // Only a newer source version updates the pose. For example, source 5 over local 4
            // updates, while source 4 over local 4 queues nothing; the empty list still goes to
            // executeBatch, and the pose still enters the sequence pass.
            if (transportEntity.getVersion() > localEntity.getVersion()) {
              localEntity.updatePose(transportEntity);
              // Ищем уровень
              if (!checkLevel(store, localEntity, transportEntity)) {
                // A continue in this do-while jumps to cursor.moveToNext(), so a skipped pose is
                // neither batched nor added to poses.
                continue; // Если вернулся false, значит не удалось найти локально уровень
                // позы, поэтому пропускаем ее
              }
              // Related rows are read by the source id and written under the local id with offset
              // -1, and each builder queues deletion of the old rows first because idParent is
              // positive.
              operations.add(poseDao.prepareUpdate(localEntity));
              imageSync.addImagesFromDatabase(store, operations, 1, transportEntity.getId(),
                  localEntity.getId(), -1);
              buildTypes(store, operations, transportEntity.getId(), localEntity.getId(), -1);
              buildFreezes(store, operations, transportEntity.getId(), localEntity.getId(), -1);
              buildMedia(store, operations, transportEntity.getId(), localEntity.getId(), -1, 1);
              buildMedia(store, operations, transportEntity.getId(), localEntity.getId(), -1, 2);
              buildMedia(store, operations, transportEntity.getId(), localEntity.getId(), -1, 4);
            }
          } else {
            // The source id is kept for reading the related rows, and the id is set to -1 before
            // the insert is prepared.
            long oldId = transportEntity.getId();
            transportEntity.setId(-1);
            // Ищем уровень
            if (!checkLevel(store, transportEntity, transportEntity)) {
              continue; // Если вернулся false, значит не удалось найти локально уровень
              // позы, поэтому пропускаем ее
            }
            // The offset is the index of the insert, which is 0 here because the list is fresh.
            // The builders get parent -1 with this offset, and with idParent -1 they skip their
            // delete step.
            int offset = operations.size();
            operations.add(poseDao.prepareInsert(transportEntity));
            imageSync.addImagesFromDatabase(store, operations, 1, oldId, -1,
                offset);
            buildTypes(store, operations, oldId, -1, offset);
            buildFreezes(store, operations, oldId, -1, offset);
            buildMedia(store, operations, oldId, -1, offset, 1);
            buildMedia(store, operations, oldId, -1, offset, 2);
            buildMedia(store, operations, oldId, -1, offset, 4);
          }
          // === /Загрузка позы из базы и обновление ===
        }
        // A failed batch closes the cursor and ends the import at once, so earlier poses stay
        // written and the sequence pass does not run.
        if (!BaseDao.executeBatch(operations)) {
          cursor.close();
          return false;
        }
        poses.add(transportEntity.getExternalId());
      } while (cursor.moveToNext());
      cursor.close();
    }
    // === /Загрузка поз из базы ===
    // === Загрузка изменения поз из базы ===
    for (long externalId : poses) {
      // Each pose's links go in a separate batch, read from the source database and matched to
      // local poses.
      operations = new ArrayList<>();
      buildSequence(store, operations, externalId);
      BaseDao.executeBatch(operations);
    }
    // === /Загрузка изменения поз из базы ===
    return result;
  }
  
  /**
   * Resolves the level for a pose row from the source database. It reads the level row whose _id
   * equals transportEntity's level id, finds the local level with that row's external id, and sets
   * that local id on localEntity. It returns false when no local level has that external id, and
   * the caller then skips the pose. Both arguments may be the same entity, as on the insert path.
   */
  private boolean checkLevel(SQLiteDatabase store, PoseEntity localEntity,
                                 PoseEntity transportEntity) {
    EntityTable<LevelEntity> table;
    Cursor cursor;
    table = LevelEntity.ENTITY_CREATOR;
    cursor = store.query("levels", table.getProjections(), "_id=?",
        new String[]{String.valueOf(transportEntity.getLevelId())}, null, null, null);
    cursor.moveToFirst();
    LevelEntity levelEntity = table.create(cursor);
    LevelEntity localLevelEntity = levelDao.getByExternalId(levelEntity.getExternalId());
    cursor.close();
    if (localLevelEntity == null) {
      return false;
    }
    localEntity.setLevelId(localLevelEntity.getId());
    return true;
  }
  
  /**
   * Rebuilds pose-type links from the source pose_type rows of pose id, translating each type
   * through the source types table to the local type with the same external id. When idParent is
   * positive, the pose's stored links are queued for deletion first; with -1, the links attach to
   * the insert at offset.
   */
  private void buildTypes(SQLiteDatabase store, ArrayList<BatchOperation> operations, long id,
                                long idParent, int offset) {
    PoseTypeEntity poseTypeEntity;
    TypeEntity type;
    TypeDao typeDao = new TypeDao();
    Cursor cursor;
    Cursor typeCursor;
    EntityTable<TypeEntity> tableType = TypeEntity.ENTITY_CREATOR;
    EntityTable<PoseTypeEntity> tableList = PoseTypeEntity.ENTITY_CREATOR;
    cursor = store
      .query("pose_type", tableList.getProjections(), "pose_id=?", new String[]{String.valueOf(id)},
          null, null, null);
    if (DEBUG) {
      Logger.debug(TAG, "Get " + cursor.getCount() + " types poses elements for pose from assets db");
    }
    if (idParent > 0) {
      typeSync.addPoseTypes(operations, idParent);
    }
    if (cursor != null && cursor.moveToFirst()) {
      do {
        poseTypeEntity = tableList.create(cursor);
        typeCursor = store.query("types", tableType.getProjections(), "_id=?",
            new String[]{String.valueOf(poseTypeEntity.getTypeId())}, null, null, null);
        typeCursor.moveToFirst();
        // The type is looked up locally by external id, and the result, which may be null, is
        // passed on as found.
        type = typeDao.getByExternalId(tableType.create(typeCursor).getExternalId());
        typeCursor.close();
        typeSync.addOptionalRelatedOperation(operations, type, idParent, offset);
      } while (cursor.moveToNext());
    }
    cursor.close();
  }
  
  /**
   * Copies the source pose's freeze rows under idParent and offset, after queueing removal of the
   * pose's stored freezes when idParent is positive.
   */
  private void buildFreezes(SQLiteDatabase store, ArrayList<BatchOperation> operations, long id,
                                long idParent, int offset) {
    FreezeEntity freezeEntity;
    Cursor cursor;
    EntityTable<FreezeEntity> table = FreezeEntity.ENTITY_CREATOR;
    cursor = store
      .query("freezes", table.getProjections(), "pose_id=?",
          new String[]{String.valueOf(id)}, null, null, null);
    if (DEBUG) {
      Logger.debug(TAG, "Get " + cursor.getCount() + " freezes elements for pose from assets db");
    }
    if (idParent > 0) {
      freezeSync.removeFreezesForPose(operations, idParent);
    }
    if (cursor != null && cursor.moveToFirst()) {
      do {
        freezeEntity = table.create(cursor);
        freezeSync.addFreeze(operations, freezeEntity, idParent, offset);
      } while (cursor.moveToNext());
    }
    cursor.close();
  }
  
  /**
   * Copies the media rows of one type for the source pose, matched on media_parent, on
   * media_data1_long holding the source pose id, and on type. syncFromDb calls it once each for
   * types 1, 2 and 4. For an existing pose, the stored media of the same type are deleted first.
   */
  private void buildMedia(SQLiteDatabase store, ArrayList<BatchOperation> operations, long id,
                                long idParent, int offset, int type) {
    MediaEntity frameEntity;
    Cursor cursor;
    EntityTable<MediaEntity> table = MediaEntity.ENTITY_CREATOR;
    cursor = store
      .query("media", table.getProjections(), "media_parent=? AND media_data1_long=? AND type=?",
          new String[]{String.valueOf(1), String.valueOf(id), String.valueOf(type)},
          null, null, null);
    if (DEBUG) {
      Logger
        .debug(TAG, "Get " + cursor.getCount() + " media elements type " + type + " for pose from " +
            "assets db");
    }
    if (idParent > 0) {
      mediaSync.deleteMediaByType(operations, idParent, type);
    }
    if (cursor != null && cursor.moveToFirst()) {
      do {
        frameEntity = table.create(cursor);
        mediaSync.addMedia(operations, frameEntity, idParent, offset);
      } while (cursor.moveToNext());
    }
    cursor.close();
  }
  
  /**
   * Copies the sequence links that touch one pose. It finds the pose's source row by external id
   * to get its source id, reads every poses_sequence row with that id on either side, maps the
   * other side to a local pose through its external id, and queues a link in the same direction. A
   * link whose partner has no local pose is dropped.
   */
  private void buildSequence(SQLiteDatabase store, ArrayList<BatchOperation> operations,
                                   long externalPoseId) {
    PoseDao poseDao = new PoseDao();
    PoseSequenceEntity listEntity;
    PoseSequenceEntity localListEntity;
    Cursor cursor;
    Cursor connectionCursor;
    EntityTable<PoseEntity> tablePose = PoseEntity.ENTITY_CREATOR;
    EntityTable<PoseSequenceEntity> table = PoseSequenceEntity.ENTITY_CREATOR;
    cursor = store
      .query("poses", tablePose.getProjections(), "external_id=?",
          new String[]{String.valueOf(externalPoseId)}, null, null, null);
    cursor.moveToFirst();
    PoseEntity poseEntity = tablePose.create(cursor);
    cursor.close();
    PoseEntity localPoseEntity = poseDao.getByExternalId(poseEntity.getExternalId());
    cursor = store.query("poses_sequence", table.getProjections(), "pose_id=? OR pose_next_id=?",
      new String[]{String.valueOf(poseEntity.getId()), String.valueOf(poseEntity.getId())}, null, null,
        null);
    if (DEBUG) {
      Logger.debug(TAG, "Get " + cursor.getCount() + " poses elements sequence for pose from" +
          " assets db");
    }
    if (cursor != null && cursor.moveToFirst()) {
      do {
        listEntity = table.create(cursor);
        boolean posePrev = true; // Это значит, что даем id p1 предыдущую позу, а id p2 следующую
        long localPoseIdConnection;
        // The side of the row that holds this pose decides the direction: as pose_id its partner
        // is the next pose, and as pose_next_id its partner is the previous one.
        if (listEntity.getPoseId() == poseEntity.getId()) {
          localPoseIdConnection = listEntity.getPoseNextId();
        } else if (listEntity.getPoseNextId() == poseEntity.getId()) {
          posePrev = false; // Наоборот, поза более позняя
          localPoseIdConnection = listEntity.getPoseId();
        } else {
          continue;
        }
        connectionCursor = store
          .query("poses", tablePose.getProjections(), "_id=?",
              new String[]{String.valueOf(localPoseIdConnection)}, null, null, null);
        connectionCursor.moveToFirst();
        PoseEntity poseEntityConnection = tablePose.create(connectionCursor);
        connectionCursor.close();
        PoseEntity localPoseEntityConnection = poseDao
          .getByExternalId(poseEntityConnection.getExternalId());
        // The partner exists locally only if it was imported or already present, and without it no
        // link is made.
        if (localPoseEntityConnection != null) {
          localListEntity = new PoseSequenceEntity();
          if (posePrev) {
            localListEntity.setPoseId(localPoseEntity.getId());
            localListEntity.setPoseNextId(localPoseEntityConnection.getId());
          } else {
            localListEntity.setPoseId(localPoseEntityConnection.getId());
            localListEntity.setPoseNextId(localPoseEntity.getId());
          }
          // A link already stored, by an earlier import or from the other pose's side, is not
          // inserted again.
          if (sequenceDao.getByPoseAndNext(localListEntity.getPoseId(), localListEntity.getPoseNextId()) == null) {
            operations.add(sequenceDao.prepareInsert(localListEntity));
          }
        }
      } while (cursor.moveToNext());
    }
    cursor.close();
  }
}
