package cn.syrelia.xueba.ui.common;

import android.app.AlertDialog;
import android.os.Looper;

import cn.syrelia.xueba.R;

class CrashDialogThread extends Thread {
    final ExceptionHandler activity;

    CrashDialogThread(ExceptionHandler handler) {
        activity = handler;
    }

    public void run() {
        Looper.prepare();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity.activity);
        builder.setMessage(activity.activity.getString(R.string.crash));
        builder.setTitle(activity.activity.getString(R.string.app_prompt));
        builder.setNegativeButton(activity.activity.getString(R.string.app_confirm), new ExitClickListener(this));
        builder.create().show();
        Looper.loop();
    }
}
