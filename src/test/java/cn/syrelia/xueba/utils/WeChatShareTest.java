/*
 * Checks, under Robolectric with native graphics so the thumbnail bytes are decoded by real image
 * code, that WeChatShare detects WeChat and sends each share as an activity Intent aimed at it. A
 * test first registers a fake com.tencent.mm package through installWeChat, then calls share. It
 * then reads the result with sent(), which checks the target package and app id every time. thumb
 * turns the thumbData extra back into a Bitmap so a test can prove an image was attached.
 */
package cn.syrelia.xueba.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.syrelia.xueba.R;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Sharing to WeChat through its SDK: the message goes to the installed WeChat app as an Intent. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WeChatShareTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final WeChatShare share = WeChatShare.getInstance(app);

    private void installWeChat() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    private Intent sent() {
        // getNextStartedActivity removes the intent it returns, so in chatSceneIsKept the second
        // sent() checks the web share's own intent rather than the text share's.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", intent.getPackage());
        assertEquals("YOUR_WECHAT_APP_ID", intent.getStringExtra("appId"));
        return intent;
    }

    private static Bitmap thumb(Intent intent) {
        byte[] png = intent.getByteArrayExtra("thumbData");
        // A missing thumbData extra makes png.length throw, while bytes that are not an image
        // decode to null, which the assertNotNull in textGoesToTimeline rejects.
        return BitmapFactory.decodeByteArray(png, 0, png.length);
    }

    /** Job: the study screen's text (sent with scene 1) reaches WeChat's timeline, with the logo as thumb. */
    @Test
    public void textGoesToTimeline() {
        // No package is installed yet, so isInstalled must report false before installWeChat runs.
        assertFalse(share.isInstalled());
        installWeChat();
        assertTrue(share.isInstalled());
        share.share(share.new ShareTextContent("我今天没有完成任务，罪该万死"), 1);
        Intent intent = sent();
        assertEquals("我今天没有完成任务，罪该万死", intent.getStringExtra("text"));
        assertEquals("我今天没有完成任务，罪该万死", intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(WeChatShare.SCENE_TIMELINE, intent.getIntExtra("scene", -1));
        // Only the prefix is compared, so whatever follows "textshare" in the transaction id may
        // differ from call to call.
        assertTrue(intent.getStringExtra("transaction").startsWith("textshare"));
        assertNotNull(thumb(intent));
    }

    /** Job: text and web page shares with the chat scene (0) go to a chat, not the timeline. */
    @Test
    public void chatSceneIsKept() {
        installWeChat();
        share.share(share.new ShareTextContent("text"), WeChatShare.SCENE_SESSION);
        assertEquals(WeChatShare.SCENE_SESSION, sent().getIntExtra("scene", -1));
        share.share(share.new ShareWebContent("title", "text", "http://example.com", R.drawable.logo), WeChatShare.SCENE_SESSION);
        assertEquals(WeChatShare.SCENE_SESSION, sent().getIntExtra("scene", -1));
    }
}
