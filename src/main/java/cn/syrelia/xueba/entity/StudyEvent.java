/*
 * Study-session record that xUtils maps to the study_event table. Each annotated field is stored
 * under the column named by its matching constant, and id is the @Id key. Every new instance gets
 * a fresh uuid from StringUtils.createUuid and the userId currently held in PreferenceProvider's
 * user preference, so constructing one reads preferences. The class redeclares userId, hiding
 * BaseEntity.userId, and the getters and setters act on this class's fields. restPeroid is
 * reachable through both getRestPeriod/setRestPeriod and getRestPeroid/setRestPeroid.
 */
package cn.syrelia.xueba.entity;

import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

/**
 * @ClassName: StudyEvent
 * @Description: 学习事件
 */
@Table(name = "study_event")
public class StudyEvent extends BaseEntity {
	/**
	 * 数据库字段
	 */
	public static final String COLUMN_MODE = "mode";
	public static final String COLUMN_PERIOD = "period";
	public static final String COLUMN_RESTCOUNT = "restCount";
	public static final String COLUMN_RESTPERIOD = "restPeroid";
	public static final String COLUMN_ISRESOLVE = "isResolve";
	public static final String COLUMN_CREATETIME = "createTime";
	public static final String COLUMN_STATUS = "status";
	public static final String COLUMN_AVG_EFFICIENCY = "avgefficiency";
	public static final String COLUMN_UUID = "uuid";
	/**
	 * Same value as BaseEntity.COLUMN_USER_ID. The userId field below hides the inherited one, so
	 * code holding a StudyEvent through a BaseEntity reference reads the base field, not this
	 * column.
	 */
	public static final String COLUMN_USER_ID = "userId";
	/**
	 * @Fields mode : 学习模式
	 */
	@Column(column = COLUMN_MODE)
	public int mode;
	/**
	 * @Fields period : 每一次学习的周期
	 */
	@Column(column = COLUMN_PERIOD)
	public int period;

	/**
	 * @Fields restCount : 学习周期的数量
	 */
	@Column(column = COLUMN_RESTCOUNT)
	public int restCount;

	/**
	 * @Fields restPeroid : 学习周期中的休息时间
	 */
	@Column(column = COLUMN_RESTPERIOD)
	public int restPeroid;

	/**
	 * @Fields isResolve : 是否为解析型
	 */
	@Column(column = COLUMN_ISRESOLVE)
	public int isResolve;
	/**
	 * @Fields status : 学习事件状态
	 */
	@Column(column = COLUMN_STATUS)
	public int status;
	/**
	 * @Fields avgefficiency : 平均效率
	 */
	@Column(column = COLUMN_AVG_EFFICIENCY)
	public float avgefficiency;
	/**
	 * @Fields createTime : 创建时间
	 */
	@Column(column = COLUMN_CREATETIME)
	public long createTime;

	/**
	 * @Fields id : 数据库本地ID
	 */
	@Id
	public int id;
	/**
	 * @Fields uuid : 同步UUID
	 */
	@Column(column = COLUMN_UUID)
	public String uuid=StringUtils.createUuid();
	/**
	 * @Fields userId : 用户ID
	 */
	@Column(column = COLUMN_USER_ID)
	public String userId=PreferenceProvider.getUserPreference().getUserId();

	public int getMode() {
		return mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getPeriod() {
		return period;
	}

	public void setPeriod(int period) {
		this.period = period;
	}

	public int getRestCount() {
		return restCount;
	}

	public void setRestCount(int restCount) {
		this.restCount = restCount;
	}

	/**
	 * Reads the same restPeroid field as getRestPeroid, so either pair of accessors may be used.
	 */
	public int getRestPeriod() {
		return restPeroid;
	}

	public void setRestPeriod(int restPeroid) {
		this.restPeroid = restPeroid;
	}

	public int getIsResolve() {
		return isResolve;
	}

	public void setIsResolve(int isResolve) {
		this.isResolve = isResolve;
	}

	public long getCreateTime() {
		return createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}


	public int getRestPeroid() {
		return restPeroid;
	}

	public void setRestPeroid(int restPeroid) {
		this.restPeroid = restPeroid;
	}

	public float getAvgefficiency() {
		return avgefficiency;
	}

	public void setAvgefficiency(float avgefficiency) {
		this.avgefficiency = avgefficiency;
	}
}
