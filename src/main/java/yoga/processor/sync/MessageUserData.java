/*
 * Finds the user that outgoing messages are attached to. On construction it looks up the stored
 * user id in the database and, if that finds nothing, asks UserSyncProcessor for a user. create()
 * builds a fresh instance each time, so every call repeats the lookup. hasUser reports whether
 * either source produced a user.
 */
package yoga.processor.sync;

import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;
import yoga.config.AppSettings;
import yoga.data.database.query.UserDao;
import yoga.data.model.forum.mapping.UserEntity;
import yoga.util.Logger;

public class MessageUserData {

	private static final String TAG = MessageUserData.class.getSimpleName();
	private static final boolean DEBUG = AppSettings.isDebugBuild;

	private UserDao userDao = new UserDao();
	private UserSyncProcessor userFactory = new UserSyncProcessor();

	/**
	 * Read once per instance; 0 when no id is stored, which skips the database lookup.
	 */
	private final long userId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, 0L);
	private UserEntity currentUser;
	private boolean loaded = false;

	private MessageUserData() {
		if (DEBUG) Logger.debug(TAG, "init<initInner> message");
		loadUser();
	}

	public static MessageUserData create() {
		return new MessageUserData();
	}

	private void loadUser() {
		// load current user
		if (currentUser == null && userId > 0) currentUser = userDao.getByUserExternalId(userId);
		// or create new (anonym)
		if (currentUser == null) {
			currentUser = userFactory.getUser();
			if (DEBUG) Logger.debug(TAG, "initAny: initAnyInternal user enity not found in DB, create user, user=" + currentUser);
		}
	}

	public boolean hasUser() {
		return currentUser != null;
	}

	public UserEntity getUser() {
		return currentUser;
	}
}
