/*
 * Keeps StartActivity's guide dots in step with the ViewPager by marking only the dot at the newly
 * selected page index as selected.
 */
package cn.syrelia.xueba.ui.login;

import android.support.v4.view.ViewPager;

class StartPageChangeListener implements ViewPager.OnPageChangeListener{
    final StartActivity activity;
    StartPageChangeListener(StartActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int position) {
        // For example, with three dots and position 1, dot 1 is selected and dots 0 and 2 are
        // cleared; a position at or beyond the dot count clears every dot.
        for (int j = 0; j < activity.guideDots.getChildCount(); j++) {
            if (j == position) {
                activity.guideDots.getChildAt(j).setSelected(true);
            } else {
                activity.guideDots.getChildAt(j).setSelected(false);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
