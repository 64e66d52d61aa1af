/*
 * Base fragment giving subclasses a Context, activity launching and the same reusable loading
 * dialog as the activity base. context is set only in onCreate, from getActivity, so the launch
 * and dialog helpers depend on onCreate having run first.
 */
package cn.syrelia.xueba.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.syrelia.xueba.ui.widget.XBProgressDialog;

public class BaseFragment extends Fragment {
    /**
     * Null until onCreate; after that it is the host activity.
     */
    protected Context context;
    protected XBProgressDialog progressDialog;

    protected void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    public void openActivity(Class<?> cls, Bundle bundle) {
        if (cls == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        intent.setClass(context, cls);
        startActivity(intent);
    }

    /**
     * With forResult true, the fragment's own startActivityForResult is used, so the result comes
     * back to this fragment's onActivityResult. Otherwise requestCode is ignored.
     */
    public void openActivityForResult(Class<?> cls, Bundle bundle, boolean forResult, int requestCode) {
        if (cls == null) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        if (forResult) {
            startActivityForResult(intent, requestCode);

        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    /**
     * 显示进度条
     */
    protected void showProgressDialog() {
        // Created with context, so a call made before onCreate would pass null.
        if (progressDialog == null) {
            progressDialog = new XBProgressDialog(context, "玩命加载。。。");
        }
        progressDialog.setMessage("玩命加载。。。");
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    /**
     * 显示进度条
     */
    protected void showProgressDialog(String title) {
        // A reused dialog keeps its instance but shows the new title text.
        if (progressDialog == null) {
            progressDialog = new XBProgressDialog(context, title);
        }
        progressDialog.setMessage(title);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
