/*
 * Runs Runnables after a delay through one shared handler, which is bound to the looper of the
 * thread that first loads this class.
 */
package cn.syrelia.xueba.ui.widget;

import android.os.Handler;
import android.os.Message;

public class UiPoster {

	public static final int FRAME_DELAY_MS = 16;

	private static final int MSG_RUN = 1000;

	private static final Handler handler = new PosterHandler();

	private UiPoster() {
		throw new UnsupportedOperationException();
	}

	/**
	 * Delays by FRAME_DELAY_MS, which is 16 ms, about one frame at 60 frames per second.
	 */
	public static void postNextFrame(Runnable runnable) {
		Message msg = new Message();
		msg.what = MSG_RUN;
		msg.obj = runnable;
		handler.sendMessageDelayed(msg, FRAME_DELAY_MS);
	}

	public static void postDelayed(Runnable runnable, long delayMillis) {
		Message msg = new Message();
		msg.what = MSG_RUN;
		msg.obj = runnable;
		handler.sendMessageDelayed(msg, delayMillis);
	}

	private static class PosterHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RUN:
				// A null obj is skipped, so posting null does nothing.
				if (msg.obj != null)
					((Runnable) msg.obj).run();
				break;
			}
		}
	}
}
