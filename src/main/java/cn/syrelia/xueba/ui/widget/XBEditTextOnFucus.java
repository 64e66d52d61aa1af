/*
 * EditText with the same bundled typeface that attaches a FocusLostListener in each constructor.
 * When it loses focus, it is tagged "0" and stops being focusable in touch mode.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import cn.syrelia.xueba.utils.FontLoader;

public class XBEditTextOnFucus extends EditText{

	public XBEditTextOnFucus(Context context) {
		this(context, null);
		bindFocusListener();
	}

	public XBEditTextOnFucus(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTypeface(FontLoader.loadFont(context, "font/HYQiHeiY155W.otf"));
		bindFocusListener();
	}

	public XBEditTextOnFucus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTypeface(FontLoader.loadFont(context, "font/HYQiHeiY155W.otf"));
		bindFocusListener();
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		super.setText(text, type);
	}
	
	/**
	 * A view keeps a single OnFocusChangeListener, so calling this again replaces the listener
	 * rather than adding a second one.
	 */
	private void bindFocusListener(){
		 setOnFocusChangeListener(new FocusLostListener(XBEditTextOnFucus.this));
	}
}
