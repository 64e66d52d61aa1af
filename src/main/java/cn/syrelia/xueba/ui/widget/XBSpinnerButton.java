/*
 * Button that shows a drop-down PopupWindow built from a layout resource.
 * setResIdAndViewCreatedListener stores the layout id and listener, then builds a
 * DropDownPopupWindow. That window inflates and measures the layout and hands the view to the
 * listener so the caller can wire up its contents. A click shows the popup below the button if it
 * exists and is not already showing, and dismissPopup closes it.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.syrelia.xueba.R;

public class XBSpinnerButton extends XBButton {

	private Context context;
	/**
	 * Null until setResIdAndViewCreatedListener or setPopupWindow runs. Clicks are ignored while
	 * it is null, but dismissPopup needs it set.
	 */
	private DropDownPopupWindow popupWindow;
	private int resId;
	private ViewCreatedListener viewCreatedListener;
	
	public XBSpinnerButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context);
	}

	public XBSpinnerButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context);
	}
	
	/**
	 * This is the only constructor that builds the popup right away; the XML constructors need
	 * setResIdAndViewCreatedListener before clicks do anything.
	 */
	public XBSpinnerButton(Context context, int resId, ViewCreatedListener listener) {
		super(context);
		initialize(context);
		setResIdAndViewCreatedListener(resId, listener);
	}

	private void initialize(Context context) {
		this.context = context;
		setOnClickListener(new DropDownClickListener());
	}
	
	public PopupWindow getPopupWindow() {
		return popupWindow;
	}

	public void setPopupWindow(DropDownPopupWindow popupWindow) {
		this.popupWindow = popupWindow;
	}
	
	public int getResId() {
		return resId;
	}
		
	public void dismissPopup(){
		popupWindow.dismiss();
	}
	
	/**
	 * Order matters: resId and the listener are stored before the popup is created, because the
	 * popup's constructor inflates resId and calls the listener at once. Calling this again builds
	 * a new popup and replaces the reference.
	 */
	public void setResIdAndViewCreatedListener(int resId, ViewCreatedListener listener){
		this.viewCreatedListener = listener;
		this.resId = resId;
		popupWindow = new DropDownPopupWindow(context);
	}
	
	/**
	 * 接口：弹窗内容视图创建后的回调
	 *
	 */
	public interface ViewCreatedListener {
		public void onViewCreated(View view);
	}
	
	class DropDownClickListener implements View.OnClickListener{
	
		@Override
		public void onClick(View v) {
			if(popupWindow != null){
				 // A tap while the popup is already showing does nothing here.
				 if (!popupWindow.isShowing()) {
					 popupWindow.setAnimationStyle(R.style.Animation_dropdown);    
					 // Drops down right below the button, from its left edge.
					 int offsetX = 0;
					 // A y offset of -5 raises the popup by 5 pixels, so it overlaps the button's
					 // bottom edge slightly.
					 popupWindow.showAsDropDown(XBSpinnerButton.this, offsetX, -5);
				 }
			}
		}
	}
	
	/**
	 * An inner class rather than a static one, so it reads the outer button's resId and
	 * viewCreatedListener when it is built.
	 */
	public class DropDownPopupWindow extends PopupWindow{

		private Context context;
		private int contentWidth;
		private int contentHeight;
		
		public DropDownPopupWindow(Context context) {
			super(context);
			this.context = context;
			// An empty background drawable; older Android versions need a non-null background
			// before a PopupWindow dismisses on outside touch.
			setBackgroundDrawable(new BitmapDrawable());
			initContent();
		}
		
		private void initContent(){
			// Inflated with no parent, so the root's XML layout params are ignored and the window
			// sizes itself with WRAP_CONTENT.
			View view = LayoutInflater.from(context).inflate(resId, null);
			measureContent(view);
			setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setContentView(view);
			setFocusable(true);
			// Runs inside the popup's constructor, before setResIdAndViewCreatedListener returns;
			// a null listener is skipped.
			if(viewCreatedListener != null){
				viewCreatedListener.onViewCreated(view);
			}
		}
	
		private void measureContent(View view){
			// UNSPECIFIED specs ask for the layout's natural size, which is kept in contentWidth
			// and contentHeight; the window itself still uses WRAP_CONTENT.
			view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
		            	 View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			contentWidth = view.getMeasuredWidth();
			contentHeight = view.getMeasuredHeight();
		}
		
		public int getContentWidth() {
			return contentWidth;
		}

		/**
		 * The content setters only change the stored numbers and do not resize the window.
		 */
		public void setContentWidth(int contentWidth) {
			this.contentWidth = contentWidth;
		}

		public int getContentHeight() {
			return contentHeight;
		}

		public void setContentHeight(int contentHeight) {
			this.contentHeight = contentHeight;
		}
	}
}
