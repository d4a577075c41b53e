/*
 * A vertical LinearLayout that adds pull-to-refresh above its content child and a load-more footer
 * below it. init puts a header at child index 0, hidden by a negative top margin.
 * onInterceptTouchEvent claims a downward drag when the content at index 1 is at its top, and
 * onTouchEvent then moves the header margin. On release, fling either opens the header and calls
 * onRefresh or retracts it, with Scroller steps applied in computeScroll. For a ListView or
 * GridView child, a footer shows and onScrollBottom fires when scrolling stops on the last item.
 * isRefreshing blocks touches and triggers until finishRefresh.
 */
package android.frame.tmp;

import android.app.Activity;
import android.content.Context;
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
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * <p>
 * 描述：可下拉刷新的Layout
 * </p>
 */
public class LayoutRefreshView extends LinearLayout {
	private static final String TAG = "LayoutRefreshView";

	private Context mContext;
	private Scroller scroller;
	/**
	 * The top margin of the header when fully hidden; maxRefresh is the largest image size. Both
	 * defaults are replaced in init with values derived from the screen height.
	 */
	private int refreshTargetTop = -110;
	/**
	 * lastY is shared by onInterceptTouchEvent and onTouchEvent, so the move that starts a drag
	 * and the moves after it are measured from the same previous raw Y.
	 */
	private int lastX;
	private int lastY;
	private int maxRefresh = 70;

	private boolean isDragging = false;
	/**
	 * Set by a pull refresh, a load-more or startRefresh, and cleared only by finishRefresh; while
	 * it is set, touches are ignored and no new refresh or load-more starts.
	 */
	private boolean isRefreshing = false;
	
	/**
	 * The footer's measured height, used as a negative top padding to hide the footer.
	 */
	private int loadMoreBtnHeight = 40;
	/**
	 * Lets setOnScrollListener attach the footer and the scroll listener only once.
	 */
	private boolean isInitOnScrollListener = true;

	private RefreshListener refreshListener;

	private RotateAnimation rotateAnimation;
	private AnimationDrawable animationDrawable;

	private ImageView imageView;
	private RelativeLayout refreshView;
	private LinearLayout loadMoreLayout;
	private TextView loadMoreBtn;

	public LayoutRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		init();
	}

	public LayoutRefreshView(Context context) {
		super(context);
		this.mContext = context;
		init();
	}

	private void init() {
		scroller = new Scroller(mContext);
		// The context must be an Activity, since it is cast to read the display metrics. Sizes
		// follow the screen height: for 1920 pixels, padding is 27, the header is 162 pixels tall
		// with an image of up to 108, and refreshTargetTop is -162, so the header sits just above
		// the layout's top edge.
		DisplayMetrics dm = DisplayUtil.displayMetrics((Activity) mContext);
		int windowHeight = dm.heightPixels;
		int padding = windowHeight / 70;
		int height = padding * 4;
		refreshTargetTop = -(padding*2+height);
		maxRefresh = height;
		
		refreshView = new RelativeLayout(mContext);
		refreshView.setPadding(padding, padding, padding, padding);
		RelativeLayout.LayoutParams refreshViewParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, maxRefresh);
		refreshViewParams.topMargin = 0;
		refreshView.setLayoutParams(refreshViewParams);
		imageView = new ImageView(mContext);
		RelativeLayout.LayoutParams child = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		child.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		child.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		refreshView.addView(imageView, child);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, -refreshTargetTop);
		lp.topMargin = refreshTargetTop;// 初始偏移量：使其不可见
		lp.gravity = Gravity.CENTER;
		addView(refreshView, lp);// 这里默认添加在第一个位置
		
		loadMoreLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams loadMoreCenterLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		RelativeLayout loadMoreCenterLayout = new RelativeLayout(mContext);
		loadMoreLayout.addView(loadMoreCenterLayout, loadMoreCenterLayoutParams);
		
		android.widget.RelativeLayout.LayoutParams loadMoreLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		loadMoreLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		LinearLayout loadMoreInnerLayout = new LinearLayout(mContext);
		LinearLayout.LayoutParams loadMoreInnerLayoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		loadMoreInnerLayout.setOrientation(LinearLayout.HORIZONTAL);
		loadMoreInnerLayout.setPadding(0, padding*6/5, 0, padding*6/5);
		loadMoreInnerLayout.setLayoutParams(loadMoreInnerLayoutParams);
		loadMoreCenterLayout.addView(loadMoreInnerLayout, loadMoreLayoutParams);

		LinearLayout.LayoutParams progressBarParams = new LinearLayout.LayoutParams(50,35);
		progressBarParams.gravity = Gravity.CENTER_VERTICAL;
		ProgressBar progressBar = new ProgressBar(mContext);
		android.widget.LinearLayout.LayoutParams progressBarLayoutParams  = new LinearLayout.LayoutParams(35,35,16);
		progressBar.setLayoutParams(progressBarLayoutParams);
		loadMoreInnerLayout.addView(progressBar, progressBarParams);

		loadMoreBtn = new TextView(mContext);
		loadMoreBtn.setText("正在加载");
		loadMoreBtn.setBackgroundColor(Color.TRANSPARENT);
		loadMoreBtn.setTextColor(Color.rgb(187, 187, 187));
		loadMoreBtn.setGravity(Gravity.CENTER_VERTICAL);
		loadMoreInnerLayout.addView(loadMoreBtn);
		
		// measure(0, 0) passes UNSPECIFIED for both sides, so the footer reports its natural
		// height before layout; using that height as a negative top padding pulls the footer's
		// content out of sight until scrollBottom sets the padding to zero.
		loadMoreLayout.measure(0, 0); 
		loadMoreBtnHeight = loadMoreLayout.getMeasuredHeight();
		loadMoreLayout.setPadding(0, -loadMoreBtnHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// During a refresh or load-more, the layout declines the gesture.
		if(isRefreshing){
			return false;
		}else{
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			// 按下
			case MotionEvent.ACTION_DOWN:
				lastY = y;
				break;
			// 手指移动
			case MotionEvent.ACTION_MOVE:
				Log.i(TAG, "ACTION_MOVE");
				// The change in raw screen pixels since the previous event, positive when the
				// finger moves down; lastY is then updated so each step is relative to the last
				// one.
				int m = y - lastY;
				if (m < 6 && m > -1 || !isDragging) {
					Log.i(TAG, "ACTION_REFRESH");
					doMovement(m);
				}
				lastY = y;
				break;
			// 松开
			case MotionEvent.ACTION_UP:
				Log.i(TAG, "ACTION_UP");
				fling();
				break;
			}
			return true;
		}
	}

	private void fling() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		
		Log.i(TAG, "fling()" + lp.topMargin);
		// A positive margin means the header has been pulled fully into view and beyond; anything
		// less retracts it.
		if (lp.topMargin > 0) {
			refresh();
		} else {
			returnInitState();
		}
	}

	/**
	 * <p>
	 * 描述：回到初始状态
	 * </p>
	 */
	private void returnInitState() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		int i = lp.topMargin;
		// The scroll starts at the current margin and moves by refreshTargetTop, which overshoots
		// the hidden position; computeScroll clamps each step at refreshTargetTop. For example,
		// from -50 with a target of -162, it heads for -212 and stops at -162.
		scroller.startScroll(0, i, 0, refreshTargetTop);
		invalidate();
	}

	/**
	 * <p>
	 * 描述：下拉刷新
	 * </p>
	 */
	private void refresh() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();
		int i = lp.topMargin;
		// Scrolls the margin back to 0, so the header rests fully visible while the refresh runs.
		scroller.startScroll(0, i, 0, 0 - i);
		invalidate();
		if (refreshListener != null) {
			// The footer is hidden and then the listener is told; isRefreshing is set only when
			// there is a listener to call.
			loadMoreLayout.setPadding(0,-loadMoreBtnHeight,0,0);
			refreshListener.onRefresh(this);
			isRefreshing = true;
		}
	}
	
	private void scrollBottom(){
		if (refreshListener != null && !isRefreshing) {
			// Zero padding reveals the footer's spinner and text before the listener starts
			// loading.
			loadMoreLayout.setPadding(0,0,0,0);
			refreshListener.onScrollBottom(this,loadMoreBtn);
			isRefreshing = true;
		}
	}

	@Override
	public void computeScroll() {
		// computeScrollOffset returns true while the Scroller animation runs. Each frame sets the
		// header margin to the current value, clamped at refreshTargetTop, and invalidate asks for
		// the next frame.
		if (scroller.computeScrollOffset()) {
			int i = scroller.getCurrY();
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
					.getLayoutParams();
			int k = Math.max(i, refreshTargetTop);
			lp.topMargin = k;
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		}
	}

	/**
	 * <p>
	 * 描述：处理移动
	 * </p>
	 * 
	 * @param moveY
	 */
	private void doMovement(int moveY) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
				.getLayoutParams();

		Log.i(TAG, "doMovement()" + " " + moveY);
		if (moveY > 0) {
			// Downward drags move the header at 30 percent of the finger's travel, so a 20 pixel
			// move opens it by 6 pixels.
			lp.topMargin = (int) (lp.topMargin + moveY * 0.3F);
			refreshView.setLayoutParams(lp);
			refreshView.invalidate();
			invalidate();
		} else {
			// Upward drags move at 90 percent, but a drag is ignored when it would lift the header
			// above its hidden position.
			int i = (int) (lp.topMargin + moveY * 0.9F);
			Log.i("aa", String.valueOf(i));
			if (i >= refreshTargetTop) {
				lp.topMargin = (int) (lp.topMargin + moveY * 0.9F);
				refreshView.setLayoutParams(lp);
				refreshView.invalidate();
				invalidate();
			}
		}

		// Once the header is fully shown, the image takes its full size and starts spinning.
		// Before that, it grows with the visible part of the header, lp.height plus the negative
		// margin, for example 162 - 100 = 62 pixels.
		if (lp.topMargin >= 0) {
			this.setHeight(maxRefresh);
			startAnimation();
		} else {
			int toHeight = lp.height + lp.topMargin;
			this.setHeight(toHeight);
		}
	}

	private void startAnimation() {
		// Only the animation set by the chosen setRefreshListener overload is non-null; with
		// neither, the image stays still.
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

	/** 设置刷新监听器 */
	public void setRefreshListener(RefreshListener listener, Integer resId) {
		// Footer wiring happens here, so the content child must already be added. Both overloads
		// replace the listener but keep any animation set by an earlier call.
		setOnScrollListener();
		
		refreshListener = listener;
		if (resId == null)
			return;
		rotateAnimation = new RotateAnimation(0f, 360f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// One spin per 300 ms around the view's centre, repeated without end.
		rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
		rotateAnimation.setDuration(300);
		rotateAnimation.setFillAfter(true);

		imageView.setBackgroundResource(resId);
	}

	public void setRefreshListener(RefreshListener listener, Drawable[] drawableArray) {
		setOnScrollListener();
		
		refreshListener = listener;
		if (drawableArray == null)
			return;

		animationDrawable = new AnimationDrawable();
		for (int i = 0; i < drawableArray.length; i++) {
			// Each frame shows for 300 ms, and with one-shot off the sequence loops until
			// stopAnimation.
			animationDrawable.addFrame(drawableArray[i], 300);
		}
		animationDrawable.setOneShot(false);

		imageView.setBackgroundDrawable(animationDrawable);
	}

	public void setHeight(int height) {
		// Heights above maxRefresh are ignored, so the image keeps its last size; when a height is
		// applied, the width is set equal to it.
		if (height <= maxRefresh) {
			ViewGroup.LayoutParams para = imageView.getLayoutParams();
			para.height = height;
			para.width = height;
			imageView.setLayoutParams(para);
		}
	}

	/**
	 * <p>
	 * 描述：停止刷新
	 * </p>
	 */
	public void finishRefresh() {
		// The Handler is bound to the calling thread's Looper, so this must be called on a thread
		// that has one, normally the UI thread. After 200 ms the header retracts, the image
		// shrinks to 0, isRefreshing clears and the footer hides; this ends both pull refreshes
		// and load-mores.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
						.getLayoutParams();
				int i = lp.topMargin;
				scroller.startScroll(0, i, 0, refreshTargetTop);
				stopAnimation();
				setHeight(0);
				invalidate();
				isRefreshing = false;
				loadMoreLayout.setPadding(0,-loadMoreBtnHeight,0,0);
			}
		}, 200);
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		int y = (int) e.getRawY();
		switch (action) {
		// 按下
		case MotionEvent.ACTION_DOWN:
			lastY = y;
			break;
		// 手指移动时
		case MotionEvent.ACTION_MOVE:
			int m = y - lastY;
			lastY = y;
			// Takes the gesture from the children only when a single move goes down by more than 6
			// pixels and the content is at its top; the moves that follow then go to onTouchEvent.
			if (m > 6 && canScroll())
				return true;
			break;
		}
		
		return false;
	}

	private boolean canScroll() {
		boolean isCanScroll = false;
		
		// Index 0 is the header, so the content is child 1; with no content child, or a content
		// type not tested here, the layout never intercepts.
		if(getChildCount() > 1){
			View childView = this.getChildAt(1);

			if (childView instanceof ListView) {// 判断第一个item距离top是否已经为0
				if(((ListView) childView).getCount() > 0){
					int top = ((ListView) childView).getChildAt(0).getTop();
					int pad = ((ListView) childView).getListPaddingTop();
					// At the top means the first item is position 0 and lies within 3 pixels of
					// the list's top padding; an empty list counts as being at the top.
					isCanScroll = ((Math.abs(top - pad)) < 3 && ((ListView) childView).getFirstVisiblePosition() == 0);
				}else{
					isCanScroll = true;
				}
			}
			
			if (childView instanceof GridView) {// 判断第一个item距离top是否已经为0
				if(((GridView) childView).getCount() > 0){
					int top = ((GridView) childView).getChildAt(0).getTop();
					int pad = ((GridView) childView).getListPaddingTop();
					isCanScroll = ((Math.abs(top - pad)) < 3 && ((GridView) childView).getFirstVisiblePosition() == 0);
				}else{
					isCanScroll = true;
				}
			}
			
			if (childView instanceof ScrollView) {// 判断ScrollView的Top是否已经为0
				isCanScroll = ((ScrollView) childView).getScrollY() == 0;
			}
		}
		
		return isCanScroll;
	}
	
	private void setOnScrollListener() {
		// Runs only once, and only after the content child exists; a call made before that leaves
		// the flag set, so a later call tries again.
		if(isInitOnScrollListener && getChildCount() > 1){
			isInitOnScrollListener = false;
			
			View childView = this.getChildAt(1);
			if (childView instanceof ListView) {
				final ListView listView = (ListView) childView;
				// The toast warns when an adapter is already set, since the footer is expected to
				// be added before setAdapter.
				listView.addFooterView(loadMoreLayout);
				if(listView.getAdapter() != null){
					UIHelper.getInstance().showToast(mContext, "The setRefreshListener method is executed before the setAdapter method");
				}
				listView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						// When scrolling stops with the last item, which is the footer, in view, a
						// load-more starts, and the list selects that position so the footer stays
						// shown.
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && listView.getLastVisiblePosition() == listView.getCount() - 1) { 
							scrollBottom();
							listView.setSelection(listView.getLastVisiblePosition());
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					}
				});
			}
			
			if (childView instanceof GridView) {
				final GridView gridView = (GridView) childView;
				// A GridView takes no footer view, so the footer becomes a third child of this
				// layout, and the grid gets height 0 with weight 1 to fill the space above it.
				addView(loadMoreLayout);
				LinearLayout.LayoutParams listViewParams = new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT,0);
				listViewParams.weight = 1;
				gridView.setLayoutParams(listViewParams);
				gridView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && gridView.getLastVisiblePosition() == gridView.getCount() - 1) { 
							scrollBottom();
						}
					}
					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
					}
				});
			}
		}
	}
	
	public void startRefresh(){
		// Opens the header from code without calling onRefresh, so the caller starts its own work
		// and later calls finishRefresh.
		if(!isRefreshing){
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) refreshView
					.getLayoutParams();
			int i = lp.topMargin;
			scroller.startScroll(0, i, 0, 0 - i);
			invalidate();
			this.setHeight(maxRefresh);
			startAnimation();
			isRefreshing = true;
		}
	}

	/**
	 * onScrollBottom receives the footer text so the listener can change its label; after either
	 * callback, finishRefresh must be called before touches and triggers are accepted again.
	 */
	public interface RefreshListener {
		void onRefresh(LayoutRefreshView refreshLayout);
		void onScrollBottom(LayoutRefreshView refreshLayout,TextView loadMoreBtn);
	}
}
