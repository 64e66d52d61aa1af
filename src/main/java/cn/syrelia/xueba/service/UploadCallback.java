/*
 * Handles the server reply to one study-record upload. On code 10000 it marks that record as
 * uploaded in the local database.
 */
package cn.syrelia.xueba.service;

import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.JsonResponse;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

/**
 * 上传学习
 */
class UploadCallback extends RequestCallBack<String> {
    final StudyService service;
    /**
     * The record that was sent. Its isUpload flag is set in memory and then persisted.
     */
    private final StudyTime studyTime;

    UploadCallback(StudyService service, StudyTime studyTime) {
        this.service = service;
        this.studyTime = studyTime;
    }

    /**
     * 失败
     */
    @Override
    public void onFailure(HttpException error, String msg) {

    }

    /**
     * 成功
     */
    @Override
    public void onSuccess(final ResponseInfo<String> responseInfo) {
        // 更新数据库
        try {
            JsonResponse response = new JsonResponse(responseInfo.result);
            String code = response.getStringField("code");
            // Any other code, a failed request or unparsable JSON leaves isUpload and the stored
            // row unchanged.
            if ("10000".equals(code)) {
                studyTime.isUpload = 1;
                DbManager.getInstance(service.context).updateUploadStatus(studyTime);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
