package android.frame.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 侧滑显示按钮的列表控件<br>
 * 每行的根布局是横向的LinearLayout：左边的内容占满行宽，右边是宽度为rightViewWidth的按钮区。
 * 向左滑动一行露出它的按钮；同一时间只打开一行，点到别处先关闭打开的行。
 */
public class SliderView extends ListView {

	/** 还没有判断出手势方向 */
	private static final int MODE_NONE = 0;

	/** 横向滑动一行 */
	private static final int MODE_SLIDE = 1;

	/** 纵向滚动列表 */
	private static final int MODE_SCROLL = 2;

	/** 这次触摸只用来关闭打开的行 */
	private static final int MODE_CLOSE = 3;

	/** 右侧按钮区的宽度 */
	private int rightViewWidth;

	/** 打开着的行 */
	private View openView;

	/** 按下时手指下面的行，页眉页脚不算 */
	private View slideView;

	private float downX;

	private float downY;

	/** 按下时那一行已滑开的距离 */
	private int downScrollX;

	private int touchSlop;

	private int touchMode = MODE_NONE;

	public SliderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置右侧按钮区的宽度，要和行里item_right的宽度一样
	 */
	public void setRightViewWidth(int rightViewWidth) {
		this.rightViewWidth = rightViewWidth;
	}

	/**
	 * 关闭打开着的行
	 */
	public void hiddenView() {
		if (openView != null) {
			slideTo(openView, 0);
			openView = null;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			touchMode = MODE_NONE;
			slideView = rowAt((int) downX, (int) downY);
			// While a row is open, only its revealed buttons take a touch; any other touch just
			// closes the row and goes no further.
			if (openView != null
					&& (slideView != openView || downX < openView.getRight()
							- openView.getScrollX())) {
				// The buttons start at getRight() minus scrollX. A 720 px row opened 200 px shows
				// them from x 520, and a touch left of that closes the row.
				hiddenView();
				// MODE_CLOSE makes onTouchEvent swallow the rest of this gesture, until the next
				// ACTION_DOWN.
				touchMode = MODE_CLOSE;
				return true;
			}
			if (slideView != null) {
				// Kept so that a drag continues from where the row already sits, whether open or
				// closed.
				downScrollX = slideView.getScrollX();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSlide(ev)) {
				// The row gets a cancel and the rest of the gesture comes to onTouchEvent.
				return true;
			}
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A closing touch is consumed whole, so the list neither scrolls nor clicks.
		if (touchMode == MODE_CLOSE) {
			return true;
		}
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_MOVE && startSlide(ev)) {
			// The list had the gesture itself (the row did not take the touch), so its own press
			// and scroll handling is cancelled before the row slides.
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
		}
		if (touchMode != MODE_SLIDE) {
			return super.onTouchEvent(ev);
		}
		switch (action) {
		case MotionEvent.ACTION_MOVE:
			// Dragging left grows scrollX: starting from 0, a finger 60 px left of downX gives 60.
			int x = downScrollX + (int) (downX - ev.getX());
			// Clamped to 0..rightViewWidth, so the row never slides right or past its buttons.
			slideView.scrollTo(Math.max(0, Math.min(x, rightViewWidth)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Past half of the buttons the row opens, otherwise it springs back.
			if (slideView.getScrollX() > rightViewWidth / 2) {
				openView = slideView;
				slideTo(openView, rightViewWidth);
			} else {
				openView = null;
				slideTo(slideView, 0);
			}
			touchMode = MODE_NONE;
			break;
		}
		return true;
	}

	/**
	 * 手指横向移动超过纵向且超过触摸阈值时开始滑动按下的那一行
	 */
	private boolean startSlide(MotionEvent ev) {
		// The direction is decided once per gesture; after SLIDE, SCROLL or CLOSE it stays fixed
		// until the next down.
		if (touchMode != MODE_NONE || slideView == null) {
			return false;
		}
		float dx = Math.abs(ev.getX() - downX);
		float dy = Math.abs(ev.getY() - downY);
		if (dx > touchSlop && dx > dy) {
			touchMode = MODE_SLIDE;
			// Keeps an enclosing PullRefreshView from taking the gesture while the row slides.
			getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		}
		if (dy > touchSlop) {
			// Vertical motion past the slop locks the gesture to list scrolling, so it can no
			// longer turn into a slide.
			touchMode = MODE_SCROLL;
		}
		return false;
	}

	/**
	 * 坐标下面的行；页眉、页脚（加载更多）和空白处返回null，不能滑动
	 */
	private View rowAt(int x, int y) {
		int position = pointToPosition(x, y);
		// A width of 0 or less means there are no buttons, so no row slides.
		if (rightViewWidth <= 0 || position == INVALID_POSITION
				|| position < getHeaderViewsCount()
				|| position >= getCount() - getFooterViewsCount()) {
			return null;
		}
		// Child views are indexed from the first visible position.
		return getChildAt(position - getFirstVisiblePosition());
	}

	private void slideTo(View view, int x) {
		// Animates the view's scrollX through its setter over 200 ms.
		ObjectAnimator.ofInt(view, "scrollX", x).setDuration(200).start();
	}
}
