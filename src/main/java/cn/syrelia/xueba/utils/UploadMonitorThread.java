package cn.syrelia.xueba.utils;

import com.lidroid.xutils.util.LogUtils;

/**
 * Polls every 100 ms until the dispatch count equals the total, then sends FINISHED and clears the
 * uploading flag.
 */
class UploadMonitorThread extends Thread {
    final StudyTimeUploader owner;

    UploadMonitorThread(StudyTimeUploader owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.handler.sendEmptyMessage(StudyTimeUploader.MSG_START); // 开始上传
        LogUtils.e("uploadNum:" + owner.uploadedCount);
        // The pool's threads count under a lock into a volatile field; the loop ends only when the
        // counts are exactly equal.
        while (owner.uploadedCount != owner.totalCount) {
            try {
                sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        owner.handler.sendEmptyMessage(StudyTimeUploader.MSG_FINISHED); // 上传结束
        owner.uploading = false;
    }
}
