/*
 * Holds one forum user row and maps it to and from the table behind UserTable.contentUri through
 * the nested EntityTable held in ENTITY_CREATOR. getContentValues writes userId, userType, fbId
 * and fbName into named columns, and create reads them back by fixed cursor positions that must
 * follow PROJECTIONS. userType has a setter but no getter; callers test it only through isInner
 * and isOuter.
 */
package yoga.data.model.forum.mapping;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.data.entity.EntityTable;
import com.data.entity.MutableEntity;

import java.util.ArrayList;
import java.util.List;

import yoga.data.database.table.UserTable;

public class UserEntity  extends MutableEntity {
    public static final EntityTable<UserEntity> ENTITY_CREATOR = new UserEntityCreator();

    private static class UserEntityCreator implements EntityTable<UserEntity> {
        /**
         * Positions into PROJECTIONS; each must equal its column's index there, since create reads
         * by position.
         */
        private static final int INDX_ID = 0;
        private static final int INDX_USER_ID = 1;
        private static final int INDX_USER_TYPE = 2;
        private static final int INDX_FB_ID = 3;
        private static final int INDX_FB_NAME = 4;


        public static final String[] PROJECTIONS = new String[]{
                "_id",
                "user_external_id",
                "user_type",
                "fb_id",
                "fb_name"
        };

        @Override
        public int getIdColumnPos() {
            return INDX_ID;
        }

        @Override
        public Uri getContentUri() {
            return UserTable.contentUri;
        }

        @Override
        public ContentValues getContentValues(UserEntity e) {
            ContentValues values = new ContentValues();

            // An id of 0 or less, as on a new UserEntity, writes no _id value.
            if (e.id > 0) {
                values.put("_id", e.id);
            }

            // userId goes to user_external_id, kept apart from _id, which holds the row id.
            values.put("user_external_id", e.userId);
            values.put("user_type", e.userType);
            values.put("fb_id", e.fbId);
            values.put("fb_name", e.fbName);
            return values;
        }

        @Override
        public UserEntity create(Cursor cursor) {
            UserEntity ret = new UserEntity();
            ret.id = (cursor.getLong(INDX_ID));
            ret.userId = (cursor.getLong(INDX_USER_ID));

            ret.userType = (cursor.getInt(INDX_USER_TYPE));
            ret.fbId = (cursor.getString(INDX_FB_ID));
            ret.fbName = (cursor.getString(INDX_FB_NAME));
            return ret;
        }

        @Override
        public List<UserEntity> createList() {
            return new ArrayList<UserEntity>();
        }

        @Override
        public String[] getProjections() {
            return PROJECTIONS;
        }
    }


    private long userId;
    private int userType;
    private String fbId;
    private String fbName;

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserType(int type) {
        userType = type;
    }

    /**
     * userType 1 means inner and 0 means outer; any other value, e.g. 2, makes both isInner and
     * isOuter return false.
     */
    public boolean isInner() {
        return userType == 1;
    }

    public boolean isOuter() {
        return userType == 0;
    }


    public String getFbId() {
        return fbId;
    }

    public void setFbId(String fbId) {
        this.fbId = fbId;
    }

    public String getFbName() {
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }
}
