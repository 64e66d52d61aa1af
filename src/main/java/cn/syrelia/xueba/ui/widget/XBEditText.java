/*
 * EditText that sets the bundled font asset, loaded through FontLoader, as its typeface. The
 * one-argument constructor reaches it through the two-argument one, and setText only delegates to
 * the base class.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.syrelia.xueba.utils.FontLoader;

public class XBEditText extends EditText{

	public XBEditText(Context context) {
		this(context, null);
	}

	public XBEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontLoader.loadFont(context, "font/HYQiHeiY155W.otf"));
	}

	public XBEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontLoader.loadFont(context, "font/HYQiHeiY155W.otf"));
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
}
