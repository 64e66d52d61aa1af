/*
 * Holds one study session. Through xUtils annotations it is stored as a row of table study_time,
 * and as a Parcelable it passes through IService. The no-arg constructor gives each new record a
 * fresh uuid and the userId from the user preference. The Parcel constructor instead takes every
 * field from the parcel, in the exact order writeToParcel writes them. Two static factories build
 * records from an existing StudyTime or from a StudyEvent, and each returns null for null input.
 */
package cn.syrelia.xueba.aidl;

import android.os.Parcel;
import android.os.Parcelable;

import cn.syrelia.xueba.entity.BaseEntity;
import cn.syrelia.xueba.entity.StudyEvent;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Transient;

@Table(name = "study_time")
public class StudyTime extends BaseEntity implements Parcelable {

    public static final String TABLE_NAME = "study_time";
    public static final String COLUMN_USER_ID = "userId";
    public static final String COLUMN_STARTTIME = "startTime";
    public static final String COLUMN_ENDTIME = "endTime";
    public static final String COLUMN_PERIOD = "period";
    public static final String COLUMN_MODE = "mode";
    public static final String COLUMN_ISUPLOAD = "isUpload";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_RESTCOUNT = "restCount";
    public static final String COLUMN_CURRENTCOUNT = "currentCount";
    public static final String COLUMN_UUID = "uuid";
    public static final String COLUMN_STUDYSTEP = "studyStep";
    public static final String COLUMN_RESTPEROID = "restPeroid";
    public static final String COLUMN_AVG_EFFICIENCY = "avgefficiency";


    /**
     * xUtils primary key. It is also written to the parcel, so a record received over Binder keeps
     * its row id.
     */
    @Id
    public int id;


    /**
     * 学习开始时间
     */

    @Column(column = COLUMN_STARTTIME)
    public long startTime;

    /**
     * 学习结束时间
     */
    @Column(column = COLUMN_ENDTIME)

    public long endTime;

    /**
     * 设定学习周期
     */
    @Column(column = COLUMN_PERIOD)

    public int period;

    /**
     * 学习时间
     */
    @Column(column = "learnTime")

    public long learnTime;

    /**
     * Stored as its own column and included in both the parcel and copyStudyTime.
     */
    @Column(column = "truestudytime")
    public long truestudytime;

    /**
     * 工作模式<br/>
     * tomato:0x00--拖拉版<br/>
     * mba:0x01---麻版<br/>
     * word:0x02--背单词<br/>
     * story:0x03--背故事<br/>
     *
     * {@link StudyMode}
     */
    @Column(column = COLUMN_MODE)
    public int mode;

    /**
     * 用户ID<br/>
     * 未登录：默认：{@link cn.syrelia.xueba.prefs.UserPreference#getUserId()}<br/>
     * 登录：登录用户id<br/>
     */
    @Column(column = COLUMN_USER_ID)
    public String userId;

    /**
     * 是否已上传<br/>
     * false： 0<br/>
     * true：1<br/>
     */

    @Column(column = COLUMN_ISUPLOAD)
    public int isUpload;
    /**
     * 状态
     */
    @Column(column = COLUMN_STATUS)
    public int status;


    /**
     * 效率值
     */
    @Column(column = "efficiency")
    public float efficiency;

    /**
     * 平均效率值
     */
    @Column(column = COLUMN_AVG_EFFICIENCY)
    public float avgefficiency;
    /**
     * 学习主键
     */
    @Column(column = COLUMN_UUID)
    public String uuid;

    /**
     * 休息总次数
     */
    @Column(column = COLUMN_RESTCOUNT)
    public int restCount;

    /**
     * 当前休息次数
     */
    @Column(column = COLUMN_CURRENTCOUNT)
    public int currentCount;

    /**
     * 学习环节
     */
    @Column(column = COLUMN_STUDYSTEP)
    public int studyStep;

    /**
     * 休息时间
     */
    @Column(column = COLUMN_RESTPEROID)
    public long restPeroid;

    @Transient
    public String eventUUid;

    public StudyTime() {
        // Runs for every instance made with new, including those made inside copyStudyTime and
        // createStudyTimeByEvent, before their fields are overwritten.
        uuid = StringUtils.createUuid();
        userId = PreferenceProvider.getUserPreference().getUserId();
    }

    @Override
    public int describeContents() {
        return 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeLong(startTime);
        dest.writeLong(endTime);
        dest.writeInt(period);
        dest.writeLong(learnTime);
        dest.writeLong(truestudytime);
        dest.writeInt(mode);
        dest.writeString(userId);
        dest.writeInt(isUpload);
        dest.writeInt(status);
        dest.writeFloat(efficiency);
        dest.writeFloat(avgefficiency);
        dest.writeString(uuid);
        dest.writeInt(restCount);
        dest.writeInt(currentCount);
        dest.writeInt(studyStep);
        dest.writeLong(restPeroid);
        dest.writeString(eventUUid);
    }

    /**
     * Parcelable requires this public static field; IService uses it to decode StudyTime
     * arguments, return values and list elements.
     */
    public static final Parcelable.Creator<StudyTime> CREATOR = new StudyTimeCreator();

    /**
     * Skips the no-arg constructor, so no uuid is generated and no preference is read; uuid and
     * userId come from the parcel.
     */
    public StudyTime(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Public, so an existing instance can be refilled from a parcel laid out by writeToParcel.
     */
    public void readFromParcel(Parcel in) {
        this.id = in.readInt();
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        this.period = in.readInt();
        this.learnTime = in.readLong();
        this.truestudytime = in.readLong();
        this.mode = in.readInt();
        this.userId = in.readString();
        this.isUpload = in.readInt();
        this.status = in.readInt();
        this.efficiency = in.readFloat();
        this.avgefficiency = in.readFloat();
        this.uuid = in.readString();
        this.restCount = in.readInt();
        this.currentCount = in.readInt();
        this.studyStep = in.readInt();
        this.restPeroid = in.readLong();
        this.eventUUid = in.readString();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getPeriod() {
        return period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public long getLearnTime() {
        return learnTime;
    }

    public void setLearnTime(long learnTime) {
        this.learnTime = learnTime;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getIsUpload() {
        return isUpload;
    }

    public void setIsUpload(int isUpload) {
        this.isUpload = isUpload;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public float getEfficiency() {
        return efficiency;
    }

    public void setEfficiency(float efficiency) {
        this.efficiency = efficiency;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getRestCount() {
        return restCount;
    }

    public void setRestCount(int restCount) {
        this.restCount = restCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
    }

    public long getRestPeroid() {
        return restPeroid;
    }

    public void setRestPeroid(long restPeroid) {
        this.restPeroid = restPeroid;
    }

    public int getStudyStep() {
        return studyStep;
    }

    public void setStudyStep(int studyStep) {
        this.studyStep = studyStep;
    }

    public String getEventUUid() {
        return eventUUid;
    }

    public void setEventUUid(String eventUUid) {
        this.eventUUid = eventUUid;
    }

    public long getTruestudytime() {
        return truestudytime;
    }

    public void setTruestudytime(long truestudytime) {
        this.truestudytime = truestudytime;
    }

    /**
     * Returns null for null input. Otherwise it creates a new instance and copies 16 fields. The
     * source's uuid replaces the freshly generated one, so the copy and the original share a uuid.
     * id and eventUUid are not copied, so the copy has id 0 and eventUUid null.
     */
    public static StudyTime copyStudyTime(StudyTime studyTime) {
        StudyTime ss = null;
        if (studyTime == null) {

        } else {
            ss = new StudyTime();
            ss.startTime = studyTime.startTime;
            ss.endTime = studyTime.endTime;
            ss.period = studyTime.period;
            ss.learnTime = studyTime.learnTime;
            ss.mode = studyTime.mode;
            ss.userId = studyTime.userId;
            ss.isUpload = studyTime.isUpload;
            ss.status = studyTime.status;
            ss.efficiency = studyTime.efficiency;
            ss.uuid = studyTime.uuid;
            ss.restCount = studyTime.restCount;
            ss.currentCount = studyTime.currentCount;
            ss.studyStep = studyTime.studyStep;
            ss.restPeroid = studyTime.restPeroid;
            ss.avgefficiency = studyTime.avgefficiency;
            ss.truestudytime = studyTime.truestudytime;
        }
        return ss;
    }

    /**
     * Returns null for a null event. Otherwise it starts a record from the event's settings:
     * startTime comes from the event's createTime, efficiency is set to 60, and the event's uuid
     * goes into eventUUid. The record's own uuid stays the one generated by the constructor.
     * endTime, learnTime, truestudytime, isUpload, status, currentCount and studyStep stay 0. For
     * example, an event with period 25 and restCount 2 yields period 25, restCount 2 and
     * currentCount 0.
     */
    public static StudyTime createStudyTimeByEvent(StudyEvent studyevent) {
        StudyTime studytime = null;
        if (studyevent == null) {

        } else {
            studytime = new StudyTime();
            studytime.startTime = studyevent.createTime;
            studytime.period = studyevent.period;
            studytime.mode = studyevent.mode;
            studytime.userId = studyevent.userId;
            studytime.efficiency = 60f;
            studytime.restCount = studyevent.restCount;
            studytime.restPeroid = studyevent.restPeroid;
            studytime.eventUUid = studyevent.uuid;
            studytime.avgefficiency = studyevent.avgefficiency;

        }
        return studytime;
    }
}
