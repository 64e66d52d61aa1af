/*
 * A full-screen, focusable popup that sends clicks on take photo, pick photo, cancel and the
 * background view to one shared PhotoPopup2ClickListener built with this popup. setCropOptions and
 * setOnIndexSelectedListener store values in package-private fields that classes in this package
 * can reach.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.callbacks.IndexSelectedListener;

/**
 * 选择头像来源的弹出框(拍照或从相册中选择)，选择结果交给 IndexSelectedListener：1 拍照，0 相册
 */
public class PhotoCapturePopup2 extends PopupWindow {
	IndexSelectedListener listener;
	int outputWidth;
	int outputHeight;
	String outputPath;

	public PhotoCapturePopup2(Context context) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_view, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focusable, so the window takes key events such as back.
		setFocusable(true);
		View.OnClickListener clickListener = new PhotoPopup2ClickListener(this);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
		// photo_main gets the same listener, so a tap on the background area goes through the same
		// handler as the buttons.
		view.findViewById(R.id.photo_main).setOnClickListener(clickListener);
	}

	/**
	 * 裁剪输出的宽高和保存路径
	 */
	public void setCropOptions(int width, int height, String path) {
		// Only stores the values; nothing here checks the sizes or the path.
		outputWidth = width;
		outputHeight = height;
		outputPath = path;
	}

	public void setOnIndexSelectedListener(IndexSelectedListener listener) {
		this.listener = listener;
	}
}
