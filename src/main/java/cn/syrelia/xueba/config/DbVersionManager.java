package cn.syrelia.xueba.config;

import android.content.Context;

import cn.syrelia.xueba.entity.OrderedEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Version of the main database (xueba) and the SQL that brings an older copy up to it.
 * DataBaseUpdate runs getXbdbEntries(oldVersion) in order, then stores the new version.
 */
public class DbVersionManager {

    /**
     * Current main database version; the shipped R.raw.xueba carries it (or 0) as user_version.
     */
    private static final int XBDB_VERSION = 2;

    /**
     * One row per statement: { version it leads to, order within that version, SQL }.
     */
    private static final Object[][] XBDB_ENTRIES = {
            {2, 1, "CREATE TABLE IF NOT EXISTS study_time (id INTEGER PRIMARY KEY AUTOINCREMENT, startTime INTEGER, endTime INTEGER, period INTEGER, learnTime INTEGER, truestudytime INTEGER, mode INTEGER, userId TEXT, isUpload INTEGER, status INTEGER, efficiency REAL, avgefficiency REAL, uuid TEXT, restCount INTEGER, currentCount INTEGER, studyStep INTEGER, restPeroid INTEGER)"},
            {2, 2, "CREATE TABLE IF NOT EXISTS study_event (id INTEGER PRIMARY KEY AUTOINCREMENT, mode INTEGER, period INTEGER, restCount INTEGER, restPeroid INTEGER, isResolve INTEGER, status INTEGER, avgefficiency REAL, createTime INTEGER, uuid TEXT, userId TEXT)"},
    };

    private static DbVersionManager instance;

    /**
     * context is ignored; there is one shared instance, created lazily under the class lock.
     */
    public static synchronized DbVersionManager getInstance(Context context) {
        if (instance == null) {
            instance = new DbVersionManager();
        }
        return instance;
    }

    public String getXbdbVersion() {
        return String.valueOf(XBDB_VERSION);
    }

    /**
     * Every statement for the versions after oldVersion up to the current one, in the order they
     * must run (by version, then by order); empty when oldVersion is already current.
     */
    public static List<OrderedEntry> getXbdbEntries(int oldVersion) {
        List<OrderedEntry> entries = new ArrayList<OrderedEntry>();
        for (Object[] row : XBDB_ENTRIES) {
            // row[0] and row[1] are boxed Integers and row[2] is a String; a row of any other
            // shape fails the cast.
            int version = (Integer) row[0];
            // A negative oldVersion takes every row; a version at or above XBDB_VERSION takes
            // none.
            if (version > oldVersion && version <= XBDB_VERSION) {
                OrderedEntry entry = new OrderedEntry();
                // Sort key version*1000 + order, e.g. {2, 1} gives 2001. An order of 1000 or more
                // would run after the next version's statements.
                entry.order = version * 1000 + (Integer) row[1];
                entry.label = (String) row[2];
                entries.add(entry);
            }
        }
        // Sorting makes the list order independent of how rows appear in XBDB_ENTRIES.
        Collections.sort(entries);
        return entries;
    }
}
