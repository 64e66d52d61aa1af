/*
 * Draws a chart background: a title and six labelled lines at 0, 2, 4, 6, 8 and 10 hours.
 * getValueHeight gives the pixel span between the bottom edge and the 10-hour line, which callers
 * use to scale their bars.
 */
package cn.syrelia.xueba.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import cn.syrelia.xueba.R;

/**
 * 统计图的背景：顶部标题和 0-10 小时的刻度线。柱子由 XBBarLinearLayout 画在上面，
 * StatisticsActivity 把 getValueHeight() 交给它作为 10 小时的高度，柱子的底边对齐本控件的底边(去掉 paddingBottom)。
 */
public class BarGraphView extends View {
	private static final int MAX_HOURS = 10; // 刻度的最大值(小时)
	private static final int STEP_HOURS = 2; // 每条刻度线的间隔(小时)

	private String title;
	/**
	 * One paint serves both text and lines, so the title colour and size also apply to the hour
	 * lines and labels.
	 */
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarGraphView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BarGraphView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BarGraphView);
		title = a.getString(R.styleable.BarGraphView_barGraph_title);
		paint.setColor(a.getColor(R.styleable.BarGraphView_barGraph_titleColor, Color.GRAY));
		// The default size is 12 sp converted to pixels with scaledDensity.
		paint.setTextSize(a.getDimension(R.styleable.BarGraphView_barGraph_titleSize,
				12 * getResources().getDisplayMetrics().scaledDensity));
		a.recycle();
	}

	/**
	 * 10 小时对应的像素高度：标题下方到底边之间的高度
	 */
	public float getValueHeight() {
		// Two text heights at the top are kept for the title. For example, height 400, top padding
		// 10, bottom padding 20 and text size 24 give 400-20-10-48 = 322 pixels for 10 hours.
		// Before layout, getHeight() is 0, so the result is negative.
		return getHeight() - getPaddingBottom() - getPaddingTop() - paint.getTextSize() * 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float bottom = getHeight() - getPaddingBottom();
		float valueHeight = getValueHeight();
		if (title != null) {
			canvas.drawText(title, getPaddingLeft(), getPaddingTop() + paint.getTextSize(), paint);
		}
		// 每两小时一条刻度线，左边标出小时数
		for (int hours = 0; hours <= MAX_HOURS; hours += STEP_HOURS) {
			// With bottom 380 and valueHeight 322, hours 4 gives 380 - 322*4/10 = 251.2.
			float y = bottom - valueHeight * hours / MAX_HOURS;
			canvas.drawLine(getPaddingLeft(), y, getWidth() - getPaddingRight(), y, paint);
			// Each label sits 2 pixels above its line, starting at the left padding.
			canvas.drawText(hours + "h", getPaddingLeft(), y - 2, paint);
		}
	}
}
