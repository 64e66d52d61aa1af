/*
 * Limits how long an EditText's text can be and shows a toast once the limit is reached. Before
 * each change, the cursor is forced to the end of the text. After the change, characters just
 * before the cursor are removed until the weighted length fits. With doubleWidth on, the limit is
 * compared with half the weighted length. Either way, the trimmed text is written back while the
 * watcher is detached.
 */
package cn.syrelia.xueba.ui.widget;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import cn.syrelia.xueba.utils.ToastUtils;

public class MaxLengthWatcher implements TextWatcher {
    private int maxLength = 30;
    private boolean doubleWidth = true; //一个汉字占用两个字符

    private EditText editText;
    private int selectionStart;
    private int selectionEnd;

    public MaxLengthWatcher(EditText editText, int maxLength, boolean doubleWidth) {
        this.maxLength = maxLength;
        this.editText = editText;
        this.doubleWidth = doubleWidth;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Moving the cursor to the end makes new input land at the end, so the trimming loop below
        // removes the newest characters.
        editText.requestFocus();
        editText.setSelection(editText.getText().length());
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        selectionStart = editText.getSelectionStart();
        selectionEnd = editText.getSelectionEnd();

        // Detached so that the edits and setText below do not call this watcher again in a loop.
        editText.removeTextChangedListener(this);

        if (!TextUtils.isEmpty(editText.getText())) {
            if (doubleWidth) {
                // Weight is halved with integer division. For example, with maxLength 10, 22 units
                // gives 11, so one character is cut, while 21 units gives 10 and is kept.
                while (countLength(s.toString()) / 2 > maxLength) {
                    // With a collapsed selection this removes the single character before the
                    // cursor and moves the cursor back one.
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }

                // The test is >=, so the toast also appears when the text is exactly at the limit,
                // not only after a trim.
                if (countLength(s.toString()) / 2 >= maxLength) {
                    ToastUtils.show(editText.getContext(), "输入文字不能超过" + maxLength);
                }
            } else {
                while (countLength(s.toString()) > maxLength) {
                    s.delete(selectionStart - 1, selectionEnd);
                    selectionStart--;
                    selectionEnd--;
                }

                if (countLength(s.toString()) >= maxLength) {
                    ToastUtils.show(editText.getContext(), "输入文字不能超过" + maxLength);
                }
            }
        }

        // Writing the Editable back and restoring the saved cursor happens even when the text is
        // empty. The listener is then reattached for the next change.
        editText.setText(s);
        editText.setSelection(selectionStart);
        editText.addTextChangedListener(this);
    }


    //计算字符串长度（判断是否是中文，中文双字节）
    private int countLength(String str) {
        char[] ch = str.toCharArray();
        int len = 0;
        for (int i = 0; i < ch.length; i++) {
            // Any char at or above 0x80 counts as two and ASCII counts as one. For example, "ab中"
            // has weight 4.
            if ((ch[i] >= 0x2E80 && ch[i] <= 0xFE4F) || (ch[i] >= 0xA13F && ch[i] <= 0xAA40) || ch[i] >= 0x80)
            {
                len += 2;
            } else {
                len += 1;
            }
        }
        return len;
    }
}
