/*
 * Shows a list of image URLs as a swipeable carousel: a ViewPager fills the layout and a row of
 * small buttons at the bottom centre marks the current page. bulider must run first, since it
 * creates the dots, the adapter and the page listener that onStart's timer and
 * setOnImageClickListener rely on. Page changes, whether by swipe or timer, go through
 * onPageSelected, which updates currentItem and moves the highlighted dot. onStart schedules
 * ScrollTask on a background thread, which advances currentItem and posts to a Handler so the page
 * is set on the thread that built the view; onStop shuts that timer down.
 */
package android.frame.view;

import android.content.Context;
import android.frame.adapter.SlideImageAdapter;
import android.frame.config.FrameConfig;
import android.frame.drawable.ShapeDrawable;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 滑动效果展示图片界面控件
 */
public class SlideImageView extends RelativeLayout {
	/**
	 * 轮播的图片地址列表
	 */
	private List<String> imageList = new ArrayList<String>();

	/**
	 * 页面上下文
	 */
	private Context context;

	/**
	 * 正在展示的图片下标索引
	 */
	private int currentItem = 0;

	/**
	 * 轮播图片下标存储列表
	 */
	private Button[] buttonArray;

	/**
	 * 轮播图片下标布局
	 */
	private LinearLayout dotLayout;

	/**
	 * 翻页控件
	 */
	private ViewPager imageViewPager;

	/**
	 * 翻页事件处理
	 */
	private Handler swtichHandler = new Handler() {
		// Created in a field initializer, so it runs on the Looper of the thread that constructed
		// the view; it applies the index that ScrollTask computed.
		@Override
		public void handleMessage(Message msg) {
			imageViewPager.setCurrentItem(currentItem);
		}
	};

	private LinearLayout.LayoutParams layoutParams;

	/**
	 * 图片绘制
	 */
	private ShapeDrawable pressedShapeDrawable;
	private ShapeDrawable normalShapeDrawable;

	/**
	 * 定时器
	 */
	private ScheduledExecutorService scheduledExecutorService;

	/**
	 * 滑动显示图片处理
	 */
	private SlideImageAdapter imageAdapter;

	public SlideImageView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public SlideImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	private void init() {
		LayoutParams imageViewPagerLayoutParams = new LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		imageViewPager = new ViewPager(context);
		imageViewPager.setPersistentDrawingCache(ViewPager.PERSISTENT_ALL_CACHES);
		addView(imageViewPager, imageViewPagerLayoutParams);

		LayoutParams dotLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		dotLayoutParams.addRule(CENTER_HORIZONTAL);
		dotLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
		dotLayout = new LinearLayout(context);
		dotLayout.setOrientation(LinearLayout.HORIZONTAL);
		dotLayoutParams.bottomMargin = 15;
		addView(dotLayout, dotLayoutParams);

		// One params object of 15 by 15 pixels is shared by all dots.
		layoutParams = new LinearLayout.LayoutParams(15, 15);

	}

	/**
	 * 添加图片的URL地址列表
	 * 
	 * @param list
	 */
	public void bulider(List<String> list) {
		FrameConfig.getInstance().getThemeColor().intValue();
		pressedShapeDrawable = new ShapeDrawable(true);
		normalShapeDrawable = new ShapeDrawable(false);
		this.imageList = list;
		dotLayout.removeAllViews();
		buttonArray = new Button[imageList.size()];
		for (int i = 0, len = imageList.size(); i < len; i++) {
			Button view = new Button(context);
			// A single image shows no dot.
			if(len == 1)
				view.setVisibility(View.GONE);
			view.setId(i);
			layoutParams.leftMargin = 3;
			layoutParams.rightMargin = 3;
			// The first dot starts highlighted, matching the listener's initial oldPosition of 0.
			if (i == 0) {
				view.setBackgroundDrawable(pressedShapeDrawable);
			} else {
				view.setBackgroundDrawable(normalShapeDrawable);
			}
			dotLayout.addView(view, layoutParams);
			buttonArray[i] = view;
		}
		imageAdapter = new SlideImageAdapter(context, imageList);
		imageViewPager.setAdapter(imageAdapter);
		imageViewPager.setOnPageChangeListener(new SwtichImageChangeListener());
		imageViewPager.setCurrentItem(currentItem);
	}

	/**
	 * 设置图片点击监听器
	 */
	public void setOnImageClickListener(SlideImageAdapter.OnImageClickListener onImageClickListener) {
		// imageAdapter exists only after bulider, so call this afterwards.
		imageAdapter.setOnImageClickListener(onImageClickListener);
	}

	/**
	 * 开始自动轮播
	 */
	public void onStart() {
		// A new executor is made only when none exists or the last one was shut down, so repeated
		// onStart calls do not stack timers; the first switch comes after 5 seconds, then one
		// every 10 seconds.
		if (scheduledExecutorService == null || scheduledExecutorService.isShutdown()) {
			System.out.println("onstart ......");
			scheduledExecutorService = Executors
					.newSingleThreadScheduledExecutor();
			scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 5,
					10, TimeUnit.SECONDS);
		}
	}

	/**
	 * 停止自动轮播
	 */
	public void onStop() {
		if (scheduledExecutorService != null) {
			System.out.println("onstop ......");
			// shutdown stops further runs, and the next onStart builds a new executor.
			scheduledExecutorService.shutdown();
		}
	}

	private class SwtichImageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Index of the dot currently highlighted; it starts at 0 like bulider's first dot.
		 */
		private int oldPosition = 0;

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			SlideImageView.this.currentItem = position;
			buttonArray[oldPosition].setBackgroundDrawable(normalShapeDrawable);
			buttonArray[position].setBackgroundDrawable(pressedShapeDrawable);
			oldPosition = position;
		}
	}

	/**
	 * 自动循环轮番展示图片线程
	 */
	private class ScrollTask implements Runnable {
		public void run() {
			synchronized (imageViewPager) {
				// Wraps around: with 3 images, index 2 becomes 0; an empty list gives length 0 and
				// the modulo throws ArithmeticException, so at least one image is needed.
				currentItem = (currentItem + 1) % buttonArray.length;
				swtichHandler.obtainMessage().sendToTarget();
			}
		}
	}

	/**
	 * 图片点击事件监听器
	 */
	public interface OnCurrentClickListener {
		public void onClick(SlideImageView view);
	}
	
	public ViewPager getViewPager() {
		return imageViewPager;
	}

}
