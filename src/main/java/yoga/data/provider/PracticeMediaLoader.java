/*
 * Loads the images attached to one practice. loadPracticeMedia reads practice_id from the extras
 * and looks up that practice's sex through the PracticeDao held by the loader. It then asks
 * ImageDao for the media matching the practice, the parent type and that sex, and wraps the list
 * in an ImageListResult.
 */
package yoga.data.provider;

import com.data.dataset.DataSet;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.item.ImageListResult;
import yoga.data.database.query.ImageDao;
import yoga.data.database.query.PracticeDao;
import yoga.util.Logger;

public class PracticeMediaLoader implements Loader {

    private static final String TAG = PracticeMediaLoader.class.getSimpleName();

    /**
     * Created once in the constructor and reused for every load on this instance, unlike ImageDao,
     * which is built on each call.
     */
    private final PracticeDao practiceDao;

    public PracticeMediaLoader() {
        practiceDao = new PracticeDao();
    }

    @Override
    public DataSet load(LoaderParams params) {
        return loadPracticeMedia(params);
    }

    public ImageListResult loadPracticeMedia(LoaderParams params) {
        ImageListResult result;
        try {
            long practiceId = params.getExtras().getLong("practice_id", 0L);
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "doInBackground: practiceId=" + practiceId);

            ImageDao dao = new ImageDao();

            // 5 is the parent type passed for practice media
            List media = dao.listByParentMediaParentAndSex(practiceId, 5, practiceDao.getSexById(practiceId));
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "doInBackground: medias count=" + media.size());

            result = new ImageListResult(media);

        } catch (Exception e) {
            if (AppSettings.isDebugBuild)
                Logger.debug(TAG, "doInBackground: error: " + e.getMessage());

            // Any exception, including one from the sex lookup, yields an empty list plus the
            // exception rather than propagating.
            result = new ImageListResult(new ArrayList<>(), e);
        }

        return result;
    }
}
