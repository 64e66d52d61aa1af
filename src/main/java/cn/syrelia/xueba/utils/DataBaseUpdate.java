/*
 * Applies schema migrations to a DbUtils database inside one transaction. When the new version is
 * higher, it runs each SQL statement DbVersionManager gives for the old version, in list order,
 * then sets the new version. Exceptions are printed and not rethrown. A failure skips
 * setTransactionSuccessful, so endTransaction rolls back both the statements and the version
 * change.
 */
package cn.syrelia.xueba.utils;

import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.lidroid.xutils.DbUtils;

import java.util.List;

import cn.syrelia.xueba.config.DbVersionManager;
import cn.syrelia.xueba.entity.OrderedEntry;

public class DataBaseUpdate {

    private Context context = null;

    public DataBaseUpdate(Context context) {
        this.context = context;
    }

    public void upgrade(DbUtils db, int oldVersion, int newVersion) {
        db.getDatabase().beginTransaction();   //开启事务
        try {
            // An equal or lower version commits an empty transaction and leaves the stored version
            // as it was.
            if (newVersion > oldVersion) {
                List<OrderedEntry> values = DbVersionManager.getXbdbEntries(oldVersion);
                if (values.size() > 0) {
                    for (OrderedEntry value : values) {
                        db.getDatabase().execSQL(value.label);
                    }
                }
                db.getDatabase().setVersion(newVersion);
            }
            db.getDatabase().setTransactionSuccessful();  //设置事务的标志为True
        } catch (SQLiteException se) {
            se.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.getDatabase().endTransaction();  //结束事务
        }
    }
}
