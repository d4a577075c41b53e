/*
 * A vertical LinearLayout that places a hidden pull-down header (child 0) and a message panel
 * (child 1) above the content view expected at child 2, and adds a load-more footer for a ListView
 * or GridView. onInterceptTouchEvent takes over a downward drag only while the content is at its
 * top, and onTouchEvent then moves the header's top margin through doMovement. On release, fling
 * either scrolls the header to margin 0 and calls onRefresh, or scrolls it back out of sight;
 * computeScroll applies each Scroller step to the margin. Reaching the end of the list shows the
 * footer and calls onScrollBottom. The isRefreshing flag blocks new gestures and loads until
 * finishRefresh resets the header after 200 ms and may swap the content for the message panel.
 */
package android.frame.view;

import android.app.Activity;
import android.content.Context;
import android.frame.config.FrameConfig;
import android.frame.drawable.ShapeDrawable;
import android.frame.util.DisplayUtil;
import android.frame.widget.UIHelper;
import android.graphics.Color;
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
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

public class LayoutRefreshView extends LinearLayout {


	private static final String TAG = "LayoutRefreshView";

	private Scroller scroller;
	/**
	 * Negative top margin that keeps the header just out of view; init replaces this value with
	 * -(2 * padding + dipPixel).
	 */
	private int refreshTargetTop = -110;// 隐藏Header时的位置
	/**
	 * Replaced in init by dipPixel. It caps the icon size in setHeight and is the header's own
	 * layout height.
	 */
	private int maxRefresh = 70;
	private RotateAnimation rotateAnimation;

	private boolean isDragging = false;
	private ImageView imageView;
	private AnimationDrawable animationDrawable;
	private RefreshListener refreshListener;
	/**
	 * Set by refresh, scrollBottom and startRefresh; cleared only in the delayed reset of
	 * finishRefreshMethod.
	 */
	private boolean isRefreshing = false;

	private LinearLayout loadMoreLayout;

	/**
	 * Measured in init; the footer is hidden by a top padding of minus this height.
	 */
	private int loadMoreBtnHeight = 40;

	private RelativeLayout refreshView;

	/**
	 * One-shot guard so the content child is wired only once, even if setRefreshListener is called
	 * again.
	 */
	private boolean isInitOnScrollListener = true;

	/**
	 * messageText and swtichFlag are stored by finishRefresh and read by settingRefreshText after
	 * the reset delay.
	 */
	private String messageText = "";
	private boolean swtichFlag = false;
	
	private TextView messageBtn;
	private LinearLayout messageLayout;
	private Context mContext;
	
	//控制button显示
	private TextView loadMoreBtn;

	public LayoutRefreshView(Context context) {
		super(context);
		mContext = context;
		init();
	}

	public LayoutRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		
	}

	/**
	 * Builds the header, the message panel and the footer. The content child is added later, so it
	 * ends up at index 2.
	 */
	private void init() {
		int mainColor = FrameConfig.getInstance().getThemeColor();
		
		/** 设置按钮的背景  */
		ShapeDrawable shapeDrawable = new ShapeDrawable(false);
		ShapeDrawable shapePressDrawable = new ShapeDrawable(true);

		scroller = new Scroller(mContext);
		
		// The cast requires the context to be an Activity; any other context throws
		// ClassCastException here.
		DisplayMetrics metrics = DisplayUtil.displayMetrics((Activity)mContext);
		int padding = metrics.heightPixels/70;
		
		
		
		// Example: heightPixels 1920 gives padding 27 and dipPixel 108. That makes
		// refreshTargetTop -162 and maxRefresh 108.
		int dipPixel = metrics.heightPixels/70;
		dipPixel *= 4;
		
		refreshTargetTop = -(padding*2 + dipPixel);
		maxRefresh = dipPixel ;
		// 初始化头部
		refreshView = new RelativeLayout(mContext);
		refreshView.setPadding(padding, padding, padding, padding);
		
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, maxRefresh);
		param.topMargin = 0;
		refreshView.setLayoutParams(param);

		imageView = new ImageView(mContext);
		
		RelativeLayout.LayoutParams imageviewparam = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		imageviewparam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imageviewparam.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		refreshView.addView(imageView, imageviewparam);

		// 在添加到ListView的头部隐藏起来时的头部视图。
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, -refreshTargetTop);
		lp.topMargin = refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		addView(refreshView, lp);
		
		//初始化中间一， 如果设置了这个会显示出现
		messageLayout = new LinearLayout(mContext);
		messageLayout.setBackgroundColor(0xFFEEEEEE);
		messageLayout.setVisibility(View.GONE);
		messageLayout.setOrientation(LinearLayout.VERTICAL);
		// Zero height with weight 1 makes the panel take the remaining space when
		// settingRefreshText makes it visible.
		LinearLayout.LayoutParams messageLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,0, 1);
		messageLayoutParams.gravity = Gravity.CENTER;
		
		addView(messageLayout, messageLayoutParams);
		
		LinearLayout.LayoutParams messagecenterLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		RelativeLayout messageCenterLayout = new RelativeLayout(mContext);
		
		messageLayout.addView(messageCenterLayout, messagecenterLayoutParams);
		
		
		RelativeLayout.LayoutParams messageLayoutParams2 = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);
		messageLayoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		messageBtn = new TextView(mContext);
		messageBtn.setTextSize(16f);
		messageBtn.setText("正在加载");
		messageBtn.setPadding(20, 20, 20, 20);
		messageBtn.setTextColor(mainColor );
		messageCenterLayout.addView(messageBtn, messageLayoutParams2);
		messageBtn.setBackgroundDrawable(shapeDrawable);
	
		messageBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickMessage();
			}
		});
		
		// The footer is not attached here; setOnScrollListener adds it as a list footer or as a
		// child below a GridView.
		loadMoreLayout = new LinearLayout(mContext);
		
		LinearLayout.LayoutParams centerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		RelativeLayout loadMoreCenterLayout = new RelativeLayout(mContext);
		
		loadMoreLayout.addView(loadMoreCenterLayout, centerLayoutParams);
		
		RelativeLayout.LayoutParams loadMoreParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		loadMoreParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		LinearLayout loadCenterLayout = new LinearLayout(mContext);
		LayoutParams centerLayoutParams2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		

		loadCenterLayout.setOrientation(HORIZONTAL);
		loadCenterLayout.setPadding(0, padding*6/5, 0, padding*6/5);
		loadCenterLayout.setLayoutParams(centerLayoutParams2);
		
		loadMoreCenterLayout.addView(loadCenterLayout, loadMoreParams);
		
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams( 50, 35 );
		
		progressParams.gravity = Gravity.CENTER_VERTICAL;
		
		
		ProgressBar progressBar = new ProgressBar(mContext);
		progressBar.setLayoutParams(new LinearLayout.LayoutParams(35, 35, 16));
		
		loadCenterLayout.addView(progressBar, progressParams);
		
		loadMoreBtn = new TextView(mContext);
		loadMoreBtn.setText("正在加载");
		loadMoreBtn.setBackgroundColor(Color.TRANSPARENT);
		loadMoreBtn.setTextColor(0xFFBBBBBB);
		loadMoreBtn.setGravity(Gravity.CENTER_VERTICAL);
		loadCenterLayout.addView(loadMoreBtn);
		
		
		
		// Measuring with unspecified specs gives the footer's natural height before any layout
		// pass, so the negative padding hides it exactly.
		loadMoreLayout.measure(0, 0);
		loadMoreBtnHeight = loadMoreLayout.getMeasuredHeight();
		loadMoreLayout.setPadding(0, -loadMoreBtnHeight, 0, 0);
		
		

	}

	private int lastX;
	private int lastY;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		// While a refresh or load is running, touches are declined and the header stays where it
		// is.
		if (isRefreshing) {
			return false;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			Log.i(TAG, "ACTION_MOVE");
			// Raw vertical distance since the previous event; positive means the finger moved
			// down.
			int m = y - lastY;
			if ((m < 6 && m > -1) || !isDragging) {
				Log.i(TAG, "ACTION_REFRESH");
				// 开始移动
				doMovement(m);
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			Log.i(TAG, "ACTION_UP");
			fling();
			break;
		}

		return true;
	}

	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		Log.i(TAG, "fling()" + lp.topMargin);
		// A positive margin means the header was pulled past its fully visible position.
		if (lp.topMargin > 0) {// 拉至起始刷新位置转，开始刷新
			refresh();
		} else {// 返回刷新前状态
			returnInitState();
		}
	}

	private void returnInitState() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// The scroll target is i + refreshTargetTop, which overshoots. Example: i = -50 aims at
		// -212, and computeScroll clamps it to -162.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();
	}

	// 刷新
	private void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		int i = lp.topMargin;
		// The scroll ends at margin 0, which leaves the header fully visible while refreshing.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();
		if (refreshListener != null) {
			// The footer is re-hidden and isRefreshing is set only when a listener exists; without
			// one the header stays at 0 and gestures remain allowed.
			loadMoreLayout.setPadding(0, -loadMoreBtnHeight, 0, 0);
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}

	private void scrollBottom() {
		if (refreshListener != null && !isRefreshing) {
			// Zero padding reveals the footer that init hid with a negative top padding.
			loadMoreLayout.setPadding(0, 0, 0, 0);
			refreshListener.onScrollBottom(this, loadMoreBtn );
			isRefreshing = true;
		}
	}
	
	private void clickMessage() {
		if(refreshListener != null ) {
			refreshListener.onClickMessage(this, messageBtn);
		}
	}

	@Override
	public void computeScroll() {
		// This is true while the Scroller is still running. Each invalidate leads to another
		// computeScroll, so the margin follows the animation frame by frame.
		if (scroller.computeScrollOffset()) {

			int i = this.scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
			// The margin is never allowed above the hidden position, which absorbs the overshoot
			// from returnInitState and finishRefreshMethod.
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		}
	}

	private void doMovement(int moveY) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
		Log.i(TAG, "doMovement() " + moveY);
		if (moveY > 0) {
			// Downward drags are damped to 30%. Example: margin -162 and moveY 10 give -159.
			int i = (int) (lp.topMargin + moveY * 0.3f);
			lp.topMargin = i;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		} else {
			// Upward moves follow at 90% but are dropped when they would pass the hidden position.
			int i = (int) (lp.topMargin + moveY * 0.9f);
			Log.i("aa", String.valueOf(i));
			if (i >= refreshTargetTop) {
				lp.topMargin = i;
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				invalidate();
			}
		}
		// From margin 0 onward the icon is held at full size and animated. Before that it is sized
		// to the visible part of the header: height 162 at margin -100 gives 62.
		if (lp.topMargin >= 0) {
			setHeight(maxRefresh);
			startAnimation();
		} else {
			int k = lp.height + lp.topMargin;
			setHeight(k);
		}
	}

	private void startAnimation() {
		if (rotateAnimation != null) {
			imageView.startAnimation(rotateAnimation);
		}
		if (animationDrawable != null) {
			animationDrawable.start();
		}
	}

	private void stopAnimation() {
		if (rotateAnimation != null) {
			imageView.clearAnimation();
		}
		if (animationDrawable != null) {
			animationDrawable.stop();
		}
	}

	/**
	 * Callbacks for a pull refresh, for reaching the list end (with the footer's label), and for a
	 * tap on the message label.
	 */
	public interface RefreshListener {
		void onRefresh(LayoutRefreshView layoutRefreshView);
		void onScrollBottom(LayoutRefreshView layoutRefreshView, TextView loadMoreBtn);
		void onClickMessage(LayoutRefreshView layoutRefreshView, TextView messageBtn);
	}

	/**
	 * @param refreshListener
	 *            回调接口
	 * @param refreshImangId
	 *            需要旋转的图片
	 */
	public void setRefreshListener(RefreshListener refreshListener, Integer refreshImangId) {
		// Attaches the footer and scroll listener only if the content child already exists when
		// this is called.
		setOnScrollListener();
		this.refreshListener = refreshListener;

		if (refreshImangId != null) {
			// Spins the icon about its centre once every 300 ms and keeps repeating until
			// stopAnimation clears it.
			rotateAnimation = new RotateAnimation(0.0f, 360.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
			rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
			rotateAnimation.setDuration(300);
			rotateAnimation.setFillAfter(true);
			imageView.setBackgroundResource(refreshImangId);
		}
	}

	/**
	 * @param refreshListener
	 *            回调接口
	 * @param bitmapList
	 *            需要的图片
	 */
	public void setRefreshListener(RefreshListener refreshListener, Drawable[] bitmapList) {
		setOnScrollListener();
		this.refreshListener = refreshListener;

		if (bitmapList != null) {
			animationDrawable = new AnimationDrawable();
			for (int i = 0; i < bitmapList.length; i++) {
				// Each frame shows for 300 ms, and setOneShot(false) makes the sequence loop.
				animationDrawable.addFrame(bitmapList[i], 300);
			}
			animationDrawable.setOneShot(false);
			imageView.setBackgroundDrawable(animationDrawable);
		}
	}

	/**
	 * Heights above maxRefresh are ignored, so the icon stays at its last size. The icon is kept
	 * square.
	 */
	public void setHeight(int height) {
		if (height <= maxRefresh) {
			ViewGroup.LayoutParams para = imageView.getLayoutParams();
			para.height = height;
			para.width = height;
			imageView.setLayoutParams(para);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		int action = event.getAction();
		int y = (int) event.getRawY();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 交给移动手势下来处理
			int m = y - lastY;
			lastY = y;
			// The gesture is taken only for a downward step of more than 6 px while the content is
			// at its top; after that onTouchEvent receives the moves.
			if (m > 6 && canScroll()) {
				return true;
			}
			break;
		}
		return false;
	}

	/**
	 * Reports whether the content at index 2 is scrolled to its top, so a pull should move the
	 * header.
	 */
	private boolean canScroll() {
		if (getChildCount() > 1) {
			View childView = getChildAt(2);
			
			if (childView instanceof ListView) {
				if (((ListView) childView).getCount() > 0) {
					int top = ((ListView) childView).getChildAt(0).getTop();
					int pad = ((ListView) childView).getListPaddingTop();
					// Counts as at the top when the first row sits within 3 px of the list's top
					// padding and is item 0.
					return (Math.abs(top - pad) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0 );
					
				}else {
					// An empty list counts as at the top, so it can always be pulled.
					return true;
				}
			} else if (childView instanceof GridView) {
				if (((GridView) childView).getCount() > 0) {
					int top = ((GridView) childView).getChildAt(0).getTop();
					int pad = ((GridView) childView).getListPaddingTop();
					return (Math.abs(top - pad) < 3 && ((GridView) childView).getFirstVisiblePosition() == 0);
					
				}else {
					return true;
				}
			} else if (childView instanceof ScrollView) {
				return ((ScrollView) childView).getScrollY() == 0;
			}
		}
		// Other content types, or a missing child 2, never allow a pull.
		return false;
	}

	/**
	 * 设置ListView的滑动监听
	 */
	private void setOnScrollListener() {
		if (isInitOnScrollListener && getChildCount() > 1) {
			isInitOnScrollListener = false;
			View childView = getChildAt(2);
			if (childView instanceof ListView) {
				ListView listView = (ListView) childView;
				// 添加footview
				listView.addFooterView(loadMoreLayout);
				
				// 已设置adapter时给出提示
				if (listView.getAdapter() != null) {
					// The footer is added just above, so the toast warns when an adapter was set
					// before this call.
					UIHelper.getInstance().showToast(mContext, "The setRefreshListener method is executed before the setAdapter method");
				}

				listView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// getCount includes the footer, so this fires when the idle list shows its
						// last row, which is the footer.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1) {

							scrollBottom();
							listView.setSelection(listView.getLastVisiblePosition());
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
			}
			if (childView instanceof GridView) {
				GridView gridView = (GridView) childView;
				// A GridView takes no footer views, so the footer is appended after it. The grid
				// gets weight 1 and zero height so the footer keeps its space.
				addView(loadMoreLayout);
				LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
				listViewParams.weight = 1;
				gridView.setLayoutParams(listViewParams);

				gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && gridView.getLastVisiblePosition() == gridView.getCount() - 1) {
							scrollBottom();
						}
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
				});
			}
		}
	}


	/**
	 * 开始刷新
	 */
	public void startRefresh() {
		// This shows the refresh state from code but does not call onRefresh; the caller starts
		// the load itself.
		if (!isRefreshing) {
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
			int i = lp.topMargin;
			scroller.startScroll(0, i, 0, 0 - i);
			invalidate();
			setHeight(maxRefresh);
			startAnimation();
			isRefreshing = true;
		}
	}

	/**
	 * 完成加载
	 */
	public void finishRefresh() {
		// An empty message with the flag cleared makes settingRefreshText show the content again
		// and hide the message panel.
		this.messageText = "";
		this.swtichFlag = false;
		this.finishRefreshMethod();
	}

	/**
	 * 完成加载
	 */
	public void finishRefresh(String messageText) {
		// The flag makes settingRefreshText hide the content and show this text in the message
		// panel.
		this.messageText = messageText;
		this.swtichFlag = true;
		this.finishRefreshMethod();
	}
	
	private void finishRefreshMethod() {

		// 延迟200毫秒后复位头部
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView.getLayoutParams();
				int i = lp.topMargin;
				// The reset scrolls the header back out, stops the icon animation, shrinks the
				// icon, hides the footer and then re-allows gestures and loads.
				scroller.startScroll(0, i, 0, refreshTargetTop);
				stopAnimation();
				setHeight(0);
				invalidate();
				isRefreshing = false;
				loadMoreLayout.setPadding(0, -loadMoreBtnHeight, 0, 0);
				
				settingRefreshText();
			}
		}, 200);
	}
	
	private void settingRefreshText() {
		// Applies the choice stored by finishRefresh; the message text is set in both cases, so an
		// empty message clears the label.
		if (getChildCount() > 1) {
			
			View childView = getChildAt(2);
			if(childView != null) {
				
				if(swtichFlag) {
					childView.setVisibility(GONE);
					messageLayout.setVisibility(View.VISIBLE);
					
				}else {
					childView.setVisibility(VISIBLE);
					messageLayout.setVisibility(View.GONE);
				}
				messageBtn.setText(messageText);

			}
		}
		
	}
}
