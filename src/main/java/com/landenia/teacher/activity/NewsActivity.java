/*
 * Shows the notice list in pages: a worker thread calls AppContext.queryNewsList for one page, and
 * dataHandler, back on the main thread, clears the rows for page 1 or appends later pages. Three
 * flags keep loads in order: isLoad blocks a second request while one is in flight, hasMore stops
 * paging once the server reports the last page, and isRefresh hides the progress dialog and footer
 * text during a reload from page 1. querySearch starts that reload on every resume and every
 * pull-down, while the footer button and scrolling to the bottom ask for the next page.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.view.PullRefreshView.RefreshListener;
import android.frame.view.SliderView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landenia.teacher.adapter.NewsAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TNews;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 园务公告列表页面
 * 
 *
 */
public class NewsActivity extends BaseActivity implements RefreshListener, OnClickListener {

	
	//控件
	private SliderView listView;
	private PullRefreshView pullView;
	private ImageView backBtn, addNewsBtn;
	//数据
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private NewsAdapter adapter;
	private CustomProgressDialog progressDialog;
	private LinearLayout footerLayout;
	private Button loadMoreButton;
	/**
	 * isLoad is false only while a request is in flight; hasMore turns false after a successful
	 * page that reports no more; isRefresh is true when the current load came from querySearch.
	 */
	private boolean isLoad = true, hasMore = true, isRefresh = false;
	/**
	 * Next page to request: it starts at 1, is reset to 1 by querySearch, and is raised only after
	 * a successful page that reports more.
	 */
	private int currentPage = 1;
	private Context context;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		context = this;
		activity = this;

		initViews();
		bindEvents();
		loadData();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Each time the screen comes back, the list is reloaded from page 1, so rows changed while
		// another screen was open show up.
		querySearch();
		super.onResume();
	}

	@Override
	protected void initViews() {
		listView = (SliderView) this.findViewById(R.id.news_list_view);
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		addNewsBtn = (ImageView) this.findViewById(R.id.news_add_news_btn);
		
		// The footer is built in code as a transparent gray button with 10 px margins; its text
		// shows the loading, no-data and failure states, and tapping it loads the next page.
		footerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerParams.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		footerLayout.addView(loadMoreButton, footerParams);
		listView.addFooterView(footerLayout);
		// The width of the slide-out right part comes from AppContext, the same value
		// DeanMailAdapter uses for its rows' right side.
		listView.setRightViewWidth(AppContext.getInstance().getSliderViewWidth());
		
		pullView = (PullRefreshView) this.findViewById(R.id.pull_view_news);
		// The adapter is given dataList itself, so the handler's clear and add calls appear after
		// notifyDataSetChanged.
		adapter = new NewsAdapter(this, dataList, listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addNewsBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = false;
				loadData();
			}

		});
		listView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// Only the idle state is handled. getCount includes the footer, so with 10 rows
				// the count is 11, and a load fires once position 10, the footer, is visible.
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 滚动到底部时加载下一页
					if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
						isRefresh = false;
						loadData();
					}
					listView.getFirstVisiblePosition();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		case R.id.news_add_news_btn:
			ActivityTool.indent(this, AddNewsActivity.class);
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
	 * dataList is not cleared here; old rows stay on screen until the page-1 reply arrives and the
	 * handler clears them.
	 */
	public void querySearch() {
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}

	public void loadData() {
		// Calls are ignored while a request is in flight or after the last page. Because
		// querySearch sets hasMore to true, a reload is held back only by isLoad.
		if (hasMore && isLoad) {
			if (!isRefresh) {
				progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
				loadMoreButton.setText(R.string.message_loading);
				// Puts the footer back if an earlier last-page reply removed it.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}
			}
			// Cleared before the thread starts, so taps and scroll events during the request do
			// not start a second one.
			isLoad = false;
			// The reply carries this page: page 1 replaces the rows, a later page is appended.
			final int page = currentPage;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TNews currentData = appContext.queryNewsList(activity, page);
					// arg1 carries the requested page and obj carries the TNews result, so the
					// handler can compare the page with currentPage.
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
				}
			}.start();
		}
	}

	/**
	 * The Handler is created while the activity is being built on the main thread, so
	 * handleMessage runs on the UI thread and can touch the views and dataList.
	 */
	private Handler dataHandler = new Handler() {
		@Override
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
				TNews currentData = (TNews) msg.obj;
				// The code is parsed from its string form with a default of 0, so a missing or
				// non-numeric code is treated as a failure.
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				if (code.equals(200)) {
					List<Map<String, Object>> pageList = currentData.getData();
					for (Map<String, Object> mapItem : pageList) {
						dataList.add(mapItem);
					}
					// Example: a successful page 2 with hasMore true sets currentPage to 3. With
					// hasMore false, the footer is removed if there are rows; otherwise it stays
					// and shows the no-data text.
					hasMore = currentData.isHasMore();
					if (hasMore) {
						++currentPage;
					} else {
						if (listView.getFooterViewsCount() > 0) {
							if (dataList.size() > 0) {
								listView.removeFooterView(footerLayout);
							} else {
								loadMoreButton.setText(R.string.message_no_data);
							}
						}
					}
				} else {
					// On failure, currentPage and hasMore do not change, so the next load asks for
					// the same page again.
					loadMoreButton.setText(R.string.message_load_failure);
				}

				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullView.finishRefresh();
				// isLoad is reset only after the views are updated, which lets loadData run again.
				isLoad = true;
			}

		}
	};

}
