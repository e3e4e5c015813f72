/*
 * Ties an insert operation to its entity so executeBatch can write the provider-assigned id back
 * onto it.
 */
package com.data.database.batch;

import android.content.ContentProviderOperation;

import com.data.entity.MutableEntity;

public class EntityBatchOperation extends BatchOperation {
    public final MutableEntity entity;

    EntityBatchOperation(MutableEntity entity, ContentProviderOperation operation) {
        super(operation);
        this.entity = entity;
    }
}
