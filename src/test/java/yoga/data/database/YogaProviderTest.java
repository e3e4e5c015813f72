/*
 * Exercises the app's content provider and data-access classes on Robolectric's application
 * context. The first test writes levels, poses, pose types and images through the resolver,
 * updates and reads a pose, reads it through the PoseItemEntity join and deletes it. The second
 * runs two batches through BaseDao.executeBatch: one that links rows inserted in the same batch,
 * and one that must write nothing. The third sends the backup command and opens the copied
 * database file.
 */
package yoga.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import com.data.database.object.LocalString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import yoga.data.database.query.PoseDao;
import yoga.data.database.query.PoseTypeDao;
import yoga.data.database.system.BackupCommandUris;
import yoga.data.database.table.ImageTable;
import yoga.data.database.table.LevelsTable;
import yoga.data.database.table.PoseTypeTable;
import yoga.data.database.table.PosesTable;
import yoga.data.model.pose.mapping.PoseEntity;
import yoga.data.model.pose.mapping.PoseTypeEntity;
import yoga.data.model.pose.mapping.data.TypeEntity;
import yoga.data.model.pose.readonly.PoseItemEntity;
import yoga.processor.pose.PoseTypeSyncer;

@RunWith(RobolectricTestRunner.class)
public class YogaProviderTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Pairs alternate column name and value. Byte arrays are stored as blobs and everything else
     * as its String.valueOf text, so 40 goes in as "40".
     */
    private static ContentValues values(Object... pairs) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] instanceof byte[]) {
                values.put((String) pairs[i], (byte[]) pairs[i + 1]);
            } else {
                values.put((String) pairs[i], String.valueOf(pairs[i + 1]));
            }
        }
        return values;
    }

    private long insert(Uri uri, Object... pairs) {
        // parseId reads the new row id from the last path segment of the Uri the provider returns.
        return ContentUris.parseId(resolver.insert(uri, values(pairs)));
    }

    @Test
    public void tablesTakeWritesAndTheLibraryJoinReadsAPoseWithItsLevelAndImageOnce() {
        // Names are stored as LocalString bytes, which the join later decodes through
        // getCurrentString.
        long level = insert(LevelsTable.contentUri, "external_id", 3, "name", new LocalString("Beginner").getBytes());
        long pose = insert(PosesTable.contentUri, "external_id", 40, "name", new LocalString("Tree").getBytes(),
                "level_id", level, "active", 1, "sex", 1);
        // Two type links for one pose, to check that the join below still yields a single row.
        insert(PoseTypeTable.contentUri, "pose_id", pose, "type_id", 1);
        insert(PoseTypeTable.contentUri, "pose_id", pose, "type_id", 2);
        // Two images with media_sex 2 and 1. The assertion below expects his.jpg, the one whose
        // media_sex equals the pose's sex 1.
        insert(ImageTable.contentUri, "parent_id", pose, "media_parent", 1, "media_sex", 2, "large_path", "her.jpg");
        insert(ImageTable.contentUri, "parent_id", pose, "media_parent", 1, "media_sex", 1, "large_path", "his.jpg");

        // The update must touch exactly one row. pose_order was never written, and the read
        // expects 0 for it.
        assertEquals(1, resolver.update(PosesTable.contentUri, values("favorite", 1), "_id=?", new String[]{"" + pose}));
        Cursor row = resolver.query(PosesTable.contentUri, new String[]{"favorite", "pose_order"}, "_id=?", new String[]{"" + pose}, null);
        assertTrue(row.moveToFirst());
        assertEquals(1, row.getInt(0));
        assertEquals(0, row.getInt(1));
        row.close();

        // The selection names poses.active because the joined query spans more tables than poses.
        Cursor joined = resolver.query(PoseItemEntity.ENTITY_CREATOR.getContentUri(), PoseItemEntity.ENTITY_CREATOR.getProjections(),
                "poses.active=?", new String[]{"1"}, null);
        // One row despite two type links and two images.
        assertEquals(1, joined.getCount());
        joined.moveToFirst();
        PoseItemEntity item = PoseItemEntity.ENTITY_CREATOR.create(joined);
        joined.close();
        assertEquals(pose, item.getPoseId());
        assertEquals("Tree", item.getPoseName().getCurrentString());
        assertEquals("Beginner", item.getLevelName().getCurrentString());
        assertEquals("his.jpg", item.getImageLarge());

        assertEquals(1, resolver.delete(PosesTable.contentUri, "_id=?", new String[]{"" + pose}));
        // Deleting the only pose brings the count to zero.
        assertEquals(0, new PoseDao().count());
    }

    @Test
    public void batchLinksRowsInsertedInItAndAFailedBatchWritesNothing() {
        PoseEntity pose = new PoseEntity();
        TypeEntity type = new TypeEntity();
        type.setTypeName(new LocalString("Balance"));
        ArrayList<BatchOperation> operations = new ArrayList<>();
        operations.add(new PoseDao().prepareInsert(pose));
        // Adds the operations that insert the type and its link row. The assertions expect the
        // link to carry the ids of both the pose and the type, though neither row existed before
        // the batch ran.
        new PoseTypeSyncer().addOptionalRelatedOperation(operations, type, -1, 0);
        assertTrue(BaseDao.executeBatch(operations));

        // pose.getId() is read after the batch, so executeBatch is expected to write the new id
        // back into the entity.
        List<PoseTypeEntity> links = new PoseTypeDao().listByPoseId(pose.getId());
        assertEquals(1, links.size());
        assertTrue(type.getId() > 0);
        assertEquals(type.getId(), links.get(0).getTypeId());

        operations.clear();
        operations.add(new PoseDao().prepareInsert(new PoseEntity()));
        // This second batch is expected to fail. The count staying 1 afterwards shows that its
        // pose insert was undone as well.
        operations.add(new PoseTypeDao().prepareInsertWithValues(new PoseTypeEntity(), new ColumnValue("pose_id", 2)));
        assertFalse(BaseDao.executeBatch(operations));
        assertEquals(1, new PoseDao().count());
    }

    @Test
    public void backupCommandCopiesTheAppDatabaseAndTheProviderStillServes() {
        PoseEntity pose = new PoseEntity();
        pose.setExternalId(40);
        new PoseDao().save(pose);

        // The command goes to the provider by Uri, and the test then expects a copy at
        // YOGA/.db/yoga.db under external storage.
        BaseDao.sendCommand(BackupCommandUris.backupCommandUri);

        File backup = new File(Environment.getExternalStorageDirectory(), "YOGA/.db/yoga.db");
        // Opened read-only so that the check cannot alter the copy.
        SQLiteDatabase copy = SQLiteDatabase.openDatabase(backup.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(1, DatabaseUtils.queryNumEntries(copy, "poses"));
        copy.close();
        // Looking the pose up again shows the provider still answers after the backup.
        assertEquals(pose.getId(), new PoseDao().getIdByExternalId(40));
    }
}
