/*
 * Counts time on a java.util.Timer that fires every second and sends messages to registered
 * Android Handlers. Each constructor creates a Timer and schedules a task on it. tick() updates
 * elapsedMillis and notifies the handlers once it passes ALARM_THRESHOLD_MS, and pause, resume and
 * reset switch the running flag that picks its branch. Handlers are kept by name in static
 * collections, so every instance shares one registry and each constructor call replaces it. Each
 * message carries the elapsed milliseconds as a Long in obj.
 */
package cn.syrelia.xueba.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class ServiceEffTimer {
	protected Timer timer;
	protected TimerTask timerTask;
	private long elapsedMillis;
	private boolean running = true;
	public static final int MSG_PAUSED = 0;
	public static final int MSG_ALARM = 1;
	public static final int TICK_INTERVAL_MS = 1 * 1000;
	public static final int ALARM_THRESHOLD_MS = 5 * 1000;
	/**
	 * Static and shared by every instance. The map keeps names unique, while the list gives the
	 * iteration order that notifyHandlers uses.
	 */
	private static Map<String, Handler> handlerMap;
	private static List<Handler> handlerList;
	public static final int MSG_RESET = 0;



	public ServiceEffTimer() {
		handlerMap = new HashMap<String, Handler>();
		handlerList = new CopyOnWriteArrayList<Handler>();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new EffTimerTickTask(this);
		}
		// Delay 0 and period TICK_INTERVAL_MS: the task runs at once, then every 1000 ms on the
		// Timer's background thread.
		timer.schedule(timerTask, 0, TICK_INTERVAL_MS);
	}

	public ServiceEffTimer(Context context) {
		handlerMap = new HashMap<String, Handler>();
		handlerList = new CopyOnWriteArrayList<Handler>();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new EffTimerRepeatTask(this);
		}
		timer.schedule(timerTask, 0, TICK_INTERVAL_MS);
	}

	/**
	 * 添加Handler
	 */
	public void addHandler(Handler handler, String name) {
		// The first registration for a name wins; a later addHandler with the same name is
		// ignored, even if it passes a different Handler.
		Handler registered = handlerMap.get(name);
		if (registered == null) {
			handlerMap.put(name, handler);
			handlerList.add(handler);
		}
	}

	/**
	 * 删除一个Handler
	 */
	public void removeHandler(String name) {
		Handler handler = handlerMap.get(name);
		if (handler != null) {
			handlerMap.remove(name);
			// List.remove drops only the first equal entry, so a Handler registered under two
			// names stays listed once after one of those names is removed.
			handlerList.remove(handler);
		}
	}

	/**
	 * 通知Handler
	 */
	private void notifyHandlers(int msgId, long elapsed) {
		// CopyOnWriteArrayList iterates a snapshot, so handlers added or removed during this loop
		// only count from the next notification. Each handler gets a new Message because a Message
		// cannot be queued twice.
		for (Handler h : handlerList) {
			Message m = new Message();
			m.what = msgId;
			m.obj = elapsed;
			h.sendMessage(m);
		}
	}

	public long getElapsedMillis() {
		return elapsedMillis;
	}

	public long getElapsedSeconds() {
		// Integer division truncates: 5999 ms gives 5.
		return elapsedMillis / 1000;
	}

	public void setElapsedMillis(long elapsedMillis) {
		this.elapsedMillis = elapsedMillis;
	}

	public boolean isRunning() {
		return running;
	}

	public void pause() {
		running = false;
	}

	public void resume() {
		running = true;
	}

	public void reset() {
		running = true;
		elapsedMillis = 0;
	}

	/**
	 * @Title: tick
	 * @Description: 计时器调用
	 */
	public void tick() {
		// While paused, each tick adds 1000 ms. Starting from 0, the sixth tick reaches 6000 >
		// 5000, sends MSG_RESET with 6000 and restarts at 0. The running branch adds no time;
		// elapsedMillis changes there only through setElapsedMillis. Any value above 5000 then
		// sends MSG_ALARM once and clears, and exactly 5000 does not fire.
		if (!running) {
			elapsedMillis = elapsedMillis + TICK_INTERVAL_MS;
			if (elapsedMillis > ALARM_THRESHOLD_MS) {
				notifyHandlers(MSG_RESET, elapsedMillis);
				elapsedMillis = 0;
			}
		} else {
			if (elapsedMillis > ALARM_THRESHOLD_MS) {
				notifyHandlers(MSG_ALARM, elapsedMillis);
				elapsedMillis = 0;
			}

		}
	}

}
