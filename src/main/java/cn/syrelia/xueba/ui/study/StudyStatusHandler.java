/*
 * Handler bound to the statistics activity that reads "lastTime" and "newTime" longs from each
 * message's bundle, both defaulting to 0, and takes no further action.
 */
package cn.syrelia.xueba.ui.study;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

class StudyStatusHandler extends Handler {

    final StatisticsActivity activity;

    StudyStatusHandler(StatisticsActivity statisticsActivity) {
        activity = statisticsActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        Bundle data = msg.getData();
        long lastTime = data.getLong("lastTime", 0);
        long newTime = data.getLong("newTime", 0);
        if (newTime == 0) {

        }
    }
}
