/*
 * TimerTask that, when the timer fires, asks the input method service to show the soft keyboard
 * for the given view. The flag 0 passes no extra options.
 */
package cn.syrelia.xueba.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
        private final View view;

        ShowKeyboardTask (View view) {
            this.view = view;
        }

        @Override
        public void run() {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) this.view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(this.view, 0);
        }
    }
