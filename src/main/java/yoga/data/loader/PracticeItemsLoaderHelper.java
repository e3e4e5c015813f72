/*
 * Loads a cursor of practices from a PracticeItemLoader, filtered by the source type and category
 * id that createLoader writes into the bundle on each load. The source type comes from the
 * constructor and can be changed later through the three named setters, which all go through the
 * private setSourceType. The category id is 0 until setCategoryId is called. While registered,
 * three kinds of successful bus events each reload the list without checking any id.
 */
package yoga.data.loader;

import android.app.Activity;
import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

import com.data.loader.LoaderParams;
import com.data.loader.ProviderLoader;

import yoga.androidbus.core.Bus;
import yoga.androidbus.core.BusEvent;
import yoga.androidbus.core.BusMarker;
import yoga.data.item.PracticeCursorResult;
import yoga.data.provider.PracticeItemLoader;

@SuppressWarnings("boxing")
public class PracticeItemsLoaderHelper extends com.data.loader.DataLoader<PracticeCursorResult> implements BusMarker {


    /**
     * 1 - custom
     * 2 - market
     * 3 - shared
     * */
    public static final int TYPE_CUSTOM = 1;
    public static final int TYPE_MARKET = 2;
    public static final int TYPE_SHARED = 3;    
    
    /**
     * The constructor always overwrites this initial 0, so 0 reaches the bundle only if a caller
     * passes it.
     */
    private int mSourceType = 0;
    private long mCategoryId;
    private final PracticeItemLoader mDataProvider = new PracticeItemLoader();
    private int mLoaderType;

    public PracticeItemsLoaderHelper(Context context, int loaderType, LoaderManager loaderManager,
            LoadListener dataHandler, int sourceType) {
        // A loaderType of 1 yields 111 and 2 yields 112, so instances built with different
        // loaderType values pass different numbers to the base class.
        super(loaderType + 110, context, loaderManager, dataHandler);
        mSourceType = sourceType;
        mLoaderType = loaderType;
    }

    @Override
    protected Loader<PracticeCursorResult> createLoader(int id, LoaderParams params) {
        params.getBundle().putInt("source_type", mSourceType);
        params.getBundle().putLong("category_id", mCategoryId);
        return new ProviderLoader<PracticeCursorResult>(mContext, mDataProvider, params);
    }

    public void registerEventListener() {
        Bus.subscribe((BusMarker)this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe((BusMarker)this);
    }

    @BusEvent.Subscribe(type = "PRACTICE_UPDATED")
    public void onPracticeUpdated(BusEvent evt) {
        // The event's practice id is not read, so a change to any practice reloads this list, even
        // one outside the current category.
        if (evt.resultCode == Activity.RESULT_OK) {
            restart();
        }
    }
    
    @BusEvent.Subscribe(type = "UPDATE_PRACTICES")
    public void onUpdatedServerPractices(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            restart(); 
        }        
    }
    
    @BusEvent.Subscribe(type = "GET_PRACTICES")
    public void onGetServerPractices(BusEvent evt) {
        if (evt.resultCode == Activity.RESULT_OK) {
            restart(); 
        }        
    }

    /**
     * Because this is private, after construction the source type can only become one of the three
     * TYPE_ constants.
     */
    private void setSourceType(int type) {
        mSourceType = type;
    }

    public void setSourceTypeCustom() {
        // Custom practices are stored with source type 1.
        setSourceType(TYPE_CUSTOM);
    }

    public void setSourceTypeMarket() {
        // Market practices are stored with source type 2.
        setSourceType(TYPE_MARKET);
    }
    
    public void setSourceTypeShared() {
        setSourceType(TYPE_SHARED);
    }
    
    /**
     * Takes effect on the next load. Changing it does not restart on its own.
     */
    public void setCategoryId(long categoryId) {
        mCategoryId = categoryId;
    }
}
