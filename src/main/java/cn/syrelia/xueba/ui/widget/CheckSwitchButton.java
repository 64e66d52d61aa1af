/*
 * A CheckBox subclass that adds no behaviour, created from XML through its two-argument
 * constructor.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * 开关按钮
 */
public class CheckSwitchButton extends CheckBox {

	public CheckSwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
