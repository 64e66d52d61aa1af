/*
 * Registration screen that checks the phone, password and SMS code in turn and posts them to the
 * register endpoint. It also asks for an SMS code and runs a 60-second countdown on the code
 * button, and starts QQ, Sina or WeChat authorization. A CountdownThread posts tick and end
 * messages to MessageHandler on the main thread. The handler rewrites the button and clears
 * codeSending when the countdown ends, which allows another request. A "weixin_token" bus event
 * leads to an account login of type 3. The extras isNeedLogin and eventBusCode are read at
 * creation.
 */
package cn.syrelia.xueba.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.ui.common.BaseActivity;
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

/**
 * 填写注册的手机号、密码的页面
 */
public class RegisteActivity extends BaseActivity {
	@ViewInject(R.id.l_rootView)
	private RelativeLayout rootView;
	@ViewInject(R.id.tv_phone)
	XBEditText phoneInput;
	@ViewInject(R.id.tv_password)
	XBEditText passwordInput;
	@ViewInject(R.id.tv_code)
	private XBEditText codeInput;
	@ViewInject(R.id.btn_cancel)
	private XBButton cancelButton;
	@ViewInject(R.id.btn_register)
	private XBButton registerButton;
	@ViewInject(R.id.btn_get_code)
	private XBButton getCodeButton;

	boolean isNeedLogin;
	String eventBusCode;

	private MessageHandler handler;
	private boolean codeSending = false;
	private final int msgCountdownTick = 1;
	private final int msgCountdownEnd = 2;
	private LoginPopup loadingDialog;
	private String pendingKey;
	private String pendingValue;
	private String openId;
	private String accessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_regist);
		super.onCreate(savedInstanceState);
		// The subscriber priority of 1000 pairs with cancelEventDelivery in onEvent, so
		// lower-priority subscribers do not also handle "weixin_token".
		EventBus.getDefault().register(this, 1000);
		shareApi = UMShareAPI.get(this);
		handler = new MessageHandler();
		// Without extras, isNeedLogin stays false and eventBusCode stays null.
		if (getIntent() != null && getIntent().getExtras() != null) {
			isNeedLogin = getIntent().getExtras().getBoolean("isNeedLogin",
					false);
			eventBusCode = getIntent().getExtras().getString("eventBusCode");
		}

	}

	@OnClick(R.id.btn_cancel)
	private void onCancelClick(View v) {
		exitActivity();
	}

	@OnClick(R.id.btn_register)
	private void onRegisterClick(View v) {
		// The checks run in a fixed order: empty phone, phone format, empty password, then empty
		// code. Only the first failure is shown, and nothing is sent until all pass.
		if (ActionThrottle.allowAction()) {

			if (StringUtils.isEmpty(phoneInput.getText().toString())) {
				ToastUtils.show(context, "手机号不能为空");
			} else if (!PhoneUtils.isValidPhone(phoneInput.getText()
					.toString())) {
				ToastUtils.show(context, "手机号格式不对");
			} else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
				ToastUtils.show(context, "密码不能为空");
			}else if (StringUtils.isEmpty(codeInput.getText().toString())) {
				ToastUtils.show(context, "验证码不能为空");
			
			}
			else {
				List<HttpRequestParamEntity> paramEntities = new ArrayList<HttpRequestParamEntity>();
				paramEntities.add(new HttpRequestParamEntity("mobile",
						phoneInput.getText().toString()));
				paramEntities.add(new HttpRequestParamEntity("password",
						passwordInput.getText().toString()));
				paramEntities.add(new HttpRequestParamEntity("vcode",codeInput.getText().toString()));
				RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.registerUrl,
						paramEntities, new RegisteUserInfoCallback(this));
			}
		}
	}

	@OnClick(R.id.btn_get_code)
	private void onGetCodeClick(View v) {
		// codeSending is set before the request and stays true until the countdown's end message,
		// so taps during the 60 seconds do nothing, whatever the request's result.
		if (ActionThrottle.allowAction() && !codeSending) {
			if (StringUtils.isEmpty(phoneInput.getText().toString())) {
				ToastUtils.show(context, "手机号不能为空");
			} else if (!PhoneUtils.isValidPhone(phoneInput.getText()
					.toString())) {
				ToastUtils.show(context, "手机号格式不对");
			} else {

				codeSending = true;
				// 设置成不可用的背景颜色
				getCodeButton.setBackgroundResource(R.drawable.corner_gray_bg);
				new CountdownThread().start();
				List<HttpRequestParamEntity> paramEntities = new ArrayList<HttpRequestParamEntity>();
				paramEntities.add(new HttpRequestParamEntity("mobile",phoneInput.getText().toString()));
				RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.vcodeUrl,
						paramEntities, new RegisteCodeCallback(this));
			}
		}
	}

	@OnClick(R.id.img_qq)
	private void onQqClick(View v) {
		authorize(SHARE_MEDIA.QQ);
	}

	@OnClick(R.id.img_xinlang)
	private void onSinaClick(View v) {
		authorize(SHARE_MEDIA.SINA);
	}

	@OnClick(R.id.img_weixin)
	private void onWeixinClick(View v) {
		authorize(SHARE_MEDIA.WEIXIN);
	}

	private void authorize(SHARE_MEDIA platform) {
		// The SDK returns the authorization result through onActivityResult, which forwards it to
		// shareApi, and from there it reaches authListener.
		shareApi.doOauthVerify(this, platform, authListener);
	}

	/**
	 * The platform id goes out as "account" and the type as a decimal string, for example "3" for
	 * WeChat.
	 */
	void loginWithAccount(String openId, int type) {

		List<HttpRequestParamEntity> paramEntities = new ArrayList<HttpRequestParamEntity>();
		paramEntities.add(new HttpRequestParamEntity("account", openId));
		paramEntities.add(new HttpRequestParamEntity("type", type + ""));
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.loginByAccountUrl,
				paramEntities, new RegisteCallback(this));
	}

	/**
	 * 消息处理者
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Both message codes are final int fields set from constants, which lets them serve as
			// case labels.
			case msgCountdownTick:
				// obj holds the remaining seconds, boxed by the thread as an Integer.
				int seconds = (Integer) msg.obj;
				getCodeButton.setText("剩余(" + seconds + "s)");
				break;
			case msgCountdownEnd:
				codeSending = false;
				getCodeButton.setBackgroundResource(R.drawable.corner_yellow_bg);// 恢复成可点击的背景颜色
				getCodeButton.setText("发送验证码");
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	class CountdownThread extends Thread {
		private int secondsLeft;

		public CountdownThread() {
			this.secondsLeft = 60;
		}

		@Override
		public void run() {
			super.run();
			// The countdown ends when the screen is left.
			while (secondsLeft > 0 && !isFinishing()) {
				Message message = new Message();
				try {
					message.obj = secondsLeft;
					message.what = msgCountdownTick;
					handler.sendMessage(message);
					Thread.sleep(1000);
					secondsLeft--;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The end message is posted even when the loop stopped because the activity is
			// finishing.
			Message message = new Message();
			message.what = msgCountdownEnd;
			secondsLeft = 60;
			message.obj = secondsLeft;
			handler.sendMessage(message);
		}

	}

	public void onEvent(NamedParams params) {
		if ("weixin_token".equals(params.name)) {
			EventBus.getDefault().cancelEventDelivery(params);

			// The keys "openId" and "accessToke" must match those of the event's sender.
			openId = (String) params.params.get("openId");
			accessToken = (String) params.params.get("accessToke");

			loginWithAccount(openId, 3);

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarding is needed so the social SDK can finish the authorization it started.
		shareApi.onActivityResult(requestCode, resultCode, data);
	}

	private UMShareAPI shareApi = null;
	private UMAuthListener authListener = new RegisteAuthListener(this);

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitActivity, and super is not called for this key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// This unregister matches the registration in onCreate, so the bus stops delivering events
		// to a destroyed activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
