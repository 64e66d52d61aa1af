/*
 * Singleton, created on the first getInstance call, that reads story content with raw SQL through
 * DatabaseHelper.getDbUtils: dialogues from view_story_dialogue, talks from view_story_talk and
 * map points from story_map_point. Each query builds its SQL by concatenating int arguments, runs
 * it, maps the first row or every row through a build method into an entity, and closes the
 * cursor. On a DbException the stack trace is printed and the method returns null, or an empty
 * list for talks. The user's current dialogue is found by adding 1 to the story progress sort kept
 * in UserPreference.
 */
package cn.syrelia.xueba.story;

import android.content.Context;
import android.database.Cursor;

import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.entity.MapPoint;
import cn.syrelia.xueba.entity.StoryDialogue;
import cn.syrelia.xueba.entity.StoryTalk;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.DatabaseHelper;
import cn.syrelia.xueba.utils.DbManager;

import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class StoryDao extends CursorReader {

    private static DatabaseHelper dbHelper;
    private static DbManager appStore;

    /**
     * Static and set in the constructor; every query passes it to DatabaseHelper.getDbUtils.
     */
    private static Context appContext;

    private static StoryDao instance;

    private StoryDao() {
        appContext = XBApplication.getInstance().getApplicationContext();
        dbHelper = DatabaseHelper.getInstance(appContext);
        appStore = DbManager.getInstance(appContext);
    }

    /**
     * Creates the instance on the first call and returns that same instance on later calls.
     */
    public static StoryDao getInstance() {
        if (instance == null) {
            instance = new StoryDao();
        }
        return instance;
    }

    /**
     * Looks up the dialogue after the stored progress: a stored 0 (no progress) asks for sort 1,
     * and 7 asks for 8. Returns null when no row has exactly that sort.
     */
    public StoryDialogue getUserDialogue() {
        int sort = PreferenceProvider.getUserPreference().getStoryDialogueSort();
        LogUtils.e("getUserDialogueSort " + sort);
        return getDialogueBySort(sort + 1);
    }

    /**
     * Matches sort exactly and keeps only the first row if several share it. Returns null when
     * none match or the query fails.
     */
    public StoryDialogue getDialogueBySort(int sort) {
        StoryDialogue dialogue = null;
        StringBuffer sb = new StringBuffer();
        // sort is an int, so it becomes a plain number in the SQL, e.g. sort 3 gives " select *
        // from view_story_dialogue where sort = 3".
        sb.append(" select * from ")
                .append(DialogueColumns.table)
                .append(" where ")
                .append(DialogueColumns.sortColumn)
                .append(" = ")
                .append(sort);
        LogUtils.e("sql:" + sb.toString());
        try {
            Cursor cursor = DatabaseHelper.getDbUtils(appContext).execQuery(sb.toString());
            // moveToFirst is false on an empty result, so dialogue stays null.
            if (cursor.moveToFirst()) {
                dialogue = buildDialogue(cursor);
            }
            // Reached on both the found and the empty path; a DbException from execQuery is thrown
            // before any cursor exists.
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dialogue;
    }

    /**
     * Returns the map point with the smallest sort, or null when the table is empty or the query
     * fails.
     */
    public MapPoint getFirstMapPoint() {
        MapPoint point = null;
        StringBuffer sb = new StringBuffer();
        sb.append(" select * from ")
                .append(MapPointColumns.table)
                .append(" order by ")
                .append(MapPointColumns.sortColumn)
                .append(" asc ")
                .append(" limit 1 ");
        LogUtils.e("sql:" + sb.toString());
        try {
            Cursor cursor = DatabaseHelper.getDbUtils(appContext).execQuery(sb.toString());
            if (cursor.moveToFirst()) {
                point = buildMapPoint(cursor);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return point;
    }

    /**
     * Unlike getDialogueBySort, this skips over gaps: with sorts 1, 2 and 5 in the view, curr_sort
     * 2 returns the dialogue with sort 5, and curr_sort 5 returns null.
     */
    public StoryDialogue getNextDialogue(int curr_sort) {
        StoryDialogue dialogue = null;
        StringBuffer sb = new StringBuffer();
        // The column name sort is written literally here rather than through
        // DialogueColumns.sortColumn, so changing that constant does not change this query.
        sb.append(" select * from ")
                .append(DialogueColumns.table)
                .append(" where sort > ")
                .append(curr_sort)
                .append(" order by sort asc ")
                .append(" limit 1 ");
        LogUtils.e("sql:" + sb.toString());
        try {
            Cursor cursor = DatabaseHelper.getDbUtils(appContext).execQuery(sb.toString());
            if (cursor.moveToFirst()) {
                dialogue = buildDialogue(cursor);
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return dialogue;
    }

    /**
     * Collects every talk whose dialogue_sort equals the argument, in ascending sort order.
     * Returns an empty list, not null, when nothing matches or execQuery throws DbException.
     */
    public List<StoryTalk> getTalks(int dialogue_sort) {
        List<StoryTalk> talks = new ArrayList<>();
        StringBuffer sb = new StringBuffer();
        sb.append(" select * from ")
                .append(TalkColumns.table)
                .append(" where ")
                .append(TalkColumns.dialogueSortColumn)
                .append(" = ")
                .append(dialogue_sort)
                .append(" order by sort asc ");
        LogUtils.e("sql:" + sb.toString());
        try {
            Cursor cursor = DatabaseHelper.getDbUtils(appContext).execQuery(sb.toString());
            // The cursor starts before the first row, so the first moveToNext lands on row 0 and
            // the loop ends after the last row.
            while (cursor.moveToNext()) {
                talks.add(buildTalk(cursor));
            }
            cursor.close();
        } catch (DbException e) {
            e.printStackTrace();
        }
        return talks;
    }

    /**
     * Each field is read by column name through CursorReader, so a column missing from the view
     * gives 0 or null instead of throwing.
     */
    private StoryTalk buildTalk(Cursor cursor) {
        StoryTalk talk = new StoryTalk();
        talk.id = getInt(cursor, TalkColumns.idColumn);
        talk.scene_id = getInt(cursor, TalkColumns.sceneIdColumn);
        talk.scene_scr = getString(cursor, TalkColumns.sceneScrColumn);
        talk.scene_name = getString(cursor, TalkColumns.sceneNameColumn);
        talk.dialogue_sort = getInt(cursor, TalkColumns.dialogueSortColumn);
        talk.figure = getInt(cursor, TalkColumns.figureColumn);
        talk.figure_name = getString(cursor, TalkColumns.figureNameColumn);
        talk.figure_scr = getString(cursor, TalkColumns.figureScrColumn);
        talk.talk = getString(cursor, TalkColumns.talkColumn);
        talk.sort = getInt(cursor, TalkColumns.sortColumn);
        talk.leftRight = getInt(cursor, TalkColumns.leftRightColumn);
        return talk;
    }

    /**
     * Maps one dialogue row. The cursor must already be positioned on it, as the callers ensure
     * with moveToFirst.
     */
    private StoryDialogue buildDialogue(Cursor cursor) {
        StoryDialogue dialogue = new StoryDialogue();
        dialogue.id = getInt(cursor, DialogueColumns.idColumn);
        dialogue.map_sort = getInt(cursor, DialogueColumns.mapSortColumn);
        dialogue.map_name = getString(cursor, DialogueColumns.mapNameColumn);
        dialogue.story_time = getInt(cursor, DialogueColumns.storyTimeColumn);
        dialogue.point_sort = getInt(cursor, DialogueColumns.pointSortColumn);
        dialogue.point_name = getString(cursor, DialogueColumns.pointNameColumn);
        dialogue.left_figure = getString(cursor, DialogueColumns.leftFigureColumn);
        dialogue.right_figure = getString(cursor, DialogueColumns.rightFigureColumn);
        dialogue.sort = getInt(cursor, DialogueColumns.sortColumn);
        return dialogue;
    }

    /**
     * Maps one map point row with the same fallbacks for missing columns.
     */
    private MapPoint buildMapPoint(Cursor cursor) {
        MapPoint point = new MapPoint();
        point.id = getInt(cursor, MapPointColumns.idColumn);
        point.map_sort = getInt(cursor, MapPointColumns.mapSortColumn);
        point.name = getString(cursor, MapPointColumns.nameColumn);
        point.sort = getInt(cursor, MapPointColumns.sortColumn);
        return point;
    }

    /**
     * These names are public static and not final, and they are read each time a query or row
     * mapping runs, so reassigning one changes every later lookup.
     */
    public static class TalkColumns {
        public static String table = "view_story_talk";
        public static String idColumn = "id";
        public static String sceneIdColumn = "scene_id";
        public static String sceneNameColumn = "scene_name";
        public static String sceneScrColumn = "scene_scr";
        /**
         * getTalks filters on this column to find the talks that belong to a dialogue with that
         * sort.
         */
        public static String dialogueSortColumn = "dialogue_sort";

        public static String figureColumn = "figure";
        public static String figureNameColumn = "figure_name";
        public static String figureScrColumn = "figure_scr";

        public static String talkColumn = "talk";
        public static String sortColumn = "sort";
        public static String leftRightColumn = "left_right";

    }

    /**
     * Names used by getDialogueBySort, by buildDialogue, and by getNextDialogue, which uses only
     * the table name.
     */
    public static class DialogueColumns {
        public static String table = "view_story_dialogue";
        public static String idColumn = "id";
        public static String storyTimeColumn = "story_time";

        public static String pointSortColumn = "point_sort";
        public static String pointNameColumn = "point_name";

        public static String mapSortColumn = "map_sort";
        public static String mapNameColumn = "map_name";

        public static String sortColumn = "sort";

        public static String leftFigureColumn = "left_figure";
        public static String rightFigureColumn = "right_figure";
    }

    /**
     * Names for the source that getFirstMapPoint queries ordered by sort and that buildMapPoint
     * reads.
     */
    public static class MapPointColumns {
        public static String table = "story_map_point";
        public static String idColumn = "id";
        public static String nameColumn = "name";
        public static String sortColumn = "sort";
        public static String mapSortColumn = "map_sort";
    }
}
