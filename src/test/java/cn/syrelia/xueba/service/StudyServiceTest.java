package cn.syrelia.xueba.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.main.MainScreen;
import cn.syrelia.xueba.ui.user.HostMedia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StudyServiceTest {

    private static StudyService start(int period, int restCount, int rest) throws Exception {
        MainScreen.phone();
        StudyService service = Host.bindStudyService();
        StudyMode mode = new StudyMode();
        mode.period = period;
        mode.restCount = restCount;
        mode.restPeroid = rest;
        // The mode is set before startStudy, so the session starts with it.
        service.serviceBinder.setStudyMode(mode);
        service.serviceBinder.startStudy("user");
        return service;
    }

    /** The ring is kept as its place in the ring list (RingItemClickListener): the rest sounds that ring. */
    @Test
    public void restNotificationSoundsTheChosenRing() throws Exception {
        HostMedia.install(); // rings Beep, Chime, Ding with media ids 1, 2, 3
        start(3, 1, 1);
        // The alert settings are changed after the start, so the service reads them when it raises
        // the rest notification.
        PreferenceProvider.getSettingPreference().setAlertVoice(true);
        // Place 1 is the second ring, Chime, with media id 2, which is the id the sound URI must
        // end in.
        PreferenceProvider.getSettingPreference().setAlertRing(1);
        // 180000 ms is 180 ticks, enough for a period of 3 to run out and the rest to begin.
        Host.idle(180000);
        List<Notification> shown = shadowOf((NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(Uri.parse("content://media/internal/audio/media/2"), shown.get(0).sound);
    }

    /** A phone without notification sounds (the default ring is place 0): the session still finishes. */
    @Test
    public void finishesWithoutRingtones() throws Exception {
        StudyService service = start(3, 0, 0);
        PreferenceProvider.getSettingPreference().setAlertVoice(true);
        Host.idle(180000);
        // The session ends with status 3 even though no ring could be found.
        assertEquals(3, service.status);
    }

    /** A destroyed service leaves no timer thread running (a cancelled Timer takes no task). */
    @Test(expected = IllegalStateException.class)
    public void destroyStopsTheTimer() {
        StudyService service = Robolectric.buildService(StudyService.class).create().destroy().get();
        // java.util.Timer rejects schedule with IllegalStateException once cancelled, so this
        // throws only if destroy cancelled the timer.
        service.studyTimer.timer.schedule(new XBTimerTickTask(service.studyTimer), 0);
    }

    /**
     * Every 6 still seconds: +5 up to 40, +3 up to 60, +1 up to 80, +0.5 below 99. A shake (one per 2 seconds)
     * takes 5 from 99, 4 above 80, 3 above 60, 2 above 40, 1 above 20, 0.5 above 10, 0.2 above 0.
     */
    @Test
    public void efficiencyGainsWhileStillAndDecaysOnShakes() throws Exception {
        StudyService service = start(30, 0, 0);
        // Pairs of start and result after one 6-second step: 40+5=45, 41+3=44, 61+1=62,
        // 81+0.5=81.5, and 99 stays at 99.
        float[][] gains = {{40, 45}, {41, 44}, {60, 63}, {61, 62}, {80, 81}, {81, 81.5f}, {99, 99}};
        for (float[] gain : gains) {
            service.currentStudy.efficiency = gain[0];
            // 6000 ms is six ticks, which is one gain step.
            Host.idle(6000);
            assertEquals("from " + gain[0], gain[1], service.currentStudy.efficiency, 0.001f);
        }
        // 99-5=94, 60-2=58, and 10 is not above 10 so it loses 0.2 to reach 9.8. 0.1-0.2 stops at
        // 0 rather than going below it.
        float[][] decays = {{99, 94}, {60, 58}, {10, 9.8f}, {0.1f, 0}};
        for (float[] decay : decays) {
            service.currentStudy.efficiency = decay[0];
            // The shake limit follows real time, which Host.idle does not move, so the pause is a
            // real sleep.
            Thread.sleep(1600);
            MainScreen.shake(30);
            assertEquals("from " + decay[0], decay[1], service.currentStudy.efficiency, 0.001f);
        }
        // A shake straight after the last one falls inside the 2-second limit and leaves 50
        // unchanged.
        service.currentStudy.efficiency = 50;
        MainScreen.shake(30);
        assertEquals(50, service.currentStudy.efficiency, 0.001f);
    }
}
