/*
 * Base screen for the app's activities, supplying shared setup, navigation, soft-keyboard handling
 * and a loading dialog. onCreate installs the crash handler, injects annotated views and listeners
 * through xUtils, then looks up the common title-bar views and binds their clicks to onClick, so a
 * subclass must call setContentView before super.onCreate. Screen changes go through
 * startActivityWithAnim, which picks the animation pair and can finish the current screen, and
 * exitActivity is the matching way out. Touches outside a focused EditText hide the keyboard,
 * results from started activities go to one optional listener, and the study service is started or
 * stopped with an explicit intent.
 */
package cn.syrelia.xueba.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.service.StudyService;
import cn.syrelia.xueba.ui.widget.XBProgressDialog;

import com.lidroid.xutils.ViewUtils;

@SuppressLint("NewApi")
public class BaseActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {

    /**
     * Set to the activity itself so helpers such as the progress dialog can use it as soon as the
     * object exists.
     */
    public Context context = this;

    /**
     * Created lazily by showProgressDialog and reused afterwards; onDestroy dismisses it.
     */
    protected XBProgressDialog progressDialog;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
    }

    /**
     * hide the soft input method<br/>
     */
    private void hideSoftInput(IBinder token) {
        // A null token means there is no focused window to detach the keyboard from, so the call
        // is skipped.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Single slot: setActivityResultListener replaces any earlier listener, and setting null turns
     * forwarding off.
     */
    private PreferenceManager.OnActivityResultListener activityResultListener;

    /**
     * install a crash handler
     */
    private void installCrashHandler() {
        // The default handler is static and process-wide, so every BaseActivity onCreate replaces
        // the previous one and crashes on any thread are reported against the most recently
        // created activity.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
    }

    /**
     * 判断是否是EditText之外的地方
     */
    private boolean isTouchOutsideEditText(View v, MotionEvent event) {
        // Only a focused EditText can trigger hiding; for any other view, or none, the method
        // returns false.
        if ((v != null) && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            // 获取输入框当前的location位置
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            // Bounds are exclusive and in window coordinates. Example: an EditText at (100, 200)
            // sized 300 by 50 covers x 100–400 and y 200–250, so a touch at (50, 220) returns
            // true, one at (150, 220) returns false, and one exactly on x = 100 also counts as
            // outside.
            if (event.getX() > left && event.getX() < right && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: injection and findViewById need the layout already set, and bindButtons
        // needs the fields that initViews fills.
        installCrashHandler();
        ViewUtils.inject(this);
        initViews();
        bindButtons();

    }

    // button click//
    protected ImageButton backButton;
    protected ImageButton funcButton;
    /**
     * initViews does not look this up, so bindButtons binds it only if a subclass assigns it
     * first.
     */
    protected Button rightButton;
    // entry title//
    protected TextView titleView;
    // left title
    protected TextView funcLeftText;

    /**
     * bind the button click listeners
     */
    protected void bindClick(View view) {
        // Null-tolerant, so a view missing from a layout (findViewById gave null) is simply
        // skipped.
        if (view != null) {
            view.setOnClickListener(this);
        }
    }

    protected void bindClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    /**
     * when an activity is touched, we try to determine if the input method shall be hiden.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Checked only on ACTION_DOWN, so a gesture hides the keyboard at most once. The event
        // always continues to super so views still receive it.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutsideEditText(v, ev)) {
                // v is non-null here, because isTouchOutsideEditText returns false for null.
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    protected void hideSoftInput() {
        InputMethodManager im = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // When no view has focus there is nothing to hide.
        if (im != null && getCurrentFocus() != null) {
            im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 绑定按钮的点击事件
     */
    protected void bindButtons() {
        bindClick(backButton);
        bindClick(funcButton);
        bindClick(rightButton);
    }

    /**
     * 初始化控件
     */
    protected void initViews() {
        // An id missing from the subclass layout leaves its field null.
        backButton = (ImageButton) findViewById(R.id.b_back);
        funcButton = (ImageButton) findViewById(R.id.b_func);
        titleView = (TextView) findViewById(R.id.t_service);
        funcLeftText = (TextView) findViewById(R.id.b_func_left);

    }

    /****************************************************
     * -------------------activity redirect----------------------- *
     ****************************************************/

    /**
     * 跳转到指定的Activity
     */
    public void openActivity(Class<?> cls) {
        // Every openActivity overload uses the push_left animation pair and never starts for a
        // result. Only the isExitCurrent variants can finish this screen.
        startActivityWithAnim(cls, null, false, 0, false, true);
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        startActivityWithAnim(cls, bundle, false, 0, false, true);
    }

    public void openActivity(Class<?> cls, boolean isExitCurrent) {
        startActivityWithAnim(cls, null, false, 0, isExitCurrent, true);
    }

    public void openActivity(Class<?> cls, Bundle bundle, boolean isExitCurrent) {
        startActivityWithAnim(cls, bundle, false, 0, isExitCurrent, true);
    }

    public void openActivityRight(Class<?> cls, Bundle bundle, boolean isExit) {
        // Same as openActivity but with the push_right animation pair.
        startActivityWithAnim(cls, bundle, false, 0, isExit, false);
    }

    /**
     * Example: openActivity(MainActivity.class, true) arrives here as (cls, null, false, 0, true,
     * true). That means no extras, a plain startActivity, push_left animations, then finish.
     */
    public void startActivityWithAnim(Class<?> cls, Bundle bundle, boolean forResult, int requestCode, boolean isExitCurrent, boolean isVerticalAnim) {
        // A null class makes the whole call a no-op, including the finish.
        if (cls == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(this, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (forResult) {
            startActivityForResult(intent, requestCode);
        } else {
            startActivity(intent);
        }
        // overridePendingTransition must follow the start call to apply to this transition.
        if (isVerticalAnim) {
            this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        } else {
            this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
        }

        // Finishing after the start leaves the new screen on top and removes this one from the
        // back stack.
        if (isExitCurrent) {
            this.finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a default action here; any other id is ignored.
        switch (v.getId()) {
            case R.id.b_back: {
                exitActivity();
            }
            break;
            default:
                break;
        }
    }

    /**
     * 退出Activity
     */
    protected void exitActivity() {
        // The keyboard is hidden before finish, while a focused view still exists. The exit
        // animation is set after finish so it applies to the closing transition.
        hideSoftInput();
        finish();
        this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so normal handling continues.
        return false;
    }

    protected void showMessage(String message) {
    }

    protected void handleError(Exception ex) {

    }

    /**
     * 显示进度条
     */
    public void showProgressDialog() {
        // Created once, then only its message is updated. show is skipped when the dialog is
        // already visible.
        if (progressDialog == null) {
            progressDialog = new XBProgressDialog(context, "玩命加载。。。");
        }
        progressDialog.setMessage("玩命加载。。。");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * Like the no-argument version, but a reused dialog is given the caller's message.
     */
    protected void showProgressDialog(String message) {
        if (progressDialog == null) {
            progressDialog = new XBProgressDialog(context, message);
        }
        progressDialog.setMessage(message);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * 将结果转发给设置的监听器
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // super runs first so fragments started for a result still get theirs. The listener sees
        // every request code.
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 设置onActivityResult的监听器
     */
    public void setActivityResultListener(PreferenceManager.OnActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    /**
     * 开启学习的service服务
     */

    public void startStudyService() {
        Intent sIntent = new Intent();
        sIntent.setClass(this, StudyService.class);
        // Class plus package make the intent explicit to this app.
        sIntent.setPackage("cn.syrelia.xueba");
        startService(sIntent);
    }

    /**
     * 停止学习的service服务
     */

    public void stopStudyService() {

        // Built the same way as in startStudyService, so stopService targets the same component.
        Intent sIntent = new Intent();
        sIntent.setClass(this, StudyService.class);
        sIntent.setPackage("cn.syrelia.xueba");
        stopService(sIntent);
    }


    @Override
    protected void onResume() {
        super.onResume();


    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super.onDestroy so the dialog window does not outlive its activity.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

}
