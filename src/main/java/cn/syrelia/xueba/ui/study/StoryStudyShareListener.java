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

	  StoryStudyShareListener(StoryStudyActivity paramStudyActivity)
	  {
	    this.activity = paramStudyActivity;
	  }

	  public void onCancel(SHARE_MEDIA paramSHARE_MEDIA)
	  {
	    // The literal 0 is the short toast duration.
	    Toast.makeText(StoryStudyShareListener.this.activity, paramSHARE_MEDIA + " 分享取消了", 0).show();
	  }

	  public void onError(SHARE_MEDIA paramSHARE_MEDIA, Throwable paramThrowable)
	  {
	    Toast.makeText(StoryStudyShareListener.this.activity, paramSHARE_MEDIA + " 分享失败啦", 0).show();
	  }

	  public void onResult(SHARE_MEDIA paramSHARE_MEDIA)
	  {
	    // Logs the platform under the "plat" tag before the success toast.
	    com.umeng.socialize.utils.g.c("plat", "platform" + paramSHARE_MEDIA);
	    Toast.makeText(StoryStudyShareListener.this.activity, paramSHARE_MEDIA + " 分享成功啦", 0).show();
	    // 分享完成，学习页面退出学习
	    de.greenrobot.event.EventBus.getDefault().post(new NamedParams("study_share_event"));
	  }
}
