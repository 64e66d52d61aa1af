/*
 * TextView using the bundled font from FontLoader. The shorter constructors chain to the
 * three-argument one with defStyle 0, so the typeface is set in one place.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.syrelia.xueba.utils.FontLoader;

public class XBTextView extends TextView {

	public XBTextView(Context context) {
		this(context, null);
	}

	public XBTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XBTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontLoader.loadFont(context, "font/HYQiHeiY155W.otf"));
	}
}
