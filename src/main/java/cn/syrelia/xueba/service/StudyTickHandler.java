/*
 * Runs StudyService's per-second work for each XBTimer message: the time broadcast, record updates
 * and the state machine.
 */
package cn.syrelia.xueba.service;

import android.os.Handler;
import android.os.Message;

/**
 * TickHandler
 */
class StudyTickHandler extends Handler {
    final StudyService service;

    StudyTickHandler(StudyService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Every message, tick or pause, broadcasts the time and advances the state machine, but
        // only ticks move the clocks.
        service.broadcastShowTime();
        if (message.what == XBTimer.WHAT_TICK) {
            if (service.status == 2 || service.status == 6
                    || service.status == 7 || service.status == 8) {
                service.currentStudy.learnTime = service.studyTimer.getElapsedMs();
                if (!service.inBackground) {
                    service.updateAverageEfficiency();
                    service.syncStudyEvent();
                }
            }
            if (service.status == 2 || service.status == 6
                    || service.status == 7 || service.status == 8
                    || service.status == 9) {
                // Rest time counts toward periodElapsed but not toward learnTime or the average
                // efficiency. While the timer is paused, nothing accrues.
                service.periodElapsed = service.periodElapsed + XBTimer.INTERVAL_MS;
            }
        }
        service.advanceStudyState();
    }
}
