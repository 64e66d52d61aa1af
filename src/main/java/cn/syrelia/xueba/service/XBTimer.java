/*
 * Counts elapsed time in 1000 ms steps on a java.util.Timer thread and sends each step as a
 * Message to every registered Handler. The Timer starts at construction and fires every second
 * whether paused or not. Pausing only stops elapsedMs from growing and turns WHAT_TICK messages
 * into WHAT_PAUSE ones. Callers register a Handler under a key, then resume, pause or set the
 * count, and the owner cancels the Timer.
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

/**
 * 计时器类，每秒计时一次
 */
public class XBTimer {
    protected Timer timer;
    protected TimerTask tickTask;
    private long elapsedMs;
    private boolean paused = true;
    public static final int INTERVAL_MS = 1000;
    public static final int WHAT_TICK = 0;
    public static final int WHAT_PAUSE = 1;
    public static final int START_DELAY_MS = 0;
    /**
     * The registry is static, so constructing any XBTimer, or calling reset, replaces it for every
     * instance and drops all earlier registrations.
     */
    private static Map<String, Handler> handlerMap;
    /**
     * A copy-on-write list lets dispatch iterate on the Timer thread while register or unregister
     * run on another thread.
     */
    private static List<Handler> handlerList;

    public static XBTimer instance;

    public XBTimer() {
        handlerMap = new HashMap<String, Handler>();
        handlerList = new CopyOnWriteArrayList<Handler>();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.tickTask == null) {
            this.tickTask = new XBTimerTickTask(this);
        }
        paused = true;
        // With a delay of 0 the first run fires immediately. Unless resume has already been
        // called, it sends WHAT_PAUSE.
        this.timer.schedule(tickTask, START_DELAY_MS, INTERVAL_MS);
    }

    public XBTimer(Context context) {
        // 线程消息管理器
        handlerMap = new HashMap<String, Handler>();
        handlerList = new CopyOnWriteArrayList<Handler>();
        if (this.timer == null) {
            this.timer = new Timer();
        }
        if (this.tickTask == null) {
            this.tickTask = new XBTimerRepeatTask(this);
        }

        // This variant uses the repeat task and leaves paused at its initial true; it starts
        // firing at once, like the other constructor.
        this.timer.schedule(tickTask, START_DELAY_MS, INTERVAL_MS);
    }

    // 每次调用都会创建新的计时器
    public static synchronized XBTimer createInstance() {
        instance = new XBTimer();
        return instance;
    }

    public void register(Handler handler, String key) {
        Handler registered = handlerMap.get(key);
        // A second registration under the same key is ignored, and the first handler stays.
        if (registered == null) {
            handlerMap.put(key, handler);
            handlerList.add(handler);
        }
    }

    public void unregister(String key) {
        Handler handler = handlerMap.get(key);
        if (handler != null) {
            handlerMap.remove(key);
            handlerList.remove(handler);
        }
    }

    private void dispatch(int what, long elapsed) {
        for (Handler handler : handlerList) {
            Message message = new Message();
            message.what = what;
            // obj carries the elapsed milliseconds boxed as a Long.
            message.obj = elapsed;
            handler.sendMessage(message);
        }
    }

    /**
     * 毫秒
     */
    public long getElapsedMs() {
        return elapsedMs;
    }

    /**
     * 秒
     */
    public long getElapsedSeconds() {
        // Integer division truncates, so 1999 ms reads as 1 second.
        return this.elapsedMs / 1000;
    }

    /**
     * 设置计时毫秒
     */
    public void setElapsedMs(long ms) {
        this.elapsedMs = ms;
    }

    /**
     * 是否处于暂停
     */
    public boolean isPaused() {
        return paused;
    }

    /**
     * 恢复计时
     */
    public void resume() {
        this.paused = false;
    }

    /**
     * 暂停计时
     */
    public void pause() {
        this.paused = true;
    }

    /**
     * 归零
     */
    public void reset() {
        this.paused = true;
        this.elapsedMs = 0;
        // Also clears every handler registration, so callers must register again to keep receiving
        // messages.
        handlerMap = new HashMap<String, Handler>();
        handlerList = new CopyOnWriteArrayList<Handler>();
    }

    public void tick() {
        // Runs on the Timer thread; elapsedMs and paused are plain fields shared with the threads
        // that call resume, pause and setElapsedMs.
        if (!paused) {
            elapsedMs += INTERVAL_MS;
            dispatch(WHAT_TICK, elapsedMs);
        } else {
            dispatch(WHAT_PAUSE, elapsedMs);
        }

    }
}
