package com.data.database.batch;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.database.provider.DatabaseProvider;
import com.data.database.provider.helper.TableHelper;
import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseDaoTest {
    private static final String AUTHORITY = "com.data.test";
    private static final Uri LEVELS = Uri.parse("content://" + AUTHORITY + "/levels");

    public static class LevelsProvider extends DatabaseProvider {
        static {
            uriRouter.addRoute(AUTHORITY, "levels", 9001, new TableHelper("levels") { });
        }
    }

    private static class LevelsTable implements EntityTable<MutableEntity> {
        public String[] getProjections() { return null; }
        public int getIdColumnPos() { return 0; }
        public MutableEntity create(Cursor cursor) { return null; }
        public List<MutableEntity> createList() { return null; }
        public ContentValues getContentValues(MutableEntity item) { return null; }
        public Uri getContentUri() { return LEVELS; }
    }

    @Test
    public void countCountsRowsAndKeepsThem() {
        Robolectric.buildContentProvider(LevelsProvider.class).create(AUTHORITY);
        ContentValues row = new ContentValues();
        row.put("external_id", 7);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LEVELS, row);
        RuntimeEnvironment.getApplication().getContentResolver().insert(LEVELS, row);

        BaseDao<MutableEntity> dao = new BaseDao<MutableEntity>(new LevelsTable()) { };
        assertEquals(2, dao.count());
        assertEquals(2, dao.count());
    }
}
