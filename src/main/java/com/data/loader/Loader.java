/*
 * A single-method contract: given LoaderParams, build and return a DataSet of type T.
 */
package com.data.loader;

import com.data.dataset.DataSet;

public interface Loader<T extends DataSet> {
    /**
     * Runs on the loader's background thread; ProviderLoader closes the result once it is
     * replaced or reset.
     */
    T load(LoaderParams params);
}
