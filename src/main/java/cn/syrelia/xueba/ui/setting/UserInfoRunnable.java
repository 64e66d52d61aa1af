/*
 * Runs the settings activity's loadUserInfo, reached through the callback that created it.
 */
package cn.syrelia.xueba.ui.setting;

class UserInfoRunnable implements Runnable {

    final UserInfoCallback owner;

    UserInfoRunnable(UserInfoCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.activity.loadUserInfo();
    }
}
