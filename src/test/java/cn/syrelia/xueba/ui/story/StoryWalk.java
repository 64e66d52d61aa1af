package cn.syrelia.xueba.ui.story;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.service.StudyService;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.utils.RequestHelper;

import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** Shared steps of the story tests: the host's part, the main screen's story entry, the study clock. */
final class StoryWalk {
    private StoryWalk() {
    }

    /** Binds the real StudyService; this host has no notification ringtones, so the user turns the alert sound off. */
    static void bindService() {
        Host.bindStudyService();
        PreferenceProvider.getSettingPreference().setAlertVoice(false);
    }

    /** Opens the story map from the main screen's story entry. */
    static ActivityController<StoryMapActivity2> openMap() {
        // A new main screen on each call, so no earlier started intent is left waiting.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.l_mode_story).performClick();
        return follow(main);
    }

    /** Starts the activity that the given one asked for, as the host would; null when it asked for none. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> ActivityController<T> follow(Activity from) {
        // This takes the intent off Robolectric's queue, so a second call for the same start
        // returns null.
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) {
            return null;
        }
        try {
            // Built with the started intent itself, so its extras reach the new activity.
            ActivityController<T> controller = (ActivityController<T>) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
            // Runs what the new activity posted during setup before returning it.
            Host.idle(0);
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Taps a map point (sort 0..6) and follows the scene it opens, if any. */
    static ActivityController<StorySceneActivity> tapPoint(StoryMapActivity2 map, int sort) {
        map.findViewById(1000 + sort).performClick();
        // Lets the click's posted work run before looking for a started activity.
        Host.idle(0);
        return follow(map);
    }

    /** The sort of the lit map point, -1 when none is lit. */
    static int litPoint(StoryMapActivity2 map) {
        int lit = -1;
        // Checks all seven points. A second lit point fails the test.
        for (int sort = 0; sort <= 6; sort++) {
            if (drawableOf((ImageView) map.findViewById(1000 + sort).findViewById(R.id.img_point)) == R.drawable.map_point_light) {
                assertEquals("one lit point", -1, lit);
                lit = sort;
            }
        }
        return lit;
    }

    static int drawableOf(ImageView view) {
        // 0 for an empty image view, otherwise the resource the drawable was made from.
        return view.getDrawable() == null ? 0 : shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps the scene until its study button shows; returns the number of lines read. */
    static int readToEnd(Activity scene) {
        // Starts at 1 because the first line shows before any tap. Only for scenes that end in the
        // study button: a passed scene never shows it.
        int lines = 1;
        while (scene.findViewById(R.id.btn_start_study).getVisibility() != View.VISIBLE) {
            scene.findViewById(R.id.r_scene_bg).performClick();
            lines++;
        }
        return lines;
    }

    /** Runs the study clock forward by the given timer seconds. */
    static void tick(int seconds) {
        // 1000L keeps the millisecond product in long.
        Host.idle(seconds * 1000L);
    }

    /** Reads the scene's dialogue, studies its minute, finishes and confirms the result. */
    static void playDialogue(Activity scene) {
        readToEnd(scene);
        scene.findViewById(R.id.btn_start_study).performClick();
        ActivityController<Activity> study = follow(scene);
        // 60 seconds meets a story session's one-minute period.
        tick(60);
        study.get().findViewById(R.id.btn_finish).performClick();
        click(popup(), R.id.btn_confirm);
        // The study is destroyed so only the scene stays for the next dialogue.
        study.pause().stop().destroy();
    }

    static PopupWindow popup() {
        // The latest popup in the whole app; null when none was shown.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
        Host.idle(0);
    }

    /** Posts through the app's own RequestHelper and returns the reply's info object. */
    static JSONObject post(String url, String... params) throws InterruptedException {
        // The callback may run on another thread, so the reply is handed over through the
        // AtomicReference.
        AtomicReference<String> reply = new AtomicReference<>();
        // params are name/value pairs. An odd trailing name is dropped by the integer division.
        HttpRequestParamEntity[] list = new HttpRequestParamEntity[params.length / 2];
        for (int i = 0; i < list.length; i++) {
            list[i] = new HttpRequestParamEntity(params[2 * i], params[2 * i + 1]);
        }
        RequestHelper.send(HttpRequest.HttpMethod.POST, url, new ArrayList<>(Arrays.asList(list)), new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> info) {
                reply.set(info.result);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // A failure becomes code 0, so the assertion below fails with the reply in its
                // message.
                reply.set("{\"code\":0,\"info\":{}}");
            }
        });
        Host.waitFor(() -> reply.get() != null);
        try {
            JSONObject json = new JSONObject(reply.get());
            // The raw reply is the message when the code is not 10000.
            assertEquals(reply.get(), 10000, json.getInt("code"));
            return json.getJSONObject("info");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** Signs in to the local server with an account and keeps its uid, as the login screens do. */
    static String signIn() throws Exception {
        String uid = post(ApiConfig.loginByAccountUrl, "account", "story-walker", "type", "1").getString("uid");
        PreferenceProvider.getUserPreference().setUserId(uid);
        return uid;
    }
}
