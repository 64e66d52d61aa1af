/*
 * Runs one timed study session in an activity backed by a remote study service: it shows elapsed
 * or remaining time for the current phase, today's total and the seven-day average, and a story
 * dialogue with two portraits. onCreate reads the mode, dialogue and an optional resumed StudyTime
 * from intent extras, loads today's and last week's records from the local database, then asks the
 * service to start a new session or resume the given one. The broadcast receivers, click
 * listeners, request callback and share listener are each built with this activity. Finishing
 * saves and uploads the dialogue sort and shows a result popup, while quitting either opens a
 * confirmation popup or quits the service at once.
 */
package cn.syrelia.xueba.ui.study;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.IService;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.StoryDialogue;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.main.MainActivity;
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.ui.widget.XBTextView;
import cn.syrelia.xueba.ui.widget.XuebaAlertDialog;
import cn.syrelia.xueba.utils.AppStateChecker;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.ToastUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class StoryStudyActivity extends BaseActivity {

	@ViewInject(R.id.l_root_view)
	private LinearLayout rootView;
	@ViewInject(R.id.tv_time_label)
	XBTextView timeLabel;
	@ViewInject(R.id.tv_time)
	private XBTextView timeText;
	@ViewInject(R.id.tv_efficiency_label)
	private XBTextView efficiencyLabel;
	@ViewInject(R.id.tv_efficiency)
	XBTextView efficiencyText;
	@ViewInject(R.id.tv_week_avg)
	private XBTextView weekAvgText;
	@ViewInject(R.id.tv_today_time)
	private XBTextView todayTimeText;
	@ViewInject(R.id.btn_finish)
	private XBButton finishButton;
	@ViewInject(R.id.btn_abandon)
	private XBButton abandonButton;

	@ViewInject(R.id.study_left_figure)
	private ImageView leftFigure;
	@ViewInject(R.id.study_right_figure)
	private ImageView rightFigure;
	@ViewInject(R.id.tv_dialog)
	private TextView dialogText;
	@ViewInject(R.id.img_study_tangseng)
	private ImageView tangsengImage;

	private AlertDialog alertDialog;
	private XuebaAlertDialog xbDialog;
	PopupWindow resultPopup, quitPopup, sharePopup;

	/**
	 * Both flags serve two toggles: viewMode (0 shows elapsed time, 1 shows remaining time) and
	 * the Integer tag stored on tangsengImage (0 hides the dialogue text, 1 shows it).
	 */
	private final int flagOff = 0;
	private final int flagOn = 1;

	private int viewMode = flagOn;
	private List<StudyTime> todayStudyTimes = new ArrayList<StudyTime>();
	private List<StudyTime> weekStudyTimes = new ArrayList<StudyTime>();

	private StudyMode studyMode;
	private StoryDialogue storyDialogue;
	private StudyTime studyTime;
	private String studyEventUuid;
	private int dialogueSort;
	private List<StudyTime> studyTimes;

	public IService studyService;
	boolean backToMain;
	/**
	 * Whole minutes studied today according to the database at creation time; computeTodayLearned
	 * adds the service's segments on top of this baseline.
	 */
	private long todayBaseTime = 0L;
	private long weekAvgMinutes = 0L;
	/**
	 * Length in seconds of the last phase that had a non-zero total, so the remaining-time view
	 * still has a total to count down from.
	 */
	long lastDuration;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view exists before BaseActivity's onCreate runs.
		setContentView(R.layout.activity_story_study);
		super.onCreate(savedInstanceState);

		studyService = XBApplication.getInstance().service;

		// The custom "study_action" filter goes to studyReceiver, and the system close-dialogs
		// broadcast goes to systemDialogReceiver; onDestroy unregisters both.
		IntentFilter filter = new IntentFilter();
		filter.addAction("study_action");
		registerReceiver(systemDialogReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		context.registerReceiver(studyReceiver, filter);

		// Without a StoryDialogue (an empty or finished story) the saved progress stays as it is
		// and no portraits are set.
		if (this.getIntent() != null && this.getIntent().getExtras() != null) {
			studyMode = (StudyMode) getIntent().getExtras().getSerializable("StudyMode");
			storyDialogue = (StoryDialogue) getIntent().getExtras().getSerializable("StoryDialogue");
			backToMain = this.getIntent().getExtras().getBoolean("isBack2Main", false);
			// A dialogue passed in supplies the sort to save on finish; otherwise the sort already
			// stored in preferences is kept, so finishing rewrites the same value.
			dialogueSort = storyDialogue != null ? storyDialogue.sort : PreferenceProvider.getUserPreference().getStoryDialogueSort();
			studyTime = (StudyTime) getIntent().getExtras().getSerializable("StudyTime");
			studyEventUuid = getIntent().getExtras().getString("StudyEventUUid");

		}
		// 学习时间
		todayStudyTimes = DbManager.getInstance(context).findTodayStudyTimes();
		weekStudyTimes = DbManager.getInstance(context).findLastWeekStudyTimes();

		// Both figures are fixed here from database records and are not recomputed later; only the
		// today label is refreshed through refreshTodayTime.
		weekAvgMinutes = computeWeekAverage();
		todayBaseTime = computeTodayMinutes();

		this.weekAvgText.setText("七天平均时长" + weekAvgMinutes + "min");
		this.todayTimeText.setText("今日已学" + todayBaseTime + "min");

		try {
			studyService.setStudyMode(studyMode);
			// Resuming tags the passed StudyTime with the event uuid and hands it to the service;
			// otherwise the service starts a fresh session for the user.
			if (backToMain) {
				studyTime.eventUUid = studyEventUuid;
				efficiencyText.setText("0%");
				studyService.startStudyWithStudyTime(studyTime, studyEventUuid, PreferenceProvider.getUserPreference().getUserId());
			} else {
				studyService.startStudy(PreferenceProvider.getUserPreference().getUserId());
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Starting with tag flagOff and the text hidden makes the first tap on the image show the
		// dialogue.
		tangsengImage.setTag(0);
		dialogText.setVisibility(View.GONE);
		//学习中的对话
		if (storyDialogue != null) {
			int leftDrawable = ToastUtils.getResId(storyDialogue.left_figure);
			int rightDrawable = ToastUtils.getResId(storyDialogue.right_figure);
			leftFigure.setImageResource(leftDrawable);
			rightFigure.setImageResource(rightDrawable);
		}
		EventBus.getDefault().register(this);

	}

	@Override
	protected void onRestart() {
		LogUtils.e("onRestart");
		super.onRestart();
		try {
			studyService.efficiencyStart();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			studyService.efficiencyStart();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.img_study_tangseng)
	private void toggleDialog(View v) {
		int flag = (Integer) tangsengImage.getTag();
		if (flag == flagOff) {
			tangsengImage.setImageResource(R.drawable.study_tangseng_02);
			tangsengImage.setTag(flagOn);
			dialogText.setVisibility(View.VISIBLE);
		} else {
			tangsengImage.setImageResource(R.drawable.study_tangseng_01);
			tangsengImage.setTag(flagOff);
			dialogText.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.l_time_line)
	private void toggleViewMode(View v) {
		// Alternates viewMode between 0 and 1, starting from flagOn, and redraws the timer at once
		// so the change is visible without waiting for the next update.
		viewMode = ++viewMode % 2;
		refreshTimer();
	}

	@OnClick(R.id.btn_finish)
	private void onFinishClick(View v) {
		try {
			// Finishing is allowed only at status 3; the sort is stored locally before the upload
			// so it persists even if the request fails, and the history is read first because
			// showResultPopup sums it.
			if (studyService.getStudyStatus() != 3) {
				ToastUtils.show(context, "任务还没有完成");
			} else {
				studyTimes = studyService.getStudyHistory();
				PreferenceProvider.getUserPreference().setStoryDialogueSort(dialogueSort);
				uploadProgress(dialogueSort);
				showResultPopup();
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
	}

	@OnClick(R.id.btn_abandon)
	private void onAbandonClick(View v) {

		try {
			// At status 3 abandoning becomes plain navigation: back to MainActivity when the
			// screen was opened with isBack2Main, otherwise just closing.
			if (studyService.getStudyStatus() == 3) {
				ToastUtils.show(context, "任务已经完成");
				if (backToMain) {
					this.openActivityRight(MainActivity.class, null, true);
				} else {
					this.finish();
				}

				return;
			}
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}

		// A mode with isResolve equal to 1 needs confirmation in the quit popup; any other mode
		// quits the service and closes immediately.
		if (studyMode.isResolve == 1) {
			showQuitPopup();
		} else {
			try {
				studyService.quitStudy();
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
			finish();
		}
	}

	final void refreshTimer() {
		int studyStatus;
		try {
			studyStatus = studyService.getStudyStatus();
		} catch (RemoteException ex) {
			ex.printStackTrace();
			// If the status cannot be read, the code assumes status 2, so the full study period is
			// used as the total.
			studyStatus = 2;
		}

		long time = 0;
		long total = 0;
		String title = "";
		try {
			time = studyService.getTimeSecond();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		// Statuses 6, 7 and 8 split one study period into 10/15, 3/15 and 2/15 parts. For a
		// 30-minute period (1800 s), phase 6 lasts 1200 s, phase 7 starts at 1200 s and lasts 360
		// s, and phase 8 starts at 1560 s and lasts 240 s. Multiplying before dividing keeps the
		// integer result exact for these steps.
		if (studyStatus == 2) {
			total = studyMode.period * 60;
			title = "学习中";
		} else if (studyStatus == 9) {
			total = studyMode.restPeroid * 60;
			title = "休息中";
		} else if (studyStatus == 6) {
			total = studyMode.period * 60 * 10 / 15;
			title = "学习中";
		} else if (studyStatus == 7) {
			// time spent within this phase only
			time = time - studyMode.period * 60 * 10 / 15;
			total = studyMode.period * 60 * 3 / 15;
			title = "学习中";
		} else if (studyStatus == 8) {
			// time spent within this phase only
			time = time - studyMode.period * 60 * 13 / 15;
			total = studyMode.period * 60 * 2 / 15;
			title = "学习中";
		} else {
			title = "任务完成";
			total = 0;
		}
		if (total != 0) {
			lastDuration = total;
		}
		// From here on, total holds the elapsed seconds clamped to the phase length; the phase
		// length itself is passed as lastDuration.
		if (time < total) {
			total = time;
		}

		//刷新计时器
		if (studyStatus == 2 || studyStatus == 9 || studyStatus == 6
				|| studyStatus == 7 || studyStatus == 8) {
			this.updateTimeDisplay(total, lastDuration, title);
		}
	}

	/** 更新时间显示 */
	void updateTimeDisplay(long currentSeconds, long totalSeconds, String title) {
		// Elapsed mode formats currentSeconds as mm:ss under the phase title. Remaining mode
		// formats totalSeconds minus currentSeconds; for example, 1500 and 1380 give 120 s, shown
		// as "02:00". Minutes of 100 or more print with three digits.
		if (viewMode == flagOff) {
			int m = (int) (currentSeconds / 60);
			int s = (int) ((currentSeconds - m * 60) % 60);
			String mString, sString;
			if (m < 10) {
				mString = "0" + m;
			} else {
				mString = "" + m;
			}
			if (s < 10) {
				sString = "0" + s;
			} else {
				sString = "" + s;
			}
			timeText.setText(mString + ":" + sString);
			timeLabel.setText(title);
		} else {
			int m = (int) ((totalSeconds - currentSeconds) / 60);
			int s = (int) ((totalSeconds - currentSeconds) % 60);
			String mString, sString;
			if (m < 10) {
				mString = "0" + m;
			} else {
				mString = "" + m;
			}
			if (s < 10) {
				sString = "0" + s;
			} else {
				sString = "" + s;
			}
			timeText.setText(mString + ":" + sString);
			timeLabel.setText("剩余时间");
		}

	}

	final void refreshTodayTime() {
		// Recomputes today's minutes from the live service state instead of the values loaded at
		// creation.
		long todayMinutes = computeTodayLearned();
		todayTimeText.setText("今日已学" + todayMinutes + "min");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back mirrors onAbandonClick. super.onKeyDown is skipped for this key, so the default
		// back handling is not started from here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				if (studyService.getStudyStatus() == 3) {
					if (backToMain) {
						this.openActivityRight(MainActivity.class, null, true);
					} else {
						this.finish();
					}
					return false;
				}
			} catch (RemoteException ex) {
				ex.printStackTrace();
			}
			if (studyMode.isResolve == 1) {
				showQuitPopup();
			} else {
				try {
					studyService.quitStudy();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
				finish();
			}
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}

	}

	private void showQuitPopup() {
		// The popup is inflated once and reused; calls made while it is showing are ignored.
		if (quitPopup != null && quitPopup.isShowing()) {
			return;
		}
		if (quitPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View rootView = inflater.inflate(R.layout.dialog_study_quit_view, null);
			XBTextView coinText = (XBTextView) rootView.findViewById(R.id.tv_study_coin);
			XBTextView expText = (XBTextView) rootView.findViewById(R.id.tv_study_exp);
			XBButton confirmButton = (XBButton) rootView.findViewById(R.id.btn_confirm);
			XBButton cancelButton = (XBButton) rootView.findViewById(R.id.btn_cancle);
			confirmButton.setOnClickListener(new StoryStudyResetClickListener(this));
			cancelButton.setOnClickListener(new StoryStudyDismissClickListener(this));
			// Full-screen and focusable. The empty ColorDrawable background is what lets outside
			// touches dismiss the window on older platform versions.
			quitPopup = new PopupWindow(rootView, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
			quitPopup.setBackgroundDrawable(new ColorDrawable());
			quitPopup.setOutsideTouchable(true);
		}
		quitPopup.showAtLocation(this.rootView, Gravity.CENTER, 0, 0);
	}

	private void showResultPopup() {
		if (resultPopup != null && resultPopup.isShowing()) {
			return;
		}
		if (resultPopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View rootView = inflater.inflate(R.layout.pop_study_result_view, null);
			XBTextView coinText = (XBTextView) rootView.findViewById(R.id.tv_study_coin);
			XBTextView expText = (XBTextView) rootView.findViewById(R.id.tv_study_exp);
			XBButton confirmButton = (XBButton) rootView.findViewById(R.id.btn_confirm);
			// Coins and experience are computed only when the popup is first built, so later
			// showings reuse the first values.
			int coin = sumCoins(studyTimes);
			int exp = sumExp(studyTimes);
			coinText.setText("" + coin);
			expText.setText("" + exp);
			confirmButton.setOnClickListener(new StoryStudyFinishClickListener(this));
			resultPopup = new PopupWindow(rootView, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
			resultPopup.setBackgroundDrawable(new ColorDrawable());
			resultPopup.setOutsideTouchable(true);
		}
		resultPopup.showAtLocation(this.rootView, Gravity.CENTER, 0, 0);
	}

	private int sumCoins(List<StudyTime> list) {
		int sum = 0;
		if (list == null || list.size() == 0) {
			return sum;
		}
		for (StudyTime st : list) {
			// Each segment adds its milliseconds divided by 95400, and the running sum is
			// truncated to an int after every step. Two 30-minute segments give 18.87 → 18, then
			// 36.87 → 36.
			sum = (int) ((float) ((st.endTime - st.startTime) / 95400.0) + sum);
		}
		return sum;
	}

	private int sumExp(List<StudyTime> list) {
		int sum = 0;
		if (list == null || list.size() == 0) {
			return sum;
		}
		for (StudyTime st : list) {
			// Each segment adds its length in minutes, truncated after every step; a 30-minute
			// segment (1,800,000 ms) adds 30.
			sum = (int) ((float) ((st.endTime - st.startTime) / 60000.0) + sum);
		}
		return sum;
	}

	private long computeWeekAverage() {
		long sum = 0;
		long avg = 0;
		if (weekStudyTimes == null || weekStudyTimes.size() == 0) {
			return avg;
		}
		for (StudyTime st : weekStudyTimes) {
			if (st != null) {
				sum += st.endTime - st.startTime;
			}
		}
		// Dividing the milliseconds by seven days' worth of minutes gives the average minutes per
		// day, whatever the number of days that actually have records. For example, 12,600,000 ms
		// gives 30. Null entries are skipped, and an empty list gives 0.
		avg = sum / (60 * 7 * 1000);
		return avg;
	}

	private long computeTodayMinutes() {
		long sum = 0;
		long today = 0;
		if (todayStudyTimes == null || todayStudyTimes.size() == 0) {
			return today;
		}
		for (StudyTime st : todayStudyTimes) {
			if (st != null) {
				sum += st.endTime - st.startTime;
			}
		}
		// Integer division drops partial minutes; 1,799,999 ms counts as 29.
		today = sum / (60 * 1000);
		return today;
	}

	private long computeTodayLearned() {
		List<StudyTime> todayTimes = null;
		try {
			todayTimes = studyService.getStudyHistory();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		long todaySum = 0;
		if (todayTimes != null) {
			for (StudyTime st : todayTimes) {
				if (st != null) {
					todaySum += st.endTime - st.startTime;
				}
			}
		}
		// The database baseline, the service history and the running session are each truncated to
		// whole minutes separately. For example, a baseline of 40, history of 1,500,000 ms (25)
		// and a learnTime of 600,000 ms (10) give 75.
		long today = todaySum / (60 * 1000);
		long todayMinutes = todayBaseTime + today;
		StudyTime currentTime = null;
		try {
			currentTime = studyService.getCurrentStudy();
		} catch (RemoteException ex) {
			ex.printStackTrace();
		}
		long currentMinutes = 0;
		// With no session running, only the baseline and the recorded segments count; a finished
		// round (rest, end) is already among the segments.
		if (currentTime != null && currentTime.status == 0) {
			// The name says minutes, but learnTime is in milliseconds here; it is converted on the
			// return line.
			currentMinutes = currentTime.learnTime;
		}
		return todayMinutes + currentMinutes / (60 * 1000);
	}

	private void uploadProgress(int sort) {
		List<HttpRequestParamEntity> paramList = new ArrayList<HttpRequestParamEntity>();
		paramList.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));
		paramList.add(new HttpRequestParamEntity("progress", "" + sort));
		// The callback receives the same sort that was sent, together with this activity.
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.storyProgressUrl, paramList, new StoryStudyRecordCallback(this, sort));
	}

	/**
	 * Field initializers run before onCreate, so both receivers already exist when they are
	 * registered there.
	 */
	private final BroadcastReceiver studyReceiver = new StoryStudyReceiver(this);

	private BroadcastReceiver systemDialogReceiver = new CloseSystemDialogReceiver(this);

	final void showSharePopup() {
		if (sharePopup != null && sharePopup.isShowing()) {
			return;
		}
		if (sharePopup == null) {
			LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
			View rootView = inflater.inflate(R.layout.dialog_weixin_share_view, null);
			XBButton confirmButton = (XBButton) rootView.findViewById(R.id.btn_confirm);
			// The confirm button triggers a share through a listener that holds this activity.
			confirmButton.setOnClickListener(new StoryWeixinShareClickListener(this));
			sharePopup = new PopupWindow(rootView, ToastUtils.getScreenWidth(context), ToastUtils.getScreenHeight(context), true);
			sharePopup.setBackgroundDrawable(new ColorDrawable());
			sharePopup.setOutsideTouchable(true);
		}
		sharePopup.showAtLocation(this.rootView, Gravity.CENTER, 0, 0);
	}

	/**
	 * EventBus delivers NamedParams posts to this method by its name. Only "study_share_event" is
	 * handled, and only after the share popup has been created: it closes the popup, quits the
	 * session and leaves the same way as a finished task.
	 */
	public void onEvent(NamedParams p) {
		if ("study_share_event".equals(p.name)) {
			if (sharePopup != null) {
				sharePopup.dismiss();
				try {
					studyService.quitStudy();
				} catch (RemoteException ex) {
					ex.printStackTrace();
				}
				if (backToMain) {
					this.openActivityRight(MainActivity.class, null, true);
				} else {
					this.finish();
				}
			}
		}
	}

	private UMShareListener shareListener = new StoryStudyShareListener(this);

	public void shareToWeixinCircle() {
		// The same share text from AppStateChecker is used as the image's a_3 field and as the
		// text and title. The result goes to shareListener.
		UMImage image = new UMImage(this, BitmapFactory.decodeResource(this.getResources(), R.drawable.logo));

		image.a_3 = AppStateChecker.getShareText();
		image.e("http://m.app.so.com");
		new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).withText(AppStateChecker.getShareText())
				.withTitle(AppStateChecker.getShareText()).withMedia(image).withTargetUrl("http://m.app.so.com").share();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// These calls undo the registrations made in onCreate; a receiver that was never
		// registered would make unregisterReceiver throw.
		unregisterReceiver(studyReceiver);
		unregisterReceiver(systemDialogReceiver);
		EventBus.getDefault().unregister(this);
	}

}
