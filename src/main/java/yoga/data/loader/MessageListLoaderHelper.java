/*
 * Configures the inherited MessageLoaderHelper with the fixed number 17, and passes the context,
 * loader manager and listener through unchanged.
 */
package yoga.data.loader;

import android.app.LoaderManager;
import android.content.Context;

import yoga.androidbus.core.BusMarker;

public class MessageListLoaderHelper extends MessageLoaderHelper implements BusMarker {

    public MessageListLoaderHelper(Context context, LoaderManager loaderManager,
            com.data.loader.DataLoader.LoadListener dataHandler) {
        super(17, context, loaderManager, dataHandler);
    }
}
