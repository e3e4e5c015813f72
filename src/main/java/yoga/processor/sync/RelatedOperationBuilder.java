/*
 * Queues the insert of a link row of type T between a main record and a related record of type K.
 * When the related record has no id yet, it is inserted first. Subclasses supply the two DAOs, the
 * link factory, the setters and the two column names. The builder decides on each call whether
 * each side is referenced by a known id or by a position in the same operations list.
 */
package yoga.processor.sync;

import com.data.database.batch.BaseDao;
import com.data.database.batch.BatchOperation;
import com.data.database.batch.ColumnValue;
import com.data.entity.MutableEntity;

import java.util.ArrayList;

import yoga.config.AppSettings;
import yoga.util.Logger;

public abstract class RelatedOperationBuilder<T extends MutableEntity, K extends MutableEntity> {

    private final static boolean DEBUG = AppSettings.DEBUG;

    public abstract String getLogTag();

    public abstract BaseDao<T> getMainDao();

    public abstract BaseDao<K> getRelatedDao();

    public abstract T createMain();

    public abstract void setMainId(T main, long id);

    public abstract void setRelatedId(T main, long id);

    public abstract void setPosition(T main, int position);

    /**
     * pos is read before anything is added, so a new related record's insert lands at index pos,
     * and the link stores pos in the getMainColumn column. Example: with 3 queued operations, a
     * new related record and mainId 10, the related insert goes to index 3 and the link gets main
     * id 10 plus 3 in that column. With a known related id the link carries that id, and mainPos,
     * when not -1, goes into the getRelatedColumn column. If mainId is 0 or less and mainPos is
     * -1, no link is queued, though a new related record is still inserted.
     */
    protected void addRelatedOperation(ArrayList<BatchOperation> operations, K related,
            long mainId, int mainPos) {
        int pos = operations.size();
        T main = createMain();
        if (related.getId() > 0) {
            setRelatedId(main, related.getId());
            if (mainId > 0) {
                setMainId(main, mainId);
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: we have main data and related goal, add main Goal");
                operations.add(getMainDao().prepareInsert(main));
            } else if (mainPos != -1) {
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: main does NOT exist, related exist, mainPos=" + mainPos
                                + ", Related goal Id=" + related.getId());
                operations.add(getMainDao().prepareInsertWithValues(main,
                        new ColumnValue(getRelatedColumn(), mainPos)));
            }
        } else {
            operations.add(getRelatedDao().prepareInsert(related));
            if (mainId > 0) {
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: main exist, related does NOT exists, mainId=" + mainId);
                setMainId(main, mainId);
                operations.add(getMainDao().prepareInsertWithValues(main,
                        new ColumnValue(getMainColumn(), pos)));
            } else if (mainPos != -1) {
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: main does NOT exist, Related does NOT exists");
                operations.add(getMainDao().prepareInsertWithValues(main,
                        new ColumnValue(getRelatedColumn(), mainPos),
                        new ColumnValue(getMainColumn(), pos)));
            }
        }
    }

    /**
     * Makes the same choices as addRelatedOperation, but also sets the link's position. It passes
     * the related id to the setId hook even when that id is 0 or less.
     */
    public void addRelatedOperationAt(ArrayList<BatchOperation> operations, K related, int position,
            long mainId, int mainPos) {
        int pos = operations.size();
        T main = createMain();
        setId(main, related.getId());
        setPosition(main, position);
        if (related.getId() > 0) {
            setRelatedId(main, related.getId());
            if (mainId > 0) {
                setMainId(main, mainId);
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: we have main data and related goal, add main Goal");
                operations.add(getMainDao().prepareInsert(main));
            } else if (mainPos != -1) {
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: main does NOT exist, related exist, mainPos=" + mainPos
                                + ", Related goal Id=" + related.getId());
                operations.add(getMainDao().prepareInsertWithValues(main,
                        new ColumnValue(getRelatedColumn(), mainPos)));
            }
        } else {
            operations.add(getRelatedDao().prepareInsert(related));
            if (mainId > 0) {
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: main exist, related does NOT exists, mainId=" + mainId);
                setMainId(main, mainId);
                operations.add(getMainDao().prepareInsertWithValues(main,
                        new ColumnValue(getMainColumn(), pos)));
            } else if (mainPos != -1) {
                if (DEBUG) Logger.debug(getLogTag(),
                        "addRelatedOperation: main does NOT exist, Related does NOT exists");
                operations.add(getMainDao().prepareInsertWithValues(main,
                        new ColumnValue(getRelatedColumn(), mainPos),
                        new ColumnValue(getMainColumn(), pos)));
            }
        }
    }

    // Hook for subclasses; does nothing by default.
    protected void setId(T main, long id){
    }

    /**
     * A null related record queues nothing.
     */
    public void addOptionalRelatedOperation(ArrayList<BatchOperation> operations, K related,
            long mainId, int mainPos) {
        if (related != null){
            addRelatedOperation(operations, related, mainId, mainPos);
        }
    }

    /**
     * Column that receives the related record's batch index when that record is inserted in the
     * same batch.
     */
    public abstract String getMainColumn();

    /**
     * Column that receives mainPos when the main record has no id yet.
     */
    public abstract String getRelatedColumn();
}
