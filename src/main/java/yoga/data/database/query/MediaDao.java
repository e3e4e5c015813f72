/*
 * Queries MediaEntity rows keyed by media_data1_long together with media_parent and a type value,
 * sometimes narrowed by media_sex or media_data1_int. The type is fixed at 1, 2 or 4, or supplied
 * by the caller. List lookups go through queryList, single-row lookups through queryFirstOrdered
 * with no sort order, and countIntByData reads one column through queryInt against MediaTable's
 * content URI. Every method binds its values as strings in the exact order of the placeholders in
 * its clause.
 */
package yoga.data.database.query;

import com.data.database.batch.BaseDao;

import java.util.List;

import yoga.data.database.table.MediaTable;
import yoga.data.model.media.MediaEntity;

public class MediaDao extends BaseDao<MediaEntity> {

    public MediaDao() {
        super(MediaEntity.ENTITY_CREATOR);
    }

    public List<MediaEntity> listTypeTwoByDataParentAndSex(long dataId, int sex, int parent) {
        String where = "media_data1_long=? AND media_parent=? AND type=? AND media_sex =?";

        // The signature takes sex before parent, but the array follows the clause: data id,
        // parent, the fixed type 2, then sex. For example, (7, 1, 3) binds ["7", "3", "2", "1"].
        String[] selectionArgs = new String[] {
                String.valueOf(dataId), String.valueOf(parent), String.valueOf(2), String.valueOf(sex)
        };

        return queryList(where, selectionArgs, null);
    }

    public List<MediaEntity> listTypeTwoByDataParent(long dataId, int parent) {
        String where = "media_data1_long=? AND media_parent=? AND type=?";

        String[] selectionArgs = new String[] {
                String.valueOf(dataId), String.valueOf(parent), String.valueOf(2)
        };

        return queryList(where, selectionArgs, null);
    }

    public List<MediaEntity> listTypeOneByDataParent(long dataId, int parent) {
        String where = "media_data1_long=? AND media_parent=? AND type =?";

        String[] selectionArgs = new String[] {
                String.valueOf(dataId), String.valueOf(parent), String.valueOf(1)
        };

        return queryList(where, selectionArgs, null);
    }

    public MediaEntity getTypeOneByDataParent(long dataId, int parent) {
        String where = "media_data1_long=? AND media_parent=? AND type =?";

        String[] selectionArgs = new String[] {
                String.valueOf(dataId), String.valueOf(parent), String.valueOf(1)
        };

        // Single-row form of listTypeOneByDataParent. The null sort order requests no ORDER BY, so
        // this code does not fix which matching row comes first.
        return queryFirstOrdered(where, selectionArgs, null);
    }

    public MediaEntity getTypeOneByDataParentAndSex(long dataId, int parent, int sex) {
        String where = "media_data1_long=? AND media_parent=? AND type =? AND media_sex=?";

        String[] selectionArgs = new String[] {
                String.valueOf(dataId),
                String.valueOf(parent),
                String.valueOf(1),
                String.valueOf(sex)
        };

        return queryFirstOrdered(where, selectionArgs, null);
    }

    public List<MediaEntity> listTypeFourByDataParent(long dataId, int parent) {
        String where = "media_data1_long=? AND media_parent=? AND type =?";

        String[] selectionArgs = new String[] {
                String.valueOf(dataId), String.valueOf(parent), String.valueOf(4)
        };

        return queryList(where, selectionArgs, null);
    }

    public MediaEntity getTypeTwoByDataSexParentAndInt(long dataId, int sex, int dataInt, int parent) {
        String where = "media_data1_long=? AND media_sex=? AND media_parent=? AND type =? AND media_data1_int=?";

        // The parameter order (dataId, sex, dataInt, parent) differs from the clause order. The
        // array therefore puts parent before the fixed type 2 and places dataInt last, so each
        // value lines up with its placeholder.
        String[] selectionArgs = new String[] {
                String.valueOf(dataId),
                String.valueOf(sex),
                String.valueOf(parent),
                String.valueOf(2),
                String.valueOf(dataInt)
        };

        return queryFirstOrdered(where, selectionArgs, null);
    }

    /**
     * Same clause and argument layout as getTypeTwoByDataSexParentAndInt, with the type pinned to
     * 4 instead of 2.
     */
    public MediaEntity getTypeFourByDataSexParentAndInt(long dataId, int sex, int dataInt, int parent) {
        String where = "media_data1_long=? AND media_sex=? AND media_parent=? AND type =? AND media_data1_int=?";

        String[] selectionArgs = new String[] {
                String.valueOf(dataId),
                String.valueOf(sex),
                String.valueOf(parent),
                String.valueOf(4),
                String.valueOf(dataInt)
        };

        return queryFirstOrdered(where, selectionArgs, null);
    }

    // Reads the media_data1_int column of the matching row.
    public int countIntByData(long dataId) {
        // Only dataId comes from the caller; media_data2_int, media_parent and type are pinned to
        // 1, 1 and 2.
        String where = "media_data1_long=? AND media_data2_int=? AND media_parent=? AND type=?";

        String[] args = new String[] {
                String.valueOf(dataId), String.valueOf(1), String.valueOf(1), String.valueOf(2)
        };

        // Unlike the entity lookups, this reads a single column, so it names MediaTable.contentUri
        // and the column explicitly; no sort order is passed.
        return queryInt(MediaTable.contentUri, "media_data1_int",
                where, args, null);
    }

    public List<MediaEntity> listTypeByDataParent(long dataId, int parent, int type) {
        // General form of the typed list lookups. Passing type 1, 2 or 4 yields the same clause
        // and arguments as listTypeOneByDataParent, listTypeTwoByDataParent or
        // listTypeFourByDataParent.
        String selection = "media_data1_long=? AND media_parent=? AND type =?";

        String[] selectionArgs = new String[] {
                String.valueOf(dataId), String.valueOf(parent), String.valueOf(type)
        };

        return queryList(selection, selectionArgs, null);
    }
}
