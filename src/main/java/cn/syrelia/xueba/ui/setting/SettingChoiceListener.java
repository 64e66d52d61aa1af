/*
 * Closes the photo-source popup and passes a selected index of 0 or 1 to selectPhotoSource; any
 * other index only closes the popup.
 */
package cn.syrelia.xueba.ui.setting;

import cn.syrelia.xueba.callbacks.IndexSelectedListener;

/**
 * 选择头像来源回调类(拍照和从相册中选择)
 */
class SettingChoiceListener implements IndexSelectedListener {

    final SettingActivity activity;

    SettingChoiceListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onIndexSelected(int index) {
        activity.photoPopup.dismiss();
        switch (index) {
            case 0:
                activity.selectPhotoSource(0);
                break;
            case 1:
                activity.selectPhotoSource(1);
                break;
        }
    }
}
