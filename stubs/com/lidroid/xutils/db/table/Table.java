// Small replacement of xUtils 2.x written for this project: how an entity class maps to a table.
// Columns are the non-static, non-@Transient fields of a supported type, the subclass's field winning
// a name; the key is the @Id field, else the field named id or _id.
package com.lidroid.xutils.db.table;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Transient;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Table {

    private static final Map<Class<?>, Table> TABLES = new ConcurrentHashMap<Class<?>, Table>();

    public final String tableName;
    /** The key field, or null when the entity has none. */
    public final Field id;
    public final String idColumn;
    /** An int or long key is INTEGER PRIMARY KEY AUTOINCREMENT and is left out of inserts. */
    public final boolean autoIncrement;
    /** Column name to field, without the key. */
    public final Map<String, Field> columns = new LinkedHashMap<String, Field>();

    public static Table get(DbUtils db, Class<?> entityType) {
        return TABLES.computeIfAbsent(entityType, Table::new);
    }

    private Table(Class<?> type) {
        com.lidroid.xutils.db.annotation.Table t = type.getAnnotation(com.lidroid.xutils.db.annotation.Table.class);
        tableName = t != null && t.name().length() > 0 ? t.name() : type.getName().replace('.', '_');
        for (Class<?> c = type; c != null && !c.getName().startsWith("java.")
                && !c.getName().startsWith("android."); c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) || f.isSynthetic()
                        || f.isAnnotationPresent(Transient.class) || kind(f.getType()) == 0) continue;
                Column column = f.getAnnotation(Column.class);
                Id id = f.getAnnotation(Id.class);
                String name = column != null ? column.column()
                        : id != null && id.column().length() > 0 ? id.column() : f.getName();
                if (columns.containsKey(name)) continue;
                f.setAccessible(true);
                columns.put(name, f);
            }
        }
        String key = null;
        for (Map.Entry<String, Field> e : columns.entrySet()) {
            if (e.getValue().isAnnotationPresent(Id.class)) {
                key = e.getKey();
                break;
            }
        }
        if (key == null) key = columns.containsKey("id") ? "id" : columns.containsKey("_id") ? "_id" : null;
        idColumn = key;
        id = key == null ? null : columns.remove(key);
        autoIncrement = id != null && (kind(id.getType()) == 'I' || kind(id.getType()) == 'J');
    }

    /** I int, J long, F float, D double, Z boolean, S String, T Date (stored as ms); 0 = not a column. */
    public static char kind(Class<?> t) {
        if (t == int.class || t == Integer.class) return 'I';
        if (t == long.class || t == Long.class) return 'J';
        if (t == float.class || t == Float.class) return 'F';
        if (t == double.class || t == Double.class) return 'D';
        if (t == boolean.class || t == Boolean.class) return 'Z';
        if (t == String.class) return 'S';
        if (Date.class.isAssignableFrom(t)) return 'T';
        return 0;
    }
}
