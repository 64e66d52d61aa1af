// Small replacement of xUtils 2.x written for this project: a WHERE clause of "column op value" terms
// joined by AND. getSql()/getArgs() give it with ? and bound values; toString() writes the values in,
// numbers as they are and text quoted.
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder sql = new StringBuilder();
    private final StringBuilder literal = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    public static WhereBuilder b() {
        return new WhereBuilder();
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    /** op as the callers write it (" = ", "!=", " > "); a null value gives IS NULL for "=", else IS NOT NULL. */
    public WhereBuilder and(String columnName, String op, Object value) {
        String term = (sql.length() == 0 ? "" : " AND ") + "\"" + columnName + "\" ";
        if (value == null) {
            term += "=".equals(op.trim()) ? "IS NULL" : "IS NOT NULL";
            sql.append(term);
            literal.append(term);
        } else {
            term += op.trim() + " ";
            sql.append(term).append('?');
            literal.append(term).append(value instanceof Number || value instanceof Boolean || value instanceof Date
                    ? arg(value) : "'" + value.toString().replace("'", "''") + "'");
            args.add(arg(value));
        }
        return this;
    }

    private static String arg(Object value) {
        if (value instanceof Boolean) return (Boolean) value ? "1" : "0";
        if (value instanceof Date) return String.valueOf(((Date) value).getTime());
        return String.valueOf(value);
    }

    public String getSql() {
        return sql.toString();
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    @Override
    public String toString() {
        return literal.toString();
    }
}
