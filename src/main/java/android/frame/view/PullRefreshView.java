/*
 * Implements pull-to-refresh for a vertical LinearLayout: init inserts a header (a RelativeLayout
 * holding an icon) as child 0 and hides it above the top with a negative top margin, and the
 * content to refresh is expected as child 1. onInterceptTouchEvent takes over downward drags only
 * when that content is scrolled to its top. onTouchEvent then shifts the header margin through
 * doMovement, and on release fling either snaps the header back or opens it fully and notifies the
 * RefreshListener. Every scroll-back drives a Scroller whose positions computeScroll copies into
 * the header's top margin, and the caller ends a refresh with finishRefresh.
 */
package android.frame.view;

import android.app.Activity;
import android.content.Context;
import android.frame.util.DisplayUtil;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

/**
 * Description: 下拉刷新的页面控件<br>
 */
public class PullRefreshView extends LinearLayout
{

	/** 刷新监听器 */
	private RefreshListener refreshListener;

	/** 滚动器 */
	private Scroller scroller;

	private RelativeLayout refreshView;

	private ImageView imageView;

	private RotateAnimation rotateAnimation;

	private AnimationDrawable animationDrawable;

	private Context mContext;

	private static final String TAG = "PullView";

	private int lastX;

	/**
	 * Last raw Y seen, shared by onInterceptTouchEvent and onTouchEvent so movement deltas
	 * continue across the hand-over between them.
	 */
	private int lastY;

	/** 刷新的顶端距离 */
	private int refreshTargetTop = -110;

	/** 下拉刷新的高度 */
	private int maxRefresh = 70;

	private boolean isDragging = false;

	public PullRefreshView(Context context)
	{
		super(context);
		mContext = context;
		init();
	}

	public PullRefreshView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init()
	{
		scroller = new Scroller(mContext);
		// The context is cast to Activity, so this view must be made with an Activity context.
		DisplayMetrics dm  = DisplayUtil.displayMetrics((Activity)mContext);
		
		int windowHeight = dm.heightPixels;
		// Sizes scale with screen height: on a 1920-pixel screen padding is 27 and height is 108,
		// so refreshTargetTop becomes -162 and maxRefresh becomes 108.
		int padding = windowHeight/70;
		
		int height = padding*4;
		
		// 控件隐藏的值
		refreshTargetTop = -(padding * 2 + height);
		maxRefresh = height;

		// 刷新的控件布局
		refreshView = new RelativeLayout(mContext);
		refreshView.setPadding(20, 20, 20, 20);
		RelativeLayout.LayoutParams para = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, maxRefresh);
		para.topMargin = 0;
		refreshView.setLayoutParams(para);

		// 刷新的动画
		imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		refreshView.addView(imageView, lp);

		// The header is as tall as its hidden offset and sits at that negative margin, so at
		// margin refreshTargetTop it is exactly out of view and at margin 0 it is fully shown.
		LinearLayout.LayoutParams linearLayoutParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, -refreshTargetTop);
		linearLayoutParam.topMargin = refreshTargetTop;
		linearLayoutParam.gravity = Gravity.CENTER;
		addView(refreshView, linearLayoutParam);
	}

	
	/**
	 * Fills a new DisplayMetrics from the default display of the given activity's WindowManager.
	 */
	public static DisplayMetrics displayMetrics(Activity activity){
		DisplayMetrics displayMetrics=new DisplayMetrics();
		//获得WindowManager并读取屏幕宽、高、比例
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		return displayMetrics;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		// Raw screen Y; deltas are taken against lastY, which onInterceptTouchEvent also updates.
		int y = (int) event.getRawY();
		switch (event.getAction())
		{
		// 当手指按下的时候
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			int m = y - lastY;
			// Deltas from 0 to 5 pixels always pass, and all other deltas pass while isDragging is
			// false.
			if ((m < 6 && m > -1) || !isDragging)
			{
				Log.i(TAG, "ACTION_REFRESH");
				doMovement(m);
			}
			lastY = y;
			break;
		}

		return true;
	}

	// 当滑动到一定距离抬起的时候
	private void fling()
	{
		// Only a margin strictly above 0, meaning the header was pulled past fully shown, starts a
		// refresh; a margin of exactly 0 or below snaps back.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		// 刷新
		if (lp.topMargin > 0)
		{
			refresh();
		} else
		// 返回初始位置
		{
			returnInitState();
		}
	}

	// 返回初始位置
	private void returnInitState()
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// dy is refreshTargetTop rather than the remaining distance, so from -50 the scroll heads
		// for -212 and computeScroll clamps it at -162, leaving the header exactly hidden.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();
	}

	// 下拉刷新
	private void refresh()
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// Scrolls the margin to 0 so the header rests fully shown while refreshing; the listener
		// is called right away, not after the scroll ends.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();
		if (refreshListener != null)
		{
			refreshListener.onRefresh(this);
		}
	}

	@Override
	public void computeScroll()
	{
		// 判断scroller滚动是否仍在进行.
		if (scroller.computeScrollOffset())
		{

			// 获得scroller当前垂直滚动的位置.
			int i = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
			// Clamps so no scroll can move the header above its hidden position.
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		}
	}

	/** 移动Item布局 */
	private void doMovement(int moveY)
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		Log.i(TAG, "doMovement() " + moveY);
		if (moveY > 0)
		{
			// Downward pulls move the header by 30% of the finger travel; upward moves follow at
			// 90% but are dropped if they would pass the hidden position.
			int i = (int) (lp.topMargin + moveY * 0.3f);
			lp.topMargin = i;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		} else
		{
			int i = (int) (lp.topMargin + moveY * 0.9f);
			Log.i("aa", String.valueOf(i));
			if (i >= refreshTargetTop)
			{
				lp.topMargin = i;
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				invalidate();
			}
		}
		if (lp.topMargin >= 0)
		{
			// Once the header is fully visible the icon is full size, and the animation is
			// restarted on every further move.
			setHeight(maxRefresh);
			startAnimation();
		} else
		{
			// The icon grows with the visible part of the header: height 162 at margin -94 gives
			// 68, which is never negative because the margin stays at or above minus the height.
			int i = lp.height + lp.topMargin;
			setHeight(i);
		}
	}

	/** 开始播放动画 */
	private void startAnimation()
	{
		if (rotateAnimation != null)
		{
			imageView.startAnimation(rotateAnimation);
		}
		if (animationDrawable != null)
		{
			animationDrawable.start();
		}
	}

	/** 停止播放动画 */
	private void stopAnimation()
	{
		if (rotateAnimation != null)
		{
			imageView.clearAnimation();
		}
		if (animationDrawable != null)
		{
			animationDrawable.stop();
		}
	}

	/**
	 * 设置下拉监听器
	 * 
	 * @param listener
	 *            下拉监听器
	 * @param resId
	 *            刷新区域的动画图片
	 */
	public void setRefreshListener(RefreshListener listener, Integer resId)
	{
		// Each overload sets only its own animation field, so calling both leaves both animations
		// active.
		refreshListener = listener;

		if (resId != null)
		{
			// One full turn every 300 ms around the icon's centre, repeating until stopAnimation
			// clears it.
			rotateAnimation = new RotateAnimation(0.0f, +360.0f,
					Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setRepeatCount(Animation.INFINITE);
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			imageView.setBackgroundResource(resId);
		}
	}

	/**
	 * 设置下拉监听器
	 * 
	 * @param listener
	 *            下拉监听器
	 * @param drawableArray
	 *            刷新区域的动画图片数组
	 */
	public void setRefreshListener(RefreshListener listener, Drawable[] drawableArray)
	{
		refreshListener = listener;

		if (drawableArray != null)
		{
			animationDrawable = new AnimationDrawable();
			for (int i = 0; i < drawableArray.length; i++)
			{
				// Each frame shows for 300 ms and the sequence loops.
				animationDrawable.addFrame(drawableArray[i], 300);
			}
			animationDrawable.setOneShot(false);
			imageView.setBackgroundDrawable(animationDrawable);
		}
	}

	/** 设置高度 */
	public void setHeight(int value)
	{
		// Values above maxRefresh are ignored and leave the icon at its current size; the icon is
		// kept square.
		if (value <= maxRefresh)
		{
			ViewGroup.LayoutParams para = imageView.getLayoutParams();
			para.height = value;
			para.width = value;
			imageView.setLayoutParams(para);
		}
	}

	/** 完成刷新 */
	public void finishRefresh()
	{
		// new Handler() binds to the calling thread's Looper, so call this on a thread that has
		// one, normally the UI thread; after 200 ms the header scrolls back to hidden, the
		// animation stops and the icon shrinks to 0.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run()
			{
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
						.getLayoutParams();
				int i = lp.topMargin;
				scroller.startScroll(0, i, 0, refreshTargetTop);
				stopAnimation();
				setHeight(0);
				invalidate();
			}
		}, 200);
	}

	/** 手势监听监听器，控制ScrollView */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e)
	{
		int action = e.getAction();
		int y = (int) e.getRawY();
		switch (action)
		{
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int m = y - lastY;
			// Updating lastY here means the first MOVE that onTouchEvent sees is measured from the
			// last intercepted event.
			lastY = y;
			// Intercepts only a downward move of more than 6 pixels while the content is at its
			// top; the child keeps upward moves and its own scrolling.
			if (m > 6 && canScroll())
			{
				return true;
			}
			break;
		}

		return false;
	}

	/** 判断是否滚动到顶部 */
	private boolean canScroll()
	{
		System.out.println(this.getChildCount());
		// Child 0 is the header, so child 1 is the content; with no content child, or with a type
		// other than ListView or ScrollView, a pull is never allowed.
		if (this.getChildCount() > 1)
		{
			View childView = this.getChildAt(1);
			if (childView instanceof ListView)
			{
				if (((ListView) childView).getCount() > 0)
				{
					int top = ((ListView) childView).getChildAt(0).getTop();
					int pad = ((ListView) childView).getListPaddingTop();
					// At the top means the first item is showing and its top lies within 3 pixels
					// of the list's top padding, for example top 10 and padding 8 give 2.
					return (Math.abs(top - pad) < 3 && ((ListView) childView)
							.getFirstVisiblePosition() == 0);
				} else
				{
					// An empty list counts as being at the top.
					return true;
				}

			} else if (childView instanceof ScrollView)
			{
				return ((ScrollView) childView).getScrollY() == 0;

			}

		}
		return false;
	}

	/** 刷新监听器. */
	public interface RefreshListener
	{
		/**
		 * 当下拉刷新的时候回调函数.
		 * 
		 * @param view
		 *            下拉Item.
		 */
		void onRefresh(PullRefreshView view);
	}

	/** 使用代码控制刷新 */
	public void startRefresh()
	{
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// Same opening scroll as refresh but without calling the listener, and the icon is shown
		// at full size at once.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();
		setHeight(maxRefresh);
		startAnimation();
	}
}
