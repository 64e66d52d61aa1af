/*
 * Click listener that focuses a given EditText, may move its cursor to the end, and then asks
 * InputMethodManager to show and toggle the soft keyboard. Only a click with no tag, or with a
 * string tag other than "1", moves the cursor.
 */
package cn.syrelia.xueba.callbacks;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class EditTextFocuser implements View.OnClickListener {
	private EditText editText;

	public EditTextFocuser(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void onClick(View v) {
		editText.requestFocusFromTouch();
		editText.setFocusableInTouchMode(true);

		String input = editText.getText().toString().trim();
		// tag "1" marks that the cursor has already been placed at the end
		Object tag = editText.getTag();
		if (tag == null) {
			editText.setSelection(editText.getText().length());
			editText.setTag("1");
		} else if (tag instanceof String && !"1".equals(tag)) {
			editText.setText(input);
			editText.requestFocus();
			editText.setSelection(input.length());
			editText.setTag("1");
		}

		InputMethodManager mgr = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
		mgr.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}
}
