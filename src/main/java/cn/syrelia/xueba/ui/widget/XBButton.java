/*
 * A Button that, in every constructor chain, sets the typeface FontLoader loads from
 * font/HYQiHeiY155W.otf. Both shorter constructors funnel into the three-argument one, with the
 * platform button style as the default.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import cn.syrelia.xueba.utils.FontLoader;

public class XBButton extends Button {

	public XBButton(Context context) {
		this(context, null);
	}

	public XBButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public XBButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		Typeface typeface = FontLoader.loadFont(context, "font/HYQiHeiY155W.otf");
		setTypeface(typeface);
	}
}
