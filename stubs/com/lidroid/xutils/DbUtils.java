// Small replacement of xUtils 2.x written for this project: an ORM over android.database.sqlite for
// the entity classes described by db.table.Table. Values go in as bound parameters.
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DbUtils {

    public interface DbUpgradeListener {
        void onUpgrade(DbUtils db, int oldVersion, int newVersion);
    }

    private interface Work {
        void run() throws Exception;
    }

    private static final Map<String, DbUtils> INSTANCES = new HashMap<String, DbUtils>();

    private final SQLiteDatabase database;
    private boolean allowTransaction;
    private boolean debug;

    private DbUtils(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Opens dbDir/dbName (the app's database dbName when dbDir is empty), one handle per file. When
     * the file's user_version is below dbVersion, the listener runs and then the version is set.
     */
    public static synchronized DbUtils create(Context context, String dbDir, String dbName, int dbVersion,
            DbUpgradeListener listener) {
        File file = TextUtils.isEmpty(dbDir) ? context.getDatabasePath(dbName) : new File(dbDir, dbName);
        DbUtils db = INSTANCES.get(file.getAbsolutePath());
        if (db == null || !db.database.isOpen()) {
            file.getParentFile().mkdirs();
            db = new DbUtils(SQLiteDatabase.openOrCreateDatabase(file, null));
            INSTANCES.put(file.getAbsolutePath(), db);
        }
        int oldVersion = db.database.getVersion();
        // This stub calls the listener even when the stored version is 0 and keeps the tables when
        // no listener is given. xUtils 2.x instead skips the upgrade for a version-0 file and
        // drops every table when the listener is null.
        if (oldVersion < dbVersion) {
            if (listener != null) listener.onUpgrade(db, oldVersion, dbVersion);
            db.database.setVersion(dbVersion);
        }
        return db;
    }

    /** Writes (save, update, delete and the batches) then run in one transaction each. */
    public DbUtils configAllowTransaction(boolean allowTransaction) {
        this.allowTransaction = allowTransaction;
        return this;
    }

    /** Logs the SQL of queries. */
    public DbUtils configDebug(boolean debug) {
        this.debug = debug;
        return this;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public <T> T findFirst(Selector selector) throws DbException {
        List<T> list = query(selector.getEntityType(), selector.toSql(true), selector.getArgs());
        return list.isEmpty() ? null : list.get(0);
    }

    /** Empty when nothing matches or the table does not exist. */
    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector.getEntityType(), selector.toSql(false), selector.getArgs());
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Class<?> entityType, String sql, String[] args) throws DbException {
        List<T> list = new ArrayList<T>();
        if (!tableIsExist(entityType)) return list;
        if (debug) LogUtils.d(sql + " " + Arrays.toString(args));
        long seq = CursorUtils.FindCacheSequence.getSeq();
        Cursor cursor = null;
        try {
            cursor = database.rawQuery(sql, args);
            while (cursor.moveToNext()) list.add((T) CursorUtils.getEntity(this, cursor, entityType, seq));
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
        return list;
    }

    /** Inserts the entity, creating its table if needed; an auto-increment key is left to SQLite. */
    public void save(Object entity) throws DbException {
        write(() -> insert(entity));
    }

    /** As save, then sets an auto-increment key field from the new rowid. */
    public boolean saveBindingId(Object entity) throws DbException {
        write(() -> bindId(entity, insert(entity)));
        // This stub always returns true and only throws on failure, unlike xUtils, where
        // saveBindingId returns false when the insert or the id binding does not succeed.
        return true;
    }

    public void saveOrUpdateAllCommon(List<?> entities) throws DbException {
        write(() -> { for (Object entity : entities) insert(entity); });
    }

    public void saveOrUpdateAllDiff(List<?> entities) throws DbException {
        write(() -> { for (Object entity : entities) insert(entity); });
    }

    public void saveBindingIdInAllDiff(List<?> entities) throws DbException {
        write(() -> { for (Object entity : entities) bindId(entity, insert(entity)); });
    }

    public void saveBindingIdInAllCommon(List<?> entities) throws DbException {
        write(() -> { for (Object entity : entities) bindId(entity, insert(entity)); });
    }

    /** Sets the named columns (all when none are named) of the rows matching whereBuilder. */
    public void update(Object entity, WhereBuilder whereBuilder, String... updateColumnNames) throws DbException {
        if (!tableIsExist(entity.getClass())) return;
        Table table = Table.get(this, entity.getClass());
        List<String> names = Arrays.asList(updateColumnNames);
        write(() -> {
            ContentValues values = new ContentValues();
            for (Map.Entry<String, Field> e : table.columns.entrySet()) {
                if (names.isEmpty() || names.contains(e.getKey())) put(values, e.getKey(), e.getValue().get(entity));
            }
            database.update(table.tableName, values, whereBuilder == null ? null : whereBuilder.getSql(),
                    whereBuilder == null ? null : whereBuilder.getArgs());
        });
    }

    public void delete(Class<?> entityType, WhereBuilder whereBuilder) throws DbException {
        if (!tableIsExist(entityType)) return;
        String tableName = Table.get(this, entityType).tableName;
        write(() -> database.delete(tableName, whereBuilder == null ? null : whereBuilder.getSql(),
                whereBuilder == null ? null : whereBuilder.getArgs()));
    }

    public void deleteById(Class<?> entityType, Object idValue) throws DbException {
        Table table = Table.get(this, entityType);
        if (table.id == null) throw new DbException(entityType.getName() + " has no id");
        delete(entityType, WhereBuilder.b(table.idColumn, "=", idValue));
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        delete(entityType, null);
    }

    public boolean tableIsExist(Class<?> entityType) throws DbException {
        Cursor cursor = null;
        try {
            cursor = database.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?",
                    new String[] {Table.get(this, entityType).tableName});
            return cursor.moveToFirst() && cursor.getInt(0) > 0;
        } catch (Throwable e) {
            throw new DbException(e);
        } finally {
            IOUtils.closeQuietly(cursor);
        }
    }

    public Cursor execQuery(String sql) throws DbException {
        if (debug) LogUtils.d(sql);
        try {
            return database.rawQuery(sql, null);
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    public void execNonQuery(SqlInfo sqlInfo) throws DbException {
        if (debug) LogUtils.d(sqlInfo.getSql() + " " + Arrays.toString(sqlInfo.getBindArgs()));
        try {
            database.execSQL(sqlInfo.getSql(), sqlInfo.getBindArgs());
        } catch (Throwable e) {
            throw new DbException(e);
        }
    }

    private void write(Work work) throws DbException {
        if (allowTransaction) database.beginTransaction();
        try {
            work.run();
            if (allowTransaction) database.setTransactionSuccessful();
        } catch (DbException e) {
            throw e;
        } catch (Exception e) {
            throw new DbException(e);
        } finally {
            if (allowTransaction) database.endTransaction();
        }
    }

    private long insert(Object entity) throws Exception {
        Table table = Table.get(this, entity.getClass());
        List<String> defs = new ArrayList<String>();
        if (table.id != null) defs.add("\"" + table.idColumn + "\" " + (table.autoIncrement
                ? "INTEGER PRIMARY KEY AUTOINCREMENT" : sqlType(table.id) + " PRIMARY KEY"));
        for (Map.Entry<String, Field> e : table.columns.entrySet()) {
            defs.add("\"" + e.getKey() + "\" " + sqlType(e.getValue()));
        }
        database.execSQL("CREATE TABLE IF NOT EXISTS \"" + table.tableName + "\" (" + TextUtils.join(", ", defs) + ")");
        ContentValues values = new ContentValues();
        if (table.id != null && !table.autoIncrement) put(values, table.idColumn, table.id.get(entity));
        for (Map.Entry<String, Field> e : table.columns.entrySet()) put(values, e.getKey(), e.getValue().get(entity));
        return database.insertOrThrow(table.tableName, null, values);
    }

    private void bindId(Object entity, long rowId) throws IllegalAccessException {
        Table table = Table.get(this, entity.getClass());
        if (!table.autoIncrement) return;
        if (Table.kind(table.id.getType()) == 'J') table.id.set(entity, rowId);
        else table.id.set(entity, (int) rowId);
    }

    private static String sqlType(Field field) {
        char kind = Table.kind(field.getType());
        return kind == 'F' || kind == 'D' ? "REAL" : kind == 'S' ? "TEXT" : "INTEGER";
    }

    private static void put(ContentValues values, String column, Object value) {
        if (value == null) values.putNull(column);
        else if (value instanceof Integer) values.put(column, (Integer) value);
        else if (value instanceof Long) values.put(column, (Long) value);
        else if (value instanceof Float) values.put(column, (Float) value);
        else if (value instanceof Double) values.put(column, (Double) value);
        else if (value instanceof Boolean) values.put(column, (Boolean) value ? 1 : 0);
        else if (value instanceof Date) values.put(column, ((Date) value).getTime());
        else values.put(column, value.toString());
    }
}
