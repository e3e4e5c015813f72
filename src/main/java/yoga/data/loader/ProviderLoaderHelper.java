/*
 * Loads album items through an AddPostImageLoader, passing the caller's params straight to a
 * ProviderLoader without adding any bundle values. It never subscribes to the bus, so it reloads
 * only when its owner asks.
 */
package yoga.data.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;

import com.data.loader.LoaderParams;
import com.data.loader.ProviderLoader;

import yoga.data.item.AlbumItemsResult;
import yoga.data.provider.AddPostImageLoader;

public class ProviderLoaderHelper extends com.data.loader.DataLoader<AlbumItemsResult> {
    private AddPostImageLoader dataProvider = new AddPostImageLoader();
    
    public ProviderLoaderHelper(Context context, LoaderManager loaderManager, LoadListener<AlbumItemsResult> dataSetter) {
        super(14, context, loaderManager, dataSetter);
    }

    @Override
    protected Loader<AlbumItemsResult> createLoader(int id, LoaderParams loadParams) {
        // Each loader receives the one dataProvider instance created with the helper.
        return new ProviderLoader<AlbumItemsResult>(mContext, dataProvider, loadParams);
    }
}
