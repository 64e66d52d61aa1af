/*
 * Runs a study session in a background service: a one-second XBTimer drives a state machine
 * through studying, word-review steps and rests, while an efficiency timer raises a score and
 * shakes lower it. Clients bind through serviceBinder, call setStudyMode before startStudy or
 * startStudyWithStudyTime, and later quitStudy, and progress reaches listeners as "study_action"
 * broadcasts. Each finished period becomes a StudyTime record saved through DbManager and posted
 * to the server unless local-only mode is set, while a resumable StudyEvent is kept when isResolve
 * is 1. Timer callbacks arrive through Handlers bound to the thread that created the service.
 */
package cn.syrelia.xueba.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.aidl.StudyBinder;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.StudyEvent;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 自习服务
 */
public class StudyService extends Service {

    private final int defaultMode = 1;
    private MediaPlayer mediaPlayer;
    /**
     * Values used: 0 idle after creation, 2 studying, 3 stopped or finished, 6, 7 and 8 the three
     * word-review steps, and 9 resting. Only 2, 6, 7 and 8 count as active for efficiency and
     * learn time.
     */
    int status;// 自习状态
    XBTimer studyTimer;// 全局计时器
    ServiceEffTimer effTimer;// 全局效率计时器
    final private long shakeIntervalMs = 2000;// 摇一摇间隔时间ms
    ShakeDetector shakeDetector;// 摇晃检测
    private PowerManager.WakeLock wakeLock;

    StudyTime currentStudy;// 当前学习
    List<StudyTime> studyHistory;// 学习历史
    /**
     * Milliseconds spent in the current phase. The tick handler adds 1000 per running tick, and
     * every phase threshold in advanceStudyState is compared against this value.
     */
    long periodElapsed;// 学习一个周期 已经经过的时间
    StudyMode studyMode;// 学习模式
    /**
     * Rests taken so far. A period that ends with this at or above studyMode.restCount finishes
     * the session, so a restCount of 2 gives three study periods and two rests.
     */
    int currentCount;// 当前学习次数
    StudyEvent studyEvent;
    StudyBinder studyBinder;

    Context context;// 当前上下文
    /**
     * Starts at 0, so the first shake always passes the 2000 ms debounce.
     */
    private long lastShakeTime = 0; // 上次摇晃时间
    boolean inBackground = false;// 是否在后台 是 效率为0 否 效率手机陀螺仪
    /**
     * Holds timer seconds, not wall time, at the last StudyEvent save; syncStudyEvent compares
     * against it.
     */
    private long lastUploadTime = 0;
    String userId;

    // 服务绑定
    public final IService.Stub serviceBinder = new IService.Stub() {

        @Override
        public void setStudyMode(StudyMode mode) throws RemoteException {
            // Must run before startStudy, which reads period, counts and mode from studyMode. It
            // also restarts the rest count at 0.
            studyMode = mode;
            currentCount = 0;
            studyBinder = new StudyBinder();
        }

        @Override
        public void startStudyWithStudyTime(StudyTime studyTime, String studyEventId, String userId)
                throws RemoteException {
            // Restores an interrupted session: the saved learnTime seeds both the global timer and
            // the phase clock, and the saved studyStep becomes status directly.
            StudyService.this.userId = userId;
            currentStudy = studyTime;
            currentStudy.efficiency = 0.0f;

            effTimer.setElapsedMillis(0);// 效率清零
            studyTimer.setElapsedMs(studyTime.learnTime); // 全局计时器 恢复已学时长

            periodElapsed = studyTime.learnTime;// 周期计时恢复
            status = studyTime.studyStep;

            studyEvent = new StudyEvent();
            studyEvent.userId = StudyService.this.userId;
            studyEvent.uuid = studyEventId;
            // 同步时会写回 createTime，保留恢复的事件原来的开始时间
            studyEvent.createTime = DbManager.getInstance(context).findLatestStudyEvent().createTime;

            // Only steps 2, 6, 7, 8 and 9 announce a state; any other saved step sets status
            // without a broadcast.
            if (studyTime.studyStep == 2) {
                LogUtils.e("studyMode.studyStep STATUS_STUDYING");
                broadcastCode("study_action", "study_start");
            } else if (studyTime.studyStep == 6) {
                LogUtils.e("studyMode.studyStep STATUS_WORD_1");
                broadcastCode("study_action", "study_word1");
            } else if (studyTime.studyStep == 7) {
                LogUtils.e("studyMode.studyStep STATUS_WORD_2");
                broadcastCode("study_action", "study_word2");
            } else if (studyTime.studyStep == 8) {
                LogUtils.e("studyMode.studyStep STATUS_WORD_3");
                broadcastCode("study_action", "study_word3");
            } else if (studyTime.studyStep == 9) {
                LogUtils.e("studyMode.studyStep STATUS_REST");
                broadcastCode("study_action", "study_rest");
            }

            currentCount = studyTime.currentCount;

            // Status and periodElapsed are set before resume, so the first running tick adds to
            // the restored phase rather than to an idle one.
            studyTimer.resume();
            effTimer.pause();
            shakeDetector.start();
        }

        @Override
        public void startStudy(String userId) throws RemoteException {
            StudyService.this.userId = userId;
            // startRecord opens the first StudyTime with the mode just set, starting at 60
            // efficiency in the foreground or 0 in the background.
            startRecord();

            StudyService.this.userId = userId;
            XBApplication.getInstance().onStudyStart();

            periodElapsed = 0; // 周期归零

            studyHistory = new ArrayList<StudyTime>();// 当前时间记录，还没保存的

            studyTimer.setElapsedMs(0); // 全局计时器 归零

            studyEvent = new StudyEvent();
            studyEvent.userId = StudyService.this.userId;
            studyEvent.setUserId(StudyService.this.userId);
            studyEvent.createTime = System.currentTimeMillis();
            studyEvent.period = studyMode.period;
            studyEvent.restCount = studyMode.restCount;
            studyEvent.restPeroid = studyMode.restPeroid;
            studyEvent.mode = studyMode.mode;

            // Only resumable modes persist the event here. syncStudyEvent keeps it updated, and
            // stopStudy or finishStudy deletes it.
            if (studyMode.isResolve == 1) {
                DbManager.getInstance(context).saveOrUpdateStudyEvent(studyEvent);
            }

            if (studyMode.mode == 2) {// 背单词模式

                broadcastCode("study_action", "study_word1");// 准备开始 分发状态机广播
                status = 6;

            } else {
                broadcastCode("study_action", "study_start");// 准备开始 分发状态机广播
                status = 2;
            }

            // Status is already set, so the first running tick after resume counts toward the
            // first phase.
            studyTimer.resume();
            effTimer.pause();

            shakeDetector.start();// 开始验证摇晃
        }

        @Override
        public void quitStudy() throws RemoteException {
            stopStudy();
        }

        @Override
        public int getStudyStatus() throws RemoteException {
            return status;
        }

        @Override
        public void endStudy() throws RemoteException {
        }

        @Override
        public List<StudyTime> getStudyHistory() throws RemoteException {
            return studyHistory;
        }

        @Override
        public void nextStep() throws RemoteException {
            // Only 6 to 7 and 7 to 8 advance, and any other status ignores the call; step 8 ends
            // on its own in advanceStudyState. Resuming restarts the timer that advanceStudyState
            // paused at the end of the previous step.
            if (status == 6) {
                status = 7;
                studyTimer.resume();
            } else if (status == 7) {
                status = 8;
                studyTimer.resume();
            }

        }

        @Override
        public StudyTime getQuitStudy() throws RemoteException {
            // Marks the record ended with status 0 but does not save, upload or stop any timer;
            // stopStudy does that separately.
            currentStudy.endTime = new Date().getTime();
            currentStudy.status = 0;
            return currentStudy;
        }

        @Override
        public StudyTime getCurrentStudy() throws RemoteException {
            return currentStudy;
        }

        @Override
        public long getMillSecond() throws RemoteException {
            return studyTimer.getElapsedMs();
        }

        @Override
        public long getTimeSecond() throws RemoteException {
            return studyTimer.getElapsedSeconds();
        }

        @Override
        public void setEfficiency(int efficiency) throws RemoteException {
            // Ignored when no record exists. Otherwise it also zeroes the efficiency timer, as
            // startRecord and a shake do.
            if (currentStudy != null) {
                effTimer.setElapsedMillis(0);
                currentStudy.efficiency = efficiency;
            }
        }

        @Override
        public void efficiencyStart() throws RemoteException {
            // Clears the background flag set by the home-key receiver, so gains and shake decay
            // apply again.
            inBackground = false;
        }

    };

    /**
     * Field initializers run at construction, before onCreate, so the listener and handlers exist
     * when initTimers registers them.
     */
    private ShakeDetector.OnShakeListener shakeListener = new StudyShakeListener(this);

    // 效率增长 中转
    private Handler effHandler = new EfficiencyHandler(this);

    /**
     * Handler's no-argument constructor binds this handler to the constructing thread's Looper, so
     * tick callbacks run there and not on the Timer thread.
     */
    private Handler timerHandler = new StudyTickHandler(this);

    @Override
    public void onCreate() {
        super.onCreate();
        // The base context is kept for broadcasts, database access and the system services that
        // the helper classes use.
        context = this.getBaseContext();

        mediaPlayer = new MediaPlayer();

        // 初始化计时器
        initTimers();

        // 申请唤醒锁，保持CPU运行
        acquireWakeLock();

        // 注册 home键监听
        registerReceiver(homeKeyReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }

    @Override
    public IBinder onBind(Intent intent) {
        return serviceBinder;
    }

    /**
     * 初始化
     */
    private void initTimers() {
        // Starts idle. Both timers register this service's Handlers under the class name, the same
        // key onDestroy uses to remove them.
        status = 0;
        shakeDetector = new ShakeDetector(context);
        effTimer = new ServiceEffTimer(context);
        shakeDetector.addListener(shakeListener); // 重力监听

        effTimer.addHandler(effHandler, StudyService.class.getName());

        studyHistory = new ArrayList<StudyTime>();
        // createInstance builds a fresh XBTimer, whose Timer starts firing at once but stays
        // paused until a study starts.
        studyTimer = XBTimer.createInstance();
        studyTimer.register(timerHandler, StudyService.class.getName());
    }

    /**
     * 开始记录
     */
    final void startRecord() {
        // Replaces currentStudy with a fresh record. When this runs at the end of a rest,
        // completeRecord has already saved the previous record.
        currentStudy = new StudyTime();
        currentStudy.userId = userId;
        currentStudy.startTime = new Date().getTime();
        currentStudy.mode = studyMode.mode;
        currentStudy.period = studyMode.period;

        // A new record starts at 60 efficiency in the foreground or 0 while backgrounded. Its
        // average starts at 0 and is rebuilt each second by updateAverageEfficiency.
        if (inBackground) {
            currentStudy.efficiency = 0;
        } else {
            currentStudy.efficiency = 60;
        }
        currentStudy.avgefficiency = 0;

        currentStudy.currentCount = currentCount;
        currentStudy.restCount = studyMode.restCount;
        currentStudy.restPeroid = studyMode.restPeroid;

        effTimer.setElapsedMillis(0);
    }

    /**
     * 摇一摇 效率回调
     */
    final void onShakeEfficiency() {
        long shakeTime = System.currentTimeMillis();
        // Debounces shakes: at 2000 ms, shakes at 10000 and 11500 ms count once, and a shake at
        // 12100 ms counts again.
        if (shakeTime - lastShakeTime > shakeIntervalMs) {
            lastShakeTime = shakeTime;
            if (status == 2 || status == 6 || status == 7 || status == 8) {

                if (!inBackground) {
                    // At 70 the decay is 3, giving 67. While backgrounded the value is not
                    // lowered, but it is still broadcast.
                    currentStudy.efficiency -= efficiencyDecay(currentStudy.efficiency);
                }

                // Guards small values: 0.1 minus its decay of 0.2 would give -0.1.
                if (currentStudy.efficiency < 0) {
                    currentStudy.efficiency = 0;
                }

                broadcastCodeValue("study_action", "study_efficiency",
                        (int) currentStudy.efficiency); // 广播效率

                effTimer.setElapsedMillis(0);// 效率计时重置
            }
        }
    }

    /**
     * 效率增长策略
     * 
     * @param efficiency
     * @return
     */
    float efficiencyGain(float efficiency) {
        // Gains shrink as efficiency rises: 30 gains 5, 50 gains 3, 70 gains 1, 90 gains 0.5, and
        // 99 or above gains 0. Boundaries fall to the lower tier, so exactly 60 gains 3 and
        // exactly 80 gains 1.
        float incrementFactor = 0;
        if (efficiency >= 99) {
            incrementFactor = 0;
        } else if (efficiency > 80 && efficiency < 99) {
            incrementFactor = 0.5f;
        } else if (efficiency > 60 && efficiency <= 80) {
            incrementFactor = 1;
        } else if (efficiency > 40 && efficiency <= 60) {
            incrementFactor = 3;
        } else {
            incrementFactor = 5;
        }
        return incrementFactor;
    }

    /**
     * 效率衰减策略
     * 
     * @param efficiency
     * @return
     */
    private float efficiencyDecay(float efficiency) {
        // Decay grows with efficiency, from 0.2 at values up to 10 to 5 at 99 or above. A value of
        // 0 or below returns 0, so an empty score drops no further.
        float factor = 0;
        if (efficiency >= 99) {
            factor = 5;
        } else if (efficiency > 80 && efficiency < 99) {
            factor = 4;
        } else if (efficiency > 60 && efficiency <= 80) {
            factor = 3;
        } else if (efficiency > 40 && efficiency <= 60) {
            factor = 2;
        } else if (efficiency > 20 && efficiency <= 40) {
            factor = 1;
        } else if (efficiency > 10 && efficiency <= 20) {
            factor = 0.5f;
        } else if (efficiency > 0 && efficiency <= 10) {
            factor = 0.2f;
        }

        return factor;
    }

    /**
     * 更新平均效率
     */
    final void updateAverageEfficiency() {
        // Running mean per timer second. With an average of 60 after 9 seconds and efficiency 70
        // at second 10, the result is (60*9+70)/10 = 61. Seconds 0 and 1 are skipped, and the
        // formula assumes one call per elapsed second.
        long elapsedSeconds = studyTimer.getElapsedSeconds();
        if (elapsedSeconds > 1) {
            currentStudy.avgefficiency = (float) ((currentStudy.avgefficiency * (elapsedSeconds - 1)
                    + currentStudy.efficiency) / (elapsedSeconds * 1.0));
        }
    }

    /**
     * 退出自习
     */
    final void stopStudy() {
        // Status 3 matches finishStudy's, so a user quit and a completed session look the same to
        // getStudyStatus.
        status = 3;

        currentStudy.endTime = new Date().getTime();
        currentStudy.status = 3;

        boolean isShortTime = false;
        // Records shorter than one minute of wall time are neither saved nor uploaded, though the
        // resumable event is still deleted.
        if (currentStudy.endTime - currentStudy.startTime < 60 * 1000) {
            isShortTime = true;
        }
        // Credited time scales the wall duration by 0.5 plus half the average efficiency. For
        // example, 25 minutes at an average of 80 is 1,500,000 ms times 0.9, which gives 1350
        // seconds. The long cast truncates before the integer division by 1000.
        currentStudy.truestudytime = (long) ((currentStudy.endTime - currentStudy.startTime)
                * (currentStudy.avgefficiency * 0.5 * 0.01 + 0.5)) / 1000;

        // 不足60s的不存储不上传
        if (!isShortTime) {
            DbManager.getInstance(context).saveOrUpdateStudyTime(currentStudy);
        }

        if (studyMode.isResolve == 1) {
            DbManager.getInstance(context).deleteStudyEvent(studyEvent);
        }

        // 上传
        if (!PreferenceProvider.getDefaultPreference().isLocalOnly() && !isShortTime) {
            uploadStudyTime(currentStudy);
        }

        // studyTimer is only paused and zeroed, not cancelled, so a later startStudy reuses the
        // same timer.
        effTimer.reset(); // 重置效率计时

        shakeDetector.stop(); // 停止效率验证

        studyTimer.pause(); // 暂停全局计时器

        periodElapsed = 0;

        studyTimer.setElapsedMs(0);
    }

    /**
     * 完成一次记录
     */
    private void completeRecord() {
        // Ends a completed period with status 1. Unlike stopStudy, it saves and uploads regardless
        // of length, and it appends the record to studyHistory.
        currentStudy.endTime = new Date().getTime();
        currentStudy.status = 1;

        currentStudy.truestudytime = (long) ((currentStudy.endTime - currentStudy.startTime)
                * (currentStudy.avgefficiency * 0.5 * 0.01 + 0.5)) / 1000;

        DbManager.getInstance(context).saveOrUpdateStudyTime(currentStudy);

        // 上传
        if (!PreferenceProvider.getDefaultPreference().isLocalOnly()) {
            uploadStudyTime(currentStudy);
        }

        // 添加到学习历史
        studyHistory.add(currentStudy);

    }

    /**
     * 完成学习
     */
    private void finishStudy() {
        // Shake detection stops and the timer pauses first, so later pause messages and shakes
        // find status 3 and change nothing.
        shakeDetector.stop();
        studyTimer.pause();
        broadcastCode("study_action", "study_end"); // 状态机
        status = 3;
        effTimer.reset(); // 重置效率定时器

        if (studyMode.isResolve == 1) {
            DbManager.getInstance(context).deleteStudyEvent(studyEvent);
        }
    }

    // 广播状态码
    final void broadcastCode(String receiver, String code) {
        // The receiver name becomes the Intent action, so listeners filter on "study_action" and
        // read the "code" extra.
        Intent intent = new Intent(receiver);
        intent.putExtra("code", code);
        context.sendBroadcast(intent);
    }

    // 广播状态码
    final void broadcastCodeValue(String receiver, String code, int value) {
        Intent intent = new Intent(receiver);
        intent.putExtra("code", code);
        // Efficiency goes out as an int, so 67.8 is sent as 67.
        intent.putExtra("value", value);
        context.sendBroadcast(intent);
    }

    // 上传
    private void uploadStudyTime(final StudyTime study) {
        List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
        params.add(new HttpRequestParamEntity("uid", study.userId));
        // Start and end times are sent in whole seconds since the epoch.
        params.add(new HttpRequestParamEntity("starttime", (study.startTime / 1000) + ""));
        params.add(new HttpRequestParamEntity("endtime", (study.endTime / 1000) + ""));
        params.add(new HttpRequestParamEntity("avgefficiency", StringUtils.formatFloat(study.avgefficiency)));
        params.add(new HttpRequestParamEntity("truestudytime", study.truestudytime + ""));

        // Status 4 sends type 0; otherwise the study mode is the type. The callers here send
        // status 1 or 3.
        if (study.status == 4) {
            params.add(new HttpRequestParamEntity("type", "0"));
        } else {
            params.add(new HttpRequestParamEntity("type", study.mode + ""));
        }

        params.add(new HttpRequestParamEntity("status", study.status + ""));
        // The callback sets the upload flag on this same StudyTime object once the server
        // confirms.
        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.addStudyUrl, params, new UploadCallback(this, study));
    }

    // 显示时间秒一次
    final void broadcastShowTime() {
        broadcastCode("study_action", "study_show_time");
    }

    final void syncStudyEvent() {
        // For example, after a save at 120 s the next one comes at 181 s. After a phase zeroes the
        // timer, the next foreground tick in an active step saves at once because the count fell
        // below 120.
        long currentSecond = studyTimer.getElapsedSeconds();
        // The event is saved at most about once per 60 s of timer time, and again at once after
        // the timer was zeroed. The check is skipped entirely while in the background.
        if ((currentSecond - lastUploadTime > 60 || currentSecond < lastUploadTime) && studyMode.isResolve == 1 && studyEvent != null && currentStudy != null) {
            studyEvent.avgefficiency = currentStudy.avgefficiency;

            DbManager.getInstance(context).saveOrUpdateStudyEvent(studyEvent);

            lastUploadTime = studyTimer.getElapsedSeconds();
        }
    }

    /**
     * 推进状态机
     */
    final void advanceStudyState() {

        // 学习中
        if (status == 2) {

            // A period ends once periodElapsed reaches period minutes in ms. A period of 25 gives
            // 1,500,000 ms, which is 1500 running ticks.
            LogUtils.e("STATUS_STUDYING learnTime:" + studyTimer.getElapsedSeconds());
            // 学习结束
            if (periodElapsed == studyMode.period * 1000 * 60 || periodElapsed > studyMode.period * 1000 * 60) {

                completeRecord();// 记录学习

                periodElapsed = 0;
                if (currentCount >= studyMode.restCount) {
                    finishStudy();
                    showFinishNotification();
                } else {
                    showRestNotification();
                    broadcastCode("study_action", "study_rest");
                    // Zeroing the timer restarts the displayed time for the rest and makes
                    // syncStudyEvent save on the next active tick.
                    studyTimer.setElapsedMs(0);
                    currentCount++;
                    status = 9;
                }
            }
        }
        // 正在休息
        else if (status == 9) {

            LogUtils.e("STATUS_REST learnTime:" + studyTimer.getElapsedSeconds());
            // After restPeroid minutes a new record starts with the incremented currentCount, in
            // the first step of the mode.
            if (periodElapsed == studyMode.restPeroid * 60 * 1000 || periodElapsed > studyMode.restPeroid * 60 * 1000) {
                startRecord();// 记录学习

                studyTimer.setElapsedMs(0); // 全局计时器 归零
                periodElapsed = 0; // 周期计时器 归零

                if (studyMode.mode == 2) {
                    broadcastCode("study_action", "study_word1");
                    status = 6;
                } else {
                    broadcastCode("study_action", "study_start");
                    status = 2;
                }
            }
        }
        // 背单词一
        else if (status == 6) {
            LogUtils.e("STATUS_WORD_1 learnTime:" + studyTimer.getElapsedSeconds());
            // The word steps split one period 10:3:2, so a 15-minute period gives steps of 10, 3
            // and 2 minutes. Each bound multiplies before dividing, so no fraction is lost early.
            // Pause messages add nothing to periodElapsed, so the reset value stays 0 and the step
            // does not fire again while paused.
            if (periodElapsed == studyMode.period * 60 * 1000 * 10 / 15
                    || periodElapsed > studyMode.period * 60 * 1000 * 10 / 15) {
                // The timer is paused until nextStep moves on to 7; the record runs on to step 3.
                periodElapsed = 0; // 周期计时器 归零
                if (studyMode.mode == 2) {
                    broadcastCode("study_action", "study_word2");
                    studyTimer.pause();
                }
            }
        }

        // 背单词二
        else if (status == 7) {
            LogUtils.e("STATUS_WORD_2 learnTime:" + studyTimer.getElapsedSeconds());
            if (periodElapsed == studyMode.period * 60 * 1000 * 3 / 15
                    || periodElapsed > studyMode.period * 60 * 1000 * 3 / 15) {

                periodElapsed = 0; // 周期计时器 归零

                broadcastCode("study_action", "study_word3");
                // Status stays 7 until nextStep moves to 8, and periodElapsed does not grow while
                // the timer is paused.
                studyTimer.pause();
            }
        }

        // 背单词三
        else if (status == 8) {
            LogUtils.e("STATUS_WORD_3 learnTime:" + studyTimer.getElapsedSeconds());
            if (periodElapsed == studyMode.period * 60 * 1000 * 2 / 15
                    || periodElapsed > studyMode.period * 60 * 1000 * 2 / 15) {

                periodElapsed = 0; // 周期计时器 归零

                // Step 8 closes the period just as status 2 does and then rests or finishes; no
                // nextStep call is needed.
                completeRecord();// 记录学习

                if (currentCount >= studyMode.restCount) {
                    finishStudy();
                    showFinishNotification();
                } else {
                    showRestNotification();
                    broadcastCode("study_action", "study_rest");
                    studyTimer.setElapsedMs(0);
                    currentCount++;
                    status = 9;
                }
            }
        }

    }

    /**
     * 显示休息通知
     */
    private void showRestNotification() {

        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // setSmallIcon（）设置信息栏显示的图标
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // Both notifications use id 1, so a finish notice replaces an earlier rest notice.
        builder.setContentTitle("自习僧").setContentText("骚年，注意休息，别学傻啦")
                .setContentIntent(createContentIntent(PendingIntent.FLAG_IMMUTABLE)).setAutoCancel(true).setWhen(System.currentTimeMillis())
                .setPriority(0).setOngoing(false).setSmallIcon(R.drawable.ic_logo);

        // With sound enabled, DEFAULT_ALL applies and the chosen ringtone then replaces the
        // default sound; otherwise the notice only vibrates.
        builder.setDefaults(PreferenceProvider.getSettingPreference().isAlertVoice() ? Notification.DEFAULT_ALL
                : Notification.DEFAULT_VIBRATE);
        if (PreferenceProvider.getSettingPreference().isAlertVoice()) {
            // 保存的是铃声列表中的位置
            int ringtoneId = PreferenceProvider.getSettingPreference().getAlertRing();
            RingtoneManager rm = new RingtoneManager(context);
            rm.setType(RingtoneManager.TYPE_NOTIFICATION);
            // getCursor loads the notification ringtone list that getRingtoneUri indexes by the
            // saved position.
            rm.getCursor();
            builder.setSound(rm.getRingtoneUri(ringtoneId));
        }

        Notification noti = builder.build();
        notificationManager.notify(1, noti);
    }

    /**
     * 显示完成通知
     */
    private void showFinishNotification() {
        NotificationManager notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // setSmallIcon（）设置信息栏显示的图标
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setContentTitle("自习僧").setContentText("骚年，任务已经完成，可以放松一下了")
                .setContentIntent(createContentIntent(PendingIntent.FLAG_IMMUTABLE)).setAutoCancel(true).setWhen(System.currentTimeMillis())
                .setPriority(0).setOngoing(false).setSmallIcon(R.drawable.ic_logo);
        // The finish notice only vibrates; its sound is played directly below rather than through
        // the notification.
        builder.setDefaults(Notification.DEFAULT_VIBRATE);
        Notification noti = builder.build();
        notificationManager.notify(1, noti);

        if (PreferenceProvider.getSettingPreference().isAlertVoice()) {
            int ringtoneId = PreferenceProvider.getSettingPreference().getAlertRing();
            RingtoneManager rm = new RingtoneManager(context);
            rm.setType(RingtoneManager.TYPE_NOTIFICATION);
            Cursor cursor = rm.getCursor();
            Ringtone ringtone = rm.getRingtone(ringtoneId);
            // 没有通知铃声(或该位置已没有铃声)时为 null
            if (ringtone != null) {
                ringtone.play();
            }
        }
    }

    /**
     * 创建通知点击的PendingIntent
     * 
     * @param flags
     * @return
     */
    public PendingIntent createContentIntent(int flags) {
        // 点击通知打开应用(已在运行时 StartActivity 只把它带到前台)
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Both notifications call this with request code 1 and the same launch intent, so they
        // resolve to one PendingIntent.
        return PendingIntent.getActivity(this, 1, intent, flags);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(homeKeyReceiver);
        studyTimer.unregister(StudyService.class.getName());
        effTimer.removeHandler(StudyService.class.getName());
        studyTimer.timer.cancel(); // 停止计时线程
        effTimer.timer.cancel();
        shakeDetector.stop();
        mediaPlayer.release();
        // The wake lock taken in onCreate is held for the whole service lifetime and dropped only
        // here.
        releaseWakeLock();// 销毁时 释放
    }

    private void acquireWakeLock() {

        if (wakeLock == null) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off, so the Timer threads
            // keep ticking.
            wakeLock = pm
                    .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "StudyService");
            if (wakeLock != null) {
                wakeLock.acquire();
            }
        }

    }

    private void releaseWakeLock() {
        // Nulling the field lets a later acquireWakeLock create a new lock and makes a repeated
        // release do nothing.
        if (wakeLock != null) {
            wakeLock.release();
            wakeLock = null;
        }
    }

    private BroadcastReceiver homeKeyReceiver = new HomeKeyReceiver(this);

}
