/*
 * Turns server image lists and stored images into queued batch operations on the image table, and
 * leaves running the batch to the caller that owns the operations list. Each image row is keyed by
 * a media parent type, a parent and a sex value. The callers here pass these types: 1 pose, 3
 * goal, 4 lesson, 5 practice, 6 album, 7 goal category. Female lists are stored with sex 2, male
 * lists with 1 and albums with 0. Transport entities go through addUrlImages, and practices can
 * reuse pose images through addPoseImagesForPractice. The ByParent methods queue deletes for a
 * parent's current images.
 */
package yoga.processor.sync;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import com.data.entity.EntityTable;
import com.renvanix.entity.AlbumTransportEntity;
import com.renvanix.entity.GoalCategoryTransportEntity;
import com.renvanix.entity.GoalTransportEntity;
import com.renvanix.entity.LessonTransportEntity;
import com.renvanix.entity.PoseTransportEntity;
import com.renvanix.entity.PracticeTransportEntity;
import com.renvanix.entity.SharePracticeTransportEntity;
import com.renvanix.entity.UrlTransportEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.database.query.ImageDao;
import yoga.data.database.query.PoseDao;
import yoga.data.model.media.ImageEntity;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.util.Logger;

public class ImageSyncProcessor {

    private static final String TAG = ImageSyncProcessor.class.getSimpleName();
    private final static boolean DEBUG = AppSettings.DEBUG;
    /**
     * Only prepares operations; nothing in this class runs a batch.
     */
    private final ImageDao imageStore = new ImageDao();

    /**
     * Builds one image row per URL entry, with all five size URLs, then chooses how to link it. A
     * positive parentId is set directly as the parent id. Otherwise parentLocalId, unless it is
     * -1, is written into the parent_id column through a ColumnValue. When parentId is 0 or less
     * and parentLocalId is -1, the image is dropped without notice; a null array adds nothing.
     */
    private void addUrlImages(ArrayList<BatchOperation> operations, UrlTransportEntity[] images,
            long parentId, int parentLocalId, int mediaParent, int sex) {
        if (images != null) {
            for (UrlTransportEntity i : images) {
                ImageEntity image = new ImageEntity();
                image.setImageLarge(i.largeUrl);
                image.setImageSmall(i.smallUrl);
                image.setImageXL(i.xlUrl);
                image.setImageXS(i.xsUrl);
                image.setImageMedium(i.mediumUrl);
                image.setSex(sex);
                image.setParent(mediaParent);
                if (parentId > 0) {
                    image.setParentId(parentId);
                    operations.add(imageStore.prepareInsert(image));
                } else if (parentLocalId != -1) {
                    operations.add(
                            imageStore.prepareInsertWithValues(image,
                                    new ColumnValue("parent_id", parentLocalId)));
                }
            }
        }
    }

    /**
     * Copies one parent's images from another SQLite database. Rows match on the media parent type
     * and on the parent's external id. Each row is merged into the local table by addImageEntity,
     * under the local parentId or, failing that, parentLocalId, and the cursor is closed once all
     * rows are read.
     */
    public void addImagesFromDatabase(SQLiteDatabase database, ArrayList<BatchOperation> operations,
            int mediaParent, long externalParentId, long parentId, int parentLocalId) {
        EntityTable<ImageEntity> entityTable = ImageEntity.ENTITY_CREATOR;
        Cursor cursor = database
                .query("image_table", entityTable.getProjections(),
                        "media_parent=? AND parent_id=?",
                        new String[] { String.valueOf(mediaParent), String.valueOf(externalParentId) }, null,
                        null, null);
        if (DEBUG) {
            Logger.debug(TAG, "Get " + cursor.getCount() + " images elements for pose from assets db");
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    ImageEntity entity = entityTable.create(cursor);
                    addImageEntity(operations, entity, mediaParent, parentId, parentLocalId);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
    }

    /**
     * The female list is queued before the male list, so the operations keep that order.
     */
    public void addPoseImages(ArrayList<BatchOperation> operations, PoseTransportEntity pose,
            long localPoseParent, int posePos) {
        if (pose != null) {
            addUrlImages(operations, pose.imagesFemale, localPoseParent, posePos, 1, 2);
            addUrlImages(operations, pose.imagesMale, localPoseParent, posePos, 1, 1);
        }
    }

    /**
     * The image list is read at call time, so images inserted later in the same batch are not
     * among the deletes.
     */
    public void addPoseImagesByParent(ArrayList<BatchOperation> operations, long poseLocalId) {
        List<ImageEntity> images = imageStore.listByParentAndMediaParent(poseLocalId, 1);
        for (ImageEntity i : images) {
            operations.add(imageStore.prepareDelete(i));
        }
    }

    /**
     * Only the first external pose id in points is used. The local pose with that external id
     * supplies its stored images of the given sex, and each is copied into a new practice image
     * with media parent 5. Nothing is queued if points is null or empty, if that pose is not
     * stored locally, or if it has no images of that sex.
     */
    private void addPoseImagesForPractice(ArrayList<BatchOperation> operations, long[] points,
            long practiceLocalKey, int practiceId, int sex) {
        if (points != null && points.length > 0) {
            PoseDao poseDao = new PoseDao();
            if (DEBUG) {
                Logger.debug(TAG, "Find pose for practice " + practiceLocalKey + " image pose " + points[0]);
            }
            PoseEntity pose = poseDao.getByExternalId(points[0]);
            if (pose != null) {
                if (DEBUG) {
                    Logger.debug(TAG, "Find pose for practice image with id: " + pose.getId());
                }
                List<ImageEntity> poseImages = imageStore
                        .listByParentMediaParentAndSex(pose.getId(), 1, sex);
                if (DEBUG) {
                    Logger.debug(TAG, "There are : " + poseImages.size() + " images for pose " + pose.getId());
                }
                for (ImageEntity i : poseImages) {
                    if (practiceLocalKey > 0) {
                        ImageEntity newPracticeImage = new ImageEntity(practiceLocalKey, 5, i);
                        operations.add(imageStore.prepareInsert(newPracticeImage));
                    } else if (practiceId != -1) {
                        ImageEntity newPracticeImage = new ImageEntity(5, i);
                        operations.add(
                                imageStore.prepareInsertWithValues(newPracticeImage,
                                        new ColumnValue("parent_id", practiceId)));
                    }
                }
            }
        }
    }

    /**
     * Each sex is decided on its own. A practice with no female images but some male URLs gets
     * female images from its first pose and male images from its own URLs.
     */
    public void addPracticeImages(ArrayList<BatchOperation> operations,
            PracticeTransportEntity practice, long localPracticeKey, int practiceId) {
        if (practice != null) {
            if (DEBUG) {
                Logger.debug(TAG, "Save images for practice " + practice.id);
            }
            if (practice.imagesFemale == null || practice.imagesFemale.length == 0) {
                addPoseImagesForPractice(operations, practice.points, localPracticeKey, practiceId, 2);
            } else {
                addUrlImages(operations, practice.imagesFemale, localPracticeKey, practiceId, 5, 2);
            }
            if (practice.imagesMale == null || practice.imagesMale.length == 0) {
                addPoseImagesForPractice(operations, practice.points, localPracticeKey, practiceId, 1);
            } else {
                addUrlImages(operations, practice.imagesMale, localPracticeKey, practiceId, 5, 1);
            }
        }
    }

    /**
     * Both sexes always come from the first pose in points; the entity's own image fields are not
     * read.
     */
    public void addSharePracticeImages(ArrayList<BatchOperation> operations,
            SharePracticeTransportEntity practice, long localPracticeKey, int practiceId) {
        if (practice != null){
            if (DEBUG) {
                Logger.debug(TAG, "Save images for practice " + practice.itemId);
            }

            addPoseImagesForPractice(operations, practice.points, localPracticeKey, practiceId, 2);
            addPoseImagesForPractice(operations, practice.points, localPracticeKey, practiceId, 1);
        }
    }

    public void addPracticeImagesByParent(ArrayList<BatchOperation> operations, long practiceLocalId) {
        List<ImageEntity> images = imageStore.listByParentAndMediaParent(practiceLocalId, 5);
        for (ImageEntity i : images) {
            operations.add(imageStore.prepareDelete(i));
        }
    }

    public void addGoalCategoryImages(ArrayList<BatchOperation> operations, GoalCategoryTransportEntity entity,
            long goalCategoryKey, int goalCategoryId) {
        if (entity != null) {
            addUrlImages(operations, entity.imagesFemale, goalCategoryKey, goalCategoryId, 7, 2);
            addUrlImages(operations, entity.imagesMale, goalCategoryKey, goalCategoryId, 7, 1);
        }
    }

    public void addGoalImages(ArrayList<BatchOperation> operations, GoalTransportEntity entity,
            long goalId, int goalLocalId) {
        if (entity != null) {
            addUrlImages(operations, entity.imagesFemale, goalId, goalLocalId, 3, 2);
            addUrlImages(operations, entity.imagesMale, goalId, goalLocalId, 3, 1);
        }
    }

    public void addAlbumImages(ArrayList<BatchOperation> operations, AlbumTransportEntity entity,
            long albumKey,  int albumId) {
        if (entity != null) {
            addUrlImages(operations, entity.images, albumKey, albumId, 6, 0);
        }
    }

    public void addLessonImages(ArrayList<BatchOperation> operations, LessonTransportEntity lesson,
            long lessonId, int lessonLocalId) {
        if (lesson != null) {
            addUrlImages(operations, lesson.imagesFemale, lessonId, lessonLocalId, 4, 2);
            addUrlImages(operations, lesson.imagesMale, lessonId, lessonLocalId, 4, 1);
        }
    }

    /**
     * The ByParent delete methods differ only in media parent type: goal 3 here, album 6, lesson
     * 4, category 7.
     */
    public void addGoalImagesByParent(ArrayList<BatchOperation> operations, long goalLocalId) {
        List<ImageEntity> images = imageStore.listByParentAndMediaParent(goalLocalId, 3);
        for (ImageEntity i : images) {
            operations.add(imageStore.prepareDelete(i));
        }
    }

    public void addAlbumImagesByParent(ArrayList<BatchOperation> operations, long albumLocalId) {
        List<ImageEntity> images = imageStore.listByParentAndMediaParent(albumLocalId, 6);
        for (ImageEntity i : images) {
            operations.add(imageStore.prepareDelete(i));
        }
    }

    public void addLessonImagesByParent(ArrayList<BatchOperation> operations, long lessonLocalId) {
        List<ImageEntity> images = imageStore.listByParentAndMediaParent(lessonLocalId, 4);
        for (ImageEntity i : images) {
            operations.add(imageStore.prepareDelete(i));
        }
    }

    public void addCategoryImagesByParent(ArrayList<BatchOperation> operations, long categoryLocalId) {
        List<ImageEntity> images = imageStore.listByParentAndMediaParent(categoryLocalId, 7);
        for (ImageEntity i : images) {
            operations.add(imageStore.prepareDelete(i));
        }
    }

    /**
     * Replaces a practice's images with copies of a pose's images. Deletes for the practice's
     * current images are queued first, then one insert per pose image of every sex, so a batch run
     * in order keeps the copies. A practice key of 0 or less queues nothing at all.
     */
    public void addImagesByParentIds(ArrayList<BatchOperation> operations, long practiceLocalKey,
            long poseLocalKey) {
        if (practiceLocalKey > 0) {
            List<ImageEntity> images = imageStore.listByParentAndMediaParent(practiceLocalKey, 5);
            for (ImageEntity i : images) {
                operations.add(imageStore.prepareDelete(i));
            }
            // The pose key is not checked; if it matches no images, only the deletes are queued.
            images = imageStore.listByParentAndMediaParent(poseLocalKey, 1);
            for (ImageEntity i : images) {
                ImageEntity practiceImage = new ImageEntity(practiceLocalKey, 5, i);
                operations.add(imageStore.prepareInsert(practiceImage));
            }
        }
    }

    /**
     * Merges one image into the local table. With a positive parentId, the stored image for the
     * same parent, type and sex is looked up; if found, its URLs are overwritten and an update is
     * queued, so a repeated import updates that row rather than adding another. If none is found,
     * an insert is queued. With parentId 0 or less no lookup is done: the image is inserted with
     * parentPos in parent_id, or nothing is queued when parentPos is -1.
     */
    public void addImageEntity(ArrayList<BatchOperation> operations, ImageEntity entity,
            int parentType, long parentId, int parentPos) {
        ImageEntity image = null;
        if (parentId > 0) {
            image = imageStore
                    .getByParentMediaParentAndSex(parentId, parentType, entity.getImageSex());
        }
        if (image == null) {
            image = new ImageEntity();
        }
        image.setImageLarge(entity.getImageLarge());
        image.setImageSmall(entity.getImageSmall());
        image.setImageXL(entity.getImageXL());
        image.setImageXS(entity.getImageXS());
        image.setImageMedium(entity.getImageMedium());
        image.setSex(entity.getImageSex());
        image.setParent(parentType);
        if (parentId > 0) {
            image.setParentId(parentId);
            if (image.getId() > 0) {
                operations.add(imageStore.prepareUpdate(image));
            } else {
                operations.add(imageStore.prepareInsert(image));
            }
        } else if (parentPos != -1) {
            operations.add(imageStore.prepareInsertWithValues(image,
                    new ColumnValue("parent_id", parentPos)));
        }
    }
}
