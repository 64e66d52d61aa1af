/*
 * Handles the HTTP response for study statistics. It parses the body as JSON and, only when the
 * code field is "10000", passes the info field to a StatisticsParseThread. HTTP failures are
 * ignored.
 */
package cn.syrelia.xueba.ui.study;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.json.JSONException;

import cn.syrelia.xueba.utils.JsonResponse;

class StatisticsCallback extends RequestCallBack<String> {

    final StatisticsActivity activity;

    StatisticsCallback(StatisticsActivity statisticsActivity) {
        activity = statisticsActivity;
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        try {
            JsonResponse response = new JsonResponse(responseInfo.result);

            String code = response.getStringField("code");
            String remoteJson = response.getStringField("info");

            if ("10000".equals(code)) {
                // run() is called directly rather than start(), so parsing and the chart update
                // happen on this callback's own thread.
                new StatisticsParseThread(this, remoteJson).run();
            }
        } catch (JSONException e) {
            // A malformed body or a missing field is only logged, and nothing is stored or drawn.
            e.printStackTrace();
        }

    }

    @Override
    public void onFailure(HttpException error, String msg) {
    }
}
