/*
 * Loads category items for either courses or practices through a CategoryLoader provider. The type
 * chosen at construction sets both the loader id and a "type" entry passed to the provider. The
 * loader restarts on the goal-category bus events while it is subscribed.
 */
package yoga.data.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

import com.data.loader.DataLoader;
import com.data.loader.LoaderParams;
import com.data.loader.ProviderLoader;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.data.item.CategoryItemsResult;
import yoga.data.provider.CategoryLoader;

public class CategoriesItemsLoaderHelper extends DataLoader<CategoryItemsResult> implements BusMarker {
    /**
     * The two type values also shift the loader id, as the constructor shows.
     */
    public final static int TYPE_COURSES = 1;
    public final static int TYPE_PRACTICES = 2;
    private CategoryLoader mDataProvider = new CategoryLoader();
    private int mType;

    /**
     * @param type TYPE_COURSES or TYPE_PRACTICES; also offsets the loader id
     */
    public CategoriesItemsLoaderHelper(Context context, LoaderManager manager,
            LoadListener<CategoryItemsResult> listener, int type) {
        // The type is added to 120, so TYPE_COURSES gives id 121 and TYPE_PRACTICES gives 122; a
        // courses helper and a practices helper can then share one LoaderManager without their ids
        // colliding.
        super(type + 120, context, manager, listener);
        mType = type;
    }

    @Override
    protected Loader<CategoryItemsResult> createLoader(int id, LoaderParams params) {
        // The type goes into the load parameters, so the provider can tell which list it is
        // serving.
        params.getBundle().putInt("type", mType);
        return new ProviderLoader<>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }

    /**
     * The update and get events both restart the loader in the same way.
     */
    @BusEvent.Subscribe(type = "UPDATE_GOAL_CATEGORIES")
    public void onUpdateCategories(BusEvent event){
        restart();
    }

    @BusEvent.Subscribe(type = "GET_GOAL_CATEGORIES")
    public void onGetCategories(BusEvent event) {
        restart();
    }
}
