/*
 * Drives one LoaderManager loader under a fixed id and turns each request kind (first load,
 * restart, next page, delete by id) into a LoaderParams bundle that reaches the subclass's
 * createLoader through onCreateLoader. Results come back through the internal callbacks, which set
 * the error flag, notify the LoadListener of success or failure and may force one extra load. The
 * mInitialized flag keeps onLoadStarted from firing again while a load is already reported as
 * started. Subclasses supply createLoader and may override the hook methods.
 */
package com.data.loader;

import android.app.LoaderManager;
import android.content.Context;
import android.content.Loader;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.data.AppSettings;
import com.data.dataset.DataSet;
import com.data.log.Logger;

public abstract class DataLoader<T extends DataSet> {

    public interface LoadListener<T extends DataSet> {

        public void onLoadStarted(int loaderId);

        public void onLoadFinish(int loaderId, T container);

        public void onLoadFail(int loaderId, T container, Exception e);
    }

    private static final String EXTRA_LOADER_PARAMS = "extra_loader_params";

    private static final String TAG = DataLoader.class.getSimpleName();
    private static final String DEFAULT_PARENT_TAG = "";
    private static final boolean LOG = AppSettings.debug;

    protected Context mContext;
    protected LoaderManager mLoaderManager;
    private final LoaderManager.LoaderCallbacks<T> mLoaderInternalCallback = new LoaderManager.LoaderCallbacks<T>() {

        @Override
        public Loader<T> onCreateLoader(int loaderId, Bundle restoreBundle) {
            // params stays null when no bundle or key is given, so createLoader must accept a null
            // LoaderParams.
            LoaderParams params = null;
            if (restoreBundle != null && restoreBundle.containsKey(EXTRA_LOADER_PARAMS)) {
                params = (LoaderParams) restoreBundle.getParcelable(EXTRA_LOADER_PARAMS);
            }
            return createLoader(loaderId, params);
        }

        @Override
        public void onLoadFinished(Loader<T> listLoader, T container) {
            handleLoadFinished(listLoader, container);
        }

        public void handleLoadFinished(Loader<T> listLoader, T container) {
            if (LOG)
                Logger.debug(TAG, getTag() + "onLoadFinished: listLoader=" + listLoader.getId());
            // The subclass hook sees every delivered container, failed or not, before the error
            // check.
            onNewContainer(container);

            if (container.getError() != null) {
                onException(container.getError());
                // A failure drops any pending follow-up load, so it does not carry over to a later
                // successful delivery.
                mPostUpdate = false;
                mHasError = true;
                if (mLoaderCallback != null) {
                    mLoaderCallback.onLoadFail(listLoader.getId(), container, container.getError());
                }
            } else {
                mHasError = false;

                if (mLoaderCallback != null) {
                    mLoaderCallback.onLoadFinish(listLoader.getId(), container);
                }

                // A pending follow-up is served by one extra forced load of the same loader;
                // clearing the flag first keeps that next delivery from forcing yet another load.
                if (mPostUpdate) {
                    mPostUpdate = false;
                    listLoader.forceLoad();
                }

            }
        }

        @Override
        public void onLoaderReset(Loader<T> listLoader) {
            if (LOG)
                Logger.debug(TAG, getTag() + "onLoaderReset: id=" + listLoader.getId());
            onResetLoader();
        }
    };
    protected int mLoaderId;
    protected LoadListener mLoaderCallback;
    protected String mGroupId;
    protected String mSearchQuery;
    protected boolean mHasError;
    protected boolean mInitialized;
    protected long mExternalId;
    protected boolean mPostUpdate;


    protected DataLoader(int loaderId, Context context, LoaderManager loaderManager, LoadListener<T> callback) {
        this(loaderId, DEFAULT_PARENT_TAG, context, loaderManager, callback);
    }

    protected String getTag() {
        return DEFAULT_PARENT_TAG;
    }


    protected DataLoader(int loaderId, String tag, Context context, LoaderManager loaderManager, LoadListener<T> callback) {
        this.mContext = context;
        this.mLoaderManager = loaderManager;
        this.mLoaderId = loaderId;
        this.mLoaderCallback = callback;
        this.mGroupId = tag;
    }

    protected void onNewContainer(T container) { }

    protected void onResetLoader() { }

    public boolean isInitialized() {
        return mInitialized;
    }

    /**
     * initLoader reuses an existing loader with this id, so these initial params reach
     * createLoader only when none exists yet. onLoadStarted fires only when mInitialized is false,
     * and is called without a null check, so a callback is required here.
     */
    public synchronized void init() {
        Bundle params = new Bundle();
        params.putParcelable(EXTRA_LOADER_PARAMS, LoaderParams.forInitial(mGroupId, mSearchQuery));

        if (!mInitialized) {
            mLoaderCallback.onLoadStarted(mLoaderId);
        }
        mLoaderManager.initLoader(mLoaderId, params, mLoaderInternalCallback);
        mInitialized = true;
    }

    public synchronized void restart() {
        // Cleared first so that, unless a running load is found below, the restart is reported
        // through onLoadStarted.
        mInitialized = false;

        Loader<T> loader = mLoaderManager.getLoader(mLoaderId);
        if (loader == null) {
            init();
        } else {
            if (loader instanceof ProviderLoader) {
                ProviderLoader containerLoader = (ProviderLoader) loader;
                // A started but undelivered load is cancelled (on API 16 and up) and mInitialized
                // is set, so no second onLoadStarted is reported for it; the loader is still
                // restarted below with the restart params.
                if (containerLoader.isStarted() && !containerLoader.isDelivered()) {
                    if (LOG)
                        Log.w(TAG, getTag() + "restart: ignore because current loader is running, id=" + loader.getId());

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        if (LOG)
                            Log.w(TAG, getTag() + "cancel load loader, id=" + loader.getId());
                        containerLoader.deliverCancellation();
                        containerLoader.cancelLoad();
                    }
                    mInitialized = true;
                }
            }


            Bundle params = new Bundle();
            params.putParcelable(EXTRA_LOADER_PARAMS, LoaderParams.forRestart(mGroupId, mSearchQuery));

            mLoaderManager.restartLoader(mLoaderId, params, mLoaderInternalCallback);

            if (!mInitialized) {
                mLoaderCallback.onLoadStarted(mLoaderId);
            }
            mInitialized = true;
        }
    }

    /**
     * True only while the manager holds a loader under mLoaderId; before that, loadMore performs
     * init instead of loading another page.
     */
    public synchronized boolean canLoadMore() { return mLoaderManager.getLoader(mLoaderId) != null; }


    public synchronized void loadMore() {
        if (mLoaderManager.getLoader(mLoaderId) == null) {
            init();
        } else {
            Bundle params = new Bundle();
            params.putParcelable(EXTRA_LOADER_PARAMS, LoaderParams.forMore(mGroupId, mSearchQuery));

            mLoaderManager.restartLoader(mLoaderId, params, mLoaderInternalCallback);
            mInitialized = true;
        }
    }

    /**
     * The query stays in mSearchQuery and goes into the params of every later init, restart,
     * loadMore and delete until replaced.
     */
    public synchronized void search(String query) {
        mSearchQuery = query;
        restart();
    }

    public void destroy() {
        mInitialized = false;
        mLoaderManager.destroyLoader(mLoaderId);
    }

    /**
     * When no loader exists yet, init runs instead, and its initial params carry externalId 0
     * rather than this id.
     */
    public synchronized void deleteByExternalId(long eventId) {
        this.mExternalId = eventId;

        if (mLoaderManager.getLoader(mLoaderId) == null) {
            init();
        } else {
            Bundle params = new Bundle();
            params.putParcelable(EXTRA_LOADER_PARAMS, LoaderParams.forDelete(mGroupId, mSearchQuery, mExternalId));
            mLoaderManager.restartLoader(mLoaderId, params, mLoaderInternalCallback);
            mInitialized = true;
        }
    }

    protected void onException(Exception e) {

    }

    protected abstract Loader<T> createLoader(int loaderId, LoaderParams params);
}
