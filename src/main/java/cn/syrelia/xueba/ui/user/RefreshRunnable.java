package cn.syrelia.xueba.ui.user;

/**
 * Runs on the UI thread after a profile fetch and calls showUserInfo on the activity.
 */
class RefreshRunnable implements Runnable {
    final UserInfoFetchCallback callback;

    RefreshRunnable(UserInfoFetchCallback fetchCallback) {
        callback = fetchCallback;
    }

    @Override public void run() {
        callback.activity.showUserInfo();
    }
}
