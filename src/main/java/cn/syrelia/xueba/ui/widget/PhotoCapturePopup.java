package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;

/**
 * 选择头像来源的弹出框，选择结果与输出宽高交给 ImagePicker：1 拍照，0 相册
 */
public class PhotoCapturePopup extends PopupWindow {

	/** 按来源取图片 */
	public interface ImagePicker {
		void pick(int source, int outputWidth, int outputHeight, Object callback);
	}

	final ImagePicker imagePicker;
	final int outputWidth;
	final int outputHeight;
	final Object callback;

	public PhotoCapturePopup(Context context, ImagePicker imagePicker, int outputWidth, int outputHeight,
			Object callback) {
		super(context);
		this.imagePicker = imagePicker;
		this.outputWidth = outputWidth;
		this.outputHeight = outputHeight;
		this.callback = callback;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_photo_view, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		View.OnClickListener clickListener = new PhotoPopupClickListener(this);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_cancel).setOnClickListener(clickListener);
		view.findViewById(R.id.photo_main).setOnClickListener(clickListener);
	}
}
