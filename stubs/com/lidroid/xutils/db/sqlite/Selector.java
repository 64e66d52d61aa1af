// Small replacement of xUtils 2.x written for this project: a SELECT on one entity's table.
// toString() gives the SQL with the values written in; DbUtils runs toSql() with getArgs() bound.
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.Table;

import java.util.ArrayList;
import java.util.List;

public class Selector {

    private final Class<?> entityType;
    private final String tableName;
    private String columns = "*";
    private WhereBuilder whereBuilder;
    private final List<String> orderBy = new ArrayList<String>();
    private int limit;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
        this.tableName = Table.get(null, entityType).tableName;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector where(WhereBuilder whereBuilder) {
        this.whereBuilder = whereBuilder;
        return this;
    }

    public Selector where(String columnName, String op, Object value) {
        return where(WhereBuilder.b(columnName, op, value));
    }

    /** The selected column expressions (default *). */
    public Selector select(String... columnExpressions) {
        columns = String.join(",", columnExpressions);
        return this;
    }

    public Selector orderBy(String columnName, boolean desc) {
        orderBy.add("\"" + columnName + "\"" + (desc ? " DESC" : ""));
        return this;
    }

    public Selector limit(int limit) {
        this.limit = limit;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    public String[] getArgs() {
        return whereBuilder == null ? new String[0] : whereBuilder.getArgs();
    }

    /** The SELECT with ? for the values; first: LIMIT 1. */
    public String toSql(boolean first) {
        return build(whereBuilder == null ? null : whereBuilder.getSql(), first ? 1 : limit);
    }

    @Override
    public String toString() {
        return build(whereBuilder == null ? null : whereBuilder.toString(), limit);
    }

    private String build(String where, int limit) {
        StringBuilder sb = new StringBuilder("SELECT ").append(columns).append(" FROM \"").append(tableName).append('"');
        if (where != null && where.length() > 0) sb.append(" WHERE ").append(where);
        if (!orderBy.isEmpty()) sb.append(" ORDER BY ").append(String.join(", ", orderBy));
        if (limit > 0) sb.append(" LIMIT ").append(limit);
        return sb.toString();
    }
}
