/*
 * Loads one practice by id and returns it as a one-element list in a PracticeListResult, so
 * callers that expect a list of practices can take a single detail item.
 */
package yoga.data.provider;

import com.data.dataset.DataSet;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;

import java.util.ArrayList;
import java.util.List;

import yoga.config.AppSettings;
import yoga.data.item.PracticeListResult;
import yoga.data.database.query.PracticeItemDao;
import yoga.data.model.practice.readonly.PracticeItemEntity;
import yoga.util.Logger;

public class PracticeDetailLoader implements Loader {

    private static final String TAG = PracticeDetailLoader.class.getSimpleName();
    private static final boolean DEBUG = AppSettings.isDebugBuild;


    @Override
    public DataSet load(LoaderParams params) {
        return loadPracticeItem(params);
    }

    public PracticeListResult loadPracticeItem(LoaderParams params) {
        PracticeListResult result;
        try {
            long practiceId = params.getExtras().getLong("practice_id", 0L);
            PracticeItemDao dao = new PracticeItemDao();
            PracticeItemEntity entity = dao.getById(practiceId);

            // The entity is added exactly as the DAO returned it, so on success the list always
            // holds exactly one element.
            List<PracticeItemEntity> list = new ArrayList<>();
            list.add(entity);

            if (DEBUG) {
                Logger.debug(TAG, "doInBackground return=" + entity);
            }

            result = new PracticeListResult(list);

        } catch (Exception e) {
            if (DEBUG) {
                Logger.error(TAG, "doInBackground error: " + e.getMessage());
            }

            // On any exception the result carries an empty list plus the exception instead of
            // throwing, so the caller has to check for the error.
            result = new PracticeListResult(new ArrayList<>(), e);
        }

        return result;
    }
}
