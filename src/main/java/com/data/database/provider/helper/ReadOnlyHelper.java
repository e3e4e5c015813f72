/*
 * Adds nothing to TableHelper; applyBatch checks for this type to skip applying operations.
 */
package com.data.database.provider.helper;

public class ReadOnlyHelper extends TableHelper {

	public ReadOnlyHelper(String table) {
		super(table);
	}
}
