/*
 * Receives every uncaught exception in the process and writes the full stack trace to the log
 * through xUtils LogUtils. It then starts a CrashDialogThread that asks the user to confirm.
 */
package cn.syrelia.xueba.ui.common;

import com.lidroid.xutils.util.LogUtils;

import java.io.PrintWriter;
import java.io.StringWriter;

class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    final BaseActivity activity;

    ExceptionHandler(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        StringWriter writer = new StringWriter();
        PrintWriter printWriter = new PrintWriter(writer);
        ex.printStackTrace(printWriter);
        String stackTrace = writer.toString();
        LogUtils.i("_____" + ex.toString() + " " + stackTrace);

        LogUtils.i(ex.getLocalizedMessage());

        // Nothing here ends the process; that happens in the dialog's confirm handler.
        CrashDialogThread alertThread = new CrashDialogThread(this);
        alertThread.start();
    }
}
