/*
 * Routes taps inside LoginPopup: cancel dismisses it, and the main button registers when mode is 1
 * and logs in otherwise. Other view ids are ignored.
 */
package cn.syrelia.xueba.ui.widget;

import android.view.View;

import cn.syrelia.xueba.R;

class LoginPopupClickListener implements View.OnClickListener {

	final LoginPopup owner;

	LoginPopupClickListener(LoginPopup loginPopup) {
		owner = loginPopup;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			owner.dismiss();
			break;
		case R.id.btn_login:
			if (owner.mode == 1) {
				owner.submitRegister();
			} else {
				owner.submitLogin();
			}
			break;
		}
	}
}
