package yoga.data.provider;

import android.database.Cursor;
import android.provider.MediaStore;

import com.data.dataset.DataSet;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import java.util.ArrayList;

import yoga.YogaApplication;
import yoga.config.AppSettings;
import yoga.data.item.AddPostResult;
import yoga.data.model.forum.readonly.AddPostEntity;
import yoga.util.Logger;

public class AddPostImageLoader implements Loader {
    private static final String TAG = AddPostImageLoader.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;


    @Override
    public DataSet load(LoaderParams params) {
        return loadImages(params);
    }

    public AddPostResult loadImages(LoaderParams params) {
        ArrayList dataEntities = new ArrayList<>();
        // Added before the query runs, so a failed or empty query still yields a one-item list.
        AddPostEntity addPostEntity = new AddPostEntity("CAMERA");
        dataEntities.add(addPostEntity);
        try {
            String column = MediaStore.Images.ImageColumns.DATE_ADDED;
            // The projection is null, so every column comes back and the path read at index 1
            // depends on the provider's column order.
            Cursor cursor = YogaApplication.getInstance().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, column + " DESC");
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    // The first row is read here because the loop below starts with moveToNext,
                    // which begins at the second row.
                    cursor.moveToFirst();
                    dataEntities.add(new AddPostEntity("file://" + cursor.getString(1)));
                    while(cursor.moveToNext()) {
                        if (DEBUG)
                            Logger.debug(TAG, "Add path file://" + cursor.getString(1));
                        dataEntities.add(new AddPostEntity("file://" + cursor.getString(1)));
                    }
                }
                cursor.close();
            }
            if (DEBUG)
                Logger.debug(TAG, "We have " + dataEntities.size() + " images on device");
        } catch (Exception e) {
            if (AppSettings.isDebugBuild) {
                Logger.error(TAG, "doInBackground error: " + e.getMessage());
            }
        }
        return new AddPostResult(dataEntities, null);
    }
}
