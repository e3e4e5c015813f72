/*
 * Keeps a single local user row, keyed by the user id stored in general preferences; -1 is read
 * when no id is saved. saveUser writes the given facebookId and facebookName into that row,
 * creating it if needed. getUser returns the stored row, or creates one from the values saved in
 * preferences.
 */
package yoga.processor.sync;

import yoga.config.AppSettings;
import yoga.data.database.query.UserDao;
import yoga.data.model.forum.mapping.UserEntity;
import app.prefs.GeneralPrefs;
import app.prefs.PrefsRegistry;

public class UserSyncProcessor {

    private static final String logTag = UserSyncProcessor.class.getSimpleName();
    private static final boolean debugEnabled;
    private UserDao userDao = new UserDao();

    public UserSyncProcessor() {
    }

    /**
     * Saves at once through the static UserDao.save, not through a batch, and returns the new
     * entity.
     */
    private UserEntity createUser(String facebookId, String facebookName) {
        long userId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, -1L);
        UserEntity userEntity = new UserEntity();
        userEntity.setUserId(userId);
        userEntity.setFbId(facebookId);
        userEntity.setFbName(facebookName);
        UserDao.save(UserEntity.ENTITY_CREATOR, userEntity);
        return userEntity;
    }

    public void saveUser(String facebookId, String facebookName) {
        long userId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, -1L);
        UserEntity entity = this.userDao.getByUserExternalId(userId);
        if (entity == null) {
            this.createUser(facebookId, facebookName);
        } else {
            entity.setFbId(facebookId);
            entity.setFbName(facebookName);
            UserDao.update(UserEntity.ENTITY_CREATOR, entity);
        }

    }

    /**
     * Reading can write: with no matching row, a new row is saved from the preference values,
     * which are empty strings when unset.
     */
    public UserEntity getUser() {
        long userId = PrefsRegistry.general.getLong(GeneralPrefs.GeneralKey.USER_ID, -1L);
        UserEntity userEntity = this.userDao.getByUserExternalId(userId);
        String facebookId = PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_ID, "");
        String facebookName = PrefsRegistry.general.getString(GeneralPrefs.GeneralKey.USER_FACEBOOK_NAME, "");
        return userEntity == null ? this.createUser(facebookId, facebookName) : userEntity;
    }

    static {
        debugEnabled = AppSettings.isDebugBuild;
    }
}
