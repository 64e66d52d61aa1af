/*
 * Confirms StoryMapActivity2's start dialog by marking the story started and setting currentSort
 * to 1, which lets openPoint's progress check pass. It then dismisses the dialog and opens point
 * 1.
 */
package cn.syrelia.xueba.ui.story;

import android.view.View;

import cn.syrelia.xueba.prefs.PreferenceProvider;

class StoryMap2ConfirmClickListener
    implements android.view.View.OnClickListener
{
    final StoryMapActivity2 activity;
    StoryMap2ConfirmClickListener(StoryMapActivity2 map2)
    {
        super();
        activity = map2;
    }
    @Override
    public void onClick(View view)
    {
        PreferenceProvider.getUserPreference().markStoryStarted();
        activity.currentSort = 1;
        activity.startDialog.dismiss();
        activity.openPoint(1, "野外");
    }
}
