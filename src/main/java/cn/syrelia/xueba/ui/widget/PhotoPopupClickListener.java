/*
 * Dismisses PhotoCapturePopup on cancel or the background view. The two photo buttons start the
 * popup's image picker directly, passing source 1 or 0 with the popup's output size and callback,
 * and neither of them dismisses the popup.
 */
package cn.syrelia.xueba.ui.widget;

import android.view.View;

import cn.syrelia.xueba.R;

class PhotoPopupClickListener implements View.OnClickListener {

	final PhotoCapturePopup owner;

	PhotoPopupClickListener(PhotoCapturePopup photoPopup) {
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
			// 1: 拍照
			owner.imagePicker.pick(1, owner.outputWidth,
					owner.outputHeight, owner.callback);
			break;
		case R.id.btn_pick_photo:
			// 0: 从相册选择
			owner.imagePicker.pick(0, owner.outputWidth,
					owner.outputHeight, owner.callback);
			break;
		}
	}
}
