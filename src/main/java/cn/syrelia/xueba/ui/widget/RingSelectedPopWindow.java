/*
 * A full-screen popup that lists ringtones through RingAdapter and reports the choice. Item clicks
 * and both buttons go to listener objects that are handed this window, so they share the selection
 * held in its package-visible fields. The selection stays in those fields while the popup is open.
 * confirmListener stays null until setOnItemSelectedListener is called.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.callbacks.ItemSelectedListener;
import cn.syrelia.xueba.ui.adapter.RingAdapter;

/**
 * 选择提醒铃声的弹出框：列出系统通知铃声，点一项试听，确定后把位置和名称交给 ItemSelectedListener
 */
public class RingSelectedPopWindow extends PopupWindow {
	Context context;
	RingAdapter adapter;
	int selectedPosition = -1; // -1: 还没有选择
	String selectedTitle;
	ItemSelectedListener confirmListener;

	public RingSelectedPopWindow(Context context) {
		super(context);
		this.context = context;
		View view = LayoutInflater.from(context).inflate(R.layout.dialog_selected_ring_view, null);
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// Focus lets the list and buttons take touches and keys while the popup is shown.
		setFocusable(true);
		// An empty ColorDrawable is transparent. Older Android versions only close a popup on the
		// back key or an outside touch when it has some background drawable.
		setBackgroundDrawable(new ColorDrawable());
		ListView ringList = (ListView) view.findViewById(R.id.list_ring);
		adapter = new RingAdapter(context);
		ringList.setAdapter(adapter);
		ringList.setOnItemClickListener(new RingItemClickListener(this));
		// A single listener instance serves both the confirm button and the cancel button.
		View.OnClickListener clickListener = new RingConfirmClickListener(this);
		view.findViewById(R.id.btn_confirm).setOnClickListener(clickListener);
		view.findViewById(R.id.btn_cancle).setOnClickListener(clickListener);
	}

	public void setOnItemSelectedListener(ItemSelectedListener listener) {
		confirmListener = listener;
	}
}
