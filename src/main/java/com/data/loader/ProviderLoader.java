/*
 * Adapts a Loader to the framework's AsyncTaskLoader. The provider runs on the background thread,
 * while this class caches the latest DataSet, hands it out again on restart, and closes each
 * result it replaces, discards or drops on reset. current is the result last handed out, previous
 * is the one it replaced, and delivered records that deliverResult has run at least once.
 */
package com.data.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import com.data.AppSettings;
import com.data.dataset.DataSet;
import com.data.log.Logger;

public class ProviderLoader<T extends DataSet> extends AsyncTaskLoader<T> {

    private static final String logTag  = ProviderLoader.class.getSimpleName();
    private static final boolean logEnabled = AppSettings.debug;

    private Loader<T> provider;
    private LoaderParams params;
    private T current;
    private boolean delivered;
    private T previous;
    /**
     * Static, so this one flag is shared by every ProviderLoader instance.
     */
    private static volatile boolean loading = false;

    public ProviderLoader(Context context, Loader<T> provider, LoaderParams params) {
        super(context);
        this.provider = provider;
        this.params = params;
    }

    @Override
    public T loadInBackground() {
        if (logEnabled) Logger.debug(logTag, "loadInBackground: started");
        // The provider's result is returned as is, null included. The framework then passes it to
        // deliverResult, or to onCanceled if the load was cancelled.
        T newData = provider.load(params);
        loading = false;
        if (logEnabled) Logger.debug(logTag, "loadInBackground: finished");
        return newData;
    }

    public boolean isDelivered() {
        return delivered;
    }

    @Override
    public void deliverResult(T data) {
        // Set even after a reset; DataLoader.restart uses this to tell whether a started load has
        // finished.
        delivered = true;
        if (isReset()) {
            // A result came in after the loader was reset
            if (current != null) {
                current.close();
            }
            return;
        }

        // The old result stays open until the new one is delivered, so the UI never holds a closed
        // set.
        previous = current;
        // Example: with A cached and B arriving while started, previous becomes A and current
        // becomes B. B goes to the UI, and only then is A closed.
        current = data;

        // While stopped, the result is only cached; the next onStartLoading delivers it.
        if (isStarted()) {
            super.deliverResult(current);
        }

        // Same-object redelivery from onStartLoading must not close the data still in use.
        if ((previous != null)
                && (previous != current)) {
            previous.close();
        }
    }

    /**
     * A cancelled load closes only the discarded result; the cached current result stays open.
     */
    @Override
    public void onCanceled(T data) {
        if ((data != null) && (data != current)) {
            data.close();
        }
    }

    @Override
    protected void onStartLoading() {
        if (current != null) {
            // The cached result goes out at once, so the UI has data while any reload runs. In
            // deliverResult, previous equals current, so nothing is closed.
            deliverResult(current);
        }

        // Loads only when content changed or nothing is cached; otherwise the cached result is
        // just redelivered.
        if (takeContentChanged() || current == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        // Cancels any load in flight first, then closes and drops the cache. The next start
        // therefore sees current == null and always loads afresh.
        super.onReset();
        onStopLoading();

        if (current != null) {
            current.close();
        }
        current = null;
    }
}
