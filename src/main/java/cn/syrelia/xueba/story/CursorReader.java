/*
 * Column readers for Android Cursors that tolerate a missing column: ints read 0, booleans read
 * false and strings read null.
 */
package cn.syrelia.xueba.story;

import android.database.Cursor;

public class CursorReader {

    protected int getInt(Cursor cursor, String columnName) {
        return cursor.getColumnIndex(columnName) == -1 ? 0 : cursor.getInt(cursor.getColumnIndex(columnName));
    }

    protected String getString(Cursor cursor, String columnName) {
        int index = cursor.getColumnIndex(columnName);
        if (index != -1) {
            return cursor.getString(index);
        } else {
            return null;
        }
    }

    /**
     * Any non-zero int counts as true, e.g. a stored 2 reads as true.
     */
    protected boolean getBoolean(Cursor cursor, String columnName) {
        return getInt(cursor, columnName) != 0;
    }
}
