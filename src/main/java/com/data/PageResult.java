/*
 * Immutable: the single flag is fixed at construction and is the whole of the paging state.
 */
package com.data;

/**
 * Paging state of the last fetched page; PageLoader reads hasMore to report further pages.
 */
public class PageResult {

    public final boolean hasMore;

    public PageResult(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
