/*
 * A ViewPager whose swiping can be switched off. After setSlideEnabled(false), both touch hooks
 * return false without calling ViewPager, so a swipe neither starts nor moves pages;
 * setSlideEnabled(true) restores the normal behaviour.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XBCustomerViewPager extends ViewPager {

	private boolean slideEnabled = true; // 是否能够滑动
	
	public XBCustomerViewPager(Context context) {
		super(context);
	}
	
	public XBCustomerViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void setSlideEnabled(boolean enabled){
		slideEnabled = enabled;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning false leaves the events to child views.
		return slideEnabled ? super.onInterceptTouchEvent(ev) : false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev){
		return slideEnabled ? super.onTouchEvent(ev) : false;
	}
}
