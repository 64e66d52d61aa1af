/*
 * Runnable that calls start on the given AnimationDrawable when it runs. It also keeps the dialog
 * it was created for in a package-visible field.
 */
package cn.syrelia.xueba.ui.widget;

import android.graphics.drawable.AnimationDrawable;

class DialogAnimationStarter implements Runnable {
    private final AnimationDrawable animation;

    DialogAnimationStarter(XBProgressDialog dialog, AnimationDrawable animation) {
        this.dialog = dialog;
        this.animation = animation;
    }

    public void run() {
        animation.start();
    }

    final XBProgressDialog dialog;
}
