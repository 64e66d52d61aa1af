/*
 * Account login screen: it checks the phone number and password and posts them to the login API.
 * It can also run QQ, WeChat or Sina OAuth through the Umeng share SDK, then post the returned id
 * to the account-login API. OAuth results come back through onActivityResult into UMShareAPI and
 * on to authListener. A WeChat token also arrives as an EventBus event named weixin_token, which
 * this screen claims at high priority.
 */
package cn.syrelia.xueba.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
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
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.ui.widget.XBEditText;
import cn.syrelia.xueba.utils.ActionThrottle;
import cn.syrelia.xueba.utils.PhoneUtils;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class LoginActivity extends BaseActivity {
    @ViewInject(R.id.l_rootView)
    private LinearLayout rootView;

    @ViewInject(R.id.tv_account)
    XBEditText accountInput;
    @ViewInject(R.id.tv_password)
    XBEditText passwordInput;
    @ViewInject(R.id.btn_login)
    private XBButton loginButton;
    @ViewInject(R.id.btn_forget_password)
    private XBButton forgetPasswordButton;
    /**
     * Both are read from the launching intent's extras. They stay false and null when the screen
     * opens without extras.
     */
    boolean needLogin;
    String eventBusCode;
    private LoginPopup loadingDialog;

    private String account;
    private String password;
    private String openId;
    private String accessToken;
    private UMShareAPI shareApi = null;
    private UMAuthListener authListener = new LoginAuthListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate because BaseActivity.onCreate injects views and
        // looks up title-bar ids, which need the content view in place.
        setContentView(R.layout.activity_login);
        super.onCreate(savedInstanceState);

        shareApi = UMShareAPI.get(this);
        // Priority 1000 places this subscriber ahead of default-priority ones such as
        // LoginMainActivity, so it receives weixin_token first and can cancel it.
        EventBus.getDefault().register(this, 1000);
        if (getIntent() != null && getIntent().getExtras() != null) {
            needLogin = getIntent().getExtras().getBoolean("isNeedLogin", false);
            eventBusCode = getIntent().getExtras().getString("eventBusCode");
        }
    }



    /*********************************************
     * --------------view click listeners----------------
     ************************************************/

    @OnClick(R.id.btn_login)
    private void onLoginClick(View view) {

        // Taps rejected by ActionThrottle are dropped before any check or request.
        if (!ActionThrottle.allowAction()) {
            return;
        }

        // Checks run in order and stop at the first failure: empty phone, then phone format, then
        // empty password. The password is checked only for emptiness.
        if (StringUtils.isEmpty(accountInput.getText().toString())) {
            ToastUtils.show(context, "手机号不能为空");
            return;
        } else if (!PhoneUtils.isValidPhone(accountInput.getText().toString())) {
            ToastUtils.show(context, "手机号格式不对");
            return;
        } else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
            ToastUtils.show(context, "密码不能为空");
            return;
        }

        List<HttpRequestParamEntity> list = new ArrayList<HttpRequestParamEntity>();
        list.add(new HttpRequestParamEntity("mobile", accountInput.getText().toString()));
        list.add(new HttpRequestParamEntity("password", passwordInput.getText().toString()));
        // The fields are sent as mobile and password, and LoginRequestCallback receives the reply
        // along with this activity.
        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.loginUrl, list, new LoginRequestCallback(this));

    }

    @OnClick(R.id.b_back)
    private void onBackClick(View view) {
        exitActivity();
    }

    @OnClick(R.id.btn_back_2_main)
    private void onGuestClick(View view) {
        // 游客登录
        PreferenceProvider.getDefaultPreference().setSkipLogin(true);
        // Guest mode sets the skip flag and clears saved user data; MainActivity then opens and
        // this screen finishes.
        PreferenceProvider.getUserPreference().clear();
        openActivity(MainActivity.class, null, true);
    }



    @OnClick(R.id.btn_forget_password)
    private void onForgetPasswordClick(View view) {
        // Passing true finishes this screen, so going back from password reset does not return
        // here.
        openActivity(ResetPasswordActivity.class, true);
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
        // The result reaches authListener only because onActivityResult forwards it to shareApi.
        shareApi.doOauthVerify(this, media, authListener);
    }

    void requestThirdPartyLogin(String openId, int loginType) {


        List<HttpRequestParamEntity> list = new ArrayList<HttpRequestParamEntity>();
        list.add(new HttpRequestParamEntity("account", openId));
        // loginType is sent as text. Example: openId "abc" with type 3 posts account=abc and
        // type=3.
        list.add(new HttpRequestParamEntity("type", loginType + ""));

        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.loginByAccountUrl, list, new LoginActivityCallback(this));
    }

    public void onEvent(NamedParams params) {


        if ("weixin_token".equals(params.name)) {
            // Cancelling stops lower-priority subscribers from starting a second login for the
            // same token. EventBus allows this only inside the handling call.
            EventBus.getDefault().cancelEventDelivery(params);
            openId = (String) params.params.get("openId");
            accessToken = (String) params.params.get("accessToke");
            // Only openId is passed on to the login request.
            requestThirdPartyLogin(openId, 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // UMShareAPI needs the raw result to finish OAuth flows that return through an activity
        // result.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back goes through exitActivity, which hides the keyboard and plays the exit animation;
        // super.onKeyDown is not called for this key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitActivity();
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before teardown so no event reaches a destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
