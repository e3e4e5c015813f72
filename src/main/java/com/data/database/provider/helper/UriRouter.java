/*
 * Extends UriMatcher to keep a TableHelper for each match code, so a single match yields the
 * helper. getHelper returns null for any code that has no stored helper.
 */
package com.data.database.provider.helper;

import android.content.UriMatcher;
import android.net.Uri;
import android.util.SparseArray;

public class UriRouter extends UriMatcher {
	private SparseArray<TableHelper> helpers = new SparseArray<TableHelper>();

	public UriRouter(int code) {
		super(code);
	}

	public void addRoute(String authority, String path, int code, TableHelper helper) {
		super.addURI(authority, path, code);

		helpers.append(code, helper);
	}

	public TableHelper getHelperByCode(int code) {
		return helpers.get(code);
	}

	public TableHelper getHelper(Uri uri) {
		int code = super.match(uri);

		return getHelperByCode(code);
	}
}
