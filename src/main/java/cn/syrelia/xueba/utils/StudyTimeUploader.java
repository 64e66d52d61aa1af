/*
 * Uploads pending StudyTime records to the server. startUpload reads pending records from
 * DbManager, starts an UploadMonitorThread, and queues one UploadThread per record on a fixed
 * pool. Each task bumps uploadedCount under the uploader's lock and then posts its record.
 * Successful replies go through UploadCallback to the main-looper handler, which marks the record
 * in the database. The monitor waits until uploadedCount equals totalCount, then sends
 * MSG_FINISHED and clears uploading.
 */
package cn.syrelia.xueba.utils;

import android.content.Context;
import android.os.Handler;

import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.config.AppConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StudyTimeUploader {
    /**
     * Built on the first getInstance call and reused after that, so the context passed on later
     * calls is ignored.
     */
    public static StudyTimeUploader instance;
    /**
     * Written by pool threads inside a synchronized block and read without a lock by the monitor
     * thread.
     */
    volatile int uploadedCount;
    int totalCount;
    private int failedCount;
    private List<StudyTime> studyTimes = new ArrayList<StudyTime>();
    DbManager db;
    Handler handler;
    /**
     * Set in startUpload and cleared by the monitor thread, or right away when nothing is pending.
     * A call while it is true does nothing.
     */
    public boolean uploading = false;
    static final int MSG_START = 0x0;
    static final int MSG_FINISHED = 0x1;
    static final int MSG_ITEM_UPLOADED = 0x2;
    private ExecutorService executor;

    private StudyTimeUploader(Context context) {
        // Bound to the main looper, so database updates from upload replies run on the main
        // thread.
        handler = new UploadHandler(this, XBApplication.getInstance().getMainLooper());
        // Pool size is AppConfig.uploadThreads, which caps how many records are sent at the same
        // time.
        executor = Executors.newFixedThreadPool(AppConfig.uploadThreads);
        db = DbManager.getInstance(context);
    }

    public static StudyTimeUploader getInstance(Context context) {
        if (instance == null) {
            instance = new StudyTimeUploader(context);
        }
        return instance;
    }

    public void startUpload() {
        if (!uploading) {
            uploading = true;
            // Counters are reset at the start of every run, before pending records are read.
            uploadedCount = 0;
            failedCount = 0;
            totalCount = 0;
            List<StudyTime> studyTimes = db.findPendingStudyTimes();
            if (studyTimes != null && studyTimes.size() > 0) {
                totalCount = studyTimes.size();
                LogUtils.e("totalUploadNum:" + totalCount);
                // The monitor starts before any task is queued. It sends MSG_START and then polls
                // the counts.
                UploadMonitorThread monitorThread = new UploadMonitorThread(this);
                monitorThread.start();
                for (StudyTime studyTime : studyTimes) {
                    UploadThread uploadThread = new UploadThread(studyTime);
                    executor.execute(uploadThread);

                }
            } else {
                // With no pending records, MSG_FINISHED is sent directly and no monitor thread is
                // started.
                handler.sendEmptyMessage(MSG_FINISHED);
                uploading = false;
            }
        }
    }

    /**
     * Although it extends Thread, it is handed to the executor as a Runnable, so run executes on a
     * pool thread.
     */
    class UploadThread extends Thread {
        private StudyTime studyTime;

        public UploadThread(StudyTime studyTime) {
            this.studyTime = studyTime;
        }

        // 供上传回调访问所属的上传器
        StudyTimeUploader getOwner() {
            return StudyTimeUploader.this;
        }

        @Override
        public void run() {
            super.run();
            try {
                synchronized (StudyTimeUploader.this) {
                    // The count goes up before the request is sent, so it tracks tasks begun, not
                    // replies received.
                    uploadedCount++;
                }
                upload(studyTime);
                // The pool thread stays busy for 50 ms after sending. Any exception, including an
                // interrupt, is swallowed.
                sleep(50);
            } catch (Exception e) {
            }
        }

        private void upload(StudyTime studyTime) {

            List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
            params.add(new HttpRequestParamEntity("uid", studyTime.userId));
            // startTime and endTime are ms; sent in seconds, as StudyService does.
            params.add(new HttpRequestParamEntity("starttime", (studyTime.startTime / 1000) + ""));
            params.add(new HttpRequestParamEntity("endtime", (studyTime.endTime / 1000) + ""));
            // A record with status 4 is sent with type 0. Otherwise its mode is the type.
            if (studyTime.status == 4) {
                params.add(new HttpRequestParamEntity("type", "0"));
            } else {
                params.add(new HttpRequestParamEntity("type", studyTime.mode + ""));
            }
            params.add(new HttpRequestParamEntity("status", studyTime.status + ""));

            // Sent through RequestHelper. The callback gets this task so it can reach the owning
            // uploader's handler.
            RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.addStudyUrl,
                    params, new UploadCallback(this, studyTime));
        }

    }

}
