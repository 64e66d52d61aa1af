package cn.syrelia.xueba.ui.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.PopupWindow;

import cn.syrelia.xueba.Host;
import cn.syrelia.xueba.R;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.widget.PhotoCaptureUtil;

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

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import server.ApiServer;

/** Changing the head photo on the profile screen: source popup, host picker or camera, crop, save, upload, set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UserPhotoTest {
    private ApiServer server;
    private UserInfoActivity activity;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        HostMedia.install();
        // Registration goes through the register screen and leaves the app logged in as this
        // phone, whose profile photoUrl later reads.
        UserSteps.register(server, "13800000003");
        // Drops what registration started, so later getNextStartedActivityForResult calls, and the
        // null check in the camera test, see only starts made by the test itself.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Takes the photo value out of the profile JSON by regex. An empty "photo":"" gives "", a
     * profile without the key comes back whole, and since . does not match a newline the profile
     * must be on one line.
     */
    private String photoUrl() {
        String profile = server.profileOf(PreferenceProvider.getUserPreference().getUserId());
        return profile.replaceAll(".*\"photo\":\"([^\"]*)\".*", "$1");
    }

    /** Opens the profile screen and taps a source in the photo popup; returns the host activity it started. */
    private ShadowActivity.IntentForResult chooseSource(int button) {
        activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.img_head_photo).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(button).performClick();
        // A tap on a source also closes the popup.
        assertFalse(popup.isShowing());
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /** Job: the gallery's photo goes through the crop, is uploaded and set; the achievements screen below refreshes. */
    @Test
    public void changePhotoFromGallery() throws Exception {
        // Built before the change, so the last check shows that a screen already open picks up the
        // new photo.
        UserAchieveInfoActivity achievements = Robolectric.buildActivity(UserAchieveInfoActivity.class).setup().get();
        ShadowActivity.IntentForResult pick = chooseSource(R.id.btn_pick_photo);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The picker answers with the URI of a photo HostMedia just added; the app then starts the
        // crop, which UserSteps.crop runs.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(HostMedia.addPhoto()));
        UserSteps.crop(activity);
        // The success toast comes only after the upload's reply, so the profile is read after
        // this.
        Host.waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));

        String url = photoUrl();
        // The photo must be served from the test server's files/ folder and hold exactly the bytes
        // of the saved crop.
        assertTrue(url, url.startsWith(server.baseUrl() + "files/"));
        try (InputStream uploaded = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(new File(PhotoCaptureUtil.getCropPath()).toPath()), uploaded.readAllBytes());
        }
        assertEquals(url, achievements.user.photo);
    }

    /** The camera's photo is cropped, scaled to 200x200 and turned by its EXIF orientation before it is saved; a cancelled camera starts nothing. */
    @Test
    public void cameraPhotoIsScaledAndRotated() throws Exception {
        ShadowActivity.IntentForResult capture = chooseSource(R.id.btn_take_photo);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // A cancelled camera must start no crop; the same capture intent is used again below.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // The app chose the file the camera writes to. The test writes a photo there, and the OK
        // result carries no data since the photo is already in place.
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        HostMedia.writePhoto(new File(output.getPath()));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        UserSteps.crop(activity);
        Host.waitFor(() -> "头像更新成功".equals(ShadowToast.getTextOfLatestToast()));

        byte[] png = Files.readAllBytes(new File(PhotoCaptureUtil.getCropPath()).toPath());
        Bitmap head = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The saved head is 200x200 pixels.
        assertEquals(200, head.getWidth());
        assertEquals(200, head.getHeight());
        // The photo's left (red) half is turned to the top, its right (blue) half to the bottom.
        assertEquals(Color.RED, dominant(head.getPixel(170, 20)));
        // Both samples sit near opposite corners, away from the seam where the two halves blend.
        assertEquals(Color.BLUE, dominant(head.getPixel(30, 180)));
    }

    /** A picked image the crop cannot read ends with the crop's error message, and nothing is uploaded. */
    @Test
    public void cropErrorShowsItsMessage() throws Exception {
        ShadowActivity.IntentForResult pick = chooseSource(R.id.btn_pick_photo);
        // A media URI with no photo behind it, so the crop cannot load it.
        Uri gone = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "9");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(gone));
        UserSteps.crop(activity);
        assertEquals("No such photo: " + gone, ShadowToast.getTextOfLatestToast());
        // Gives a wrongly started upload time to land before checking that the photo is still
        // empty.
        Host.idle(500);
        assertEquals("", photoUrl());
    }

    /**
     * Gives RED or BLUE only for a clear match, allowing for blending from scaling. Anything else
     * comes back as the raw pixel, so a failed assert shows the real color.
     */
    private static int dominant(int pixel) {
        return Color.red(pixel) > 200 && Color.blue(pixel) < 60 ? Color.RED
                : Color.blue(pixel) > 200 && Color.red(pixel) < 60 ? Color.BLUE : pixel;
    }
}
