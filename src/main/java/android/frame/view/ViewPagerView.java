package android.frame.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 高度可以自适应的翻页控件：高度为wrap_content时取最高一页的高度
 */
public class ViewPagerView extends ViewPager {

	public ViewPagerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// ViewPager itself fills all the height it may have, and adds the pages round the current
		// one while it measures. In a wrap_content window (the gallery dialog) it is measured
		// again at the tallest of those pages' heights, capped by that limit.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		// An exact height is kept as ViewPager measured it.
		if (heightMode != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				child.measure(widthMeasureSpec,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			if (heightMode == MeasureSpec.AT_MOST) {
				// Pages 900 and 600 tall under an 800 limit give 800.
				height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
			}
			super.onMeasure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}
}
