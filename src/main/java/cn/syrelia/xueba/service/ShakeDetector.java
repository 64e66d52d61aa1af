/*
 * Listens to the default accelerometer and calls each registered OnShakeListener when the change
 * in acceleration between samples, scaled by the time between them, exceeds shakeThreshold.
 * start() registers with SensorManager at game rate and stop() unregisters. onSensorChanged
 * accepts at most one sample per MIN_INTERVAL_MS and keeps the last accepted x, y and z for the
 * next comparison.
 */
package cn.syrelia.xueba.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayList;

/**
 * @ClassName: ShakeDetector
 */
public class ShakeDetector implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	public int shakeThreshold = 50;
	Context context;
	SensorManager sensorManager;
	ArrayList<OnShakeListener> listeners;
	float lastX;
	float lastY;
	float lastZ;
	long lastUpdateTime;
	static final int MIN_INTERVAL_MS = 200;

	/**
	 * @Description: 摇晃检测器
	 */
	public ShakeDetector(Context context) {
		this.context = context;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		listeners = new ArrayList<OnShakeListener>();
	}

	public void addListener(OnShakeListener listener) {
		// Listeners that are equal to one already added are skipped, so each is called at most
		// once per shake.
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public void removeListener(OnShakeListener listener) {
		listeners.remove(listener);
	}

	public void start() {
		if (sensorManager == null)
			throw new UnsupportedOperationException();
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor == null)
			throw new UnsupportedOperationException();
		// Each failure (no sensor service, no accelerometer, or registration refused) throws
		// UnsupportedOperationException, so callers must handle it on devices without the sensor.
		boolean supported = sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		if (!supported)
			throw new UnsupportedOperationException();
	}

	public void stop() {
		if (sensorManager != null)
			sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long duration = now - lastUpdateTime;
		// Events under 200 ms after the last accepted one are dropped without touching the stored
		// values. lastUpdateTime starts at 0 and survives stop/start, so the first sample is
		// compared with 0,0,0 or with old values over a long duration.
		if (duration >= MIN_INTERVAL_MS) {
			lastUpdateTime = now;
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];
			float deltaX = x - lastX;
			float deltaY = y - lastY;
			float deltaZ = z - lastZ;
			lastX = x;
			lastY = y;
			lastZ = z;
			// Vector distance divided by milliseconds, times 10000. A change of 2.0 over 200 ms
			// gives 2/200*10000 = 100 > 50, which is a shake. A change of 1.0 over 200 ms gives
			// exactly 50, which fails the strict test.
			float speed = (float) (Math.sqrt(deltaX*deltaX+deltaY*deltaY+deltaZ*deltaZ)/duration*10000.0);
			if(speed>shakeThreshold){
				notifyShake();
			}
		}
	}

	private void notifyShake() {
		// Adding or removing a listener from inside onShake would make this ArrayList loop throw
		// ConcurrentModificationException.
		for (OnShakeListener listener : listeners) {
			listener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

}
