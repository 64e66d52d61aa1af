// Small replacement of xUtils 2.x written for this project: builds an entity from the current cursor row.
package com.lidroid.xutils.db.sqlite;

import android.database.Cursor;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.table.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.Date;
import java.util.concurrent.atomic.AtomicLong;

public class CursorUtils {

    /** Columns without a matching field, and NULL values, leave the field as the constructor set it. */
    public static <T> T getEntity(DbUtils db, Cursor cursor, Class<T> entityType, long findCacheSequence) {
        Table table = Table.get(db, entityType);
        try {
            Constructor<T> constructor = entityType.getDeclaredConstructor();
            constructor.setAccessible(true);
            T entity = constructor.newInstance();
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                String name = cursor.getColumnName(i);
                Field f = name.equals(table.idColumn) ? table.id : table.columns.get(name);
                if (f == null || cursor.isNull(i)) continue;
                switch (Table.kind(f.getType())) {
                    case 'I': f.set(entity, cursor.getInt(i)); break;
                    case 'J': f.set(entity, cursor.getLong(i)); break;
                    case 'F': f.set(entity, cursor.getFloat(i)); break;
                    case 'D': f.set(entity, cursor.getDouble(i)); break;
                    case 'Z': f.set(entity, cursor.getInt(i) != 0); break;
                    case 'T': f.set(entity, new Date(cursor.getLong(i))); break;
                    default: f.set(entity, cursor.getString(i));
                }
            }
            return entity;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Numbers one lookup; getEntity takes it and needs nothing more from it here. */
    public static class FindCacheSequence {

        private static final AtomicLong SEQ = new AtomicLong();

        public static long getSeq() {
            return SEQ.incrementAndGet();
        }
    }
}
