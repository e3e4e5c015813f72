/*
 * Keeps a growing list of items fetched page by page and turns each load request into a refresh,
 * append, reload or single removal, then returns a DataSet built from the processed list.
 * Subclasses supply fetching, page state, post-processing and result creation. The mutating
 * methods and result building all lock this loader, so the list does not change while a result is
 * built.
 */
package com.data.pager;

import com.data.PageResult;
import com.data.dataset.DataSet;
import com.data.entity.ExternalIdentified;
import com.data.loader.Loader;
import com.data.loader.LoaderParams;
import com.data.log.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class PageLoader<T extends ExternalIdentified> implements Loader {
	
	private static final String TAG = PageLoader.class.getSimpleName();

	private LoaderParams loaderParams;

	private List<T> items = new ArrayList<T>();

	public abstract PageResult getPageResult();


	public synchronized void refresh(LoaderParams loaderParams) {
		this.loaderParams = loaderParams;

		// A null page token asks for the first page; the list is cleared only after the fetch
		// returns, so a fetch that throws leaves the old items in place.
		List<T> list = fetchPage(null, this.loaderParams);
		items.clear();
		if (list != null) {
			items.addAll(list);
		}
	}

	public synchronized void append(LoaderParams loaderParams) {

		// Without page state nothing has been loaded yet, so appending falls back to a refresh.
		if (getPageResult() != null) {
			this.loaderParams = loaderParams;
			List<T> list = fetchPage("", this.loaderParams);
			// A null list from fetchPage throws here, and load catches that and returns it as the
			// error.
			items.addAll(list);
		} else {
			// refresh data
			refresh(loaderParams);
		}
	}

	

	public synchronized void reload(LoaderParams params) {
		refresh(params);
	}

	public synchronized void removeItem(LoaderParams params) {
		// Removes only the first item with a matching external id; breaking right after remove
		// keeps the iterator from throwing ConcurrentModificationException on its next step.
		for (T item : items) {
			if (item.getExternalId() == params.externalId) {
				items.remove(item);
				break;
			}
		}
	}

	public abstract List<T> fetchPage(String pageToken, LoaderParams params);
	
	
	@Override
	public DataSet<T> load(LoaderParams params) {

		Exception error = null;
		try {
			if (params.isRefresh()) {
				refresh(params);

			} else if (params.isLoadMore()) {
				append(params);

			} else if (params.isRestart()) {
				reload(params);

			} else if (params.isDelete()) {
				removeItem(params);
			}

		} catch (Exception e) {
			// A failure does not stop a result from being built: the current items still go out
			// with the exception attached.
			error = e;
			Logger.error(TAG, e.getMessage(), e);
		}
		synchronized (this) {
			return createResult(process(items), hasMorePages(), error);
		}
	}
	
	public abstract DataSet<T> createResult(List<T> process, boolean hasMorePages, Exception error);

	public abstract List<T> process(List<T> items2);


	protected boolean hasMorePages() {
		PageResult pr = getPageResult();
		// No page state means no further pages.
		return pr == null ? false : pr.hasMore;
	}
	
}
