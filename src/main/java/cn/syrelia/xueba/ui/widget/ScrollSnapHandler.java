/*
 * After a fling, checks the bar layout's scroller every 50 ms. Once it stops, it snaps scrollX to
 * leftBound or one bar width to either side, redraws, and asks the update handler to refresh.
 */
package cn.syrelia.xueba.ui.widget;

import android.os.Handler;
import android.os.Message;

class ScrollSnapHandler extends Handler {

	final XBBarLinearLayout owner;

	ScrollSnapHandler(XBBarLinearLayout barLayout) {
		owner = barLayout;
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (msg.what == XBBarLinearLayout.MSG_FLING) {
			if (owner.scroller.isFinished()) {
				settleScroll();
			} else {
				// Each poll posts a new Message, and the loop ends only when the scroller reports
				// it is finished.
				Message scrollMessage = new Message();
				scrollMessage.what = XBBarLinearLayout.MSG_FLING;
				sendMessageDelayed(scrollMessage, 50);
			}
		}
	}

	private void settleScroll() {
		// Snaps by more than half a bar. For example, with barWidth 100 and leftBound 0, a scrollX
		// of 60 goes to 100, -60 goes to -100, and 40 goes back to 0.
		if (owner.scrollX - owner.leftBound > owner.barWidth / 2) {
			owner.scrollX = (int) owner.leftBound + owner.barWidth;
			owner.updateScroll(owner.scrollX, 0);
		} else if (owner.leftBound - owner.scrollX > owner.barWidth / 2) {
			owner.scrollX = (int) owner.leftBound - owner.barWidth;
			owner.updateScroll(owner.scrollX, 0);
		} else {
			owner.scrollX = (int) owner.leftBound;
			owner.updateScroll(owner.scrollX, 0);
		}

		owner.invalidate();
		// Signals the update handler after settling.
		owner.updateHandler.sendEmptyMessageDelayed(XBBarLinearLayout.MSG_UPDATE, 50);
	}
}
