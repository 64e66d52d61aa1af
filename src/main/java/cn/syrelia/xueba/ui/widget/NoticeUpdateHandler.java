package cn.syrelia.xueba.ui.widget;

import android.os.Handler;
import android.os.Message;

import com.lidroid.xutils.util.LogUtils;

/**
 * Throttles bar refreshes to at most one LoadDataTask every 300 milliseconds; messages inside the
 * window are dropped.
 */
class NoticeUpdateHandler extends Handler {

	final XBBarLinearLayout owner;
	
	NoticeUpdateHandler(XBBarLinearLayout xbBarLinearLayout) {
		owner = xbBarLinearLayout;
	}

	@Override
   	public void handleMessage(Message msg) { 
		long nowTime = System.currentTimeMillis();
		if(System.currentTimeMillis() - owner.lastUpdateTime > 300){
			LogUtils.e("handleNoticfyUpdate ");
			// Runs on the owner's current barViews list.
			owner.new LoadDataTask(owner.barViews).execute();
			owner.lastUpdateTime = nowTime; 
       	}
	}
}
