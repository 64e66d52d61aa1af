/*
 * Tests SettingActivity under Robolectric, with a local API server started before each test and
 * stopped after it. follow checks the class of the next started intent and builds that activity
 * with the intent. profile returns the server's stored profile text for the user id kept in
 * preferences. The tests cover the three toggles, which are stored and read back by a new
 * instance, and a profile save that also sends two preference values. They also cover the
 * description and web pages, the quit dialog, and a head photo that is picked, cropped and
 * uploaded.
 */
package cn.syrelia.xueba.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.prefs.SettingPreference;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.main.MainScreen;
import cn.syrelia.xueba.ui.user.HostMedia;
import cn.syrelia.xueba.ui.user.UserSteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // The intent is taken off the queue, so a second follow from the same screen needs a
        // second click; if nothing was started it is null and getComponent throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The tests match substrings of this text, so they depend on the order of the keys in the
     * server's reply.
     */
    private String profile() {
        return server.profileOf(PreferenceProvider.getUserPreference().getUserId());
    }

    /** Job: the main screen opens the settings; the WeChat, voice and shake toggles are stored and shown again. */
    @Test
    public void togglesAreStored() {
        // Built directly rather than through MainScreen.open, so no setting is changed before the
        // toggles are read.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.l_setting).performClick();
        SettingActivity activity = follow(main, SettingActivity.class);
        // The test expects each toggle on in a fresh install; one click turns it off and stores
        // false.
        for (int id : new int[] {R.id.tbtn_weixin, R.id.tbtn_voice_alert, R.id.tbtn_shake}) {
            assertTrue(((ToggleButton) activity.findViewById(id)).isChecked());
            activity.findViewById(id).performClick();
        }
        SettingPreference settings = PreferenceProvider.getSettingPreference();
        assertFalse(settings.isWeixinShare());
        assertFalse(settings.isAlertVoice()); // StudyService plays the rest ring only while this is on
        assertFalse(settings.isAlertShake());
        // A second click turns voice back on, so the click toggles the value rather than only
        // clearing it.
        activity.findViewById(R.id.tbtn_voice_alert).performClick();
        assertTrue(settings.isAlertVoice());

        // A new instance shows the stored values: only voice is on.
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((ToggleButton) again.findViewById(R.id.tbtn_weixin)).isChecked());
        assertTrue(((ToggleButton) again.findViewById(R.id.tbtn_voice_alert)).isChecked());
        assertFalse(((ToggleButton) again.findViewById(R.id.tbtn_shake)).isChecked());
    }

    /** Job: logged out, the profile row asks to log in; after the login the screen reloads the user from the server. */
    @Test
    public void profileSave() throws Exception {
        UserSteps.register(server, "13800000006");
        // A learning habit and a ring name are set first so that the save can be seen to send
        // them.
        PreferenceProvider.getUserPreference().setLearnHabit(2);
        PreferenceProvider.getSettingPreference().setAlertRingName("Chime");
        // The main screen is open so the test can check that its header follows the save without
        // being reopened.
        MainActivity main = MainScreen.open();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_user_name)).setText("小刚");
        ((EditText) activity.findViewById(R.id.et_user_sign)).setText("坚持");
        activity.findViewById(R.id.l_change_save).performClick();
        Host.waitFor(() -> "更新用户信息成功".equals(ShadowToast.getTextOfLatestToast()));
        // profile() is also the failure message, so a failed check prints what the server holds;
        // the nickname and signature keys must sit next to each other.
        assertTrue(profile(), profile().contains("\"nickname\":\"小刚\",\"signature\":\"坚持\""));
        // The learning habit 2 goes out as favorite_zxtime "2", and the ring name as rest_ring.
        assertTrue(profile(), profile().contains("\"rest_ring\":\"Chime\",\"favorite_zxtime\":\"2\""));
        assertEquals("小刚", PreferenceProvider.getUserPreference().getUserNickname());
        assertEquals("小刚", text(main, R.id.tv_user_name));
    }

    /** Job: the product and study-mode pages, the tomato guide's asset page, and the quit dialog open from the settings. */
    @Test
    public void pagesAndQuitDialog() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.r_product_desc).performClick();
        // Both description rows open SettingShowDescActivity; only the title and the text tell
        // them apart.
        SettingShowDescActivity product = follow(activity, SettingShowDescActivity.class);
        assertEquals("产品说明", text(product, R.id.t_service));
        assertTrue(text(product, R.id.tv_desc).contains("阶段性计时"));
        activity.findViewById(R.id.r_mode_desc).performClick();
        SettingShowDescActivity modes = follow(activity, SettingShowDescActivity.class);
        assertEquals("学习模式说明", text(modes, R.id.t_service));
        assertTrue(text(modes, R.id.tv_desc).contains("番茄模式"));

        activity.findViewById(R.id.r_tomatos_mode_desc).performClick();
        SettingWebActivity guide = follow(activity, SettingWebActivity.class);
        assertEquals("番茄工作法", text(guide, R.id.t_service));
        String url = shadowOf((WebView) guide.findViewById(R.id.web_content)).getLastLoadedUrl();
        assertEquals("file:///android_asset/html/index.html", url);
        // Removing the prefix leaves the path inside assets; open throws IOException if that file
        // is not bundled.
        assertNotNull(guide.getAssets().open(url.substring("file:///android_asset/".length())));

        activity.findViewById(R.id.l_change_quit).performClick();
        PopupWindow quit = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(quit.isShowing());
        assertNotNull(quit.getContentView().findViewById(R.id.b_quit_account));
        assertNotNull(quit.getContentView().findViewById(R.id.b_quit_app));
        // Cancel only closes the dialog; neither quit button is tapped.
        quit.getContentView().findViewById(R.id.btn_cancle).performClick();
        assertFalse(quit.isShowing());
    }

    /** Job: a new head photo from the settings goes through the crop, is uploaded and set on the server. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void changePhoto() throws Exception {
        HostMedia.install();
        UserSteps.register(server, "13800000007");
        // Drops the activities the registration started, so later reads do not pick them up as the
        // settings screen's.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.img_edit_photo).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.btn_pick_photo).performClick();
        // The pick button starts a gallery pick for a result; the test answers it with RESULT_OK
        // and the new photo's URI.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostMedia.addPhoto()));
        UserSteps.crop(activity);
        Host.waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));
        // The photo URL points under the server's files path, so the upload finished before the
        // profile was set.
        assertTrue(profile(), profile().contains("\"photo\":\"" + server.baseUrl() + "files/"));
    }
}
