package com.data.loader;

import com.data.dataset.DataSet;

public interface ContainerProvider<T extends DataSet> {
    /**
     * Runs on the loader's background thread; ContainerLoader closes the result once it is
     * replaced or reset.
     */
    T provide(LoaderParams params);
}
