/*
 * Logs every focus change of the edit text; when focus leaves, it tags the field "0" and turns off
 * focusable-in-touch-mode, so a touch alone no longer gives it focus.
 */
package cn.syrelia.xueba.ui.widget;

import android.view.View;

import com.lidroid.xutils.util.LogUtils;

class FocusLostListener implements View.OnFocusChangeListener{

	final XBEditTextOnFucus owner;
	
	FocusLostListener(XBEditTextOnFucus xbEditTextOnFucus) {
		owner = xbEditTextOnFucus;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		LogUtils.e("OnFocusChangeListener  " + hasFocus);
		if (!hasFocus) {
			owner.setTag("0");
			owner.setFocusableInTouchMode(false);
		}
	}
}
