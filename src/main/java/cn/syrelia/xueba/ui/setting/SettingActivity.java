/*
 * A settings screen that restores three toggle switches, the head photo, the nickname and the
 * signature from stored preferences, and sends edited profile data to the server. For a new head
 * photo, selectPhotoSource starts the gallery or the camera, and onActivityResult passes the
 * chosen image to cropImageFromUri. The crop library then reports back to onActivityResult, and
 * handleCropResult shows, saves and uploads the cropped image. Actions that need a login show a
 * lazily built login popup, and onEvent reacts to the matching login event names while the
 * activity is registered with EventBus, from onCreate until onDestroy.
 */
package cn.syrelia.xueba.ui.setting;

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
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;
import android.widget.ToggleButton;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.callbacks.EditTextFocuser;
import cn.syrelia.xueba.callbacks.IndexSelectedListener;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.config.AppConstants;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.User;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.user.UserInfoActivity;
import cn.syrelia.xueba.ui.widget.MaxLengthWatcher;
import cn.syrelia.xueba.ui.widget.PhotoCapturePopup2;
import cn.syrelia.xueba.ui.widget.PhotoCaptureUtil;
import cn.syrelia.xueba.ui.widget.XBButton;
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

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Its listener fields, photoCaptureListener, clickListener and checkedChangeListener, are set by
 * field initializers, so they already exist when onCreate and bindListeners first use them.
 */
public class SettingActivity extends BaseActivity {

	/**
	 * The camera and gallery codes are matched in onActivityResult, and the crop code is passed by
	 * cropPhotoWithIntent.
	 */
	private static final int REQUEST_CODE_CAMERA = 1001;
	private static final int REQUEST_CODE_PICK = 1002;
	private static final int REQUEST_CODE_CROP = 1003;
	private static final int REQUEST_CODE_RESERVED_1004 = 1004;
	private static final int REQUEST_CODE_RESERVED_1005 = 1005;
	private static final String MIME_TYPE_IMAGE = "image/*";

	private String imagePath;

	private Bitmap headBitmap;

	@ViewInject(R.id.tbtn_weixin)
	private ToggleButton weixinToggle;

	@ViewInject(R.id.tbtn_voice_alert)
	private ToggleButton voiceAlertToggle;

	@ViewInject(R.id.tbtn_shake)
	private ToggleButton shakeToggle;

	@ViewInject(R.id.img_head_photo)
	private ImageView headPhotoView;

	@ViewInject(R.id.et_user_name)
	EditText userNameEdit;

	@ViewInject(R.id.et_user_sign)
	EditText signatureEdit;

	User user;
	PhotoCapturePopup2 photoPopup;
	PopupWindow loginAlertPopup;


	QuitPopup quitPopup;

	// Output target of the system crop intent
	Uri photoUri = Uri.fromFile(new File(PhotoCaptureUtil.getCropPath()));

	/**
	 * HTML markup for the study-mode help page, passed under the "content" key to
	 * SettingShowDescActivity by onStudyModeClick.
	 */
	private final String modeDescription = "<STRONG>一、番茄模式</STRONG>"
			+ "<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "番茄模式是一种计时学习模式，在规定的时间内去完成一项任务，这样可以很大的提高学生的学习效率，而且还可以开启一种决心模式，在设定的时间内不能随便放弃，放弃会受到惩罚。这样可以避免学生学习一段时间后，没有韧性而放弃，起到锻炼意志的作用。"
			+"<BR><STRONG>\t二、考研模式</STRONG>"
			+"<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "为考研同学安排一个合理的单次学习休息时间，此学习长度是一个比较合理的学习长度，对考研同学说有张有弛，避免一味的学习是大脑疲惫处于低效状态。"
			+"<BR><STRONG>三、背单词模式</STRONG>"
			+"<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "背单词模式是一种高效的记忆单词的方法，可以有效的帮助学生快速，正确的去记忆单词。分为三个阶段，第一个阶段是基础记忆，此阶段主要以背诵单词为主，第二阶段是强化记忆，这一阶段主要以整理记忆为主，在大脑中回忆记过的单词，第三巩固记忆，此阶段是巩固没有记住的单词。"
			+ "<BR><STRONG>四、故事模式</STRONG>"
			+ "<BR>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + "故事模式是一种简单愉快的学习模式，集学习娱乐为一体，在学习一段时间，后可以放松下大脑，看看搞笑故事情节，调整下心情。";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before the base onCreate runs, so anything the base class does there
		// already finds the inflated views.
		setContentView(R.layout.activity_setting);
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		// Must be built before loadUserInfo, which passes these options to displayImage.
		// RoundedBitmapDisplayer(5) rounds the image corners with a radius of 5.
		displayOptions=new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.login_image).showImageOnLoading(R.drawable.login_image)
				.cacheInMemory(true).cacheOnDisk(true).displayer(new RoundedBitmapDisplayer(5)).build();
		loadUserInfo();
		// The listeners are attached after loadUserInfo has set the toggles, so restoring their
		// stored state on first creation does not trigger the shared change listener.
		bindListeners();
	}


	@Override
	protected void initViews() {
		super.initViews();
		if (titleView != null) {
			titleView.setText("设置");
		}

	}

	/**
	 * Also called again from onEvent after a login, so it refreshes the user, the toggles, the
	 * photo and the text fields from the current preferences.
	 */
	final void loadUserInfo() {
		user = PreferenceProvider.getUserPreference().getUser();
		weixinToggle.setChecked(PreferenceProvider.getSettingPreference().isWeixinShare());
		voiceAlertToggle.setChecked(PreferenceProvider.getSettingPreference().isAlertVoice());
		shakeToggle.setChecked(PreferenceProvider.getSettingPreference().isAlertShake());


		// When nobody is logged in, or the stored photo string is empty, the default login image
		// is shown instead of a remote load.
		if (AppStateChecker.isLoggedIn()) {
			if(!StringUtils.isEmpty(user.photo)){
			imageLoader
					.displayImage(
							user.photo, headPhotoView, displayOptions);
			}else{

				headPhotoView.setImageResource(R.drawable.login_image);
			}
		} else {
			headPhotoView.setImageResource(R.drawable.login_image);
		}
		if (AppStateChecker.isLoggedIn()) {
			userNameEdit.setText(PreferenceProvider.getUserPreference().getUserNickname());
			signatureEdit.setText(PreferenceProvider.getUserPreference().getUserSignature());
		}

		// Each call adds a new MaxLengthWatcher to each field: 10 and true for the nickname, 76
		// and false for the signature.
		userNameEdit.addTextChangedListener(new MaxLengthWatcher(userNameEdit,10,true));
		signatureEdit.addTextChangedListener(new MaxLengthWatcher(signatureEdit,76,false));
	}

	private void bindListeners() {
		// All three toggles share one listener instance.
		weixinToggle.setOnCheckedChangeListener(checkedChangeListener);
		voiceAlertToggle.setOnCheckedChangeListener(checkedChangeListener);
		shakeToggle.setOnCheckedChangeListener(checkedChangeListener);
		userNameEdit.setOnClickListener(new EditTextFocuser(userNameEdit));
	}

	@OnClick(R.id.r_product_desc)
	private void onProductIntroClick(View view) {
		Bundle args = new Bundle();
		args.putString("title", "产品说明");
		// HTML text is used because the receiving screen gets markup in "content", in the same way
		// as the study-mode page.
		args.putString("content", "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;自习僧是一款通过阶段性计时，而服务于大学生上自习的效率统计和自我监督手机应用。<br>"
				+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;在开启自习学习任务计时的过程中，同学们无法放弃这次学习任务，而且，一旦放弃，将会将本次学习失败的情况发送到朋友圈。<br>"
				+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;另外，自习僧在自习过程里提供一个效率统计器，自习中的同学每次触碰手机都将影响学习的效率，并且将情况统计到学习统计页面中。同学们可以在统计页里回顾自己近期的学习状况，从而逐渐养成良好的学习习惯，提高学习效率。<br>"
				+ "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp; 针对同学们不同的学习目的，自习僧提供不同的学习模式。“立即开始”模式，适用于平时读书和琐碎时间的自习，可以随时终止。“考研模式”主要适用于较长时间的自习，针对考研，如果放弃自己开启的学习任务会受到一点惩罚。“背单词模式”适用于同学们日常背单词，这一模式遵循遗忘曲线规律，会将同学们设定的总学习时长分割为三个阶段：背单词阶段、强化阶段、巩固阶段。每个阶段到时都会提醒。“番茄模式”适用于较为专业性的课程，一般而言，掌握一种技能或某一理论的最佳平均时长为200小时，也就是480个“番茄”（每个番茄25分钟）。因此，通过“番茄工作法”积累和自我监督，能够有效的记录自己的学习进度，并相对可视化地达成自己的学习目标。“故事模式”作为一种补充模式，不限定适用某种学习范围，但饱含趣味的故事情节和可爱的悟空，能够伴你一路同行，和你一起走过“漫漫而修远”的学习生涯。<br>"
				+ "<br>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;是的，自习僧刚刚诞生，功能和设计都存在许多的问题，我们开发组承诺，将会尽自己最大的努力不断改进，让这款产品改进功能和体验，让他能够通过各种形式帮助同学们更好地规划学习和养成更好的自习习惯。这是同样曾为考研党、自习党们，为学弟学妹们准备的最好礼物~~~ ");

		openActivity(SettingShowDescActivity.class, args);
	}

	@OnClick(R.id.img_back_btn)
	private void onBackClick(View view) {
		exitActivity();
	}

	@OnClick(R.id.r_tomatos_mode_desc)
	private void onTomatoGuideClick(View view) {
		Bundle args = new Bundle();
		args.putString("title", "番茄工作法");
        // Points at an HTML page bundled in the app's assets, handed over under the "url" key.
        args.putString("url", "file:///android_asset/html/index.html");

		openActivity(SettingWebActivity.class, args);
	}

	@OnClick(R.id.r_mode_desc)
	private void onStudyModeClick(View view) {
		Bundle args = new Bundle();
		args.putString("title", "学习模式说明");
		args.putString("content", modeDescription);

		openActivity(SettingShowDescActivity.class, args);
	}

	@OnClick(R.id.r_user_setting)
	private void onUserInfoClick(View view) {
		// A user who is not logged in gets the login popup with the event code "login_setting",
		// which onEvent answers by fetching the user info.
		if (!AppStateChecker.isLoggedIn()) {
			showLoginAlert("login_setting");
		} else {
			openActivity(UserInfoActivity.class);
		}
	}

	@OnClick(R.id.img_edit_photo)
	private void onHeadPhotoClick(View view) {
		if (!AppStateChecker.isLoggedIn()) {
			showLoginAlert("login_setting");
		} else {
			String path=PhotoCaptureUtil.getPhotoPath();
			// The popup is created only once, so the crop options (120 by 120 and the photo path
			// read here) come from the first click. Later clicks reuse it.
			if (photoPopup == null) {
				photoPopup = new PhotoCapturePopup2(this);
				photoPopup.setCropOptions(120,120,path);
				photoPopup.setBackgroundDrawable(new BitmapDrawable());
				photoPopup.setOnIndexSelectedListener(photoCaptureListener);
			}
			int[] location = new int[2];
			funcButton.getLocationOnScreen(location);
			// Shown at the bottom centre of the root layout, not at the computed location.
			photoPopup.showAtLocation((View) findViewById(R.id.l_rootview), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}

    private IndexSelectedListener photoCaptureListener = new SettingChoiceListener(this);

    /**
     * Index 0 picks an image from the gallery, index 1 starts the camera.
     */
    public void selectPhotoSource(int idx) {
        // Any index other than 0 or 1 does nothing.
        if (idx == 0) {
            Intent pick = new Intent(Intent.ACTION_PICK, null);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MIME_TYPE_IMAGE);
            startActivityForResult(pick, REQUEST_CODE_PICK);
        } else if (idx == 1) {
            try {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                // The camera writes the full image to the capture URI, and onActivityResult later
                // reads that same URI to start cropping.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, PhotoCaptureUtil.getCaptureUri());

                startActivityForResult(intent, REQUEST_CODE_CAMERA);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                ToastUtils.show(context, "未安装相机程序，无法启动");
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.show(context, "启动相机失败");
            }
        }

    }
	protected DisplayImageOptions displayOptions;
	protected ImageLoader imageLoader=ImageLoader.getInstance();

	 /**
	  * Builds a system crop intent for a square 120 by 120 JPEG written to photoUri with no inline
	  * bitmap returned.
	  */
	 public void cropPhotoWithIntent(Uri imageUri){
	                Intent intent = new Intent(
	                    "com.android.camera.action.CROP");

	                intent.setDataAndType(imageUri, "image/*");
	                intent.putExtra("crop", "true");

	                intent.putExtra("scale", true);
	                intent.putExtra("scaleUpIfNeeded", true);
			LogUtils.e("startPhotoZoom ");

	                 // aspectX aspectY 是宽高的比例
	                 intent.putExtra("aspectX", 6);
	                 intent.putExtra("aspectY", 6);

	                intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
	            	 Bitmap tempBitmap = null;
					// The whole image is decoded only to check that it is readable. If decoding
					// fails or returns null, the crop activity is never started.
					try (InputStream in = context.getContentResolver().openInputStream(imageUri)) {
						tempBitmap = BitmapFactory.decodeStream(in);
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (tempBitmap == null) {
	                	 LogUtils.e("startPhotoZoom tempBitmap==null");
	                 } else {
	                 // outputX,outputY 是剪裁图片的宽高
	                 intent.putExtra("outputX", 120);
	                 intent.putExtra("outputY", 120);
	                 intent.putExtra("return-data", false);
	                 intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
	                startActivityForResult(intent, REQUEST_CODE_CROP);
	      	 }
	      }

	   @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        // Cancelled results (result code 0) are ignored outright.
	        if (resultCode == RESULT_CANCELED) {
	            return;
	        }

	        // The camera branch runs before the null-data check because a camera writing to
	        // EXTRA_OUTPUT may return no Intent. Its image is read from the capture URI instead.
	        if (requestCode == REQUEST_CODE_CAMERA) {
	        	LogUtils.e("requestCode == REQUESTCODE_CAMERA " );
	            if (resultCode == RESULT_CANCELED) {
	                return;
	            }
	            LogUtils.e("requestCode == REQUESTCODE_CAMERA 1" );

	            cropImageFromUri(PhotoCaptureUtil.getCaptureUri());

	        }

	        // A missing Intent ends handling for every request except REQUEST_CODE_RESERVED_1005, so the
	        // gallery and crop branches below can rely on data being present.
	        if (data == null) {
	            if (requestCode != REQUEST_CODE_RESERVED_1005) {
	                return;
	            }

	        }
	        // For a gallery pick, the chosen image's URI comes in the result Intent. The earlier
	        // null check ensures that data exists here.
	        if (requestCode == REQUEST_CODE_PICK) {
	        	cropImageFromUri(data.getData());
	        }

	        // 6709 is the request code used by the crop library
	        if (requestCode == Crop.REQUEST_CROP) {
	            handleCropResult(resultCode, data);
	         }


	    }

	/**
	 * Every crop writes to the same "cropped" file in the app cache, replacing the last one.
	 * asSquare forces a 1:1 crop, and start(this) returns the result with Crop.REQUEST_CROP.
	 */
	private void cropImageFromUri(Uri inputUri) {

	        Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
	        new Crop(inputUri).output(destination).asSquare().start(this);
	}

	/**
	 * On success, the cropped image is decoded, scaled to 200 by 200, and rotated by the
	 * orientation read from the cropped file's path. It is then shown in the head view, saved as
	 * head.png in the user directory at quality 100, and the file at the crop path is uploaded.
	 */
	private void handleCropResult(int resultCode, Intent result) {

	     if (resultCode == RESULT_OK) {

	                 Bitmap bitmap = decodeBitmapFromUri(Crop.getOutput(result));
	             bitmap = BitmapUtils.scaleBitmap(bitmap, 200, 200);
	                 String strFileName = AppStateChecker.getPathFromUri(context, Crop.getOutput(result));
	                 LogUtils.e("FileStrng :" + strFileName);

	                 int degree = BitmapUtils.readPictureDegree(strFileName);
	                 // A failure while rotating, saving or uploading is only printed. The head
	                 // view may already show the new image even if the upload never started.
	                 try {
	                     bitmap = BitmapUtils.rotateBitmap(degree, bitmap);
	                     headPhotoView.setImageBitmap(bitmap);
	                     BitmapUtils.saveBitmap(AppConstants.userDir, "head.png", bitmap, 100);

	                     uploadHeadPhotoFile(PhotoCaptureUtil.getCropPath());

	   } catch (Exception e1) {
	                     e1.printStackTrace();
	                 }

	     } else if (resultCode == Crop.RESULT_ERROR) {
	         // the crop library reports failures with result code 404
	         Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
	     }
	}

	/**
	 * Returns null if the stream cannot be opened or read, or if the data is not a decodable
	 * image. try-with-resources closes the stream in every case.
	 */
	private Bitmap decodeBitmapFromUri(Uri data) {
		Bitmap bitmap = null;
		try (InputStream in = context.getContentResolver().openInputStream(data)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@OnClick(R.id.l_change_password)
	private void onChangePasswordClick(View view) {
	}

	@OnClick(R.id.l_change_save)
	private void onSaveClick(View view) {
		// Checks run in order: login, then a non-empty nickname, then a non-empty signature. Only
		// the first failing check is reported, and saveUserInfo runs only when all of them pass.
		if (!AppStateChecker.isLoggedIn()) {
			ToastUtils.show(context, "你还没有登录，请先登录");
		} else {

		if (StringUtils.isEmpty(userNameEdit.getText().toString())) {
			ToastUtils.show(context, "请输入昵称");
		} else if (StringUtils.isEmpty(signatureEdit.getText().toString())) {
			ToastUtils.show(context, "请写下你的誓言");
		} else {
			saveUserInfo();
		}




		}
	}

	@OnClick(R.id.l_change_quit)
	private void onQuitClick(View view) {
		showQuitDialog();
	}


	private void showQuitDialog() {
		// The popup is built once and then reused, and it is shown only when it is not already on
		// screen, so repeated taps do not stack it.
		if (quitPopup == null || !quitPopup.isShowing()) {
			if (quitPopup == null) {
				quitPopup = new QuitPopup(context, clickListener);
			}
			quitPopup.showAtLocation(titleView, Gravity.CENTER, 0, 0);
		}
	}


	/**
	 * 退出提示框
	 */
	class QuitPopup extends PopupWindow {

		private Button accountButton;
		private Button quitAppButton;
		private Button cancelButton;
		private View dialogView;

		public QuitPopup(Context context, View.OnClickListener listener) {
			super(context);

			// Inflated without a parent and used as the whole popup content.
			dialogView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
					.inflate(R.layout.dialog_quit_view, null);

			setContentView(dialogView);

			// The popup covers the full screen with a semi-transparent black background. Being
			// focusable, it takes key events such as back while it is shown.
			setWidth(ToastUtils.getScreenWidth(SettingActivity.this.context));
			setHeight(ToastUtils.getScreenHeight(SettingActivity.this.context));
			setFocusable(true);
			setBackgroundDrawable(new ColorDrawable(0xB0000000));
			update();

			accountButton = (Button) dialogView.findViewById(R.id.b_quit_account);
			quitAppButton = (Button) dialogView.findViewById(R.id.b_quit_app);
			cancelButton = (Button) dialogView.findViewById(R.id.btn_cancle);

			// All three buttons share one listener, so that listener has to tell them apart by the
			// clicked view.
			accountButton.setOnClickListener(listener);
			quitAppButton.setOnClickListener(listener);
			cancelButton.setOnClickListener(listener);
		}

	}

	private View.OnClickListener clickListener = new QuitClickListener(this);


	private CompoundButton.OnCheckedChangeListener checkedChangeListener = new SwitchCheckedListener(this);

	/**
	 * Called through EventBus for posted NamedParams. Names other than the two handled here are
	 * ignored.
	 */
	public void onEvent(NamedParams params) {
		if (params == null) {
			return;
		} else {

		// "login_setting" is the code that showLoginAlert hands to the login listener. After that
		// login, the user's info is fetched from the server.
		if ("login_setting".equals(params.name)) {
			fetchUserSettings();
		}else if("login_onclick_login_setting".equals(params.name)){
			loadUserInfo();
		}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = true;
		// Back calls exitActivity and returns false. Every other key goes to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitActivity();
			ret = false;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

	private void fetchUserSettings() {
		List<HttpRequestParamEntity> requestParams = new ArrayList<HttpRequestParamEntity>();
		// Sends only the stored user id, and UserInfoCallback handles the reply.
		requestParams.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.userInfoUrl, requestParams, new UserInfoCallback(this));
	}

	private void uploadHeadPhotoFile(String filePath) {
		// Uploads the file at the given path, and HeadPhotoUploadCallback handles the reply.
		RequestHelper.uploadFile(filePath, ApiConfig.uploadUrl, new HeadPhotoUploadCallback(this));
	}

	private void uploadBitmap(Bitmap b) {
		RequestHelper.uploadBitmap(b, "png", ApiConfig.uploadUrl, new UploadFileCallback(this));
	}

	/**
	 * Sends the user id and the given photo path to the change-photo endpoint, and
	 * HeadPhotoCallback handles the reply.
	 */
	void updateHeadPhoto(String imagePath) {
		List<HttpRequestParamEntity> requestParams = new ArrayList<HttpRequestParamEntity>();
		requestParams.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));
		requestParams.add(new HttpRequestParamEntity("photo", imagePath));
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.changePhotoUrl, requestParams, new HeadPhotoCallback(this));
	}

	/**
	 * Sends nickname, signature, uid, the chosen rest ring's name and the favourite study time to
	 * the change-info endpoint.
	 */
	public void saveUserInfo() {
		List<HttpRequestParamEntity> requestParams = new ArrayList<HttpRequestParamEntity>();
		requestParams.add(new HttpRequestParamEntity("nickname", userNameEdit.getText().toString()));
		requestParams.add(new HttpRequestParamEntity("signature", signatureEdit.getText().toString()));
		requestParams.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));
		requestParams.add(new HttpRequestParamEntity("rest_ring", PreferenceProvider.getSettingPreference().getAlertRingName()));
		// The learn-habit value is joined to an empty string, so whatever type it has is sent as
		// its string form.
		requestParams.add(new HttpRequestParamEntity("favorite_zxtime", ""
				+ PreferenceProvider.getUserPreference().getLearnHabit()));
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.changeInfoUrl, requestParams, new UpdateProfileCallback(this));
	}

	private void showLoginAlert(String eventCode) {
		// The popup is built only on the first call, so its login listener keeps the eventCode
		// from that first call. Later calls with another code would still pass the first one.
		if (loginAlertPopup == null || !loginAlertPopup.isShowing()) {
			if (loginAlertPopup == null) {
				View alertView = ((LayoutInflater) SettingActivity.this
						.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_alert_login_view, null);

				XBButton loginButton = (XBButton) alertView.findViewById(R.id.btn_login);
				XBButton cancelButton = (XBButton) alertView.findViewById(R.id.btn_cancle);

				// The event code is handed to the login listener, and onEvent reacts to the
				// same "login_setting" name.
				loginButton.setOnClickListener(new SettingLoginListener(this, eventCode));
				cancelButton.setOnClickListener(new DismissDialogListener(this));

				// Full-screen and focusable, with outside touches enabled and an empty
				// ColorDrawable background.
				loginAlertPopup = new PopupWindow(alertView, ToastUtils.getScreenWidth(context),
						ToastUtils.getScreenHeight(context), true);
				loginAlertPopup.setBackgroundDrawable(new ColorDrawable());
				loginAlertPopup.setOutsideTouchable(true);
			}

			loginAlertPopup.showAtLocation((View) findViewById(R.id.l_rootview), Gravity.CENTER, 0, 0);
		}
	}
}
