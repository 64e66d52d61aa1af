/*
 * Handles the reply to a login request sent from RegisteActivity. The activity's progress dialog
 * is shown in onStart and dismissed in onSuccess and onFailure. A "code" of "10000" stores the
 * "uid" from "info", sets the logged-in flag and clears skip-login, then posts NamedParams events
 * on the default EventBus. Any other code shows the reply's "info" text as a toast. The activity's
 * isNeedLogin field picks between finishing this screen and opening MainActivity.
 */
package cn.syrelia.xueba.ui.login;

import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import de.greenrobot.event.EventBus;

import org.json.JSONException;
import org.json.JSONObject;

class RegisteCallback extends RequestCallBack<String> {
    final RegisteActivity activity;
    RegisteCallback(RegisteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        super.onStart();
        activity.showProgressDialog();
    }

    @Override
    public void onSuccess(ResponseInfo<String> responseInfo) {
        activity.dismissProgressDialog();
        JsonResponse jsonResponse = null;
        try {
            jsonResponse = new JsonResponse(responseInfo.result);
            if ("10000".equals(jsonResponse.getStringField("code"))) {
                JSONObject result = jsonResponse.getJSONObject("info");
                String uid = result.getString("uid");
                // Preferences are updated before any event is posted, so handlers reading them see
                // the new account.
                PreferenceProvider.getUserPreference().setUserId(uid);
                PreferenceProvider.getDefaultPreference().setLoggedIn(true);
                PreferenceProvider.getDefaultPreference().setSkipLogin(false);

                // If isNeedLogin is set, the order is eventBusCode, then
                // "login_get_study_records", then "login_MainActivity", then finish(); otherwise
                // only "login_MainActivity" is posted before MainActivity is opened.
                if (activity.isNeedLogin) {
                    EventBus.getDefault()
                            .post(new NamedParams(activity.eventBusCode));
                    EventBus.getDefault()
                            .post(new NamedParams("login_get_study_records"));
                    EventBus.getDefault()
                            .post(new NamedParams("login_MainActivity"));
                    activity.finish();
                } else {
                    EventBus.getDefault()
                            .post(new NamedParams("login_MainActivity"));
                    activity.openActivity(MainActivity.class, true);
                }
            } else {

                String info = jsonResponse.getStringField("info");
                ToastUtils.show(activity.context, info);
            }
        } catch (JSONException e) {
            // Reached on an unparseable body or a missing "uid", before any preference is written.
            e.printStackTrace();
            ToastUtils.show(activity.context, "登录失败");
        }
    }

    @Override
    public void onFailure(HttpException e, String s) {
        ToastUtils.show(activity.context, "登录失败");
        activity.dismissProgressDialog();
    }
}
