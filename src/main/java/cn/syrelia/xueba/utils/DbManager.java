/*
 * Keeps one xUtils DbUtils handle for the app's SQLite database and wraps it in lookups, saves,
 * updates and deletes for study records and other entity classes. getInstance stores the
 * application context in a static field first. The constructor then opens the database through
 * getDbUtils, whose upgrade listener reads that same static context. Most queries filter on the
 * current user's id from PreferenceProvider, and StudyTime and StudyEvent rows are matched by
 * uuid. Most wrappers catch the failure, print it and fall back to null, false, 0 or an empty
 * list, while findByUuid and the generic findByParentId let DbException reach the caller.
 */
package cn.syrelia.xueba.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.config.AppConstants;
import cn.syrelia.xueba.config.DbVersionManager;
import cn.syrelia.xueba.entity.StudyEvent;
import cn.syrelia.xueba.entity.StudyStatisticByDate;
import cn.syrelia.xueba.prefs.PreferenceProvider;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.CursorUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.SqlInfo;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.db.table.Table;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.IOUtils;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class DbManager {

	/**
	 * Appended to an int parentId to turn it into its decimal text, e.g. 42 becomes "42".
	 */
	private static final String EMPTY_STRING = "";
	/**
	 * Both instance and db are static, so every DbManager, including one built with the public
	 * constructor, shares the single DbUtils handle.
	 */
	private static DbManager instance;
	private static DbUtils db;
	/**
	 * Left package-visible because DbUpgradeListener reads it during an upgrade; getDbUtils also
	 * passes it to DbVersionManager.
	 */
	static Context context;
	private WhereBuilder whereBuilder;

	public synchronized static DbManager getInstance(Context context) {

		// Only the first context is kept, converted to the application context; contexts passed on
		// later calls are ignored, and a null argument is rejected only while nothing is stored
		// yet.
		if (DbManager.context == null) {
			if (context == null)
				throw new IllegalArgumentException("context can't be null!");
			DbManager.context = context.getApplicationContext();
		}

		if (instance == null)
			instance = new DbManager();
		return instance;
	}

	/**
	 * Opens or creates the database through getDbUtils with the static context, so it relies on
	 * getInstance having stored that context first.
	 */
	public DbManager() {
		getDbUtils(context);
	}

	/**
	 * Creates the DbUtils once, and later calls return the same object whatever context they pass.
	 * The target version comes from DbVersionManager as text and goes through Integer.parseInt, so
	 * a non-numeric value throws NumberFormatException. The listener handles version upgrades,
	 * transactions are enabled, and debug output follows ApiConfig.testMode.
	 */
	public synchronized static DbUtils getDbUtils(Context context) {
		if (db == null) {
			DbUpgradeListener dbUpgradeListener = new DbUpgradeListener();
			int newVersion = Integer.parseInt(DbVersionManager.getInstance(
					DbManager.context).getXbdbVersion());
			LogUtils.e("newVersion :" + newVersion);
			db = DbUtils.create(context, AppConstants.databasesDir,
					AppConstants.dbName, newVersion, dbUpgradeListener);
			db.configAllowTransaction(true);
			db.configDebug(ApiConfig.testMode);
			LogUtils.e("oldersion :" + db.getDatabase().getVersion());
		}
		return db;
	}

	/**
	 * Sets the version number SQLite stores in the open database file; no upgrade code runs here.
	 */
	public void setVersion(int version) {
		db.getDatabase().setVersion(version);
	}

	public int getVersion() {
		return db.getDatabase().getVersion();
	}
	
	public SQLiteDatabase getDatabase(){
		return db.getDatabase();
	}

	/**
	 * 通过userId(当前用户)查找、并通过id排序(降序)
	 */
	public Object findFirstOfUser(Class<?> clazz) {
		// Returns the current user's row with the highest id, or null when the user has none or
		// DbException is thrown.
		Object obj = null;

		try {
			Selector selector = Selector.from(clazz);
			selector.where(WhereBuilder.b("userId", " = ", PreferenceProvider
					.getUserPreference().getUserId()));
			selector.select(" * ");
			selector.orderBy("id", true);// 降序
			obj = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * The int is turned into text before it goes into the where clause. A call with an int
	 * argument picks this overload over the Object one, because it needs no boxing. Returns the
	 * first match, or null on no match or DbException.
	 */
	public Object findByParentId(Class<?> clazz, int parentId) {
		Object obj = null;
		try {
			Selector selector = Selector.from(clazz);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("parentId", "=", parentId + EMPTY_STRING);
			selector.where(whereBuilder);
			LogUtils.i("findEntityByParentId " + selector.toString());
			obj = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Same lookup with the text used as given; failures give null here too instead of an
	 * exception.
	 */
	public Object findByParentId(Class<?> clazz, String parentId) {
		Object obj = null;
		try {
			Selector selector = Selector.from(clazz);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("parentId", "=", parentId);
			selector.where(whereBuilder);
			LogUtils.i("findEntityByParentId " + selector.toString());
			obj = db.findFirst(selector);
		} catch (DbException e) {
			e.printStackTrace();
		}
		return obj;
	}

	/**
	 * Deletes every row of the class whose parentId matches, not just the first; errors are
	 * printed and dropped.
	 */
	public void deleteByParentId(Class<?> clazz, int parentId) {
		try {
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("parentId", "=", parentId + EMPTY_STRING);
			db.delete(clazz, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteByParentId(Class<?> clazz, String parentId) {
		try {
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("parentId", "=", parentId);
			db.delete(clazz, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteById(Class<?> clazz, int id) {
		try {
			db.deleteById(clazz, id);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	public void deleteAll(Class<?> clazz) {
		try {
			db.deleteAll(clazz);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * saveOrUpdateAll, saveOrUpdateAllDiff, saveBinding, saveBindingIdInAllDiff and
	 * saveBindingIdInAllCommon all return true when the xUtils call ends without DbException and
	 * false otherwise. They never return null, so the Boolean is the only sign of failure.
	 */
	public Boolean saveOrUpdateAll(List<?> entitys) {
		try {
			db.saveOrUpdateAllCommon(entitys);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * last_insert_rowid() belongs to the connection, not to the named table, and the FROM clause
	 * yields one row per table row, each holding that same value. An empty table yields no rows,
	 * so the result stays 0, as it does on any exception.
	 */
	public long getLastInsertId(String table) {
		long lastId = 0;
		try (Cursor cursor = db.execQuery("select last_insert_rowid() from "
					+ table)) {
			if (cursor.moveToFirst()) {
				lastId = cursor.getInt(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return lastId;
	}

	public Boolean saveOrUpdateAllDiff(List<?> entitys) {
		try {
			db.saveOrUpdateAllDiff(entitys);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Boolean saveBinding(Object entity) {
		try {
			db.saveBindingId(entity);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Boolean saveBindingIdInAllDiff(List<?> entitys) {
		try {
			db.saveBindingIdInAllDiff(entitys);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	public Boolean saveBindingIdInAllCommon(List<?> entitys) {
		try {
			db.saveBindingIdInAllCommon(entitys);
			return true;
		} catch (DbException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Unlike the other overloads, this one lets DbException propagate and wraps any failure while
	 * building the entity. It returns null when the table does not exist yet or no row matches;
	 * limit(1) keeps the cursor to one row.
	 */
	public <T> T findByParentId(Class<T> clazz, Object parentId)
			throws DbException {
		if (db.tableIsExist(clazz)) {
			Table.get(db, clazz);
			String sql = Selector.from(clazz)
					.where("parentId", "=", parentId).limit(1).toString();

			long seq = CursorUtils.FindCacheSequence.getSeq();
			Cursor cursor = db.execQuery(sql);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						return CursorUtils.getEntity(db, cursor, clazz, seq);
					}
				} catch (Throwable e) {
					throw new DbException(e);
				} finally {
					// Runs also when the entity is returned from inside the try, so the cursor is
					// closed on every path.
					IOUtils.closeQuietly(cursor);
				}
			}
		}
		return null;
	}

	/**
	 * Same pattern keyed on uuid; the saveOrUpdate methods use it to choose between an insert and
	 * an update.
	 */
	public <T> T findByUuid(Class<T> clazz, String uuid) throws DbException {
		if (db.tableIsExist(clazz)) {
			String sql = Selector.from(clazz)
					.where("uuid", "=", uuid).limit(1).toString();

			long seq = CursorUtils.FindCacheSequence.getSeq();
			Cursor cursor = db.execQuery(sql);
			if (cursor != null) {
				try {
					if (cursor.moveToNext()) {
						return CursorUtils.getEntity(db, cursor, clazz, seq);
					}
				} catch (Throwable e) {
					throw new DbException(e);
				} finally {
					IOUtils.closeQuietly(cursor);
				}
			}
		}
		return null;
	}

	/**
	 * Reads dialogue_id from the first row the query on user_story_point returns; 0 when there is
	 * no row or DbException is thrown.
	 */
	public int getDialogueId(String uuid) {
		StringBuffer selectsql = new StringBuffer();
		selectsql.append(" select dialogue_id from ").append(" user_story_point ").append(" ");
		int dialogueId = 0;
		try (Cursor cursor = db.execQuery(selectsql.toString() )) {
			if (cursor.moveToFirst()) {
				dialogueId = cursor.getInt(0);
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
		return dialogueId;
	}
		
		/**
		 * A new uuid saves the whole object. An existing uuid updates only endTime and status, so
		 * changes to any other field of studyTime are not written.
		 */
		public void saveOrUpdateStudyTime (StudyTime studyTime){		
			try {
				StudyTime st = findByUuid(StudyTime.class, studyTime.uuid);
				if (st==null) {
					db.save(studyTime);
				}else {
					WhereBuilder builder = WhereBuilder.b();
					builder.and("uuid", "=", studyTime.uuid);
					db.update(studyTime, builder,"endTime","status");
				}
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * isUpload is written into the SQL text and only uuid is bound, e.g. isUpload 1 gives "
		 * update study_time set isUpload = 1 where uuid = ?" with the uuid as its argument.
		 */
		public void updateUploadStatus (StudyTime studyTime){		
			
			StringBuffer sql = new StringBuffer();
			sql.append(" update ").append("study_time").append(" set ");
			sql.append("isUpload").append(" = ");
			sql.append(studyTime.isUpload).append(" where ");
			sql.append("uuid").append(" = ");
			sql.append("?");
			
			try {
				db.execNonQuery(new SqlInfo(sql.toString(), studyTime.uuid));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Both values are appended to the SQL as text; every row with the bound uuid gets the same
		 * endTime and status.
		 */
		public void updateEndTimeAndStatus(StudyTime studyTime){
			StringBuffer sql = new StringBuffer();
			sql.append(" update ").append("study_time").append(" set ");
			sql.append("endTime").append(" = ");
			sql.append(studyTime.endTime).append(" ,  ");
			sql.append("status").append(" = ");
			sql.append(studyTime.status).append(" where ");
			sql.append("uuid").append(" = ");
			sql.append("?");
			try {
				db.execNonQuery(new SqlInfo(sql.toString(), studyTime.uuid));
			} catch (DbException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Removes all StudyTime rows that share this uuid; the object's other fields play no part.
		 */
		public void deleteStudyTime(StudyTime studyTime) {
			try {
				WhereBuilder whereBuilder = WhereBuilder.b();
				whereBuilder.and("uuid", "=", studyTime.uuid);
				db.delete(StudyTime.class, whereBuilder);
			} catch (DbException e) {
				e.printStackTrace();
			}
		}
		
	/**
	 * The query returns the latest-started record of the current user whose endTime, isUpload
	 * and status are all 0; null on no match or error.
	 */
	public StudyTime findUnfinishedStudyTime() {
		StringBuffer selectsql = new StringBuffer();
		selectsql.append(" select * ").append("study_time")
				.append(" where ").append("uuid")
				.append(" = ").append("'")
				.append(PreferenceProvider.getUserPreference().getUserId()).append("'")
				.append(" and  ").append("endTime")
				.append(" = ").append(0).append(" and ");

		try {
			Selector selector = Selector.from(StudyTime.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("userId", " = ", PreferenceProvider
					.getUserPreference().getUserId());
			whereBuilder.and("endTime", "=", 0);
			whereBuilder.and("isUpload", "=", 0);
			whereBuilder.and("status", "=", 0);
			selector.where(whereBuilder);
			// true sorts descending, the same flag as in findFirstOfUser, so the newest startTime
			// comes first.
			selector.orderBy("startTime", true);
			return db.findFirst(selector);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * 查询开始时间在区间内且已结束的学习记录
	 * 
	 * @param startTime
	 *            毫秒
	 * @param endTime
	 *            毫秒
	 */
	public List<StudyTime> findStudyTimesBetween(long startTime, long endTime) {
		// Both bounds are exclusive, e.g. bounds 1000 and 2000 match startTime 1500 but not 1000
		// or 2000. endTime != 0 leaves out records still running, and an exception leaves the
		// empty list in place.
		List<StudyTime> list = new ArrayList<StudyTime>();
		try {
			Selector selector = Selector.from(StudyTime.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("userId", " = ", PreferenceProvider
					.getUserPreference().getUserId());
			whereBuilder.and("startTime", " > ", startTime);
			whereBuilder.and("startTime", " < ", endTime);
			whereBuilder.and("endTime", "!=", 0);
			selector.where(whereBuilder);
			list = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;

	}

	public List<StudyTime> findTodayStudyTimes() {
		// The current moment is read before the fields are reset, so it becomes the upper bound.
		// Milliseconds are not cleared: at 14:30:12.345 the lower bound is 00:00:00.345 today.
		Calendar calendar = Calendar.getInstance();
		long endOfDay = calendar.getTimeInMillis();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long startOfDay = calendar.getTimeInMillis();

		return findStudyTimesBetween(startOfDay, endOfDay);
	}

	// 从7天前零点到现在
	public List<StudyTime> findLastWeekStudyTimes() {
		// Called at 10:00 on a Wednesday, the range runs from 00:00:00 (plus the current
		// milliseconds) on the previous Wednesday up to now; add crosses month and year boundaries
		// correctly.
		Calendar calendar = Calendar.getInstance();
		long endOfDay = calendar.getTimeInMillis();
		calendar.add(Calendar.DAY_OF_YEAR, -7);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		long startOfDay = calendar.getTimeInMillis();
		return findStudyTimesBetween(startOfDay, endOfDay);
	}

	/**
	 * date is compared as text, so order follows the character order of the stored values. The
	 * lower bound is inclusive and the upper one exclusive, and when StringUtils.isEmpty(endTime)
	 * holds there is no upper bound.
	 */
	public List<StudyStatisticByDate> findStudyStatisticByDate(String startTime,
			String endTime) {
		List<StudyStatisticByDate> recordList = new ArrayList<StudyStatisticByDate>();
		Selector selector;
		try {
			selector = Selector.from(StudyStatisticByDate.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("userId", " = ", PreferenceProvider
					.getUserPreference().getUserId());
			whereBuilder.and("date", " >= ", startTime);
			if (!StringUtils.isEmpty(endTime)) {
				whereBuilder.and("date", " < ", endTime);
			}
			selector.where(whereBuilder);
			recordList = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return recordList;
	}

	/**
	 * Pending means finished (endTime not 0) but not yet uploaded (isUpload 0).
	 */
	public List<StudyTime> findPendingStudyTimes() {
		// Limited to the current user but not to any time range, so every pending record of that
		// user is returned.
		List<StudyTime> list = new ArrayList<StudyTime>();
		try {
			Selector selector = Selector.from(StudyTime.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("userId", " = ", PreferenceProvider
					.getUserPreference().getUserId());
			whereBuilder.and("isUpload", " = ", 0);
			whereBuilder.and("endTime", " != ", 0);
			selector.where(whereBuilder);
			list = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Same filter as findStudyTimesBetween, with the bounds passed as strings; both stay
	 * exclusive.
	 */
	public List<StudyTime> findStudyTimesBetweenStrings(String startTime,
			String endTime) {
		List<StudyTime> list = new ArrayList<StudyTime>();
		try {
			Selector selector = Selector.from(StudyTime.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("userId", " = ", PreferenceProvider
					.getUserPreference().getUserId());
			whereBuilder.and("startTime", " >", startTime);
			whereBuilder.and("startTime", " <", endTime);
			whereBuilder.and("endTime", "!=", 0);
			selector.where(whereBuilder);
			list = db.findAll(selector);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * An existing uuid updates only createTime, status and avgefficiency; a new uuid saves the
	 * whole event.
	 */
	public void saveOrUpdateStudyEvent(StudyEvent studyEvent) {
		try {
			StudyEvent ste = findByUuid(StudyEvent.class, studyEvent.uuid);
			if (ste == null) {
				db.save(studyEvent);
			} else {
				WhereBuilder builder = WhereBuilder.b();
				builder.and("uuid", "=", studyEvent.uuid);
				db.update(studyEvent, builder, "createTime", "status",
						"avgefficiency");
			}
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The newest createTime of the current user comes first; the result is null when the user has
	 * no events or the query fails.
	 */
	public StudyEvent findLatestStudyEvent() {
		StudyEvent en = null;
		try {
			Selector selector = Selector.from(StudyEvent.class);
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("userId", " = ", PreferenceProvider
					.getUserPreference().getUserId());
			selector.where(whereBuilder);
			selector.orderBy("createTime", true);
			en = db.findFirst(selector);
			if (en != null) {
				LogUtils.e("event!=null");
			} else {
				LogUtils.e("event==null");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return en;
	}

	public void deleteStudyEvent(StudyEvent studyEvent) {
		try {
			WhereBuilder whereBuilder = WhereBuilder.b();
			whereBuilder.and("uuid", "=", studyEvent.uuid);
			db.delete(StudyEvent.class, whereBuilder);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}

}
