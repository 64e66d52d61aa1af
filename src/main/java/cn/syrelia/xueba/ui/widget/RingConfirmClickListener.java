/*
 * Handles the ring picker's buttons. Cancel closes the window. Confirm with nothing chosen
 * (selectedPosition still -1) shows a prompt and keeps the window open; otherwise it passes the
 * chosen position and title to confirmListener, if set, and closes.
 */
package cn.syrelia.xueba.ui.widget;

import android.view.View;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.utils.ToastUtils;

class RingConfirmClickListener implements View.OnClickListener {

	final RingSelectedPopWindow owner;

	RingConfirmClickListener(RingSelectedPopWindow ringSelectedPopWindow) {
		owner = ringSelectedPopWindow;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancle:
			owner.dismiss();
			break;
		case R.id.btn_confirm:
			if (owner.selectedPosition == -1) {
				ToastUtils.show(owner.context, "请选择铃声");
			} else {
				if (owner.confirmListener != null) {
					owner.confirmListener.onItemSelected(owner.selectedPosition,
							owner.selectedTitle);
				}
				owner.dismiss();
			}
			break;
		}

	}
}
