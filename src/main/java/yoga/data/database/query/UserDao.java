/*
 * Finds one UserEntity by its user_external_id column, binding the id as a string and returning
 * what BaseDao's queryFirst gives for it.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import yoga.data.model.forum.mapping.UserEntity;

public class UserDao extends BaseDao<UserEntity> {

    public UserDao() {
        super(UserEntity.ENTITY_CREATOR);
    }

    public UserEntity getByUserExternalId(long userExternalId) {
        String where = "user_external_id=?";
        String[] selectionArgs = new String[] { String.valueOf(userExternalId) };
        return queryFirst(where, selectionArgs);
    }
}
