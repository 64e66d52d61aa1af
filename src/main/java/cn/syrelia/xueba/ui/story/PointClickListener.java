/*
 * Forwards a tap on one point of StoryMapActivity2 to that activity: point 0 can only open the
 * start dialog, and only before any story step is stored or the story is started; every other
 * point asks the activity to open its scene.
 */
package cn.syrelia.xueba.ui.story;

import android.view.View;

import cn.syrelia.xueba.prefs.PreferenceProvider;

class PointClickListener implements android.view.View.OnClickListener
{

    final StoryMapActivity2 activity;
    private final int position;
    private final String pointName;

    PointClickListener(StoryMapActivity2 map2, int sort, String name)
    {
        super();
        activity = map2;
        position = sort;
        pointName = name;
    }

    @Override
    public void onClick(View view)
    {
        if(position == 0){
            if(PreferenceProvider.getUserPreference().getStoryDialogueSort() == 0 && !PreferenceProvider.getUserPreference().isStoryStarted()){
                activity.showStartDialog();
            }
        }else{
            activity.openPoint(position, pointName);
        }
    }
}
