/*
 * Handles the response to the study-record POST sent by XBApplication.fetchStudyRecords. It reads
 * the "code" and "info" string fields of the JSON body. Only when code equals "10000" does it hand
 * the info string to StudyRecordsSaver. It calls run() directly rather than start(), so the saving
 * happens on the thread running this callback.
 */
package cn.syrelia.xueba;

import cn.syrelia.xueba.utils.JsonResponse;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

class StudyRecordsCallback extends RequestCallBack<String> {
    final XBApplication application;

    StudyRecordsCallback(XBApplication application) {
        super();

        this.application = application;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JsonResponse response = new JsonResponse(responseInfo.result);
            String code = response.getStringField("code");
            String jsonString = response.getStringField("info");
            if ("10000".equals(code)) {
                new StudyRecordsSaver(this, jsonString).run();
            }
        } catch (JSONException e) {
            // A JSON error in the envelope skips saving entirely.
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {}
}
