/*
 * Closes StoryMapActivity2's start dialog on a cancel tap; the story's started flag and progress
 * stay as they were.
 */
package cn.syrelia.xueba.ui.story;

import android.view.View;

class StoryMap2CancelClickListener implements android.view.View.OnClickListener
{
    final StoryMapActivity2 activity;
    StoryMap2CancelClickListener(StoryMapActivity2 map2)
    {
        super();
        activity = map2;
    }
    @Override
    public void onClick(View view)
    {
        activity.startDialog.dismiss();
    }
}
