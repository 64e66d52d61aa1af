/*
 * A Handler bound to StoryMapActivity that opens point 1 for any message it gets, whatever the
 * message holds.
 */
package cn.syrelia.xueba.ui.story;

import android.os.Handler;
import android.os.Message;

class StoryMapHandler extends Handler
{

    final StoryMapActivity activity;

    StoryMapHandler(StoryMapActivity map)
    {
        super();
        activity = map;
    }

    @Override
    public void handleMessage(Message message)
    {
        activity.openPoint(1, "野外");
    }
}
