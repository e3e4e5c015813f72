package com.data.entity;

/**
 * Database object marker class
 */
public interface Entity extends Identifiable {

    // nothing to do
}
