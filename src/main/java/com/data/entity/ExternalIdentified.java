package com.data.entity;

/**
 * Id assigned by the outside source, separate from the local database id.
 */
public interface ExternalIdentified {

    /**
     * Get the external ID of entity from external source
     */
    long getExternalId();
}
