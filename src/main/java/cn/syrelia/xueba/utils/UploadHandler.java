package cn.syrelia.xueba.utils;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.syrelia.xueba.aidl.StudyTime;

/**
 * Runs on the main looper so database status updates are serialized there.
 */
class UploadHandler extends Handler {
    final StudyTimeUploader owner;

    UploadHandler(StudyTimeUploader owner, Looper main) {
        super(main);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            // Marks the uploaded record in the database; messages 0 and 1 are ignored here.
            case 2: // 单条记录上传成功
                StudyTime uploadedStudyTime = (StudyTime) msg.obj;
                owner.db.updateUploadStatus(uploadedStudyTime);
                break;
            default:
        }
    }//end of handleMessage
}//end of handler
