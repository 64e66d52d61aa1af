package cn.syrelia.xueba.utils;

import android.os.SystemClock;

/**
 * Guards buttons against double taps: one action per interval.
 */
public class ActionThrottle {

    private static final long MIN_INTERVAL_MS = 500;

    /**
     * Starting at -500 means the first call always passes: at time 0, 0 - (-500) = 500, which is
     * not < 500.
     */
    private static long lastActionTime = -MIN_INTERVAL_MS;

    /**
     * False when another action was allowed less than MIN_INTERVAL_MS ago; otherwise true, and the
     * time is remembered.
     */
    public static synchronized boolean allowAction() {
        long now = SystemClock.elapsedRealtime();
        // For example, calls at 1000 and 1499 ms: the second is refused, and a call at 1500 ms is
        // allowed.
        if (now >= lastActionTime && now - lastActionTime < MIN_INTERVAL_MS) {
            return false;
        }
        lastActionTime = now;
        return true;
    }
}
