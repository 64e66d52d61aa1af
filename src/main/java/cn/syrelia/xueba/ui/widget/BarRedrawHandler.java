/*
 * Calls the owning bar layout's addBarAt with each message's what value, on the looper of the
 * thread that built this handler.
 */
package cn.syrelia.xueba.ui.widget;

import android.os.Handler;
import android.os.Message;

class BarRedrawHandler extends Handler{

	final XBBarLinearLayout owner;
	
	BarRedrawHandler(XBBarLinearLayout xbBarLinearLayout) {
		owner = xbBarLinearLayout;
	}

	@Override
   	public void handleMessage(Message msg) { 
		owner.addBarAt(msg.what);
   	}
}
