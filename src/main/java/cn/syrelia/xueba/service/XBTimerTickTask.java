/*
 * Lets a java.util.Timer drive an XBTimer by forwarding every scheduled run to its tick method.
 */
package cn.syrelia.xueba.service;

import java.util.TimerTask;

/**
 * Timer tick task
 */
class XBTimerTickTask extends TimerTask {
    final XBTimer timer;

    XBTimerTickTask(XBTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.tick();
    }
}
