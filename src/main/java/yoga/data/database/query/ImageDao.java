/*
 * Reads ImageEntity rows that match a parent id and media parent, optionally narrowed by media
 * sex, either as a list or as a single row. Each lookup builds a parameterized where clause and a
 * matching string argument array, then hands them to BaseDao's queryList or queryFirst. getImages
 * and getImage only forward to the longer-named methods.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.model.media.ImageEntity;

public class ImageDao extends BaseDao<ImageEntity> {

    public ImageDao() {
        super(ImageEntity.ENTITY_CREATOR);
    }

    public List<ImageEntity> listByParentAndMediaParent(long parentId, int mediaParent) {
        String where = "parent_id=? AND media_parent=?";

        String[] selectionArgs = new String[] {
                String.valueOf(parentId), String.valueOf(mediaParent)
        };

        return queryList(where, selectionArgs, null);
    }

    public List<ImageEntity> listByParentMediaParentAndSex(long parentId, int mediaParent, int mediaSex) {
        // The extra spaces in the clause change nothing; the arguments still bind in the order
        // parent id, media parent, media sex.
        String where = "parent_id=? AND media_parent=? AND media_sex =? ";

        String[] selectionArgs = new String[] {
                String.valueOf(parentId), String.valueOf(mediaParent), String.valueOf(mediaSex)
        };

        return queryList(where, selectionArgs, null);
    }

    public List<ImageEntity> getImages(long parentId, int mediaParent, int mediaSex) { return listByParentMediaParentAndSex(parentId, mediaParent, mediaSex); }

    public ImageEntity getByParentMediaParentAndSex(long parentId, int mediaParent, int mediaSex) {
        String where = "parent_id=? AND media_parent=? AND media_sex=? ";

        String[] selectionArgs = new String[] {
                String.valueOf(parentId), String.valueOf(mediaParent), String.valueOf(mediaSex)
        };

        // Same filter as listByParentMediaParentAndSex, but only the first matching row is
        // requested, through queryFirst.
        return queryFirst(where, selectionArgs);
    }

    public ImageEntity getImage(long parentId, int mediaParent, int mediaSex) { return getByParentMediaParentAndSex(parentId, mediaParent, mediaSex); }
}
