/*
 * Shows and edits the stored user's profile: nickname, signature, preferred study time slot, rest
 * alert ring and head photo. The form is filled from the user preference in populateViews and sent
 * by saveUserInfo; the slot and ring are also stored locally as soon as they are picked. A new
 * head photo goes through gallery or camera, a square crop, rotation by
 * BitmapUtils.readPictureDegree, then a file upload whose callback calls submitPhotoUrl to link
 * the URL to the profile. Small listener classes in this package call back into package-visible
 * fields and methods here, and the quit dialog ends the session or the app.
 */
package cn.syrelia.xueba.ui.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.callbacks.EditTextFocuser;
import cn.syrelia.xueba.callbacks.IndexSelectedListener;
import cn.syrelia.xueba.callbacks.ItemSelectedListener;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.config.AppConstants;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.User;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.widget.MaxLengthWatcher;
import cn.syrelia.xueba.ui.widget.PhotoCapturePopup2;
import cn.syrelia.xueba.ui.widget.PhotoCaptureUtil;
import cn.syrelia.xueba.ui.widget.RingSelectedPopWindow;
import cn.syrelia.xueba.ui.widget.XBSpinnerButton;
import cn.syrelia.xueba.ui.widget.XBTextView;
import cn.syrelia.xueba.utils.AppStateChecker;
import cn.syrelia.xueba.utils.BitmapUtils;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class UserInfoActivity extends BaseActivity {
    /**
     * Read on save; a blank nickname or signature stops saveUserInfo from running.
     */
    @ViewInject(R.id.et_sign) EditText signatureInput;
    @ViewInject(R.id.et_nickname) EditText nicknameInput;
    /**
     * Package-visible because RingSelectDispatcher writes the picked ring name into it.
     */
    @ViewInject(R.id.tv_rest_alert) XBTextView restAlertView;
    @ViewInject(R.id.sp_study_habit) private XBSpinnerButton studyHabitSpinner;
    @ViewInject(R.id.img_head_photo) private ImageView headPhotoView;
    // 临时文字
    private String tempText;
    /**
     * Passed to uploadPhoto as the source type; PhotoUploadCallback only submits the URL when this
     * is 1.
     */
    private final int profilePhotoUpload = 1;
    private User user;
    /**
     * Crop output file built from PhotoCaptureUtil.getCropPath(); startPhotoCrop writes there and
     * showCroppedPhoto reads it back.
     */
    Uri photoUri= Uri.fromFile(new File(PhotoCaptureUtil.getCropPath()));
    private RingSelectedPopWindow ringPopup;
    String eventBusCode;
    protected DisplayImageOptions displayOptions;
    private String restRing;
    /**
     * Created on first use in showQuitDialog and then reused; QuitDialogListener dismisses it
     * through this field and checks it for null first.
     */
    QuitDialog quitDialog;
    /**
     * Range is 0 to 2; this value is sent to the server as favorite_zxtime and stored through
     * setLearnHabit.
     */
    int studyTimeSlot = 0; // 学习时间段：上午0， 下午1,晚上2
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * When true the back button is hidden and the hardware back key is ignored, so the user cannot
     * leave this screen by going back.
     */
    boolean needLogin = false;
    /**
     * Request codes for the camera, gallery and crop activities started from this screen.
     */
    private static final int REQUEST_CODE_CAMERA = 1001;
    private static final int REQUEST_CODE_PICK = 1002;
    private static final int REQUEST_CODE_CROP = 1003;
    private static final int REQUEST_CODE_RESERVED_1004 = 1004;
    private static final int REQUEST_CODE_RESERVED_1005 = 1005;
    private static final String MIME_TYPE_IMAGE = "image/*";
    /**
     * The layout is set before super.onCreate, and populateViews runs last so the views and intent
     * flags are in place when the form is filled.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_info);
        super.onCreate(savedInstanceState);
        // Uses login_image both for an empty URI and while loading, caches in memory and on disk,
        // and draws with corner radius 5.
        displayOptions = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.login_image)
                .showImageOnLoading(R.drawable.login_image)
                .cacheInMemory(true)
                .cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(5)).build();
        // Both extras are optional: isNeedLogin defaults to false, and eventBusCode stays null
        // when it is missing.
        if (getIntent() != null && getIntent().getExtras() != null) {
            needLogin = getIntent().getExtras().getBoolean("isNeedLogin", false);
            eventBusCode = getIntent().getExtras().getString("eventBusCode");
        }
        populateViews();
    }

    /**
     * Copies the stored User into the form, then wires the input limits, the spinner dropdown, the
     * head photo and the back button.
     */
    private void populateViews() {
        user = PreferenceProvider.getUserPreference().getUser();
        restRing = user.rest_ring;
        nicknameInput.setText(user.nickname);
        signatureInput.setText(user.signature);
        restAlertView.setText(user.rest_ring);
        // Caps passed to MaxLengthWatcher: 10 for the nickname, 76 for the signature.
        nicknameInput.addTextChangedListener(new MaxLengthWatcher(nicknameInput, 10, true));
        nicknameInput.setOnClickListener(new EditTextFocuser(nicknameInput));
        signatureInput.addTextChangedListener(new MaxLengthWatcher(signatureInput, 76, false));

        // Only 1 or 2 select afternoon or evening; any other value falls through to the
        // morning slot.
        if (user.favorite_zxtime == 1) {
            studyTimeSlot = 1;
            studyHabitSpinner.setText("下午");
        } else if (user.favorite_zxtime == 2) {
            studyTimeSlot = 2;
            studyHabitSpinner.setText("晚上");
        } else {
            studyTimeSlot = 0;
            studyHabitSpinner.setText("早上");
        }

        // The dropdown is inflated later by the spinner; StudyHabitViewListener then binds the
        // three time items to onStudyTimeSelected.
        studyHabitSpinner.setResIdAndViewCreatedListener(R.layout.spinner_dropdown_items, new StudyHabitViewListener(this));

        // An empty photo URL shows the bundled login_image instead of asking the image loader.
        if (!StringUtils.isEmpty(user.photo)) {
            imageLoader.displayImage(user.photo,headPhotoView, displayOptions);
        } else {
            headPhotoView.setImageResource(R.drawable.login_image);
        }
        // A ring name saved in the setting preference replaces user.rest_ring set above, so the
        // last local choice wins.
        String savedRing = PreferenceProvider.getSettingPreference().getAlertRingName();
        if (!StringUtils.isEmpty(savedRing)) {
            restAlertView.setText(savedRing);
        }
        if (needLogin) {
            findViewById(R.id.img_back_btn).setVisibility(View.GONE);
        } else {
            findViewById(R.id.img_back_btn).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called from the three dropdown item listeners. The popup is closed first, the slot comes
     * from the view id (tv_night gives 2), and the slot is stored with setLearnHabit right away;
     * the server only gets it on the next save. An id outside the three cases keeps the previous
     * slot and stores it again.
     */
    void onStudyTimeSelected(TextView studyTimeView) {
        studyHabitSpinner.dismissPopup();
        switch (studyTimeView.getId()) {
            case R.id.tv_morning:
                studyTimeSlot = 0;
                studyHabitSpinner.setText("上午");
                break;
            case R.id.tv_afternoon:
                studyTimeSlot = 1;
                studyHabitSpinner.setText("下午");
                break;
            case R.id.tv_night:
                studyTimeSlot = 2;
                studyHabitSpinner.setText("晚上");
                break;
        }

        PreferenceProvider.getUserPreference().setLearnHabit(studyTimeSlot);
    }

    @OnClick(R.id.img_back_btn) private void onBackClicked(View view) {
        exitActivity();
    }

    @OnClick(R.id.tv_rest_alert) private void onRingClicked(View view) {
        showRingDialog();
    }

    /**
     * Nickname is checked before signature, so at most one toast shows and nothing is sent until
     * both are non-empty.
     */
    @OnClick(R.id.btn_save) private void onSaveClicked(View view) {
        if (StringUtils.isEmpty(nicknameInput.getText().toString())) {
            ToastUtils.show(context, "请输入昵称");
        } else if (StringUtils.isEmpty(signatureInput.getText().toString())) {
            ToastUtils.show(context, "请写下你的誓言");
        } else {
            saveUserInfo();
        }
    }

    /**
     * The popup is built once with 120 by 120 crop options and the photo path, then reused; each
     * click shows it at the bottom of the root view.
     */
    @OnClick(R.id.img_head_photo) private void onPhotoClicked(View view) {
        String photoPath = PhotoCaptureUtil.getPhotoPath();
        if (photoPopup == null) {
            photoPopup = new PhotoCapturePopup2(this);
            photoPopup.setCropOptions(120, 120, photoPath);
            photoPopup.setBackgroundDrawable(new BitmapDrawable());
            photoPopup.setOnIndexSelectedListener(photoSourceListener);
        }
        int loc[] = new int[2];
        funcButton.getLocationOnScreen(loc);
        photoPopup.showAtLocation((View) findViewById(R.id.l_rootview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }
    /**
     * Package-visible so PhotoSourceDispatcher can dismiss it before opening a source.
     */
    PhotoCapturePopup2 photoPopup;
    /**
     * Field initializers run when the activity is constructed, so these listeners exist before any
     * popup is built.
     */
    private IndexSelectedListener photoSourceListener = new PhotoSourceDispatcher(this);

    private ItemSelectedListener ringSelectListener = new RingSelectDispatcher(this);

    /**
     * Index 0 opens the gallery picker for images; index 1 opens the camera with its output set to
     * PhotoCaptureUtil.getCaptureUri(), so onActivityResult reads the photo from that URI. Other
     * indexes do nothing.
     */
    public void openPhotoSource(int index) {
        if (index == 0) {
            final Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
            pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pickIntent, REQUEST_CODE_PICK);
        } else if (index == 1) {
            try {
                final Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCaptureUtil.getCaptureUri());
                startActivityForResult(cameraIntent, REQUEST_CODE_CAMERA);
            } catch (ActivityNotFoundException e) {
                // Having no app to handle the camera intent gives a specific toast; any other
                // error while starting gives a general one.
                e.printStackTrace();
                ToastUtils.show(context, "未安装相机程序，无法启动");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(context, "启动相机失败");
            }
        }
    }

    /**
     * Starts the system crop activity for a 6:6 frame scaled to a 120 by 120 JPEG, written to
     * photoUri rather than returned in the result. The source is decoded once up front only to
     * check that it is a readable image; if decoding gives null, no crop starts.
     */
    public void startPhotoCrop(Uri uri) {
        // 调用系统中自带的图片剪裁
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        //设置裁剪
        intent.putExtra("crop", "true");
        //是否保留比例
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded",true);
        LogUtils.e("startPhotoZoom ");
        //设置裁剪框的宽高比
        intent.putExtra("aspectX", 6);
        intent.putExtra("aspectY", 6);
        //设置输出格式
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        Bitmap tempBitmap = null;
        // try-with-resources closes the stream; an IOException leaves tempBitmap null and takes
        // the early return below.
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            tempBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (tempBitmap == null) {
            LogUtils.e("startPhotoZoom tempBitmap==null");
            return;
        }
        //裁剪后的宽高
        intent.putExtra("outputX", 120);
        intent.putExtra("outputY", 120);
        intent.putExtra("return-data", false);
        intent.putExtra("output", photoUri);
        startActivityForResult(intent, REQUEST_CODE_CROP);
    }

    /**
     * Cancelled results stop here for every request. The camera branch reads the capture URI
     * rather than data, so it runs before the null-data check, which then ends the call for every
     * request but REQUEST_CODE_RESERVED_1005 when data is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_CANCELED) {
            return;
        }
        if (requestCode == REQUEST_CODE_CAMERA) {
            LogUtils.e("requestCode == REQUESTCODE_CAMERA ");
            if(resultCode==RESULT_CANCELED){return;}
            LogUtils.e("requestCode == REQUESTCODE_CAMERA 1");
            cropImage(PhotoCaptureUtil.getCaptureUri());
        }
        if (data == null) {
            if (requestCode != REQUEST_CODE_RESERVED_1005)
                return;
        }
        // The gallery returns the picked image URI in data, already known to be non-null here.
        if (requestCode == REQUEST_CODE_PICK) {
            cropImage(data.getData());
        }
        // Crop.REQUEST_CROP is the request code the crop library uses when started from cropImage.
        if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
    }
    /**
     * Starts the crop library with a square frame, writing to a file named "cropped" in the cache
     * dir; each crop overwrites the last one, and the result comes back to onActivityResult.
     */
    private void cropImage(Uri source) {
        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
        new Crop(source).output(destination).asSquare().start(this);
    }
    /**
     * On RESULT_OK the cropped image is decoded and scaled to 200 by 200, rotated by the angle
     * BitmapUtils.readPictureDegree reads from the crop file's path, saved as head.png in
     * AppConstants.userDir and shown at once, before the upload result is known. The upload sends
     * the file at PhotoCaptureUtil.getCropPath() with type 1, so its callback goes on to
     * submitPhotoUrl.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK) {
            Bitmap tempImage = BitmapUtils.scaleBitmap(decodeUri(Crop.getOutput(result)),200,200);
            String filePath = AppStateChecker.getPathFromUri(context, Crop.getOutput(result));
            LogUtils.e("FileStrng :"+filePath);
            int tempDegree = BitmapUtils.readPictureDegree(filePath);
            try {
                tempImage = BitmapUtils.rotateBitmap(tempDegree, tempImage);
                BitmapUtils.saveBitmap(AppConstants.userDir, "head.png", tempImage, 100);
                headPhotoView.setImageBitmap(tempImage);
                uploadPhoto(PhotoCaptureUtil.getCropPath(), profilePhotoUpload);
            } catch (Exception e) {
                // An exception at any step skips the later steps and is only logged.
                e.printStackTrace();
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR carries the library's Throwable, whose message is shown as a
            // toast.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Decodes the crop written to photoUri, shows it and uploads the same crop path with type 1.
     */
    private void showCroppedPhoto() {
        Bitmap tempImage = decodeUri(photoUri);
        headPhotoView.setImageBitmap(tempImage);
        uploadPhoto(PhotoCaptureUtil.getCropPath(), profilePhotoUpload);
    }

    /**
     * Returns null when the stream cannot be opened or the content is not a decodable image;
     * callers get no other signal.
     */
    private Bitmap decodeUri(Uri photoUri) {
        Bitmap tempBitmap = null;
        try (InputStream in = context.getContentResolver().openInputStream(photoUri)) {
            tempBitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return tempBitmap;
    }

    /**
     * index becomes PhotoUploadCallback's sourceType; only 1 leads on to submitPhotoUrl.
     */
    private void uploadPhoto(String filepath, final int index) {
        RequestHelper.uploadFile(filepath, ApiConfig.uploadUrl, new PhotoUploadCallback(this, index));
    }

    /**
     * Second step of a photo change, called by PhotoUploadCallback with the URL from the upload
     * reply: posts uid and photo to changePhotoUrl, and PhotoUrlSubmitCallback saves the URL
     * locally only if the server answers "10000".
     */
    void submitPhotoUrl(String photoUrl) {
        List<HttpRequestParamEntity> paramList = new ArrayList<HttpRequestParamEntity>();
        paramList.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));
        paramList.add(new HttpRequestParamEntity("photo", photoUrl));
        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.changePhotoUrl, paramList, new PhotoUrlSubmitCallback(this, photoUrl));
    }

    /**
     * Sends the profile form. rest_ring is the name of the ring chosen in the ring popup, and the
     * time slot is sent as a string, for example "2".
     */
    public void saveUserInfo() {
        // Capacity 5 matches the five fields below. The ring is read from the setting preference,
        // where RingSelectDispatcher saved it, not from the text view.
        List<HttpRequestParamEntity> paramList = new ArrayList<HttpRequestParamEntity>(5);
        paramList.add(new HttpRequestParamEntity("nickname", nicknameInput.getText().toString()));
        paramList.add(new HttpRequestParamEntity("signature", signatureInput.getText().toString()));
        paramList.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));
        paramList.add(new HttpRequestParamEntity("rest_ring", PreferenceProvider.getSettingPreference().getAlertRingName()));
        paramList.add(new HttpRequestParamEntity("favorite_zxtime", ""+studyTimeSlot));
        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.changeInfoUrl, paramList, new UserInfoSaveCallback(this));
    }

    @OnClick(R.id.btn_account_quit) private void onQuitClicked(View view) {
        showQuitDialog();
    }

    /**
     * Builds the dialog once with the shared QuitDialogListener and shows it centred on titleView
     * unless it is already showing, so repeated clicks do not stack it.
     */
    private void showQuitDialog() {
        if (quitDialog == null || !quitDialog.isShowing()) {
            if (quitDialog == null) {
                quitDialog = new QuitDialog(context, quitClickListener);
            }
            quitDialog.showAtLocation(titleView, Gravity.CENTER, 0, 0);
        }
    }

    private QuitDialogListener quitClickListener = new QuitDialogListener(this);
    // 退出账户弹窗
    class QuitDialog extends PopupWindow {
        private Button accountButton, appButton, cancelButton;
        private View contentView;

        /**
         * A full-screen focusable PopupWindow inflated from dialog_quit_view; all three buttons
         * share one listener, which tells them apart by view id.
         */
        @SuppressWarnings("deprecation") public QuitDialog(final Context context, View.OnClickListener listener) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            contentView = inflater.inflate(R.layout.dialog_quit_view, null);
            setContentView(contentView);
            // Sized to the whole screen so the ColorDrawable background fills everything behind
            // the buttons.
            setWidth(ToastUtils.getScreenWidth(UserInfoActivity.this.context));
            setHeight(ToastUtils.getScreenHeight(UserInfoActivity.this.context));
            setFocusable(true);
            ColorDrawable cd = new ColorDrawable(0xb0000000);
            setBackgroundDrawable(cd);
            update();
            accountButton = (Button) contentView.findViewById(R.id.b_quit_account);
            appButton = (Button) contentView.findViewById(R.id.b_quit_app);
            cancelButton = (Button) contentView.findViewById(R.id.btn_cancle);
            accountButton.setOnClickListener(listener);
            appButton.setOnClickListener(listener);
            cancelButton.setOnClickListener(listener);
        }
    }

    /**
     * Like the quit dialog, the ring popup is built once, gets RingSelectDispatcher as its item
     * listener, and is only shown when not already visible.
     */
    private void showRingDialog() {
        if (ringPopup == null || !ringPopup.isShowing()) {
            if (ringPopup == null) {
                ringPopup = new RingSelectedPopWindow(context);
                ringPopup.setOnItemSelectedListener(ringSelectListener);
            }
            ringPopup.showAtLocation((View) findViewById(R.id.l_rootview), Gravity.CENTER, 0, 0);
        }
    }
    /**
     * Back never reaches super.onKeyDown and returns false: without needLogin it leaves through
     * exitActivity, with needLogin it does nothing here. All other keys get the default handling.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean tempResult = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!needLogin) {
                exitActivity();
            }
        } else {
            tempResult = super.onKeyDown(keyCode, event);
        }
        return tempResult;
    }
}
