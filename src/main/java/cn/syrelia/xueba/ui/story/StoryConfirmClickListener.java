/*
 * Handles the confirm button of StoryMapActivity's start dialog by starting the story and taking
 * the user straight to point 1.
 */
package cn.syrelia.xueba.ui.story;

import android.view.View;

import cn.syrelia.xueba.prefs.PreferenceProvider;

class StoryConfirmClickListener
implements android.view.View.OnClickListener
{

    final StoryMapActivity activity;

    StoryConfirmClickListener(StoryMapActivity map)
    {
        super();
        activity = map;
    }

    @Override
    public void onClick(View view)
    {
        PreferenceProvider.getUserPreference().markStoryStarted();
        // This must come before openPoint, which refuses any point above currentSort and would
        // otherwise only toast for point 1.
        activity.currentSort = 1;
        activity.startDialog.dismiss();
        activity.openPoint(1, "野外");
    }
}
