package cn.syrelia.xueba;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Looper;

import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.service.StudyClock;
import cn.syrelia.xueba.service.StudyService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/** The host's part that Robolectric leaves out: it binds the real StudyService for the app. */
public final class Host {
    private Host() {
    }

    /**
     * Connects the app's bindService (XBApplication.onCreate) to the real StudyService, on a device with an
     * accelerometer; the service's clock then runs with Robolectric's (StudyClock).
     */
    public static StudyService bindStudyService() {
        Application app = RuntimeEnvironment.getApplication();
        // The accelerometer is added before the service is created, so it is already there
        // whenever the service looks for one.
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE))
                .addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        StudyService service = Robolectric.buildService(StudyService.class).create().get();
        IBinder binder = service.onBind(new Intent(XBApplication.STUDY_SERVICE_ACTION));
        ComponentName name = new ComponentName(app, StudyService.class);
        // From here on, a bindService to this component is answered with the service's own binder.
        shadowOf(app).setComponentNameAndServiceForBindService(name, binder);
        // Runs what is already queued on the main looper without moving the clock.
        idle(0);
        // Robolectric answered the bindService of XBApplication.onCreate (made before this) without a binder:
        // the host now connects it to the real service.
        ((XBApplication) app).serviceConnection.onServiceConnected(name, binder);
        // This comes after the connection, so the app is wired up before any tick is delivered.
        StudyClock.takeOver(service);
        return service;
    }

    /** Runs the main looper, and the clock, forward by the given milliseconds. */
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the local API server on a free port and points the app's base address at it. */
    public static ApiServer startServer() throws IOException {
        // Port 0 lets the system pick a free port, so test runs never clash.
        ApiServer server = ApiServer.start(0);
        ApiConfig.setBaseUrl(server.baseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds: server replies reach it from other threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10-second limit is wall-clock time, not Robolectric's clock, because the replies
        // come from real threads.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            // The short real pause gives those threads time to post before the looper runs again.
            Thread.sleep(20);
        }
    }
}
