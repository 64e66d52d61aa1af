/*
 * Dismisses PhotoCapturePopup2 on cancel or the background view. It reports take-photo as index 1
 * and pick-photo as index 0 to the popup's listener; with no listener set, those taps do nothing.
 */
package cn.syrelia.xueba.ui.widget;

import android.view.View;

import cn.syrelia.xueba.R;

class PhotoPopup2ClickListener implements View.OnClickListener {
	final PhotoCapturePopup2 owner;

	PhotoPopup2ClickListener(PhotoCapturePopup2 photoPopup) {
		owner = photoPopup;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
		case R.id.photo_main:
			owner.dismiss();
			break;
		case R.id.btn_take_photo:
			if (owner.listener != null) {
				owner.listener.onIndexSelected(1);
			}

			break;
		case R.id.btn_pick_photo:
			if (owner.listener != null) {
				owner.listener.onIndexSelected(0);
			}
			break;
		}
	}
}
