package cn.syrelia.xueba.ui.study;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.entity.StudyEvent;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.login.StartActivity;
import cn.syrelia.xueba.ui.main.MainScreen;
import cn.syrelia.xueba.utils.DbManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** A resolve session's saved study_event, read by StartActivity when the app starts again. */
@RunWith(RobolectricTestRunner.class)
public class StudyResumeTest {
    /**
     * The application context, which DbManager.getInstance is given in every helper.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Saves a resolve event (isResolve = 1) started minutesAgo minutes back; period and rest are
     * minutes, as the test comments read them. For example, minutesAgo 5 gives createTime = now -
     * 300000 ms.
     */
    private StudyEvent savedEvent(int mode, int period, int restCount, int rest, long minutesAgo) {
        StudyEvent event = new StudyEvent();
        event.mode = mode;
        event.period = period;
        event.restCount = restCount;
        event.restPeroid = rest;
        event.isResolve = 1;
        // minutesAgo is a long, so the product is computed in long arithmetic: 60 minutes gives
        // 3600000 ms.
        event.createTime = System.currentTimeMillis() - minutesAgo * 60000;
        DbManager.getInstance(app).saveOrUpdateStudyEvent(event);
        return event;
    }

    /**
     * Every saved round, from epoch 0 to Long.MAX_VALUE.
     */
    private List<StudyTime> rounds() {
        return DbManager.getInstance(app).findStudyTimesBetween(0, Long.MAX_VALUE);
    }

    /** The wall clock ran on while the test started: the timer holds the minute studied plus a little. */
    private static void assertShown(StudyActivity study, long minSeconds, long totalSeconds) throws Exception {
        long second = XBApplication.getInstance().service.getTimeSecond();
        // The lower bound is exact. The 15-second margin absorbs wall-clock time spent while the
        // test runs.
        assertTrue("" + second, second >= minSeconds && second < minSeconds + 15);
        // Remaining time as mm:ss. For example, a total of 180 and second 61 leave 119, shown as
        // "01:59".
        assertEquals(String.format("%02d:%02d", (totalSeconds - second) / 60, (totalSeconds - second) % 60),
                ((TextView) study.findViewById(R.id.tv_time)).getText().toString());
    }

    /**
     * StartActivity must hand over to StudyActivity with isBack2Main set and finish itself. The
     * returned screen is built from that same intent.
     */
    private StudyActivity follow(StartActivity start) {
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(StudyActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isBack2Main", false));
        assertTrue(start.isFinishing());
        return Robolectric.buildActivity(StudyActivity.class, next).setup().get();
    }

    @Test
    public void resumesOnceTheServiceConnects() throws Exception {
        MainScreen.phone();
        // 3-minute rounds with 1-minute rests, killed 5 minutes in: round 2 has run for a minute
        StudyEvent event = savedEvent(0, 3, 2, 1, 5);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // With no service bound yet, StartActivity starts nothing. The finished round 1 is still
        // saved, with status 1.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(1, rounds().size());
        assertEquals(1, rounds().get(0).status);

        // Binding the service is what lets StartActivity go on to the study screen.
        Host.bindStudyService();
        StudyActivity study = follow(start);
        IService service = XBApplication.getInstance().service;
        assertEquals(2, service.getStudyStatus());
        Host.idle(1000);
        // Five minutes is round 1 (3) plus a rest (1) plus 1 minute of round 2, which gives 60 s.
        // The idle second makes it 61.
        assertShown(study, 61, 180);
        // the running event is saved again as it goes, keeping its start
        assertEquals(event.createTime, DbManager.getInstance(app).findLatestStudyEvent().createTime);
        // round 2 resumed as the second of three: the rest of it, a rest and round 3 end the session
        Host.idle(7 * 60000);
        assertEquals(3, service.getStudyStatus());
        assertEquals(3, rounds().size());
    }

    /** Catch-up: finished rounds are saved; an ended event is closed, a story one counts its session. */
    @Test
    public void catchesUpRoundsAndClosesEndedEvents() throws Exception {
        MainScreen.phone();
        Host.bindStudyService();
        // Read before StartActivity runs, because its catch-up raises this count by one.
        int stories = PreferenceProvider.getUserPreference().getStoryDialogueSort();
        // Killed 60 minutes into 3-minute rounds with 1-minute rests, so the event has long ended.
        // Round 2 runs from minute 4 to minute 7.
        StudyEvent event = savedEvent(3, 3, 1, 1, 60);
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertNull(shadowOf(start).getNextStartedActivity());
        // Once an ended event has been caught up, it is deleted.
        assertNull(DbManager.getInstance(app).findLatestStudyEvent());
        assertEquals(stories + 1, PreferenceProvider.getUserPreference().getStoryDialogueSort());
        List<StudyTime> rounds = rounds();
        assertEquals(2, rounds.size());
        assertEquals(event.createTime + 4 * 60000, rounds.get(1).startTime);
        assertEquals(event.createTime + 7 * 60000, rounds.get(1).endTime);

        // killed 4 minutes into 3-minute rounds with 2-minute rests: in the first rest
        savedEvent(1, 3, 1, 2, 4);
        StudyActivity study = follow(Robolectric.buildActivity(StartActivity.class).setup().get());
        IService service = XBApplication.getInstance().service;
        assertEquals(9, service.getStudyStatus());
        assertEquals(3, rounds().size());
        Host.idle(1000);
        // 61 of the rest's 120 seconds.
        assertShown(study, 61, 120);
        Host.idle(60000);
        // After the rest's last minute, round 2 starts.
        assertEquals(2, service.getStudyStatus());
        assertEquals(1, service.getCurrentStudy().currentCount);
    }
}
