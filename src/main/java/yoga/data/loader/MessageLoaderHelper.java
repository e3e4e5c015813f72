/*
 * Loads paged messages for one parent token through a MessagePaginationDataProvider. The token is
 * copied into each load's parameters, and changing it clears the provider's cache and restarts. A
 * MESSAGES_UPDATED bus event restarts the load only when it names the current token. mIsInLoading
 * goes true when a loader is created and false when a result container arrives, which isLoading
 * reports to callers.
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
import yoga.data.item.MessagesResult;
import yoga.data.provider.MessagePaginationDataProvider;

public class MessageLoaderHelper extends DataLoader<MessagesResult> implements BusMarker {
    private final MessagePaginationDataProvider mDataProvider;
    /**
     * Starts as an empty string, so the first setParentToken with any other value restarts the
     * load.
     */
    private String mParentToken = "";
    /**
     * Set in createLoader and cleared in onNewContainer; it stays true if a load never delivers a
     * container.
     */
    private boolean mIsInLoading;

    public MessageLoaderHelper(int loaderId, Context context, LoaderManager manager,
                               DataLoader.LoadListener listener) {
        // The caller chooses the loader id here; the other constructor uses 16.
        super(loaderId, context, manager, listener);

        // create the internal data provider
        mDataProvider = new MessagePaginationDataProvider();
    }

    public MessageLoaderHelper(Context context, LoaderManager manager,
                               DataLoader.LoadListener listener) {
        super(16, context, manager, listener);

        // create the internal data provider
        mDataProvider = new MessagePaginationDataProvider();
    }

    @Override
    protected Loader<MessagesResult> createLoader(int id, LoaderParams params) {
        // The flag is raised before the loader is returned, so isLoading is true as soon as a load
        // is set up.
        mIsInLoading = true;
        // pass in the needed parameters
        params.getBundle().putString("parent_token", mParentToken);
        return new ProviderLoader<MessagesResult>(mContext, mDataProvider, params);
    }

    /**
     * Returns the current parent token, which may be null if one was set.
     */
    public String getParentLoader() {
        return mParentToken;
    }

    public void setParentToken(String parentToken) {
        setParentToken(parentToken, false);
    }

    // forceStart restarts the loader even if the token is unchanged
    public void setParentToken(String parentToken, boolean forceStart) {
        // A restart happens on a changed token, on a null current token or on forceStart; for
        // example, setting "a" twice restarts once, but setting null twice restarts both times,
        // since a null current token always passes the check.
        if (mParentToken == null || !mParentToken.equals(parentToken) || forceStart) {
            mParentToken = parentToken;
            mDataProvider.clearCache();
            restart();
        }
    }

    public void registerEventListener() {
        Bus.subscribe(this);
    }

    public void unregisterEventListener() {
        Bus.unSubscribe(this);
    }

    @BusEvent.Subscribe(type = "MESSAGES_UPDATED")
    public void onConversationUpdated(BusEvent event) {
        // Only a matching parent_token in the event's bundle restarts the load; a null current
        // token never matches.
        String parentToken = event.bundleInput.getString("parent_token");
        if (mParentToken != null && mParentToken.equals(parentToken)) {
            restart();
        }
    }

    public boolean isLoading() {
        return mIsInLoading;
    }

    // true if the given token differs from the current one
    public boolean needReload(String parentToken) {
        // True when the tokens differ or the current token is null; for example, with a current
        // token of "a", needReload("a") is false and needReload("b") is true.
        return !(mParentToken != null && mParentToken.equals(parentToken));
    }

    @Override
    public void destroy() {
        super.destroy();
        // The cache is cleared after the base destroy, so a later load on this provider starts
        // without cached pages.
        mDataProvider.clearCache();
    }

    @Override
    protected void onNewContainer(MessagesResult container) {
        // Any delivered container ends the loading state, whatever it contains.
        mIsInLoading = false;
    }
}
