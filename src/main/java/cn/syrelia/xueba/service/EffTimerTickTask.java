/*
 * Lets a java.util.Timer drive a ServiceEffTimer by forwarding every scheduled run to its tick
 * method.
 */
package cn.syrelia.xueba.service;

import java.util.TimerTask;

/**
 * EffTimer tick task
 */
class EffTimerTickTask extends TimerTask {
    final ServiceEffTimer timer;

    EffTimerTickTask(ServiceEffTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.tick();
    }
}
