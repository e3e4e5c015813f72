/*
 * Builds a SELECT statement as plain text by appending each clause in the order its method is
 * called, so callers must chain the methods in SQL order. Every clause ends with a space, and
 * values are inserted as given, without quoting. For example select(new
 * String[]{"a","b"}).from("t").where("a=1").limit("5") builds "SELECT a, b FROM t WHERE a=1 LIMIT
 * 5 ".
 */
package com.data.database.provider.helper;

import android.text.TextUtils;

public class SelectQueryBuilder {
	private StringBuilder builder = new StringBuilder();

	public SelectQueryBuilder() {
		builder.append("SELECT").append(' ');
	}

	public SelectQueryBuilder select(String[] fields) {
		return select(null, fields);
	}

	/**
	 * With no fields this selects *; a distinct column is placed before the fields as "DISTINCT
	 * col, ".
	 */
	public SelectQueryBuilder select(String distinctColumn, String[] fields) {
		if (!TextUtils.isEmpty(distinctColumn)) {
			builder.append("DISTINCT")
				.append(' ')
				.append(distinctColumn)
				.append(',')
				.append(' ');
		}

		if (fields == null || fields.length == 0) {
			builder.append('*');
		} else {
			boolean first = true;
			for (String field : fields) {
				if (!first) {
					builder.append(',').append(' ');
				}

				builder.append(field);

				first = false;
			}
		}

		// The trailing space separates the column list from the next clause.
		builder.append(' ');

		return this;
	}

	public SelectQueryBuilder from(String table) {
		builder.append("FROM")
			.append(' ')
			.append(table)
			.append(' ');

		return this;
	}

	public SelectQueryBuilder leftJoin(String table, String column, String joinTable, String joinColumn) {
		leftJoin(table, column, joinTable, joinColumn, "");

		return this;
	}

	/**
	 * The condition always compares table.column with joinTable.joinColumn, and
	 * additionalConditions follow a space inside the parentheses, so leftJoin("b","id","a","bId")
	 * gives "LEFT OUTER JOIN b ON (b.id=a.bId ) ".
	 */
	public SelectQueryBuilder leftJoin(String table, String column, String joinTable, String joinColumn, String additionalConditions) {
		builder.append("LEFT OUTER JOIN")
			.append(' ')
			.append(table)
			.append(' ')
			.append("ON")
			.append(' ')
			.append('(')
			.append(table)
			.append('.')
			.append(column)
			.append('=')
			.append(joinTable)
			.append('.')
			.append(joinColumn)
			.append(' ')
			.append(additionalConditions)
			.append(')')
			.append(' ');

		return this;
	}

	public SelectQueryBuilder where(String condition) {
		// A null or empty argument adds nothing, and groupBy, orderBy and limit behave the same
		// way.
		if (!TextUtils.isEmpty(condition)) {
			builder.append("WHERE")
				.append(' ')
				.append(condition)
				.append(' ');
		}

		return this;
	}

	public SelectQueryBuilder groupBy(String groupBy) {
		if (!TextUtils.isEmpty(groupBy)){
			builder.append("GROUP BY")
					.append(' ')
					.append(groupBy)
					.append(' ');
		}

		return this;
	}

	public SelectQueryBuilder orderBy(String orderBy) {
		if (!TextUtils.isEmpty(orderBy)) {
			builder.append("ORDER BY")
				.append(' ')
				.append(orderBy)
				.append(' ');
		}

		return this;
	}

	public SelectQueryBuilder limit(String limit) {
		if (!TextUtils.isEmpty(limit)) {
			builder.append("LIMIT")
				.append(' ')
				.append(limit)
				.append(' ');
		}

		return this;
	}

	/**
	 * The buffer is not reset, so methods called after build keep appending to the same text.
	 */
	public String build() {
		return builder.toString();
	}
}
