/*
 * Shows the user's study statistics: a coin total, a bar chart from the application-wide
 * statistics list and a rank band for yesterday's study hours, and posts a request for fresh
 * statistics on each refresh. onCreate registers the chart's handler and this activity on
 * EventBus, then, when the user is logged in, loads pending minutes and the rank before
 * refreshCoinAndChart runs. onEvent repeats these steps once the login screen posts
 * login_Statistic, and onDestroy undoes both registrations.
 */
package cn.syrelia.xueba.ui.study;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.config.ApiConfig;
import cn.syrelia.xueba.config.AppConfig;
import cn.syrelia.xueba.entity.HttpRequestParamEntity;
import cn.syrelia.xueba.entity.User;
import cn.syrelia.xueba.params.NamedParams;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.login.LoginMainActivity;
import cn.syrelia.xueba.ui.user.UserAchieveInfoActivity;
import cn.syrelia.xueba.ui.widget.BarGraphView;
import cn.syrelia.xueba.ui.widget.XBBarLinearLayout;
import cn.syrelia.xueba.ui.widget.XBTextView;
import cn.syrelia.xueba.utils.AppStateChecker;
import cn.syrelia.xueba.utils.DbManager;
import cn.syrelia.xueba.utils.RequestHelper;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StatisticsActivity extends BaseActivity {
    @ViewInject(R.id.tv_my_coin)
    private XBTextView coinText;
    @ViewInject(R.id.bar_chart_view)
    XBBarLinearLayout barChart;
    @ViewInject(R.id.bar_line_view)
    private BarGraphView barGraphView;
    @ViewInject(R.id.tv_quanguo)
    private XBTextView nationalRankText;

    private User user;
    /**
     * Pending-record minutes scaled by AppConfig.scaleFactor, added to the stored coins for
     * display only.
     */
    private int learnedMinutes = 0;

    /**
     * Registered with the chart under this class's name in onCreate; the same key removes it in
     * onDestroy.
     */
    private Handler handler = new StudyStatusHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_study_statistics);
        super.onCreate(savedInstanceState);

        barChart.registerHandler(handler, StatisticsActivity.class.getName());
        de.greenrobot.event.EventBus.getDefault().register(this);

        user = PreferenceProvider.getUserPreference().getUser();
        if (AppStateChecker.isLoggedIn()) {
            loadTodayLearnedMinutes();
            updateNationalRank();
        }
        refreshCoinAndChart();
    }

    @Override
    protected void initViews() {
        super.initViews();
        titleView.setText("我的学习统计");
    }

    /**
     * When logged in, the coin total is the stored coin string parsed with Integer.parseInt, with
     * an empty string counting as 0, plus learnedMinutes; coins "120" and 15 minutes show 135. The
     * chart is fed only when the shared list has entries.
     */
    private void refreshCoinAndChart() {
        if (AppStateChecker.isLoggedIn()) {
            int userCoins = 0;

            if(!StringUtils.isEmpty(user.coins)) {
                userCoins = Integer.parseInt(user.coins);
            }
            coinText.setText("当前金币" + (userCoins + learnedMinutes));
        } else {
            coinText.setText("当前金币0");
        }

        if(XBApplication.studyStatistics != null && XBApplication.studyStatistics.size() != 0) {
            barChart.setRecords(XBApplication.studyStatistics);
        }

        // Called on every refresh, so opening this screen always sends a POST with uid set to the
        // user id.
        requestStudyStatistics();
    }

    /**
     * A logged-out user is sent to login with eventBusCode login_Statistic, the name onEvent waits
     * for before reloading this screen.
     */
    @OnClick(R.id.btn_my_achieve)
    private void onAchieveClick(View view) {
        if (!AppStateChecker.isLoggedIn()) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("isNeedLogin", true);
            bundle.putString("eventBusCode", "login_Statistic");
            openActivity(LoginMainActivity.class, bundle);
        } else {
            openActivity(UserAchieveInfoActivity.class);
        }
    }

    /**
     * The chart takes the graph view's value height each time the window gains focus, after
     * layout, and then rebuilds its layout.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            barChart.setValueHeight(barGraphView.getValueHeight());
            barChart.initLayout();
        }
    }

    /**
     * Other event names and null events are ignored. loadTodayLearnedMinutes starts from the
     * current learnedMinutes, so pending records are added on top of any minutes counted before.
     */
    public void onEvent(NamedParams event) {
        if (event != null) {
            if ("login_Statistic".equals(event.name)) {
                user = PreferenceProvider.getUserPreference().getUser();
                loadTodayLearnedMinutes();
                updateNationalRank();
                refreshCoinAndChart();
            }
        }
    }

    private void updateNationalRank() {
        java.util.Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        // The start is that day at 00:00:00 and the end the next day's 00:00:00, so the whole day
        // counts. Both are millis, compared with the INTEGER column startTime.
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        yesterday.set(Calendar.SECOND, 0);
        String beginOfTime = yesterday.getTimeInMillis() + "";
        yesterday.add(Calendar.DAY_OF_YEAR, 1);
        String endOfTime = yesterday.getTimeInMillis() + "";

        List<StudyTime> studyTimes = DbManager.getInstance(context).findStudyTimesBetweenStrings(beginOfTime, endOfTime);
        // Each record's milliseconds are divided by 3.6E06 per hour; a record of 5400000 ms adds
        // 1.5.
        float hours = 0;
        if(studyTimes != null) {
            for(StudyTime studyTime : studyTimes) {
                hours = (float) ((studyTime.endTime - studyTime.startTime) / 3.6E06 + hours);
            }
        }

        String rank =  getRankPercentage(hours);
        nationalRankText.setText("昨天学习时长超过全国" + rank + "的人");
    }

    /**
     * Up to 2 hours, including 0, gives 20-30%; above 2 and up to 4 gives 30-50%; above 4 gives
     * 50-100%. Anything else, such as a negative value, also gives 50-100%. For example, 3.5 hours
     * gives 30-50%.
     */
    private String getRankPercentage(float hours) {
        String p = "";
        if(hours == 0) {
            p = "20-30%";
        } else if(hours > 0 && hours <= 2) {
            p = "20-30%";
        } else if(hours > 2 && hours <= 4) {
            p = "30-50%";
        } else if(hours > 4) {
            p = "50-100%";
        } else {
            p = "50-100%";
        }
        return p;
    }

    /**
     * This runs only when there are pending records; otherwise learnedMinutes keeps its value.
     * With a scaleFactor of 2, a record of 600000 ms adds 5.
     */
    private void loadTodayLearnedMinutes() {
        List<StudyTime> pendingTimes = DbManager.getInstance(context).findPendingStudyTimes();
        if(pendingTimes != null && pendingTimes.size() > 0) {
            double minutes = learnedMinutes;
            for(StudyTime studyTime : pendingTimes) {
                // Minutes are divided by AppConfig.scaleFactor and truncated once, on the sum.
                minutes = minutes + (studyTime.endTime - studyTime.startTime) / (60000.0 * AppConfig.scaleFactor);
            }
            learnedMinutes = (int) minutes;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        barChart.unregisterHandler(StatisticsActivity.class.getName());

        de.greenrobot.event.EventBus.getDefault().unregister(this);
    }

    /**
     * The response is handled by StatisticsCallback, which is given this activity.
     */
    public void requestStudyStatistics() {
        List<HttpRequestParamEntity> params = new ArrayList<HttpRequestParamEntity>();
        params.add(new HttpRequestParamEntity("uid", PreferenceProvider.getUserPreference().getUserId()));

        RequestHelper.send(HttpRequest.HttpMethod.POST, ApiConfig.getStudyUrl, params, new StatisticsCallback(this));
    }
}
