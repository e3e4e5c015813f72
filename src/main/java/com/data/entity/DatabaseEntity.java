/*
 * Base for stored entities: keeps a row id where -1 means none has been assigned, and reports -1
 * as its external id.
 */
package com.data.entity;

public abstract class DatabaseEntity implements ExternalIdentified {

    protected long id = -1;

    public final long getId() {
        return id;
    }

    @Override
    public long getExternalId() {
        return -1;
    }

    @Override
    public String toString() {
        return "DatabaseEntity{" +
                "id=" + id +
                '}';
    }
}
