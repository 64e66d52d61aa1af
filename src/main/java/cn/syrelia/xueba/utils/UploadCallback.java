/*
 * Handles the server reply for one study-time upload. When the JSON field code equals "10000", it
 * sets the record's isUpload to 1 and posts MSG_ITEM_UPLOADED carrying the record to the owning
 * uploader's handler. Any other code, a JSON parse error or an HTTP failure leaves the record
 * pending, and nothing is posted.
 */
package cn.syrelia.xueba.utils;

import android.os.Message;

import cn.syrelia.xueba.aidl.StudyTime;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

class UploadCallback extends RequestCallBack<String> {
    final StudyTimeUploader.UploadThread uploadThread;
    private final StudyTime studyTime;

    UploadCallback(StudyTimeUploader.UploadThread uploadThread, StudyTime studyTime) {
        this.uploadThread = uploadThread;
        this.studyTime = studyTime;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JsonResponse jsonResponse = new JsonResponse(responseInfo.result);
            String code = jsonResponse.getStringField("code");
            if ("10000".equals(code)) {
                // Set before posting, so the handler receives the record already flagged.
                studyTime.isUpload = 1;
                Message message = new Message();
                message.what = StudyTimeUploader.MSG_ITEM_UPLOADED; // 单条记录上传成功
                message.obj = studyTime;
                uploadThread.getOwner().handler.sendMessage(message);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {

    }
}
