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
            // Marks the uploaded record in the database; MSG_START and MSG_FINISHED are ignored here.
            case StudyTimeUploader.MSG_ITEM_UPLOADED: // 单条记录上传成功
                StudyTime uploadedStudyTime = (StudyTime) msg.obj;
                owner.db.updateUploadStatus(uploadedStudyTime);
                break;
            default:
        }
    }//end of handleMessage
}//end of handler
