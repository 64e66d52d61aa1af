/*
 * Confirm handler for the crash dialog: it closes the dialog, then kills the app's own process by
 * its pid.
 */
package cn.syrelia.xueba.ui.common;

import android.content.DialogInterface;

class ExitClickListener implements DialogInterface.OnClickListener {

    final CrashDialogThread thread;

    ExitClickListener(CrashDialogThread thread) {
        this.thread = thread;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
