/*
 * Adapts a ServiceEffTimer to java.util.Timer scheduling: each scheduled run of this task calls
 * that timer's tick.
 */
package cn.syrelia.xueba.service;

import java.util.TimerTask;

/**
 * EffTimer repeat task
 */
class EffTimerRepeatTask extends TimerTask {
    final ServiceEffTimer timer;

    EffTimerRepeatTask(ServiceEffTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.tick();
    }
}
