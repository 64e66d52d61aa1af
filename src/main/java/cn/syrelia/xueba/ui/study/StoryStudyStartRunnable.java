package cn.syrelia.xueba.ui.study;

/**
 * Runnable started from the share click listener, holding that listener.
 */
class StoryStudyStartRunnable implements Runnable {
	  final StoryWeixinShareClickListener listener;

	  StoryStudyStartRunnable(StoryWeixinShareClickListener listener)
	  {
	    this.listener = listener;
	  }

	  /**
	   * Does nothing when run.
	   */
	  public void run()
	  {
	  }
}
