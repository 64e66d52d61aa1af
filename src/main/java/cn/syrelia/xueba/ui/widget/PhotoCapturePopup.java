/*
 * Holds an ImagePicker, the requested output width and height, and an untyped callback, matching
 * the four arguments of pick.
 */
package cn.syrelia.xueba.ui.widget;

import android.widget.PopupWindow;

/**
 * 选择头像来源的弹出框，选择结果与输出宽高交给 ImagePicker：1 拍照，0 相册
 */
public class PhotoCapturePopup extends PopupWindow {

	/** 按来源取图片 */
	public interface ImagePicker {
		void pick(int source, int outputWidth, int outputHeight, Object callback);
	}

	ImagePicker imagePicker;
	int outputWidth;
	int outputHeight;
	Object callback;
}
