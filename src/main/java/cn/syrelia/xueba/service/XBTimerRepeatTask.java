/*
 * Adapts an XBTimer to java.util.Timer scheduling; each scheduled run calls that timer's tick.
 */
package cn.syrelia.xueba.service;

import java.util.TimerTask;

/**
 * Timer repeat task
 */
class XBTimerRepeatTask extends TimerTask {
    final XBTimer timer;

    XBTimerRepeatTask(XBTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.tick();
    }
}
