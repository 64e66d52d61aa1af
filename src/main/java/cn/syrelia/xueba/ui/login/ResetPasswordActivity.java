/*
 * Password-reset screen that checks the phone, new password and SMS code and posts them to the
 * change-password endpoint. It also asks for a reset code and runs a 60-second countdown on the
 * code button. A CountdownThread runs off the main thread and posts tick and end messages to
 * MessageHandler. The handler updates the button text and clears codeSending when the countdown
 * ends.
 */
package cn.syrelia.xueba.ui.login;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.utils.ActionThrottle;
import cn.syrelia.xueba.utils.PhoneUtils;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

/**
 * 重置密码页面
 */
public class ResetPasswordActivity extends BaseActivity {
	@ViewInject(R.id.tv_phone)
	private EditText phoneInput;
	@ViewInject(R.id.tv_password)
	private EditText passwordInput;
	@ViewInject(R.id.tv_code)
	private EditText codeInput;
	@ViewInject(R.id.btn_get_code)
	private Button getCodeButton;
	@ViewInject(R.id.btn_reset_password)
	private Button resetButton;

	private MessageHandler handler;
	private boolean codeSending = false;
	private final int msgCountdownTick = 1;
	private final int msgCountdownEnd = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_forget_password);
		super.onCreate(savedInstanceState);
		handler = new MessageHandler();
	}

	@OnClick(R.id.btn_reset_password)
	private void onResetClick(View v) {
		// The checks run in order: empty phone, phone format, empty password, then empty code.
		// Only the first failure is shown.
		if (ActionThrottle.allowAction()) {
			if (StringUtils.isEmpty(phoneInput.getText().toString())) {
				ToastUtils.show(context, "手机号不能为空");
			} else if (!PhoneUtils.isValidPhone(phoneInput.getText()
					.toString())) {
				ToastUtils.show(context, "手机号格式不对");
			} else if (StringUtils.isEmpty(passwordInput.getText().toString())) {
				ToastUtils.show(context, "密码不能为空");
			} else if (StringUtils.isEmpty(codeInput.getText().toString())) {
				ToastUtils.show(context, "验证码不能为空");
			} else {
				List<HttpRequestParamEntity> paramEntities = new ArrayList<HttpRequestParamEntity>();
				paramEntities.add(new HttpRequestParamEntity("mobile",
						phoneInput.getText().toString()));
				paramEntities.add(new HttpRequestParamEntity("password",
						passwordInput.getText().toString()));
				paramEntities.add(new HttpRequestParamEntity("vcode",
						codeInput.getText().toString()));
				RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.changePwdUrl,
						paramEntities, new ResetPasswordCallback(this));
			}
		}
	}

	@OnClick(R.id.btn_get_code)
	private void onGetCodeClick(View v) {
		// codeSending stays true from this tap until the countdown's end message, which blocks
		// repeat code requests for 60 seconds.
		if (ActionThrottle.allowAction() && !codeSending) {
			codeSending = true;
			// 设置成不可用的背景颜色
			getCodeButton.setBackgroundResource(R.drawable.corner_gray_bg);
			// The countdown starts before the request, so the button stays locked for the full
			// minute whether or not the request succeeds.
			new CountdownThread().start();
			List<HttpRequestParamEntity> paramEntities = new ArrayList<HttpRequestParamEntity>();
			paramEntities.add(new HttpRequestParamEntity("mobile", phoneInput
					.getText().toString()));
			RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.pwdVcodeUrl,
					paramEntities, new ResetCodeCallback(this));
		}
	}

	@OnClick(R.id.btn_reset_password_cancel)
	private void onCancelClick(View v) {
		exitActivity();
	}

	/**
	 * 消息处理者
	 */
	class MessageHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msgCountdownTick:
				// obj carries the seconds left, for example 42 shows "剩余(42s)".
				int seconds = (Integer) msg.obj;
				getCodeButton.setText("剩余(" + seconds + "s)");
				break;
			case msgCountdownEnd:
				// Clearing the flag here, on the main thread, is what allows the next tap on the
				// code button to send again.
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
			// The end message is posted even after an early stop, so the button is always
			// restored.
			Message message = new Message();
			message.what = msgCountdownEnd;
			secondsLeft = 60;
			message.obj = secondsLeft;
			handler.sendMessage(message);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through exitActivity, and the default key handling is skipped.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}
}
