/*
 * Registers a content provider under the media store authority in Robolectric whose only working
 * method is call: it treats arg as a file path and answers a Bundle holding that path's file Uri
 * under EXTRA_STREAM, whatever the method name. Every other operation does nothing and returns
 * null or zero.
 */
package start;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * The device's media store, for the host (the start and the tests), as far as the app meets it: an app that targets
 * SDK 29 or lower hands the camera a file:// Uri, which the platform has the media store scan first; scanning gives
 * back the file's own Uri, so the camera writes to the file the app asked for.
 */
public class MediaScanner extends ContentProvider {

    /**
     * Must run before code resolves the media store authority, since setupContentProvider creates
     * this provider and attaches it for that authority.
     */
    public static void install() {
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        Bundle out = new Bundle();
        out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
        return out;
    }

    @Override
    public boolean onCreate() {
        // Returning true reports the provider ready, and there is no state to set up.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
