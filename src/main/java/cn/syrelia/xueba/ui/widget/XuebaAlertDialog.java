/*
 * Alert dialog with a title, an optional message and positive and negative buttons, sized from the
 * screen width, height and density in UserSession. The constructor inflates the layout and fixes
 * width and height by type. The setters then fill in text and click listeners and return the
 * dialog, so calls can be chained before show. None of the setters dismisses the dialog.
 */
package cn.syrelia.xueba.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.config.UserSession;
import cn.syrelia.xueba.utils.StringUtils;

public class XuebaAlertDialog extends Dialog {

	/**
	 * initView gives this type neither wrap nor fixed height.
	 */
	public static final int TYPE_NONE = 1;
	/** 高度自适应内容的Dialog */
	public static final int TYPE_WRAP = 2;
	/** 固定高度的Dialog */
	public static final int TYPE_FIXED_HEIGHT = 3;
	private TextView titleView;
	private RelativeLayout positiveButton;
	private RelativeLayout negativeButton;
	private TextView negativeText;
	private TextView messageView;
	private TextView positiveText;

	public XuebaAlertDialog(Context context) {
		super(context, R.style.xueba_dialog);
		// The default dialog wraps its content height.
		initView(TYPE_WRAP);
	}

	public XuebaAlertDialog(Context context, int type) {
		super(context, R.style.xueba_dialog);
		initView(type);
	}

	 private void initView(int type){
		 View parentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_xueba_alert, null);
		 positiveButton = (RelativeLayout) parentView.findViewById(R.id.r_positive);
		 negativeButton = (RelativeLayout) parentView.findViewById(R.id.r_negtive);
		 titleView = (TextView) parentView.findViewById(R.id.t_dialog_title);
		 messageView = (TextView) parentView.findViewById(R.id.tv_service_dialog);
		 positiveText = (TextView) parentView.findViewById(R.id.t_positive_text);
		 negativeText = (TextView) parentView.findViewById(R.id.t_negative_text);
		 // A transparent window background means only the inflated layout is drawn, without the
		 // theme's window background.
		 getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		 // Sets the default bottom animation, which setWindowAnimation can replace.
		 getWindow().setWindowAnimations(R.style.AnimBottom); 
		 setCanceledOnTouchOutside(true);
		 // Width is UserSession.screenWidth minus 70 scaled by UserSession.density; for
		 // example, 1080 - 70 * 3 = 870.
		 int width =(int)( UserSession.screenWidth - 70 * UserSession.density ) ;
		 // Height stays 0 for TYPE_NONE and any unknown type, becomes WRAP_CONTENT for TYPE_WRAP,
		 // and is the screen height minus 100 density-scaled pixels for TYPE_FIXED_HEIGHT.
		 int height = 0;
		 if(type == TYPE_WRAP){
			 height = ViewGroup.LayoutParams.WRAP_CONTENT;
		 } else if(type == TYPE_FIXED_HEIGHT){
			 // For example, a screenHeight of 1920 and a density of 3 give 1920 - 300 = 1620.
			 height = (int)(UserSession.screenHeight - 100 * UserSession.density );
		 }
		 super.setContentView(parentView,new ViewGroup.LayoutParams(width, height));
	 }
	 
	 /**
	  * The whole RelativeLayout row takes the click, and the listener must dismiss the dialog
	  * itself if that is wanted.
	  */
	 public XuebaAlertDialog setPositiveListener(View.OnClickListener onClickListener){
		 positiveButton.setOnClickListener(onClickListener);
		 return this;
	 }
	 
	 public XuebaAlertDialog setNegativeListener(View.OnClickListener onClickListener){
		 negativeButton.setOnClickListener(onClickListener);
		 return this;
	 }
	 
	 public XuebaAlertDialog setTitleText(String title){
		 titleView.setText(title);
		 return this;
	 }
	 
	 public XuebaAlertDialog setPositiveText(String text){
		 positiveText.setText(text);
		 return this;
	 }
	 
	 /**
	  * A null or empty message hides the view so no blank gap is left; any other message is set
	  * and shown.
	  */
	 public XuebaAlertDialog setMessage(String message){
		 if(!StringUtils.isEmpty(message)){
			 messageView.setText(message);
			 messageView.setVisibility(View.VISIBLE);
		 } else {
			 messageView.setVisibility(View.GONE);
		 }
		 return this;
	 }
	 
	 public XuebaAlertDialog setNegativeText(String text){
		 negativeText.setText(text);
		 return this;
	 }
	 
	 public XuebaAlertDialog setOutsideCancelable(boolean state){
		 setCanceledOnTouchOutside(state);
		 return this;
	 }
	 
	 /**
	  * Once hidden, the negative row stays GONE, because no setter shows it again.
	  */
	 public XuebaAlertDialog hideNegativeButton(){
		 negativeButton.setVisibility(View.GONE);
		 return this;
	 }
	 
	 /**
	  * Takes a style resource id and replaces the AnimBottom animation set in initView.
	  */
	 public XuebaAlertDialog setWindowAnimation(int resId){
		 getWindow().setWindowAnimations(resId); 
		 return this;
	 }
}
