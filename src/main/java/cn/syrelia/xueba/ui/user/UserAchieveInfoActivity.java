/*
 * Shows the user's achievements: sign-in streak and next target, study hours, daily average with a
 * rank text, coins, name, signature, level and head photo. onCreate reads the stored user and sums
 * the study times from findPendingStudyTimes. It then fills the views, also adding the statistics
 * held in XBApplication.studyStatistics. With a user, it posts the uid to the user info URL, and
 * UserInfoFetchCallback handles the reply. While alive, the activity stays registered on EventBus
 * so a head photo event can reload the user.
 */
package cn.syrelia.xueba.ui.user;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.config.AppConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.StudyStatisticByDate;
import cn.syrelia.xueba.entity.User;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的-成就
 * 
 */
public class UserAchieveInfoActivity extends BaseActivity {

	@ViewInject(R.id.img_head_photo)
	private ImageView headPhotoView;

	@ViewInject(R.id.tv_user_name)
	private TextView nameView;
	@ViewInject(R.id.tv_user_level)
	private TextView levelView;
	@ViewInject(R.id.tv_user_sign)
	private TextView signView;

	@ViewInject(R.id.tv_sign_in_record)
	private TextView signInRecordView;
	@ViewInject(R.id.tv_sign_in_target)
	private TextView signInTargetView;

	@ViewInject(R.id.l_learn_time_total)
	private LinearLayout learnTimeTotalLayout;
	@ViewInject(R.id.tv_learn_time_avg)
	private TextView learnTimeAvgView;
	@ViewInject(R.id.tv_learn_time_best)
	private TextView learnTimeBestView;
	@ViewInject(R.id.tv_learn_time_total)
	private TextView learnTimeTotalView;
	@ViewInject(R.id.tv_learn_time_total_desc)
	private TextView learnTimeTotalDescView;

	@ViewInject(R.id.tv_percent_in_all)
	private TextView percentInAllView;
	@ViewInject(R.id.tv_percent_in_all_desc)
	private TextView percentInAllDescView;

	@ViewInject(R.id.tv_coin)
	private TextView coinView;

	/**
	 * Read from preferences in onCreate and again on a head photo event; null selects the zero
	 * texts.
	 */
	User user;
	/**
	 * Pending study minutes divided by AppConfig.scaleFactor; the truncated value is added to the
	 * user's coins.
	 */
	private double studyMinutes = 0;
	/**
	 * Hours of the pending study times, added to the statistics hours.
	 */
	private float studyHours = 0f;

	@Override
	protected void onCreate(Bundle paramBundle) {
		setContentView(R.layout.activity_achieve_info);
		super.onCreate(paramBundle);

		// 注册事件
		de.greenrobot.event.EventBus.getDefault().register(this);

		user = PreferenceProvider.getUserPreference().getUser();

		// Built before showUserInfo, which passes these options to the loader. login_image is
		// shown while loading or for an empty uri, and the loaded photo gets corners of radius 5.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.login_image)
				.showImageOnLoading(R.drawable.login_image).cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(5)).build();

		// Must run before showUserInfo, since the hour and coin texts read studyHours and
		// studyMinutes.
		loadStudyTimes();

		showUserInfo();
		// Without a stored user the zero texts stay and nothing is asked of the server.
		if (user != null) {
			requestAchieveData();
		}
	}

	@OnClick(R.id.l_sign_in)
	private void onSignInClick(View view) {

	}

	@OnClick(R.id.img_back)
	private void onBackClick(View view) {
		this.exitActivity();
	}

	/**
	 * Fills the views from user, the pending totals and XBApplication.studyStatistics. It can run
	 * again without reloading the pending times.
	 */
	final void showUserInfo() {
		if (user != null) {
			signInRecordView.setText("\u6700\u957f\u6253\u5361\u8bb0\u5f55"
					+ user.sign_num + "\u5929"); // 最长打卡记录
			if (XBApplication.studyStatistics != null
					&& XBApplication.studyStatistics.size() > 0) {
				float studyHour = 0f;
				for (StudyStatisticByDate m : XBApplication.studyStatistics) {
					// m.time is divided by 60 to give hours, so a value of 120 adds 2.0.
					studyHour += m.time / 60.0;
				}
				learnTimeTotalView.setText("\u5b66\u4e60\u7d2f\u8ba1"
						+ String.format("%.1f", studyHour + studyHours)
						+ "\u5c0f\u65f6");// 学习累计
				// The divisor is the number of statistics entries. Example: 120 and 60 give 3.0,
				// plus 0.5 pending gives 3.5, so the average is 1.75, which getPercentBeatenText
				// maps to 38%.
				float avgHour = (float) ((studyHour + studyHours) / (XBApplication.studyStatistics
						.size() * 1.0));
				learnTimeAvgView.setText("\u5e73\u5747\u6bcf\u5929\u5b66\u4e60"
						+ String.format("%.1f", avgHour) + "\u5c0f\u65f6");
															// 平均每天学习
				percentInAllView
						.setText("\u65e5\u5747\u65f6\u957f\u51fb\u8d25\u5168\u56fd"
								+ getPercentBeatenText(avgHour)); // 日均时长击败全国
			} else {
				// percentInAllView is not set on this branch.
				learnTimeTotalView.setText("\u5b66\u4e60\u7d2f\u8ba10\u5c0f\u65f6");// 学习累计
				learnTimeAvgView
						.setText("\u5e73\u5747\u6bcf\u5929\u5b66\u4e600\u5c0f\u65f6"); // 平均每天学习
			}

			int coins = 0;
			// An empty coins string counts as 0; otherwise it is parsed as an int.
			if (!StringUtils.isEmpty(user.coins)) {
				coins = Integer.parseInt(user.coins);
			}
			// Example: coins 20 and 45.6 pending minutes show 65, since the cast truncates the
			// minutes.
			coinView.setText("\u5df2\u7d2f\u8ba1" + (coins + (int) studyMinutes)
					+ "\u91d1\u5e01");// 已累计
			signInTargetView.setText("\u4e0b\u4e00\u76ee\u6807"
					+ getNextTargetDays(user.sign_num) + "\u5929"); // 下一目标
			
			if (StringUtils.isEmpty(user.nickname)) {
				nameView.setText("\u6635\u79f0"); // 昵称
			} else {
				nameView.setText(user.nickname);
			}
			if (StringUtils.isEmpty(user.signature)) {
				signView.setText(getResources()
						.getString(R.string.user_sign_default));
			} else {
				signView.setText(user.signature);
			}
			levelView.setText("lv" + user.level);

			if (!StringUtils.isEmpty(user.photo)) {
				imageLoader
						.displayImage(user.photo, headPhotoView, imageOptions);
			} else {
				headPhotoView.setImageResource(R.drawable.login_image);
			}
		}else{
			// Without a user, each text shows zero; the target of 2 matches getNextTargetDays(0).
			signInRecordView.setText("\u6700\u957f\u6253\u5361\u8bb0\u5f550\u5929");// 最长打卡记录x天
			learnTimeTotalView.setText("\u5b66\u4e60\u7d2f\u8ba10\u5c0f\u65f6"); //学习累计x小时
			learnTimeAvgView.setText("\u5e73\u5747\u6bcf\u5929\u5b66\u4e600\u5c0f\u65f6"); //平均每天学习x小时
			coinView.setText("\u5df2\u7d2f\u8ba10\u91d1\u5e01"); //已累计x金币
			signInTargetView.setText("\u4e0b\u4e00\u76ee\u68072\u5929"); //下一目标x天
			percentInAllView.setText("\u65e5\u5747\u65f6\u957f\u51fb\u8d25\u5168\u56fd0%");//日均时长击败全国
		}
	}

	@OnClick(R.id.l_percent_in_all)
	private void onRankClick(View view) {

	}

	@OnClick(R.id.img_edit_user)
	private void onInfoClick(View view) {
		openActivity(UserInfoActivity.class);
	}

	/**
	 * Precondition: user is non-null, since the uid is read from it.
	 */
	private void requestAchieveData() {
		List<HttpRequestParamEntity> requestParamList = new ArrayList<HttpRequestParamEntity>();
		requestParamList.add(new HttpRequestParamEntity("uid", user.uid));
		RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.userInfoUrl,
				requestParamList, new UserInfoFetchCallback(this));
	}

	/**
	 * Maps the current sign-in streak to the next target in days; a streak that reaches a target
	 * (3, 7, 14, 30) gets the next one. From 100 up the target is double the streak.
	 */
	public int getNextTargetDays(int signNum) {
		int target = 3;
		// Examples: 0 gives 2, 2 gives 7, 5 gives 14, 30 gives 100, 99 gives 100 and 100 gives
		// 200.
		if (signNum == 0)
			target = 2;
		else if (signNum == 1)
			target = 3;
		else if ((signNum > 1) && (signNum <= 3))
			target = 7;
		else if ((signNum > 3) && (signNum <= 7))
			target = 14;
		else if ((signNum > 7) && (signNum <= 14))
			target = 30;
		else if ((signNum > 14) && (signNum <= 30))
			target = 100;
		else if ((signNum > 30) && (signNum < 100))
			target = 100;
		else
			target = signNum * 2;
		return target;
	}

	/**
	 * Buckets include their lower bound: 0.5 gives 20%, 2.3 gives 62%, and anything from 3.8 up
	 * gives 99%.
	 */
	private String getPercentBeatenText(float avgHour) {
		if (avgHour < 0.5)
			return "12%";
		if (avgHour >= 0.5 && avgHour < 1)
			return "20%";
		if (avgHour >= 1 && avgHour < 1.5)
			return "27%";
		if (avgHour >= 1.5 && avgHour < 2)
			return "38%";
		if (avgHour >= 2 && avgHour < 2.2)
			return "49%";
		if (avgHour >= 2.2 && avgHour < 2.5)
			return "62%";
		if (avgHour >= 2.5 && avgHour < 2.8)
			return "73%";
		if (avgHour >= 2.8 && avgHour < 3.2)
			return "88%";
		if (avgHour >= 3.2 && avgHour < 3.5)
			return "94%";
		if (avgHour >= 3.5 && avgHour < 3.8)
			return "96%";
		return "99%";
	}

	private void loadStudyTimes() {
		List<StudyTime> studyTimes = DbManager
				.getInstance(this.context).findPendingStudyTimes();

		this.studyHours = 0;

		// With no pending times, both totals keep their current values.
		if ((studyTimes == null) || (studyTimes.size() <= 0)) {
			return;
		}
		for (StudyTime time : studyTimes) {
			// The times are in milliseconds: a span of 5,400,000 is 1.5 hours, and 90 minutes
			// before the scaleFactor division.
			float t = (time.endTime - time.startTime) / 3600000f;

			// The minutes are divided by AppConfig.scaleFactor; the sum is truncated when shown.
			this.studyMinutes += (time.endTime - time.startTime)
					/ (60000.0 * AppConfig.scaleFactor);
			this.studyHours += t;
		}
	}

	// 事件处理
	public void onEvent(NamedParams event) {
		if (event == null) {
			return;
		}
		// Only this event, posted when the head photo changed, reloads the user from preferences
		// and refills the fields.
		if ("main_update_head_photo".equals(event.name)) {
			user = PreferenceProvider.getUserPreference().getUser();
			// studyHours and studyMinutes are not reloaded here, so the totals from onCreate are
			// reused.
			showUserInfo();
		}
	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate, so EventBus stops delivering events to this
		// activity.
		super.onDestroy();
		// 解注册事件
		de.greenrobot.event.EventBus.getDefault().unregister(this);
	}

	/**
	 * Set in onCreate before showUserInfo first uses it.
	 */
	protected DisplayImageOptions imageOptions;

	/**
	 * The universal-image-loader singleton, taken when the activity is constructed.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();

}
