/*
 * Shares text, images or web pages to WeChat through the SDK's IWXAPI. One instance, built on the
 * first getInstance call, creates the API object and registers the app id. share then picks a
 * builder by content type. Each builder fills a WXMediaMessage, wraps it in a SendMessageToWX.Req
 * with a time-based transaction string and the chosen scene, and sends it. The ShareContent
 * subclasses are inner classes, so a WeChatShare instance is needed to create one; getters a type
 * does not use return null or -1.
 */
package cn.syrelia.xueba.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.syrelia.xueba.R;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享
 * <p/>
 * 1. 使用方法
 * a. 获取实例（创建时注册到微信） WeChatShare.getInstance(context)
 * b. 构造分享内容 ShareTextContent, ShareImageContent, ShareWebContent
 * c. 分享内容 WeChatShare.share(shareContent, WeChatShare.SCENE_SESSION or WeChatShare.SCENE_TIMELINE)
 */
public class WeChatShare {
    public static final int TYPE_TEXT = 1;
    public static final int TYPE_IMAGE = 2;
    public static final int TYPE_WEBPAGE = 3;

    /**
     * Scene values are copied straight into req.scene.
     */
    public static final int SCENE_SESSION = 0;    //聊天界面
    public static final int SCENE_TIMELINE = 1;   //朋友圈

    /**
     * Created in registerApp. Every send and isInstalled go through it.
     */
    public IWXAPI api;

    private static WeChatShare instance;
    private Context context;
    /**
     * Images are scaled to this width and height for their thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Static, but assigned in the constructor, which getInstance runs once.
     */
    private static String appId;

    private WeChatShare(Context context) {
        // Kept to decode drawable resources for images and thumbnails.
        this.context = context;
        appId = "YOUR_WECHAT_APP_ID";
        if (appId != null) {
            registerApp(context);
        }
    }

    public static WeChatShare getInstance(Context context) {
        if (instance == null) {
            instance = new WeChatShare(context);
        }
        return instance;
    }

    //注册到微信
    private void registerApp(Context context) {
        api = WXAPIFactory.createWXAPI(context, appId);
        api.registerApp(appId);
    }

    public void share(ShareContent shareContent, int scene) {
        // A type outside the three constants matches no case, so nothing is sent.
        switch (shareContent.getType()) {
            case TYPE_TEXT:
                shareText(scene, shareContent);
                break;

            case TYPE_IMAGE:
                shareImage(scene, shareContent);
                break;

            case TYPE_WEBPAGE:
                shareWebpage(scene, shareContent);
                break;
        }
    }

    //微信分享文本
    private void shareText(int scene, ShareContent shareContent) {
        String text = shareContent.getText();

        // init a text object
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // create message by text
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        msg.description = text;
        // Text shares always use the app logo as their thumbnail.
        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), R.drawable.logo));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("textshare");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    //微信分享图片
    private void shareImage(int scene, ShareContent shareContent) {
        // The resource is decoded at full size, and that bitmap becomes the shared image.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), shareContent.getThumbResId());
        WXImageObject imageObj = new WXImageObject(bitmap);

        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imageObj;

        // Scaled to exactly 150 by 150, so a non-square image is stretched. The full bitmap is
        // recycled once the thumbnail exists.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        bitmap.recycle();
        // The thumbnail is passed as PNG bytes made by BitmapUtils.
        msg.thumbData = BitmapUtils.bitmapToPngBytes(thumbBmp);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("imgshareappdata");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    //微信分享网页
    private void shareWebpage(int scene, ShareContent shareContent) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareContent.getUrl();
        WXMediaMessage msg = new WXMediaMessage(webpage);

        // The timeline gets the text as both title and description. A chat gets the real title
        // with the text as description.
        if (WeChatShare.SCENE_TIMELINE == scene) {
            msg.title = shareContent.getText();
            msg.description = shareContent.getText();
        } else {
            msg.title = shareContent.getTitle();
            msg.description = shareContent.getText();
        }

        msg.setThumbImage(BitmapFactory.decodeResource(context.getResources(), shareContent.getThumbResId()));

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        api.sendReq(req);
    }

    private String buildTransaction(final String type) {
        // Appends the millisecond clock to the type. For example, "webpage" at clock 123456 gives
        // "webpage123456"; a null type gives the clock alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    public boolean isInstalled() {
        return api.isWXAppInstalled();
    }

    private void attachActivity(Activity activity) {
    }

    // ------------------ 分享内容构造 -----------------
    public abstract class ShareContent {

        /**
         * Private, so only classes nested in WeChatShare can extend it.
         */
        private ShareContent() {
        }

        protected abstract int getType();

        protected abstract String getText();

        protected abstract String getTitle();

        protected abstract String getUrl();

        protected abstract int getThumbResId();

    }


    public class ShareTextContent extends ShareContent {
        private String text;

        public ShareTextContent(String text) {
            this.text = text;
        }


        protected String getText() {
            return this.text;
        }

        protected String getTitle() {
            return null;
        }

        protected String getUrl() {
            return null;
        }

        protected int getThumbResId() {
            // -1 means no thumbnail. shareText never reads it and uses the logo instead.
            return -1;
        }

        protected int getType() {
            return WeChatShare.TYPE_TEXT;
        }
    }

    public class ShareImageContent extends ShareContent {
        private int thumbResId;

        /**
         * One drawable id serves as both the full image and the source of its thumbnail.
         */
        public ShareImageContent(int thumbResId) {
            this.thumbResId = thumbResId;
        }


        protected String getText() {
            return null;
        }


        protected String getTitle() {
            return null;
        }


        protected String getUrl() {
            return null;
        }


        protected int getThumbResId() {
            return this.thumbResId;
        }


        protected int getType() {
            return WeChatShare.TYPE_IMAGE;
        }
    }

    public class ShareWebContent extends ShareContent {
        private String title;
        private String text;
        private String url;
        private int thumbResId;

        /**
         * All four values are read: url and thumbResId for the page and its thumbnail, and title
         * and text as chosen by scene.
         */
        public ShareWebContent(
                final String title,
                final String text,
                final String url,
                final int thumbResId) {
            this.title = title;
            this.text = text;
            this.url = url;
            this.thumbResId = thumbResId;
        }


        protected String getText() {
            return this.text;
        }

        protected String getTitle() {
            return title;
        }

        protected String getUrl() {
            return url;
        }

        protected int getThumbResId() {
            return thumbResId;
        }

        protected int getType() {
            return WeChatShare.TYPE_WEBPAGE;
        }
    }

}
