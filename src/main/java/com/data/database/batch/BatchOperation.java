/*
 * Holds one built ContentProviderOperation for BaseDao.executeBatch; the package-private
 * constructor limits creation to this package.
 */
package com.data.database.batch;

import android.content.ContentProviderOperation;

public class BatchOperation {
    public final ContentProviderOperation operation;

    BatchOperation(ContentProviderOperation operation) {
        this.operation = operation;
    }
}
