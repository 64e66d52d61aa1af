/*
 * Launch screen. If the latest stored study event is still running, it resumes that session in a
 * study screen; otherwise it shows the splash and guide pages. shouldResumeStudy first records the
 * event's completed study periods as StudyTime rows. It then deletes an event that has ended or
 * asks for a resume. resumeStudy rebuilds the current period and passes it, with a StudyMode, to
 * StoryStudyActivity or StudyActivity once the application's service is available. Otherwise a
 * message goes to StartHandler after 2 seconds. The last guide page gets a click listener, and the
 * enter button marks the app as opened and opens LoginMainActivity.
 */
package cn.syrelia.xueba.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.XBApplication;
import cn.syrelia.xueba.aidl.StudyMode;
import cn.syrelia.xueba.aidl.StudyTime;
import cn.syrelia.xueba.entity.StudyEvent;
import cn.syrelia.xueba.prefs.PreferenceProvider;
import cn.syrelia.xueba.story.StoryDao;
import cn.syrelia.xueba.ui.common.BaseActivity;
import cn.syrelia.xueba.ui.study.StoryStudyActivity;
import cn.syrelia.xueba.ui.study.StudyActivity;
import cn.syrelia.xueba.ui.widget.XBButton;
import cn.syrelia.xueba.ui.widget.XBCustomerViewPager;
import cn.syrelia.xueba.utils.DbManager;

import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;

import java.util.ArrayList;
import java.util.List;

public class StartActivity extends BaseActivity
{
  @ViewInject(R.id.start_page)
  FrameLayout startPage;

  @ViewInject(R.id.lead_page)
  FrameLayout leadPage;

  @ViewInject(R.id.guide_viewpager)
  private XBCustomerViewPager guideViewPager;

  @ViewInject(R.id.tv_version)
  private TextView versionText;

  @ViewInject(R.id.guide_dots)
  LinearLayout guideDots;

  @ViewInject(R.id.guide_btn)
  private XBButton guideButton;
  private StudyEvent studyEvent;
  private long currentTime;
  private List<View> pageViews = new ArrayList();
  private List guideImageIds = new ArrayList();
  private Handler handler = new StartHandler(this);

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    setContentView(R.layout.activity_start);
    super.onCreate(savedInstanceState);
    this.studyEvent = DbManager.getInstance(this.context).findLatestStudyEvent();
    // When the launcher brings an existing task to the front, this extra instance closes at once,
    // and the screen already running stays in view.
    if ((Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT & getIntent().getFlags()) != 0)
    {
      finish();
      return;
    }
    // currentTime is set inside shouldResumeStudy, and the deferred resume reuses that same
    // instant.
    if (shouldResumeStudy())
    {
      // The study screens use the service at once: resume when it is connected.
      XBApplication.getInstance().runWithService(new Runnable()
      {
        public void run()
        {
          resumeStudy(StartActivity.this.studyEvent, StartActivity.this.currentTime);
        }
      });
      return;
    }
    initGuidePages();
    this.guideViewPager.setAdapter(new GuidePagerAdapter(this.pageViews));
    this.guideViewPager.setOnPageChangeListener(new StartPageChangeListener(this));
    // The message code 0 matches removeMessages(0) in onDestroy.
    this.handler.sendEmptyMessageDelayed(0, 2000L);
  }

  // Builds the guide pages and their indicator dots.
  private void initGuidePages()
  {
    this.pageViews = new ArrayList();
    this.guideImageIds.add(Integer.valueOf(R.drawable.first_lead_page));
    this.guideImageIds.add(Integer.valueOf(R.drawable.second_lead_page));
    for (int i = 0; i < this.guideImageIds.size(); i++)
      this.pageViews.add(createGuidePage(i));
    addDots(this.guideImageIds.size());
  }

  private void addDots(int count)
  {
    for (int i = 0; i < count; i++)
      this.guideDots.addView(createDotView());
    // Marks the first dot as the current page. This needs at least one dot, because getChildAt(0)
    // is null on an empty layout.
    this.guideDots.getChildAt(0).setSelected(true);
  }

  private View createDotView()
  {
    return LayoutInflater.from(getApplicationContext()).inflate(R.layout.layout_dot, null);
  }

  private View createGuidePage(int position)
  {
    int imageId = ((Integer)this.guideImageIds.get(position)).intValue();
    View pageView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_guide, null);
    ((ImageView)pageView.findViewById(R.id.iguide_img)).setImageResource(imageId);
    // Only the last guide page reacts to a tap.
    if (position == this.guideImageIds.size() - 1)
      ((ImageView)pageView.findViewById(R.id.iguide_img)).setOnClickListener(new StartClickListener(this));
    return pageView;
  }

  @Override
  protected void onDestroy()
  {
    // A splash left before its two seconds opens no login screen.
    this.handler.removeMessages(0);
    super.onDestroy();
  }

  @OnClick(R.id.guide_btn)
  private void onEnterClick(View view)
  {
    PreferenceProvider.getDefaultPreference().markNotFirstOpen();
    openActivity(LoginMainActivity.class, true);
  }

  private boolean shouldResumeStudy()
  {
    boolean resume = false;
    if (this.studyEvent != null)
    {
      this.currentTime = System.currentTimeMillis();
      // An event ends after restCount + 1 study periods plus restCount rests. For example, period
      // 25, restPeroid 5 and restCount 3 give 100 + 15 = 115 minutes, or 6,900,000 ms after
      // createTime.
      long endTime = this.studyEvent.createTime + (this.studyEvent.restCount + 1) * this.studyEvent.period * 60000 + this.studyEvent.restCount * this.studyEvent.restPeroid * 60000;
      // This runs before the ended/running choice, so completed periods are saved even when the
      // event is then deleted.
      catchUpStudyTimes(this.studyEvent, this.currentTime);
      if (endTime <= this.currentTime)
      {
        // An ended story session advances the stored dialogue position by one.
        if (this.studyEvent.mode == StudyMode.MODE_STORY)
        {
          int count = PreferenceProvider.getUserPreference().getStoryDialogueSort() + 1;
          PreferenceProvider.getUserPreference().setStoryDialogueSort(count);
        }
        DbManager.getInstance(this.context).deleteStudyEvent(this.studyEvent);
      }
      else
      {
        resume = true;
      }
    }
    return resume;
  }

  private void catchUpStudyTimes(StudyEvent event, long now)
  {
    long elapsed = now - event.createTime;
    // A cycle is one study period plus one rest. A zero cycle returns early and so avoids dividing
    // by zero.
    long cycle = (event.period + event.restPeroid) * 60000;
    if (cycle == 0L)
      return;
    // Counts whole cycles passed, capped at the event's total number of periods. For example, with
    // a 30-minute cycle and 100 minutes elapsed, count is 3, and rows 0 to 2 are saved.
    int count = (int)(elapsed / cycle);
    if (count > event.restCount + 1)
      count = event.restCount + 1;
    for (int j = 0; j < count; j++)
    {
      StudyTime studyTime = StudyTime.createStudyTimeByEvent(event);
      // Row j starts j cycles after the event's base start and ends one period later. It is saved
      // as status 1, not uploaded.
      studyTime.startTime += j * cycle;
      studyTime.endTime = studyTime.startTime + event.period * 60000;
      studyTime.status = 1;
      studyTime.isUpload = 0;
      studyTime.currentCount = j;
      DbManager.getInstance(this.context).saveOrUpdateStudyTime(studyTime);
    }
  }

  private void resumeStudy(StudyEvent event, long now)
  {
    long elapsed = now - event.createTime;
    long cycle = (event.period + event.restPeroid) * 60000;
    if (cycle == 0L)
      return;
    // index is the cycle in progress. For example, 57 minutes into 30-minute cycles gives index 1,
    // and the start moves forward by one cycle.
    int index = (int)(elapsed / cycle);
    StudyTime studyTime = StudyTime.createStudyTimeByEvent(event);
    studyTime.startTime = cycle * index + studyTime.startTime;
    long sinceStart = now - studyTime.startTime;
    // Past the study part of this cycle means the learner is in the rest. That period is saved as
    // finished under count index + 1, learnTime becomes the time spent into the rest, and the step
    // is set to 9. With period 25 and 27 minutes into the cycle, learnTime is 2 minutes.
    if (sinceStart > event.period * 60000)
    {
      studyTime.endTime = studyTime.startTime + event.period * 60000;
      studyTime.status = 1;
      studyTime.isUpload = 0;
      index++;
      studyTime.currentCount = index;
      DbManager.getInstance(this.context).saveOrUpdateStudyTime(studyTime);
      studyTime.learnTime = sinceStart - event.period * 60000;
      studyTime.studyStep = 9;
    }
    else
    {
      studyTime.learnTime = now - studyTime.startTime;
      studyTime.currentCount = index;
      // Still inside the study period, so learnTime is the time studied so far, and the step comes
      // from the mode and progress.
      studyTime.studyStep = computeStudyStep(studyTime, now - studyTime.startTime);
    }
    studyTime.avgefficiency = event.avgefficiency;
    StudyMode studyMode = new StudyMode();
    studyMode.isResolve = 1;
    studyMode.userId = studyTime.userId;
    studyMode.period = studyTime.period;
    studyMode.mode = studyTime.mode;
    studyMode.restCount = studyTime.restCount;
    studyMode.restPeroid = (int)studyTime.restPeroid;
    Bundle bundle = new Bundle();
    Intent intent = new Intent();
    bundle.putSerializable("StudyMode", studyMode);
    bundle.putBoolean("isBack2Main", true);
    bundle.putString("StudyEventUUid", this.studyEvent.uuid);
    LogUtils.e("StudyEventUUid:" + this.studyEvent.uuid);
    studyTime.eventUUid = this.studyEvent.uuid;
    bundle.putSerializable("StudyTime", studyTime);
    // Story mode also passes the user's current dialogue to the story study screen.
    if (studyTime.mode == StudyMode.MODE_STORY)
    {
      intent.setClass(this, StoryStudyActivity.class);
      bundle.putSerializable("StoryDialogue", StoryDao.getInstance().getUserDialogue());
    }
    else
    {
      intent.setClass(this, StudyActivity.class);
    }
    intent.putExtras(bundle);
    startActivity(intent);
    // Finishing this screen means Back from the study screen does not return to it.
    finish();
  }

  // Picks the study step from how far into the period the learner is.
  private int computeStudyStep(StudyTime studyTime, long learned)
  {
    // For word mode the period is split at 10/15 and 13/15. For example, a 15-minute period gives
    // step 6 up to 600,000 ms, step 7 up to 780,000 ms, and step 8 after that. All other modes
    // give step 2.
    if (studyTime.mode == StudyMode.MODE_WORD)
    {
      if (learned <= studyTime.period * 60000 * 10 / 15)
        return 6;
      if (learned > studyTime.period * 60000 * 10 / 15 && learned <= studyTime.period * 60000 * 13 / 15)
        return 7;
      return 8;
    }
    return 2;
  }

  class GuidePagerAdapter extends PagerAdapter
  {
    private List<View> pages;

    public GuidePagerAdapter(List<View> pages)
    {
      this.pages = pages;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
      // Each page view is itself the key that instantiateItem returns.
      return view == object;
    }

    @Override
    public int getCount()
    {
      return this.pages.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
      // The same prebuilt views are reused: they are added when a page is shown and removed in
      // destroyItem.
      container.addView(this.pages.get(position));
      return this.pages.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView(this.pages.get(position));
    }
  }
}
