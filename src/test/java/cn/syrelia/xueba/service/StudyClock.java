package cn.syrelia.xueba.service;

import android.os.Handler;
import android.os.Looper;

/**
 * The service's two timers tick once a second on java.util.Timer threads. For tests this stops those threads and
 * ticks both timers from the main looper instead, every 1000 ms of Robolectric's clock, so Host.idle(ms) moves a
 * session through its minutes.
 */
public final class StudyClock {
    private StudyClock() {
    }

    /** Takes over the timers of the service that Host.bindStudyService bound. */
    public static void takeOver(final StudyService service) {
        // The real Timer threads are cancelled so ticks come only from the looper and follow
        // Robolectric's clock.
        service.studyTimer.timer.cancel();
        service.effTimer.timer.cancel();
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                service.studyTimer.tick();
                service.effTimer.tick();
                // Each run posts the next, so Host.idle(6000) gives six ticks of each timer.
                handler.postDelayed(this, XBTimer.INTERVAL_MS);
            }
        }, XBTimer.INTERVAL_MS);
    }
}
