package cn.syrelia.xueba.ui.main;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.JsonResponse;
import cn.syrelia.xueba.utils.RequestHelper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Test helper: the main screen's study set-up as a user fills it, and a user account on the local server. */
public final class MainScreen {
    private MainScreen() {
    }

    /** The alert sound off: Robolectric has no ringtones. */
    public static void phone() {
        PreferenceProvider.getSettingPreference().setAlertVoice(false);
    }

    public static MainActivity open() {
        phone();
        // setup runs the screen through create, start and resume.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Shakes the phone: two accelerometer samples the given force apart, as the host sends them. */
    public static void shake(float force) throws InterruptedException {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // Two samples, x at 0 then at force, with gravity on z, so they differ by exactly force.
        for (float x : new float[] {0, force}) {
            Thread.sleep(250); // ShakeDetector reads samples 200 ms apart by the wall clock
            // Timestamps come from System.nanoTime, matching the wall-clock spacing of the sleep.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[] {x, 0, 9.8f}).setTimestamp(System.nanoTime()).build());
        }
        Host.idle(0);
    }

    /** Opens the set-time popup: mode -1 through the start button, else the custom-mode list's item. */
    public static View setUpPopup(MainActivity main, int mode) {
        // Any negative mode takes the start-button route; a mode of 0 or more is a child index in
        // the custom-mode list.
        if (mode < 0) {
            main.findViewById(R.id.img_start_study).performClick();
        } else {
            main.findViewById(R.id.l_mode_customer).performClick();
            ((ViewGroup) main.modePopup.getContentView()).getChildAt(mode).performClick();
        }
        // Both routes show the same set-time popup.
        return main.studySetPopup.getContentView();
    }

    /** Types the fields, sets the resolve toggle and confirms; returns the screen started, or null. */
    public static Intent confirm(MainActivity main, View popup, String study, String rest, String cycles,
            boolean resolve) {
        ((TextView) popup.findViewById(R.id.tv_study_time)).setText(study);
        ((TextView) popup.findViewById(R.id.tv_rest_time)).setText(rest);
        ((TextView) popup.findViewById(R.id.tv_studyt_count)).setText(cycles);
        ((ToggleButton) popup.findViewById(R.id.tbtn_resolve)).setChecked(resolve);
        popup.findViewById(R.id.btn_confirm).performClick();
        // Null when the entry was refused; otherwise the intent is consumed.
        return shadowOf(main).getNextStartedActivity();
    }

    public static Intent startStudy(MainActivity main, int mode, String study, String rest, String cycles,
            boolean resolve) {
        return confirm(main, setUpPopup(main, mode), study, rest, cycles, resolve);
    }

    /** A finished round of the current user, saved as the service saves one. */
    public static StudyTime record(long startTime, int minutes, int isUpload) {
        StudyTime time = new StudyTime();
        time.startTime = startTime;
        // Long arithmetic keeps large minute counts from overflowing; 42 minutes ends 2,520,000 ms
        // after the start.
        time.endTime = startTime + minutes * 60000L;
        // Status 1 marks the round as finished.
        time.status = 1;
        time.isUpload = isUpload;
        DbManager.getInstance(RuntimeEnvironment.getApplication()).saveOrUpdateStudyTime(time);
        return time;
    }

    /** Today's local midnight in millis. */
    public static long midnight() {
        // Uses the default time zone, so the midnight is local.
        Calendar day = Calendar.getInstance();
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        return day.getTimeInMillis();
    }

    /** Signs up on the local server and keeps the user id the way the login screens do. */
    public static String login() throws Exception {
        // nanoTime in the account name makes each call register a new account.
        JsonResponse reply = post(ApiConfig.registerByAccountUrl, "account", "wx" + System.nanoTime(), "type", "1");
        String uid = reply.getJSONObject("info").getString("uid");
        PreferenceProvider.getUserPreference().setUserId(uid);
        PreferenceProvider.getDefaultPreference().setLoggedIn(true);
        return uid;
    }

    /** A signed POST through the app's RequestHelper; returns the server's reply. */
    public static JsonResponse post(String url, String... params) throws Exception {
        List<HttpRequestParamEntity> list = new ArrayList<HttpRequestParamEntity>();
        // Params come in name, value pairs; an odd count runs past the end of the array.
        for (int i = 0; i < params.length; i += 2) {
            list.add(new HttpRequestParamEntity(params[i], params[i + 1]));
        }
        // A one-element array lets the callback hand its result out of the anonymous class.
        final String[] result = new String[1];
        RequestHelper.send(HttpRequest.HttpMethod.POST, url, list, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                result[0] = info.result;
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure becomes a reply with code 0, so callers parse one shape either way.
                result[0] = "{\"code\":0,\"info\":\"" + msg + "\"}";
            }
        });
        // Waits until either callback has run.
        Host.waitFor(() -> result[0] != null);
        return new JsonResponse(result[0]);
    }
}
