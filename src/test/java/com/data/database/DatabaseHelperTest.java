package com.data.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {
    @Test
    public void createdSchemaTakesNullIntegersAndKeepsEachColumnsDefault() {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.putNull("free");
        row.putNull("version");
        long id = db.insertOrThrow("poses", null, row);

        Cursor c = db.rawQuery("SELECT free, favorite, sex FROM poses WHERE _id=?", new String[]{String.valueOf(id)});
        assertTrue(c.moveToFirst());
        assertTrue(c.isNull(0));
        assertEquals(0, c.getInt(1));
        assertEquals(2, c.getInt(2));
        c.close();
    }
}
