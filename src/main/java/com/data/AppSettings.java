/*
 * Holds process-wide settings as static fields that stay at their defaults until init copies in
 * the caller's values, installs the log sink and keeps the application context.
 */
package com.data;

import android.content.Context;

import com.data.log.Logger;

public class AppSettings {

	public static boolean debug = true;
    public static boolean useCache = true;

    public static String appName;

	public static String basePath;

	/**
	 * Computed when the class loads, before basePath is set, so it reads "null/.db" until init
	 * recomputes it from the given basePath.
	 */
	public static String dbPath = basePath + "/.db";
	
	private static Context appContext;

	public static Context getAppContext() {
		return appContext;
	}

	public static void init(String basePath, String appName, boolean debug,
			boolean useCache, Context context, Logger.LogSink logSink) {
		AppSettings.debug = debug;
		AppSettings.useCache = useCache;
		AppSettings.appName = appName;
		AppSettings.basePath = basePath;
        AppSettings.dbPath = basePath + "/.db";
		// Keeps the application context rather than the passed one; getAppContext returns null
		// until init has run, and a null context here throws.
		AppSettings.appContext = context.getApplicationContext();
		Logger.setSink(logSink);
	}

}
