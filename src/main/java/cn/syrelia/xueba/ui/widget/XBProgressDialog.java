/*
 * Square loading dialog showing an animated spinner and an optional message, sized from screen
 * density. Both constructors build the view through setupView, and the setters return the dialog
 * for chaining.
 */
package cn.syrelia.xueba.ui.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.config.UserSession;
import cn.syrelia.xueba.utils.StringUtils;

@SuppressLint("NewApi")
public class XBProgressDialog extends Dialog{
    private TextView messageView;
    private ImageView loadingIcon;
    
	public XBProgressDialog(Context context) {
		super(context, R.style.horae_dialog);
		setupView(null);
	}
	
	public XBProgressDialog(Context context, String message) {
        super(context, R.style.horae_dialog);
        setupView(message);
    }
	
	/**
	 * Only changes the text. If the dialog was built without a message, the view stays GONE and
	 * the text is not shown.
	 */
	public XBProgressDialog setMessage(String message){
		messageView.setText(message);
		return this;
	}

	public void setupView(String message) {
		View parentView = LayoutInflater.from(getContext()).inflate(R.layout.base_progress_dialog, null);
		messageView = (TextView) parentView.findViewById(R.id.t_dialog_content);
		// When StringUtils.isEmpty reports the message empty, the text view is hidden so only the
		// spinner shows.
		if(StringUtils.isEmpty(message)){
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setVisibility(View.VISIBLE);
			messageView.setText(message);
		}	
		loadingIcon = (ImageView) parentView.findViewById(R.id.i_progress);
		loadingIcon.setImageResource(R.anim.dialog_loading);
		// A transparent window background means only the inflated layout is drawn.
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// R.anim.dialog_loading must produce an AnimationDrawable; any other drawable makes this
		// cast throw.
		final AnimationDrawable animationDrawable = (AnimationDrawable) loadingIcon.getDrawable();
		// Starting the animation is posted to the icon's queue, so it runs once the view is
		// attached instead of during construction.
		loadingIcon.post(new DialogAnimationStarter(XBProgressDialog.this, animationDrawable));
		// Both back presses and outside touches cancel the dialog; setOutsideCancelable can turn
		// outside touches off later.
		setCancelable(true);  
        setCanceledOnTouchOutside(true);
		// The square size scales with UserSession.density; for example, 1.5 gives 130 * 1.5
		// = 195 pixels per side.
		super.setContentView(parentView, new ViewGroup.LayoutParams((int) (130 * UserSession.density), (int) (130 * UserSession.density)));
	}
	
	public XBProgressDialog setOutsideCancelable(boolean state){
		 setCanceledOnTouchOutside(state);
		 return this;
	}
}
