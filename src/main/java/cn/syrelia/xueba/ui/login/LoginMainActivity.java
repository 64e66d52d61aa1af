/*
 * Entry screen for signing in. It sends returning users and guests straight on to MainActivity,
 * and otherwise offers login, registration, password reset, guest entry, and QQ, WeChat or Sina
 * OAuth. The other screens open on top of it with the isNeedLogin and eventBusCode extras passed
 * through. It closes itself when a login_MainActivity event arrives, and a weixin_token event
 * starts the same account login as in LoginActivity, but at default EventBus priority.
 */
package cn.syrelia.xueba.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.widget.LoginPopup;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LoginMainActivity extends BaseActivity {
    @ViewInject(R.id.l_rootView)
    private LinearLayout rootView;


    boolean needLogin;
    String eventBusCode;
    private LoginPopup loadingDialog;

    private String account;
    private String password;
    private String openId;
    private String accessToken;
    private UMShareAPI shareApi = null;
    private UMAuthListener authListener = new LoginMainAuthListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout goes first because the base onCreate injects and looks up views.
        setContentView(R.layout.activity_main_login);
        super.onCreate(savedInstanceState);

        shareApi = UMShareAPI.get(this);
        if (getIntent() != null && getIntent().getExtras() != null) {
            needLogin = getIntent().getExtras().getBoolean("isNeedLogin", false);
            eventBusCode = getIntent().getExtras().getString("eventBusCode");
        }

        // 已登录或游客模式时直接进入主页
        if (!needLogin && (!StringUtils.isEmpty(PreferenceProvider.getUserPreference().getUserId())
                && !"user_guest".equals(PreferenceProvider.getUserPreference().getUserId())
                || PreferenceProvider.getDefaultPreference().isSkipLogin())) {
            // The screen is skipped when login is not forced and either a real user id is saved or
            // guest mode was chosen (&& binds tighter than ||). Example: needLogin false, userId
            // "user_guest" and skip flag true opens MainActivity; with needLogin true the screen
            // always stays.
            openActivity(MainActivity.class, true);
        }
        // This still runs when the redirect above finishes the screen, and onDestroy balances it.
        EventBus.getDefault().register(this);
    }



    /*********************************************
     * --------------view click listeners----------------
     ************************************************/

    @OnClick(R.id.btn_login)
    private void onLoginClick(View view) {

        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLogin", needLogin);
        bundle.putString("eventBusCode", eventBusCode);
        // false keeps this screen in the stack behind LoginActivity; it is closed later by the
        // login_MainActivity event.
        openActivity(LoginActivity.class, bundle, false);

    }

    @OnClick(R.id.btn_register)
    private void onRegisterClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLogin", needLogin);
        bundle.putString("eventBusCode", eventBusCode);
        openActivity(RegisteActivity.class, bundle, false);
    }

    @OnClick(R.id.btn_reset_password)
    private void onResetPasswordClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isNeedLogin", needLogin);
        bundle.putString("eventBusCode", eventBusCode);
        openActivity(ResetPasswordActivity.class, bundle, false);
    }

    @OnClick(R.id.btn_skip_login)
    private void onGuestClick(View view) {
        // 游客登录
        if (needLogin) {
            // When opened to demand a login, skipping just closes this screen and returns to the
            // caller, without entering guest mode.
            finish();
        } else {
            PreferenceProvider.getDefaultPreference().setSkipLogin(true);
            PreferenceProvider.getUserPreference().clear();
            // The skip flag persists, and onCreate checks it on later launches.
            openActivity(MainActivity.class, true);
        }

    }

    @OnClick(R.id.img_qq)
    private void onQqLoginClick(View view) {
        doOauthLogin(SHARE_MEDIA.QQ);

    }

    @OnClick(R.id.img_weixin)
    private void onWeixinLoginClick(View view) {
        doOauthLogin(SHARE_MEDIA.WEIXIN);

    }

    @OnClick(R.id.img_xinlang)
    private void onSinaLoginClick(View view) {
        doOauthLogin(SHARE_MEDIA.SINA);

    }

    private void doOauthLogin(SHARE_MEDIA media) {
        shareApi.doOauthVerify(this, media, authListener);
    }

    void requestThirdPartyLogin(String openId, int loginType) {


        List<HttpRequestParamEntity> list = new ArrayList<HttpRequestParamEntity>();
        list.add(new HttpRequestParamEntity("account", openId));
        list.add(new HttpRequestParamEntity("type", loginType + ""));

        // Replies go to LoginMainCallback, not to LoginActivity's callback.
        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.loginByAccountUrl, list, new LoginMainCallback(this));
    }

    public void onEvent(NamedParams params) {

        // A null event, or one with another name, does nothing.
        if (params != null) {
            if ("login_MainActivity".equals(params.name)) {
                finish();
            }
            if ("weixin_token".equals(params.name)) {
                // Reached only when a higher-priority subscriber such as LoginActivity has not
                // already cancelled the event.
                EventBus.getDefault().cancelEventDelivery(params);
                openId = (String) params.params.get("openId");
                accessToken = (String) params.params.get("accessToke");
                requestThirdPartyLogin(openId, 3);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Needed for UMShareAPI to complete OAuth flows that come back as activity results.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each onCreate registers once, so this single unregister balances it.
        EventBus.getDefault().unregister(this);
    }
}
