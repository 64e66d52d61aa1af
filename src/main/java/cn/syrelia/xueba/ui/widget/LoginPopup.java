/*
 * Full-screen popup that takes an account name and sends it to the server, either to register or
 * to log in depending on mode. The constructor inflates the layout, picks a logo for loginType and
 * labels the main button. LoginPopupClickListener sends taps to submitRegister or submitLogin,
 * which check the field, build POST parameters and hand the reply to RegisterCallback or
 * LoginCallback. Those callbacks read this popup's package-private context and listener fields to
 * show toasts and report success.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.callbacks.TextCallback;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class LoginPopup extends PopupWindow {
	
	Context context;
	/**
	 * Sent as the type parameter. The constructor maps 1 and 2 to logos, and setLoginType also
	 * maps 3.
	 */
	private int loginType;
	private EditText accountEdit;
	private ImageView logoView;
	private XBButton loginButton;
	private XBButton cancelButton;
	/**
	 * Set through setLoginListener and read by LoginCallback and RegisterCallback when a
	 * successful reply arrives.
	 */
	TextCallback listener;
	/**
	 * A value of 1 makes the main button register; any other value makes it log in. The
	 * constructor checks it for the label, and the click listener checks it again on every tap.
	 */
	int mode = 1;

	/**
	 * Field initializers run before the constructor body, so this listener already exists when the
	 * buttons are wired below.
	 */
	private View.OnClickListener clickListener = new LoginPopupClickListener(
			LoginPopup.this);

	@SuppressWarnings("deprecation")
	public LoginPopup(final Context context, int loginType, int mode) {
		super(context);
		this.context = context;
		this.loginType = loginType;
		this.mode = mode;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(
				R.layout.dialog_login_by_account_view, null);
		this.setBackgroundDrawable(new ColorDrawable(0xb0000000));// 半透明黑色背景
		// Focusable so the account field can take keyboard input; outside touches are ignored,
		// which leaves the cancel button to dismiss the popup.
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setContentView(contentView);
		logoView = (ImageView) contentView.findViewById(R.id.img_accout_logo);
		accountEdit = (EditText) contentView.findViewById(R.id.et_account);
		loginButton = (XBButton) contentView.findViewById(R.id.btn_login);
		cancelButton = (XBButton) contentView.findViewById(R.id.btn_cancle);
		loginButton.setOnClickListener(clickListener);
		cancelButton.setOnClickListener(clickListener);
		// Any type other than 1 or 2 keeps whatever image the layout defines.
		if (this.loginType == 1) {
			logoView.setImageResource(R.drawable.ic_qq);
		} else if (this.loginType == 2) {
			logoView.setImageResource(R.drawable.ic_xinlang);
		}
		// The label follows mode: 1 shows the register text and any other value shows the login
		// text, matching the request chosen on tap.
		if (this.mode == 1) {
			loginButton.setText("注册");
		} else {
			loginButton.setText("登录");
		}
	}

	/**
	 * Changes the type sent by later requests and swaps the logo. A value outside 1 to 3 leaves
	 * the current logo in place.
	 */
	public void setLoginType(int loginType) {
		this.loginType = loginType;
		if (this.loginType == 1) {
			logoView.setImageResource(R.drawable.ic_qq);
		} else if (this.loginType == 2) {
			logoView.setImageResource(R.drawable.ic_xinlang);
		} else if (this.loginType == 3) {
			logoView.setImageResource(R.drawable.ic_weixin);
		}

	}

	/**
	 * If StringUtils.isEmpty reports the account empty, it shows a toast and sends nothing.
	 * Otherwise it posts account and type to the login URL; for example, loginType 2 is sent as
	 * "2".
	 */
	final void submitLogin() {
		if (StringUtils.isEmpty(accountEdit.getText().toString())) {
			ToastUtils.show(context, "请输入账号");
			return;
		}
		List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
		params.add(new HttpRequestParamEntity("account", accountEdit.getText()
				.toString()));
		params.add(new HttpRequestParamEntity("type", loginType + ""));
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.loginByAccountUrl,
				params, new LoginCallback(LoginPopup.this));
	}

	/**
	 * Uses the same check and parameters as submitLogin, but posts to the register URL and reports
	 * through RegisterCallback.
	 */
	final void submitRegister() {
		if (StringUtils.isEmpty(accountEdit.getText().toString())) {
			ToastUtils.show(context, "请输入账号");
			return;
		}
		List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
		params.add(new HttpRequestParamEntity("account", accountEdit.getText()
				.toString()));
		params.add(new HttpRequestParamEntity("type", loginType + ""));
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.registerByAccountUrl,
				params, new RegisterCallback(LoginPopup.this));
	}

	/**
	 * Replaces any earlier listener. The callbacks read it only when a reply arrives, so setting
	 * it after a request is sent still takes effect.
	 */
	public void setLoginListener(TextCallback listener) {
		this.listener = listener;
	}
}
