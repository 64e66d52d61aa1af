/*
 * A horizontally scrolling bar chart with one bar per day. initLayout adds eight bars for
 * consecutive days, starting from baseDate, using the barParams built in onMeasure. LoadDataTask
 * then matches records to bars by yyyyMMdd date on a background thread, and setValue sizes and
 * colours each bar on the UI thread. Touch handling drags the view and flings it through the
 * Scroller, which computeScroll applies. On release it snaps to a whole bar width. updateScroll
 * keeps the scroll at 0 or below and moves leftBound and firstVisibleIndex one bar per call. The
 * handler registry is static, so every chart instance shares it.
 */
package cn.syrelia.xueba.ui.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import cn.syrelia.xueba.R;
import cn.syrelia.xueba.entity.StudyStatisticByDate;
import cn.syrelia.xueba.utils.DateFormatter;
import cn.syrelia.xueba.utils.StringUtils;

import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 数据统计柱状图表的展示
 */
@SuppressLint("NewApi")
public class XBBarLinearLayout extends LinearLayout {

	private Context context; // 上下文对象
	private final String tag = "XBBarLinearLayout";
	private final int VISIBLE_BAR_COUNT = 8; // 显示的柱状图表的个数
	private float touchDelta; // 手指移动的距离
	Scroller scroller; // 滚动类
	private String unusedTag; // 没有使用
	private int touchSlop; // 滑动的阈值
	/**
	 * handlerList keeps the registration order that notifyHandlers walks; handlerMap only maps ids
	 * so that a repeated id is refused.
	 */
	private static Map<String, Handler> handlerMap;
	private static List<Handler> handlerList;
	static final int MSG_UPDATE = 0;
	static final int MSG_FLING = 1; // 快速滑动
	private final int FIRST_INDEX = 0; // "第一个"
	private final int SECOND_INDEX = 1; // 第二个
	private static final int FLING_THRESHOLD = 500;
	private int touchState = 0; // 触摸状态 0:静止 1:滚动
	private int minFlingVelocity;
	private int maxFlingVelocity;
	private float lastTouchX; // 最后一次触摸x坐标
	private int scrollBase; // 滚动基线
	private int scrollOffset; // 滚动偏移量
	private int lastScrollX; // 最后一次滚动后位置
	private int measuredWidth;
	private int measuredHeight;
	int barWidth;
	private boolean shifted;
	private LayoutParams barParams;
	private Date lastDate;
	/**
	 * The lowest leftBound reached so far. onSizeChanged sets it to 0, updateScroll only lowers
	 * it, and onLayout starts the row one barWidth to the left of it.
	 */
	private float minOffset;
	/**
	 * The pixel height of a bar whose value is 10; setValue scales linearly, so a value of 5 with
	 * valueHeight 200 gives 100 px.
	 */
	private float valueHeight;
	private List<StudyStatisticByDate> records = new ArrayList<StudyStatisticByDate>();
	private Calendar baseDate;
	private VelocityTracker velocityTracker; // 手指滑动速率测量类
	int scrollX; // X轴滚动距离
	/**
	 * The scroll position of the bar currently snapped to, moved in steps of barWidth by
	 * updateScroll. It starts at 0 and cannot rise above 0, because it only rises when x minus
	 * leftBound reaches barWidth, while x is clamped to 0 or below.
	 */
	float leftBound; // 左边界
	List<BarView> barViews = new ArrayList<BarView>();
	private final long animDuration = 300;
	/**
	 * The first child that LoadDataTask fills. updateScroll clamps it to 0 at the low end and to
	 * getChildCount() minus VISIBLE_BAR_COUNT at the high end.
	 */
	private int firstVisibleIndex;
	long lastUpdateTime = 0; // 最后加载时间
	private boolean loading = false; // 是否在加载数据
	/**
	 * Receives message 0 each time scrolling passes below the lowest leftBound so far.
	 */
	private Handler scrollHandler = new BarRedrawHandler(this);
	/**
	 * Receives MSG_UPDATE after a snap on release; an ACTION_DOWN during a fling clears its queue.
	 */
	Handler updateHandler = new NoticeUpdateHandler(this);

	public XBBarLinearLayout(Context context) {
		this(context, null);
	}

	public XBBarLinearLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public XBBarLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		touchSlop = ViewConfiguration.get(getContext())
				.getScaledTouchSlop();// 获得可以进行手势滑动的距离
		scroller = new Scroller(getContext());
		if (handlerMap == null) { // 所有图表共用一份，新建图表不清掉已注册的
			handlerMap = new HashMap<String, Handler>();
			handlerList = new ArrayList<Handler>();
		}
		minFlingVelocity = ViewConfiguration.get(getContext())
				.getScaledMinimumFlingVelocity();
		float density = getContext().getResources().getDisplayMetrics().density;
		// Caps fling speed at 2000 dp per second in pixels, e.g. 4000 px/s at density 2.0.
		maxFlingVelocity = (int) (2000.0F * density);
		initDate();
	}

	/**
	 * Resets baseDate to the current moment minus seven days. Since initLayout builds eight bars
	 * from it, the last bar falls on today.
	 */
	public void initDate() {
		baseDate = Calendar.getInstance();
		baseDate.add(Calendar.DAY_OF_YEAR, -7);// 当前时间前推七天
	}

	public void initLayout() {
		Log.d(tag, "initLayout objWidth:" + barWidth);
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(baseDate.getTime());
		Calendar calendarToadd = Calendar.getInstance();
		calendarToadd.setTimeInMillis(baseDate.getTimeInMillis());
		// Builds VISIBLE_BAR_COUNT (8) consecutive days starting at baseDate; barWidth is width/7,
		// so the eighth bar reaches past the right edge. The bars are built once; a later call only
		// reloads their values.
		for (int index = 0; getChildCount() < VISIBLE_BAR_COUNT; ++index) {
			// Each new bar starts at value 0; its width is a seventh of the measured width, taken
			// from barParams.
			BarView barView = createBar(calendarToadd.getTime(), null);
			addView(barView, barParams);
			calendarToadd.add(Calendar.DAY_OF_MONTH, 1);
			barViews.add(barView);
		}
		new LoadDataTask(barViews).execute();
	}

	/**
	 * The list passed in is only a starting copy: onPreExecute replaces it with the current
	 * children from firstVisibleIndex onward before the background pass.
	 */
	class LoadDataTask extends AsyncTask<Object, Integer, Object> {

		private List<BarView> items = new ArrayList<BarView>();

		public LoadDataTask(List<BarView> items) {
			this.items.clear();
			this.items.addAll(items);
		}

		/**
		 * Runs on the UI thread, which alone reads the children and rebuilds barViews.
		 */
		@Override
		protected void onPreExecute() {
			// barViews is rebuilt here, so after each run it holds only the children from
			// firstVisibleIndex onward.
			barViews.clear();
			items.clear();
			// Only children from firstVisibleIndex onward get values, starting from 0; bars before
			// it keep their current value.
			for (int i = firstVisibleIndex; i < getChildCount(); i++) {
				if (getChildCount() > i) {
					((BarView) getChildAt(i)).data.value = 0;
					barViews.add((BarView) getChildAt(i));
					items.add((BarView) getChildAt(i));
				}
			}
		}

		@Override
		protected Object doInBackground(Object... params) {
			loading = true;
			if (records != null && records.size() > 0) {
				int matched = 0;
				// Iterates over a snapshot, so a concurrent setRecords or addRecords cannot throw
				// ConcurrentModificationException here.
				for (StudyStatisticByDate item : new CopyOnWriteArrayList<StudyStatisticByDate>(
						records)) {
					if (StringUtils.isEmpty(item.date)) {
						continue;
					}
					for (BarView bar : items) {
						if (bar != null && bar.data != null) {
							// Both sides are compared as yyyyMMdd text, so the time of day stored
							// in bar.data.date does not matter. If several records share a bar's
							// date, the last one sets the value.
							String barDate = DateFormatter.format(bar.data.date,
									"yyyyMMdd");
							if (item.date.equals(barDate)) {
								LogUtils.e("item.date:" + item.date
										+ " item.time:" + item.time);
								// The value is item.time divided by 60, so 90 gives 1.5; setValue
								// treats 10 as full height.
								bar.data.value = (float) (item.time / 60.0D);
								matched++;
							}
						}
					}
					// Stops early once the number of matches equals the number of bars; duplicate
					// dates in records also count toward matched.
					if (matched == items.size()) {
						break;
					}
				}
			}
			loading = false;
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Heights are applied here on the UI thread, from the values the background pass wrote
			// into each BarData.
			if (items != null && items.size() > 0) {
				for (BarView bar : items) {
					setValue(bar.barView, bar.data.value);
				}
			}
			super.onPostExecute(result);
		}
	}

	class BarViewHolder {
		private View barView; // 图像
		private TextView dateText; // 日期
	}

	/**
	 * Each call builds a new BarView for the given date with value 0.
	 */
	private BarView createBar(Date date, View cacheView) {
		BarData barData = new BarData();
		barData.date = date;
		barData.value = 0.0F;
		return new BarView(context, barData);
	}

	/**
	 * Wraps one inflated item_bar_view. dateText shows the day of the month from Date.getDate(),
	 * e.g. 15 for the 15th.
	 */
	class BarView extends LinearLayout {
		public BarData data;
		public View view; // 包含了barView和dateText
		public View barView; // 需要设置背景的控件
		public TextView dateText;

		public BarView(Context context, BarData data) {
			super(context);
			this.data = data;
			view = LayoutInflater.from(XBBarLinearLayout.this.context).inflate(
					R.layout.item_bar_view, null);
			barView = view.findViewById(R.id.bar_view); // 获取柱子
			dateText = ((TextView) view.findViewById(R.id.tv_date));// 获取日期对象
			this.dateText.setText(data.date.getDate() + "");
			LayoutParams params = new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			setValue(barView, data.value);
			addView(view, params);
		}

	}

	class BarData {
		public Date date;
		public String label; // 标签
		public float value; // 数值
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// Children are laid out in a row starting one barWidth left of minOffset. With minOffset 0
		// and barWidth 100, the first bar spans -100 to 0, just left of the visible area. GONE
		// children take no space.
		int curLeft = (int) (minOffset - barWidth); // 最小偏移量
		int childCount = getChildCount(); // 孩子的个数
		for (int childIdx = 0; childIdx < childCount; ++childIdx) {
			View childView = getChildAt(childIdx);
			if (childView.getVisibility() != View.GONE) {
				int measuredWidth = childView.getMeasuredWidth();
				childView.layout(curLeft, 0, curLeft + measuredWidth,
						childView.getMeasuredHeight());
				curLeft += measuredWidth;
			}
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = MeasureSpec.getSize(widthMeasureSpec);
		measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
		// Seven bar widths fill the view, e.g. 700 px gives 100 px bars; integer division drops
		// any remainder.
		barWidth = measuredWidth / 7;
		barParams = new LayoutParams(barWidth, LayoutParams.MATCH_PARENT);
		barParams.gravity = Gravity.CENTER_VERTICAL;
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Every size change resets this scroll bookkeeping; leftBound and firstVisibleIndex keep
		// their values.
		scrollX = scrollBase = 0;
		lastScrollX = scrollBase;
		minOffset = 0.0F;
	}

	@Override
	public void computeScroll() { // 滚动方法
		// Drives a running fling: each frame feeds the Scroller's current x through updateScroll
		// and asks for another frame.
		if (!scroller.computeScrollOffset()){
			return;
		}
		scrollX = scroller.getCurrX();
		updateScroll(scrollX, 0);
		postInvalidate();
	}

	@Override
	public void scrollTo(int x, int y) {
		// Stops a running fling first, so the next computeScroll frame does not overwrite the
		// requested position.
		if (!scroller.isFinished()) {
			scroller.abortAnimation();
		}
		updateScroll(x, y);
	}

	protected void updateScroll(int x, int y) {
		// x is clamped to 0 or below; negative scroll reveals the area left of the origin, where
		// earlier days lie.
		if (x > 0) {
			x = 0;
		}
		int dx = x - lastScrollX;
		baseDate.add(Calendar.DAY_OF_YEAR, -6);
		if (getChildCount() > 0) {
			// leftBound moves at most one barWidth per call, even if x jumped further. With
			// barWidth 100, leftBound 0 and x -250, leftBound only goes to -100.
			if (x - leftBound >= barWidth) { // 超过左边界一个柱宽
				leftBound += barWidth; // 之前的左边界+barWidth
				firstVisibleIndex++; // 第一个可见柱子的下标
				if (firstVisibleIndex >= getChildCount() - VISIBLE_BAR_COUNT) {
					firstVisibleIndex = getChildCount() - VISIBLE_BAR_COUNT;
				}
			} else {
				if (leftBound - x >= barWidth) {
					leftBound -= barWidth;
					firstVisibleIndex--;
					if (firstVisibleIndex <= 0) {
						firstVisibleIndex = 0;
					}
					// Going below the lowest leftBound so far sends message 0 to scrollHandler,
					// moves baseDate back a day and records the new minimum, which onLayout then
					// uses as its start.
					if (leftBound < minOffset) {
						scrollHandler.sendEmptyMessage(0);
						baseDate.add(Calendar.DAY_OF_YEAR, -1);
						shifted = true;
						minOffset = leftBound;
					}
				}
			}
		}
		super.scrollTo(x, y);
		lastScrollX = x;
	}

	private void flingScroll(int velocityX) {
		if (getChildCount() > 0) {
			// The fling is limited to ten bar widths either side of leftBound and starts from
			// scrollX; computeScroll applies its progress frame by frame.
			int maxX = (int) (leftBound + 10 * barWidth);
			int minX = (int) leftBound - 10 * barWidth;
			scroller.fling(scrollX, 0, velocityX, 0, minX, maxX, 0, 0);
			invalidate();
		} else {
			return;
		}
		Handler handler = new ScrollSnapHandler(this);
		// ScrollSnapHandler receives MSG_FLING 5 ms after the fling starts.
		handler.sendMessageDelayed(handler.obtainMessage(MSG_FLING), 5L);
	}

	// 触摸拦截
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Returns true, taking the gesture from child views, once touchState is 1. That happens on
		// DOWN while a fling is still running, or on MOVE once the finger has travelled more than
		// touchSlop from lastTouchX.
		boolean dispatchToTouch = true;

		int mAction = event.getAction();
		// A move during a scroll already under way is claimed without updating lastTouchX.
		if ((mAction == MotionEvent.ACTION_MOVE)
				&& (this.touchState != 0)) {
			dispatchToTouch = true;
		} else {
			float x = event.getX();
			switch (mAction) {
			case MotionEvent.ACTION_DOWN:
				lastTouchX = x;
				touchState = scroller.isFinished() ? 0 : 1;
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				touchState = 0;
				break;
			case MotionEvent.ACTION_MOVE:
				int distance = (int) Math.abs(lastTouchX - x);
				if (distance > touchSlop) {
					touchState = 1;
				}
				break;
			}
			dispatchToTouch = (touchState != 0);
		}
		return dispatchToTouch;
	}

	// 处理触摸事件
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int mAction = event.getAction();
		int x = (int) event.getX();
		// Touching during a fling cancels the update messages still waiting in updateHandler.
		if ((mAction == MotionEvent.ACTION_DOWN) && (!scroller.isFinished())) {
			updateHandler.removeCallbacksAndMessages(null);
		}

		// The tracker is obtained once and then collects every event this view handles.
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (mAction) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			velocityTracker.computeCurrentVelocity(1000);
			// The velocity is capped at maxFlingVelocity in both directions.
			int velocityX = (int) Math.max(Math.min(velocityTracker.getXVelocity(),
					maxFlingVelocity), -maxFlingVelocity);
			// deltaX is positive when the finger moves left; e.g. from 300 to 280 it is 20, which
			// moves scrollX toward 0.
			int deltaX = (int) (lastTouchX - x);
			lastTouchX = x;
			touchDelta = lastTouchX - x;
			// Drags follow the finger only while the speed stays under FLING_THRESHOLD (500 px/s);
			// faster gestures are handled by the fling on ACTION_UP.
			if ((canScrollBy(deltaX)) && (Math.abs(velocityX) < FLING_THRESHOLD) ) {
				scrollX += deltaX;
				updateScroll(scrollX, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			velocityTracker.computeCurrentVelocity(1000);
			int velocityX1 = (int) Math.max(Math.min(velocityTracker.getXVelocity(),
					maxFlingVelocity), -maxFlingVelocity);
			// The velocity is negated because the scroll position moves opposite to the finger.
			if ((getChildCount() > 0) && (Math.abs(velocityX1) > FLING_THRESHOLD)) {
				flingScroll(-velocityX1);
			} else {
				// Snaps to whichever of leftBound - barWidth, leftBound or leftBound + barWidth
				// lies within half a bar. With barWidth 100, leftBound -200 and scrollX -140, the
				// difference of 60 exceeds 50, so it snaps to -100.
				if (scrollX - leftBound > barWidth / 2) {
					scrollX = (int) leftBound + barWidth;
					updateScroll(scrollX, 0);
				} else if (leftBound - scrollX > barWidth / 2) {
					scrollX = (int) leftBound - barWidth;
					updateScroll(scrollX, 0);
				} else {
					scrollX = (int) leftBound;
					updateScroll(scrollX, 0);
				}
				// updateHandler is notified only after a snap, not after a fling.
				updateHandler.sendEmptyMessage(MSG_UPDATE);
			}
			touchState = 0;
			break;
		case MotionEvent.ACTION_CANCEL:
			touchState = 0;
			break;
		}
		return true;
	}

	/**
	 * Refuses a positive deltaX only while leftBound is at 0 or above, which means at the start of
	 * the chart; every other move is allowed.
	 */
	private boolean canScrollBy(int deltaX) {
		if (leftBound >= 0.0F) {
			if (deltaX >= 0) {
				return false;
			} else {
				return true;
			}
		}
		return true;
	}

	/**
	 * Reads the date of the first or last child, so at least one child must already be present.
	 * Position 0 adds the previous day at the front; any other position adds the next day at the
	 * end.
	 */
	final void addBarAt(int position) { // 使用position添加bar
		Calendar calendar = Calendar.getInstance();
		if (position == 0) { // 在开头的位置
			BarView bar = (BarView) getChildAt(0);
			calendar.setTime(bar.data.date);
			calendar.add(Calendar.DAY_OF_MONTH, -1);
			addView(createBar(calendar.getTime(), bar.view), 0, barParams); // 添加barView
		} else { // 在结尾出添加
			BarView bar = (BarView) getChildAt(getChildCount() - 1);
			calendar.setTime(bar.data.date);
			calendar.add(Calendar.DAY_OF_MONTH, 1);
			addView(createBar(calendar.getTime(), bar.view), getChildCount(),
					barParams);
		}
	}

	// 根据数值设置柱子的高度和背景
	public void setValue(View barView, float value) {
		// Height is valueHeight * value / 10, truncated to int, e.g. 150 px for value 5 with
		// valueHeight 300; the bar is anchored to the bottom of its parent.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (this.valueHeight * value / 10.0));
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		int resId = R.drawable.corner_top_1;
		// Backgrounds come in bands of 2: 10 and above uses corner_top_1, and anything below 2,
		// negatives included, uses corner_top_6. For example, 5.5 falls in the 4-to-6 band and
		// gets corner_top_4.
		if (value >= 10.0F) {
			resId = R.drawable.corner_top_1;
		} else if ((value < 10.0F) && (value >= 8.0F)) {
			resId = R.drawable.corner_top_2;
		} else if ((value < 8.0F) && (value >= 6.0F)) {
			resId = R.drawable.corner_top_3;
		} else if ((value < 6.0F) && (value >= 4.0F)) {
			resId = R.drawable.corner_top_4;
		} else if ((value < 4.0F) && (value >= 2.0F)) {
			resId = R.drawable.corner_top_5;
		} else {
			resId = R.drawable.corner_top_6;
		}
		barView.setBackgroundResource(resId);
		barView.setLayoutParams(layoutParams);
	}

	public float getValueHeight() {
		return this.valueHeight;
	}

	// 设置柱子的最大高度
	public void setValueHeight(float valueHeight) {
		this.valueHeight = valueHeight;
	}

	/**
	 * The first handler under an id is kept; a later one with the same id is ignored until
	 * unregisterHandler removes the id.
	 */
	public void registerHandler(Handler handler, String handlerId) {
		Handler registered = handlerMap.get(handlerId);
		if (null == registered) {
			handlerMap.put(handlerId, handler);
			handlerList.add(handler);
		}
	}

	public void unregisterHandler(String handlerId) {
		Handler registered = handlerMap.get(handlerId);
		if (null != registered) {
			handlerMap.remove(handlerId);
			handlerList.remove(registered);
		}
	}

	/**
	 * Each registered handler, in registration order, gets its own Message. Its Bundle holds
	 * newTime from date, and holds lastTime from the lastDate field only when that field is set.
	 */
	private void notifyHandlers(Date baseDate, Date date) {
		Iterator<Handler> handlerIterator = handlerList.iterator();
		while (handlerIterator.hasNext()) {
			Handler handler = handlerIterator.next();
			Message message = new Message();
			Bundle bundle = new Bundle();
			if (null != lastDate) {
				bundle.putLong("lastTime", lastDate.getTime());
			}
			bundle.putLong("newTime", date.getTime());
			message.setData(bundle);
			handler.sendMessage(message);
		}
	}

	/**
	 * Appends without starting a LoadDataTask, so bars show the added records only on the next
	 * load.
	 */
	public void addRecords(List<StudyStatisticByDate> records) {
		if (this.records == null) {
			this.records = new ArrayList<StudyStatisticByDate>();
		}
		if (records != null) {
			this.records.addAll(records);
		}
	}

	/**
	 * Replaces the contents of the existing list in place, then reloads the bars when any exist.
	 */
	public void setRecords(List<StudyStatisticByDate> records) {
		if (this.records == null) {
			this.records = new ArrayList<StudyStatisticByDate>();
		}
		this.records.clear();
		this.records.addAll(records);
		// 柱子已经建好时，用新数据重新加载
		if (getChildCount() > 0) {
			// Starts from barViews as the previous LoadDataTask left it.
			new LoadDataTask(barViews).execute();
		}
	}

	/**
	 * Each step cuts velocity by 10% and truncates it to an int (100, 90, 81, 72...), then scrolls
	 * by it. It stops once velocity falls below 5 or the step would push leftBound above 0; in
	 * that case it scrolls just enough to bring leftBound to 0. Afterwards it sends MSG_UPDATE.
	 */
	private class SmoothScrollRunnable implements Runnable { // 平滑滚动
		boolean running = true;
		float velocity = 0.0F;

		private SmoothScrollRunnable(float velocity) {
			this.velocity = velocity;
			this.running = true;
		}

		@Override
		public void run() {
			long timeStamp = 0L;
			while (this.running) {
				timeStamp = System.currentTimeMillis();
				Log.e(tag, "SmoothScrollThread lastMoving:"
						+ this.velocity);
				this.velocity = ((int) (this.velocity * 0.9F));
				if (leftBound + this.velocity > 0.0F) {
					scrollX = ((int) (scrollX + (0.0F  - leftBound)));
					updateScroll(scrollX, 0);
				} else {
					scrollX = ((int) (scrollX + this.velocity));
					updateScroll(scrollX, 0);
				}
				if ((Math.abs(this.velocity) < 5.0F)
						|| (leftBound + this.velocity > 0.0F)) {
					this.running = false;
				}
				long now = System.currentTimeMillis();
				// Each loop step lasts at least 20 ms; the thread sleeps for whatever remains
				// after the work.
				if (now - timeStamp < 20L) {
					try {
						Thread.sleep(20L - (now - timeStamp));
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			updateHandler.sendEmptyMessage(MSG_UPDATE);
		}
	}
}
