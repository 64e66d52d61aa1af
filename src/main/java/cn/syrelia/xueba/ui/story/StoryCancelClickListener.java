/*
 * Closes StoryMapActivity's start dialog when its cancel button is tapped, leaving the story's
 * started flag and progress untouched.
 */
package cn.syrelia.xueba.ui.story;

import android.view.View;

class StoryCancelClickListener
    implements android.view.View.OnClickListener
{

    final StoryMapActivity activity;

    StoryCancelClickListener(StoryMapActivity map)
    {
        super();
        activity = map;
    }

    @Override
    public void onClick(View view)
    {
        activity.startDialog.dismiss();
    }
}
