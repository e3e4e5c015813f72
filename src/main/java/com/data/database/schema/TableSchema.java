package com.data.database.schema;

import android.provider.BaseColumns;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Describes a table: its _id primary key column, the other columns, indices and constraints, and builds the
 * CREATE and DROP statements for it.
 */
public abstract class TableSchema implements BaseColumns {
    /**
     * This is a HashMap, so the columns in CREATE TABLE come out in no fixed order, and each name
     * can appear only once.
     */
    private Map<String, ColumnType> columns = new HashMap<>();
    private List<String> indices = new ArrayList<>();

    /**
     * Calls overridable methods from the constructor, so subclass fields are not initialized yet
     * when defineColumns and populateIndices run.
     */
    public TableSchema() {
        defineColumns(columns);
        populateIndices(indices);
    }

    public void populateIndices(List<String> indices) {
        //
        // Subclasses add their index definitions here.
        //
    }

    /**
     * @param previousVersion from where we migrate
     * @param newVersion      to which we migrate.
     * @return a list of upgrade statements; empty by default
     */
    public List<String> getUpgradeStatements(int previousVersion, int newVersion) {
        return Collections.emptyList();
    }

    /**
     * @return list of SQL Index create statements; empty by default
     */
    public List<String> getIndexStatements() {
        return Collections.emptyList();
    }

    public List<String> indices() {
        return indices;
    }

    /***
     * @return the DROP SQL statement
     */
    public final String getDropSql() {
        return "DROP TABLE IF EXISTS " + getTableName();
    }

    /**
     * @return the CREATE SQL statement
     */
    public final String getCreateSql() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(getTableName()).append(" (");
        // _id is always added as the INTEGER PRIMARY KEY; defineColumns must not define it again.
        builder.append(_ID).append(' ').append(ColumnType.INTEGER).append(" PRIMARY KEY");
        for (Map.Entry<String, ColumnType> entry : columns.entrySet()) {
            builder.append(", ").append(entry.getKey()).append(' ').append(entry.getValue());
        }
        String tableConstraints = getTableConstraints();
        // Constraints are added after all columns, as SQL requires.
        if (!TextUtils.isEmpty(tableConstraints)) {
            builder.append(", ").append(tableConstraints);
        }
        builder.append(")");
        return builder.toString();
    }

    @Override
    public String toString() {
        return getCreateSql() + "\n\n";
    }

    public String getTableConstraints() {
        return "";
    }

    public abstract String getTableName();

    public abstract void defineColumns(Map<String, ColumnType> columns);

    /**
     * A column type with its modifiers; withDefault and configure return a new instance, so the
     * shared constants stay plain.
     */
    public static class ColumnType {
        public static final ColumnType INTEGER = new ColumnType("INTEGER");
        public static final ColumnType TEXT = new ColumnType("TEXT");
        public static final ColumnType BOOLEAN = new ColumnType("BOOLEAN");
        public static final ColumnType LONG = new ColumnType("LONG");
        public static final ColumnType FLOAT = new ColumnType("FLOAT");
        public static final ColumnType BLOB = new ColumnType("BLOB");

        private final String name;
        private boolean notNull;
        private String defaultValue;

        ColumnType(String name) {
            this(name, false, null);
        }

        ColumnType(String name, boolean notNull, String defaultVal) {
            this.name = name;
            this.notNull = notNull;
            this.defaultValue = defaultVal;
        }

        public ColumnType withDefault(boolean notNullConstraint, int value) {
            return configure(notNullConstraint, String.valueOf(value));
        }

        public ColumnType configure(boolean notNull, String value) {
            return new ColumnType(name, notNull, value);
        }

        @Override
        public String toString() {
            // Renders the type and its modifiers, for example INTEGER.withDefault(true, 0) gives
            // "INTEGER NOT NULL DEFAULT 0".
            return name +
                    (notNull ? " NOT NULL" : "") +
                    (defaultValue != null ? " DEFAULT " + defaultValue : "");
        }
    }
}
