/*
 * Shows the crash prompt from a fresh thread with its own Looper, so the dialog has a message loop
 * apart from the thread that threw. Looper.loop keeps this thread serving the dialog until its
 * button ends the process.
 */
package cn.syrelia.xueba.ui.common;

import android.app.AlertDialog;
import android.os.Looper;

import cn.syrelia.xueba.R;

class CrashDialogThread extends Thread {
    final ExceptionHandler handler;

    CrashDialogThread(ExceptionHandler handler) {
        this.handler = handler;
    }

    public void run() {
        Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(handler.activity);
        builder.setMessage(handler.activity.getString(R.string.crash));
        builder.setTitle(handler.activity.getString(R.string.app_prompt));
        builder.setNegativeButton(handler.activity.getString(R.string.app_confirm), new ExitClickListener(this));
        builder.create().show();
        Looper.loop();
    }
}
