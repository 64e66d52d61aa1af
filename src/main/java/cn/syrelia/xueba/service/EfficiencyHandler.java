/*
 * Receives efficiency-timer messages for StudyService. On what 0 during a studying or word step,
 * it raises the current efficiency and broadcasts it.
 */
package cn.syrelia.xueba.service;

import android.os.Handler;
import android.os.Message;

/**
 * 中转handler
 */
class EfficiencyHandler extends Handler {
    final StudyService service;

    EfficiencyHandler(StudyService service) {
        this.service = service;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 0) {
            // Steps 2, 6, 7 and 8 are the active phases, and rest and stopped states are ignored.
            // In the background the value is not raised but is still broadcast. In the foreground,
            // 50 becomes 53.
            if (service.status == 2 || service.status == 6
                    || service.status == 7 || service.status == 8) {
                if (!service.inBackground) {
                    service.currentStudy.efficiency += service
                            .efficiencyGain(service.currentStudy.efficiency);

                }
                service.broadcastCodeValue("study_action",
                        "study_efficiency", (int) service.currentStudy.efficiency);
            }
        }
    }
}
