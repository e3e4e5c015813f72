/*
 * Adds a local row id to the external-id contract.
 */
package com.data.entity;

public interface Identifiable extends ExternalIdentified {

    long getId();
}
