package cn.syrelia.xueba.ui.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.ui.login.RegisteActivity;
import cn.syrelia.xueba.utils.RequestHelper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import server.ApiServer;

/** Test steps shared by the profile and settings tests, each done through the app's own code. */
public final class UserSteps {
    private UserSteps() {
    }

    /** Registers phone through the register screen (which logs the app in); returns the intent it starts next. */
    public static Intent register(ApiServer server, String phone) throws InterruptedException {
        RegisteActivity activity = Robolectric.buildActivity(RegisteActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.tv_phone)).setText(phone);
        activity.findViewById(R.id.btn_get_code).performClick();
        // The code is read from the test server, so the wait ends once the app's request has
        // reached it.
        Host.waitFor(() -> server.lastCode(phone) != null);
        ((EditText) activity.findViewById(R.id.tv_password)).setText("secret1");
        ((EditText) activity.findViewById(R.id.tv_code)).setText(server.lastCode(phone));
        Host.idle(600);
        activity.findViewById(R.id.btn_register).performClick();
        // One-slot array, since the lambda cannot assign a local. It waits until the register
        // screen starts its next activity and keeps that intent.
        Intent[] next = new Intent[1];
        Host.waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Sends one request through the app's RequestHelper (token and sign included) and waits for the reply. */
    public static String call(String url, String... namesAndValues) throws InterruptedException {
        List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
        // namesAndValues must come in name, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < namesAndValues.length; i += 2) {
            params.add(new HttpRequestParamEntity(namesAndValues[i], namesAndValues[i + 1]));
        }
        String[] reply = new String[1];
        RequestHelper.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override public void onSuccess(ResponseInfo<String> info) { reply[0] = info.result; }
            @Override public void onFailure(HttpException e, String msg) { reply[0] = msg; }
        });
        // A failure whose message is null leaves the reply null, so the wait does not end on it.
        Host.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * Runs android-crop's CropImageActivity on the crop the opener started, taps its done button,
     * and hands its result back to the opener.
     */
    public static void crop(Activity opener) throws InterruptedException {
        ShadowActivity.IntentForResult started = shadowOf(opener).getNextStartedActivityForResult();
        // Fails unless the opener's next started activity is a crop request.
        assertEquals(Crop.REQUEST_CROP, started.requestCode);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, started.intent).setup().get();
        // The crop finishes during setup when it cannot load its image; then there is nothing to
        // confirm and only its result is passed on.
        if (!crop.isFinishing()) {
            Dialog loading = ShadowDialog.getLatestDialog(); // shown while the image loads
            // Done is tapped only after loading ends, when the image is in place.
            Host.waitFor(() -> !loading.isShowing());
            crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            Host.waitFor(crop::isFinishing);
        }
        // Result code and intent go back as the crop set them, the error result included, so the
        // opener handles both cases.
        shadowOf(opener).receiveResult(started.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }
}
