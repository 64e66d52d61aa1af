package cn.syrelia.xueba.ui.study;

/**
 * Runnable started from the start click listener, holding that listener.
 */
class StoryStudyStartRunnable implements Runnable {
	  final StoryStudyStartClickListener listener;

	  StoryStudyStartRunnable(StoryStudyStartClickListener paramStudyStartClickListener)
	  {
	    this.listener = paramStudyStartClickListener;
	  }

	  /**
	   * Does nothing when run.
	   */
	  public void run()
	  {
	  }
}
