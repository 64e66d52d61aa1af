/*
 * Checks how study records reach XBApplication.studyStatistics when the app starts. The online
 * test first logs in with the QQ button against a local ApiServer. It then stores one pending
 * record and calls relaunch twice: after the first start it waits until the pending list is empty,
 * and after the second until the statistics are filled. The offline test writes a JSON copy into
 * the user preference, marks the network as disconnected, and expects one start to parse that
 * copy. Both tests rely on TestXBApplication.onCreate clearing singletons and studyStatistics,
 * which is what lets relaunch stand in for a new process.
 */
package cn.syrelia.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.login.LoginMainActivity;
import cn.syrelia.xueba.utils.AppStateChecker;
import cn.syrelia.xueba.utils.DbManager;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import server.ApiServer;

/** At start the app syncs the study records: online with the server, offline from its saved copy. */
@RunWith(RobolectricTestRunner.class)
public class RecordsSyncTest {

    /** A later start of the app: the same data on disk, a new process. */
    private static void relaunch() {
        // Calling onCreate again on the same application object reruns the start-up work, while
        // the preferences and database rows written earlier stay in place.
        RuntimeEnvironment.getApplication().onCreate();
    }

    @Test
    public void onlineUploadsPendingRecordsAndFetchesTheDailyTotals() throws Exception {
        // The local server is stopped in finally, so a failed assertion does not leave it running
        // for later tests.
        ApiServer server = Host.startServer();
        try {
            // Logging in first ties the record below to the current user; waitFor polls until
            // AppStateChecker reports the login.
            Robolectric.buildActivity(LoginMainActivity.class).setup().get().findViewById(R.id.img_qq).performClick();
            Host.waitFor(AppStateChecker::isLoggedIn);

            // Noon of yesterday keeps the half hour inside one calendar day, so the record lands
            // in a single daily total dated with yesterday's yyyyMMdd.
            Calendar noon = Calendar.getInstance();
            noon.add(Calendar.DAY_OF_YEAR, -1);
            noon.set(Calendar.HOUR_OF_DAY, 12);
            StudyTime record = new StudyTime(); // 当前用户的一条未上传记录
            record.startTime = noon.getTimeInMillis();
            // 30 * 60000 ms is 30 minutes, which is the 30 asserted as the day's time below.
            record.endTime = record.startTime + 30 * 60000;
            record.status = 1;
            DbManager db = DbManager.getInstance(RuntimeEnvironment.getApplication());
            db.saveOrUpdateStudyTime(record);
            // Exactly this one record must be pending before the start that uploads it.
            assertEquals(1, db.findPendingStudyTimes().size());

            // The first start uploads the record, and the wait ends once no pending record is
            // left.
            relaunch();
            Host.waitFor(() -> DbManager.getInstance(RuntimeEnvironment.getApplication()).findPendingStudyTimes().isEmpty());
            // The second start fetches the daily totals, which now include the uploaded half hour.
            relaunch();
            Host.waitFor(() -> !XBApplication.studyStatistics.isEmpty());
            assertEquals(new SimpleDateFormat("yyyyMMdd").format(noon.getTime()), XBApplication.studyStatistics.get(0).date);
            assertEquals(30, XBApplication.studyStatistics.get(0).time);
            // The fetched reply is also saved as the JSON copy that the offline test parses.
            assertTrue(PreferenceProvider.getUserPreference().getStudyRecords().contains("\"studytime\":30"));
            // Emptying the saved copy and posting the login event asks for the records again; the
            // wait ends when the copy is rewritten, and a size of 1 shows that the list was not
            // extended with a second entry.
            PreferenceProvider.getUserPreference().setStudyRecords("");
            EventBus.getDefault().post(new NamedParams("login_get_study_records")); // 登录后再取一次
            Host.waitFor(() -> !PreferenceProvider.getUserPreference().getStudyRecords().isEmpty());
            assertEquals(1, XBApplication.studyStatistics.size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void offlineParsesTheSavedCopy() throws Exception {
        PreferenceProvider.getUserPreference().setStudyRecords("[{\"date\":\"20250102\",\"studytime\":45}]");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The shadow reports a disconnected Wi-Fi network, so this start takes the offline path
        // and reads the copy written above.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        relaunch();
        Host.waitFor(() -> !XBApplication.studyStatistics.isEmpty());
        assertEquals("20250102", XBApplication.studyStatistics.get(0).date);
        assertEquals(45, XBApplication.studyStatistics.get(0).time);
    }
}
