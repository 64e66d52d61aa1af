/*
 * Receives the index chosen in the photo popup, closes the popup and asks the activity to open the
 * gallery for 0 or the camera for 1.
 */
package cn.syrelia.xueba.ui.user;

import cn.syrelia.xueba.callbacks.IndexSelectedListener;

class PhotoSourceDispatcher implements IndexSelectedListener {
    final UserInfoActivity activity;

    PhotoSourceDispatcher(UserInfoActivity a) {
        activity = a;
    }

    @Override public void onIndexSelected(int index) {
        activity.photoPopup.dismiss();
        switch (index) {
            case 0:
                activity.openPhotoSource(0);
                break;
            case 1:
                activity.openPhotoSource(1);
                break;
            // Any other index only closes the popup.
            default:
                break;
        }
    }
}
