package cn.syrelia.xueba.ui.study;

import android.widget.Toast;

import cn.syrelia.xueba.params.NamedParams;

import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Shows a toast with the platform name for each share outcome of the story study screen; a
 * completed share also ends the session (StoryStudyActivity.onEvent).
 */
class StoryStudyShareListener implements UMShareListener {
	  final StoryStudyActivity activity;

	  StoryStudyShareListener(StoryStudyActivity activity)
	  {
	    this.activity = activity;
	  }

	  public void onCancel(SHARE_MEDIA platform)
	  {
	    Toast.makeText(activity, platform + " 分享取消了", Toast.LENGTH_SHORT).show();
	  }

	  public void onError(SHARE_MEDIA platform, Throwable t)
	  {
	    Toast.makeText(activity, platform + " 分享失败啦", Toast.LENGTH_SHORT).show();
	  }

	  public void onResult(SHARE_MEDIA platform)
	  {
	    // Logs the platform under the "plat" tag before the success toast.
	    com.umeng.socialize.utils.g.c("plat", "platform" + platform);
	    Toast.makeText(activity, platform + " 分享成功啦", Toast.LENGTH_SHORT).show();
	    // 分享完成，学习页面退出学习
	    de.greenrobot.event.EventBus.getDefault().post(new NamedParams("study_share_event"));
	  }
}
