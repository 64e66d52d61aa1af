/*
 * Runnable that holds the share click listener; its run body is empty, so a thread started with it
 * ends at once.
 */
package cn.syrelia.xueba.ui.study;

class ShareTaskRunnable implements Runnable {

    final WeixinShareClickListener listener;

    ShareTaskRunnable(WeixinShareClickListener weixinShareClickListener) {
        listener = weixinShareClickListener;

    }

    @Override
    public void run() {
    }
}
