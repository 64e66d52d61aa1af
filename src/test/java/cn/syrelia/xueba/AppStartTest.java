/*
 * Robolectric tests of the start flow and of every manifest activity. The first test drives the
 * splash, the guide and the hand-off to the login screen, including a launch after the app's data
 * is cleared. The second test opens each screen with the extras its callers pass, first as a guest
 * and then logged in. It ends by handing a picked photo to the crop library's screen. Helpers at
 * the end build Intents, Bundles and StudyMode objects and check each opened activity.
 */
package cn.syrelia.xueba;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.story.StoryDao;
import cn.syrelia.xueba.ui.login.LoginActivity;
import cn.syrelia.xueba.ui.login.LoginMainActivity;
import cn.syrelia.xueba.ui.login.RegisteActivity;
import cn.syrelia.xueba.ui.login.ResetPasswordActivity;
import cn.syrelia.xueba.ui.login.StartActivity;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.setting.SettingActivity;
import cn.syrelia.xueba.ui.setting.SettingShowDescActivity;
import cn.syrelia.xueba.ui.setting.SettingWebActivity;
import cn.syrelia.xueba.ui.story.StoryMapActivity;
import cn.syrelia.xueba.ui.story.StoryMapActivity2;
import cn.syrelia.xueba.ui.story.StorySceneActivity;
import cn.syrelia.xueba.ui.study.DefaultStudyActivity;
import cn.syrelia.xueba.ui.study.StatisticsActivity;
import cn.syrelia.xueba.ui.study.StoryStudyActivity;
import cn.syrelia.xueba.ui.study.StudyActivity;
import cn.syrelia.xueba.ui.user.UserAchieveInfoActivity;
import cn.syrelia.xueba.ui.user.UserInfoActivity;
import cn.syrelia.xueba.wxapi.WXEntryActivity;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The start (splash, guide, login) and every manifest activity opened with its callers' extras. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchShowsSplashThenGuideThenLogin() {
        Host.bindStudyService();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Right after setup, only the splash is visible.
        assertTrue(start.findViewById(R.id.start_page).isShown());
        assertFalse(start.findViewById(R.id.lead_page).isShown());
        // 2000 ms of looper time is enough for a first launch to swap the splash for the guide.
        Host.idle(2000);
        assertFalse(start.findViewById(R.id.start_page).isShown());
        assertTrue(start.findViewById(R.id.lead_page).isShown());
        start.findViewById(R.id.guide_btn).performClick();
        assertStarted(LoginMainActivity.class, start);
        // The guide button opens the login main screen and finishes StartActivity.
        assertTrue(start.isFinishing());
        // A second launch skips the guide. The flag for this lives in the xueba_default_property
        // preferences, because clearing them below brings the guide back.
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.idle(2000);
        assertFalse(start.findViewById(R.id.lead_page).isShown());

        // A fresh install again (the user clears the app's data): the guide's last page leads on too,
        // and the next launch goes from the splash straight to the login screen.
        start.getSharedPreferences("xueba_default_property", Context.MODE_PRIVATE).edit().clear().commit();
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.idle(2000);
        // The ViewPager keeps neighbouring pages as children. The loop below therefore checks each
        // page's image and clicks only those that have a listener.
        ViewPager pager = start.findViewById(R.id.guide_viewpager);
        pager.setCurrentItem(1);
        // Lets the page change settle before the children are inspected.
        Host.idle(500);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View image = pager.getChildAt(i).findViewById(R.id.iguide_img);
            if (image.hasOnClickListeners()) {
                image.performClick();
            }
        }
        assertStarted(LoginMainActivity.class, start);
        start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Host.idle(2000);
        // Passing the guide through its image also marks it as seen, so this launch goes from the
        // splash straight to login.
        assertFalse(start.findViewById(R.id.lead_page).isShown());
        assertStarted(LoginMainActivity.class, start);
    }

    /**
     * Takes the next Intent the activity started. Comparing class names makes a missing start fail
     * as expected name against null, instead of throwing a NullPointerException.
     */
    private static void assertStarted(Class<?> type, Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void everyManifestActivityOpensWithItsCallersExtras() throws Exception {
        Host.bindStudyService();
        // The extras that screens needing a login pass along, with "login_main" as the event code.
        Bundle needLogin = extras("isNeedLogin", true, "eventBusCode", "login_main");
        // Each row is {activity class, extras or null, id of a view that must be shown}. An id of
        // 0 means the activity must finish at once, as WXEntryActivity does.
        Object[][] guestScreens = {
                {StartActivity.class, null, R.id.start_page},
                {LoginMainActivity.class, null, R.id.l_rootView},
                {LoginMainActivity.class, needLogin, R.id.l_rootView},
                {LoginActivity.class, needLogin, R.id.l_rootView},
                {RegisteActivity.class, needLogin, R.id.l_rootView},
                {ResetPasswordActivity.class, needLogin, R.id.tv_phone},
                {WXEntryActivity.class, extras("openId", "o1", "accessToken", "t1"), 0},
        };
        for (Object[] row : guestScreens) {
            open(row);
        }

        // Logged in as the login callbacks leave it.
        PreferenceProvider.getUserPreference().setUserId("u1");
        PreferenceProvider.getDefaultPreference().setLoggedIn(true);
        // The studyMode arguments are mode, period, restCount and restPeriod. So tomato runs
        // period 25 with 2 rests of 5, and the other modes have no rests.
        StudyMode defaultMode = studyMode(StudyMode.MODE_DEFAULT, 25, 0, 0);
        StudyMode tomato = studyMode(StudyMode.MODE_TOMATO, 25, 2, 5);
        // The user's current dialogue from StoryDao is not a Boolean, Integer or String. extras
        // therefore stores it through putSerializable.
        Bundle story = extras("StudyMode", studyMode(StudyMode.MODE_STORY, 25, 0, 0),
                "StoryDialogue", StoryDao.getInstance().getUserDialogue());
        // UserInfoActivity appears twice, with and without the login extras.
        Object[][] userScreens = {
                {MainActivity.class, null, R.id.l_root_view},
                {DefaultStudyActivity.class, extras("StudyMode", defaultMode), R.id.l_root_view},
                {StudyActivity.class, extras("StudyMode", tomato), R.id.f_root_view},
                {StatisticsActivity.class, null, R.id.bar_chart_view},
                {StoryMapActivity.class, null, R.id.img_point_01},
                {StoryMapActivity2.class, null, R.id.l_root_view},
                {StorySceneActivity.class, extras("map_point_sort", 1, "titleBg", "map_title_point_01",
                        "scenseBg", "map_bg_point_01", "pointName", "野外"), R.id.r_scene_bg},
                {StoryStudyActivity.class, story, R.id.l_root_view},
                {UserAchieveInfoActivity.class, null, R.id.tv_user_name},
                {UserInfoActivity.class, extras("isNeedLogin", true, "eventBusCode", "login_main"),
                        R.id.et_nickname},
                {UserInfoActivity.class, null, R.id.et_nickname},
                {SettingActivity.class, null, R.id.tbtn_weixin},
                {SettingShowDescActivity.class, extras("title", "产品说明", "content", "产品说明内容"), R.id.tv_desc},
                {SettingWebActivity.class, extras("title", "番茄工作法",
                        "url", "file:///android_asset/html/index.html "), R.id.web_content},
        };
        // Ends up holding the last UserInfoActivity opened, the one without extras; the crop is
        // started from it.
        Activity userInfo = null;
        for (Object[] row : userScreens) {
            Activity activity = open(row);
            userInfo = activity instanceof UserInfoActivity ? activity : userInfo;
        }

        // The profile screen hands a picked photo to the crop library's screen.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A real 40x40 PNG, so the crop screen has an image to decode.
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // start only records an Intent on userInfo. Its extras and data are then given to a
        // freshly built CropImageActivity.
        new Crop(Uri.fromFile(picked)).output(Uri.fromFile(new File(picked.getParent(), "cropped")))
                .asSquare().start(userInfo);
        Intent crop = shadowOf(userInfo).getNextStartedActivity();
        open(new Object[] {CropImageActivity.class, crop.getExtras(), com.soundcloud.android.crop.R.id.crop_image},
                crop.getData());
    }

    /**
     * Same as the two-argument open, with no Intent data.
     */
    private static Activity open(Object[] row) {
        return open(row, null);
    }

    private static Activity open(Object[] row, Uri data) {
        Class<? extends Activity> type = ((Class<?>) row[0]).asSubclass(Activity.class);
        // setData(null) leaves the Intent without data.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type).setData(data);
        if (row[1] != null) {
            intent.putExtras((Bundle) row[1]);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // 1000 ms of looper time lets work posted during start-up run before the checks.
        Host.idle(1000);
        String name = type.getSimpleName();
        // The row holds an Integer, so the cast unboxes it. A 0 takes the finishing branch.
        if ((int) row[2] == 0) {
            assertTrue(name + " finishes at once", activity.isFinishing());
            return activity;
        }
        assertTrue(name + " resumed", activity.isResumed());
        assertFalse(name, activity.isFinishing());
        // isShown is true only when the view and every parent are visible and attached to a
        // window.
        assertTrue(name + " shows its main view", activity.findViewById((int) row[2]).isShown());
        return activity;
    }

    /**
     * Takes key/value pairs, and the value's type picks the put method. For example,
     * ("map_point_sort", 1) uses putInt, while a value that is none of the three types must be
     * Serializable or the cast throws. An odd number of arguments throws an
     * ArrayIndexOutOfBoundsException.
     */
    private static Bundle extras(Object... pairs) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Boolean) {
                bundle.putBoolean((String) pairs[i], (Boolean) value);
            } else if (value instanceof Integer) {
                bundle.putInt((String) pairs[i], (Integer) value);
            } else if (value instanceof String) {
                bundle.putString((String) pairs[i], (String) value);
            } else {
                bundle.putSerializable((String) pairs[i], (java.io.Serializable) value);
            }
        }
        return bundle;
    }

    /**
     * Fills a StudyMode field by field. extras stores it through its putSerializable branch.
     */
    private static StudyMode studyMode(int mode, int period, int restCount, int restPeriod) {
        StudyMode studyMode = new StudyMode();
        studyMode.mode = mode;
        studyMode.period = period;
        studyMode.restCount = restCount;
        studyMode.restPeroid = restPeriod;
        return studyMode;
    }
}
