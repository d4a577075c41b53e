/*
 * Shows a paged grid of teachers, loading each page on a worker thread and applying it on the main
 * thread through dataHandler. loadData requests currentPage only when isLoad and hasMore allow it.
 * The handler appends rows to dataList, or replaces them for page 1, and the adapter reads that
 * list. It then advances currentPage or hides the load-more button. querySearch resets paging to
 * page 1 and runs on every resume and pull-to-refresh, while the load-more button and reaching the
 * bottom of the scroll view fetch the next page; only managers see the add-teacher button.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.view.PullRefreshView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.TeacherAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TTeacher;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教师列表
 */
public class TeacherActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {
	private Button loadMoreButton;
	private Context context;
	private Activity activity;
	private NoScrollGridView listView;
	private ImageView backBtn;
	private TeacherAdapter adapter;
	/**
	 * Shared with the adapter built in initViews; it is changed in place and followed by
	 * notifyDataSetChanged, so assigning a new list here would leave the grid showing the old one.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ScrollView scrollView;
	private Integer screenWidth;
	private ImageView addTeacherBtn;
	private CustomProgressDialog progressDialog;
	private boolean isLoad = true;// 是否可以加载
	private boolean hasMore = true;// 是否有更多数据
	private boolean isRefresh = false;// 是否刷新中
	private PullRefreshView pullView;
	private int currentPage = 1;// 当前加载页数

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher);
		this.context = this;
		this.activity = this;
		DisplayMetrics dm = ActivityTool.displayMetrics(activity);
		screenWidth = dm.widthPixels;
		initViews();
		bindEvents();
		loadData();// 加载数据
	}

	/**
	 * Runs on the main thread and handles only what 0, posted by loadData's worker thread. It
	 * clears the list when the reply is page 1, so a refresh replaces the list and a load-more
	 * appends.
	 */
	private Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				if (msg.arg1 != currentPage) {
					// A reload from page 1 started while this later page was loading: the
					// page is dropped and page 1 is loaded instead.
					progressDialog.dismiss();
					isLoad = true;
					loadData();
					return;
				}
				if (msg.arg1 == 1) {
					dataList.clear();
				}
				TTeacher teachers = (TTeacher) msg.obj;
				// Any code other than 200 keeps the current rows and page number and puts failure
				// text on the button; isLoad is still reset below, so tapping the button retries
				// the same page.
				int code = ParamUtil.parseInteger("" + teachers.getCode(), 0);// 返回码判断
				if (code == 200) {
					List<Map<String, Object>> pageList = teachers.getData();
					for (Map<String, Object> mapItem : pageList) {
						dataList.add(mapItem);
					}
					// Once hasMore is false, loadData ignores every call until querySearch sets it
					// back to true, so scrolling to the bottom stops requesting pages.
					hasMore = teachers.isHasMore();
					if (hasMore) {
						currentPage++;
					} else {
						loadMoreButton.setVisibility(View.GONE);
					}
				} else {
					loadMoreButton.setText(R.string.message_load_failure);
				}
				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				// Called for every reply, load-more replies included, so the pull view's indicator
				// is closed whichever action started the request.
				pullView.finishRefresh();
				isLoad = true;
			}
		};
	};

	protected void onResume() {
		// On first start, onCreate's request is still in flight, so isLoad is false and this call
		// only resets paging to page 1 without sending a second request; the page 1 reply then
		// matches currentPage.
		querySearch();
		super.onResume();
	};

	@Override
	protected void initViews() {
		listView = (NoScrollGridView) findViewById(R.id.teacher_grid_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		scrollView = (ScrollView) findViewById(R.id.teacher_scrollView);
		loadMoreButton = (Button) findViewById(R.id.teacher_loading);
		addTeacherBtn = (ImageView) findViewById(R.id.teacher_add_teacher_btn);
		pullView = (PullRefreshView) findViewById(R.id.pull_view_teacher);// 刷新视图
		adapter = new TeacherAdapter(this, dataList, screenWidth);
		listView.setAdapter(adapter);
		if (AppContext.getInstance().isManager()) {
			addTeacherBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addTeacherBtn.setOnClickListener(this);
		// 加载更多按钮点击事件
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clearing isRefresh makes loadData show the progress dialog and the loading text
				// on the button.
				isRefresh = false;
				loadData();
			}
		});
		// 列表滑动加载数据
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View view, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					// scrollView的scrollY
					int scrollY = view.getScrollY();
					// scrollView的height
					int height = view.getHeight();
					// scrollView子View的测量高度
					int scrollViewMeasuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
					if (scrollY == 0) {
						System.out.println("滑动到了顶端 view.getScrollY()=" + scrollY);
					}
					// A page is requested only when the bottom edge lines up exactly, e.g. child
					// height 2000, view height 800 and scrollY 1200; further move events during
					// that request are ignored by the isLoad check in loadData.
					if ((scrollY + height) == scrollViewMeasuredHeight) {
						isRefresh = false;
						loadData();
						System.out.println("滑动到了底部 scrollY=" + scrollY);
						System.out.println("滑动到了底部 height=" + height);
						System.out.println("滑动到了底部 scrollViewMeasuredHeight=" + scrollViewMeasuredHeight);
					}
					break;
				}
				// Returning false leaves the event to the ScrollView, so it still scrolls.
				return false;
			}
		});
		// 刷新事件
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.teacher_add_teacher_btn:
			ActivityTool.indent(activity, AddTeacherActivity.class);
			break;
		default:
			break;
		}

	}

	@Override
	public void onRefresh(PullRefreshView view) {
		querySearch();
	}

	/**
	 * 查询
	 */
	public void querySearch() {
		// With isRefresh true, loadData skips building the progress dialog and changing the button
		// text.
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}

	/**
	 * 数据加载
	 */
	public void loadData() {
		// isLoad stays false from here until the handler runs, so at most one page request is in
		// flight.
		if (hasMore && isLoad) {
			if (!isRefresh) {
				progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
				loadMoreButton.setText(R.string.message_loading);
				loadMoreButton.setVisibility(View.VISIBLE);
			}
			isLoad = false;
			// The reply carries this page: page 1 replaces the rows, a later page is appended.
			final int page = currentPage;
			new Thread() {
				public void run() {
					AppContext context = AppContext.getInstance();
					TTeacher teachers = context.queryTeacherList(activity, page);
					// The page travels in arg1 so the handler can compare it with currentPage,
					// which querySearch may have reset to 1 meanwhile.
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, teachers));
				}
			}.start();
		}
	}
}
