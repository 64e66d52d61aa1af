/*
 * A Handler bound to StoryMapActivity2 that opens point 1 for any message it gets, whatever the
 * message holds.
 */
package cn.syrelia.xueba.ui.story;

import android.os.Handler;
import android.os.Message;

class StoryMap2Handler extends Handler
{

    final StoryMapActivity2 activity;

    StoryMap2Handler(StoryMapActivity2 map2)
    {
        super();
        activity = map2;
    }

    @Override
    public void handleMessage(Message message)
    {
        activity.openPoint(1, "野外");
    }
}
