/*
 * Lists, page by page, the parents of the class whose id is passed in the "classId" extra, with
 * pull-to-refresh and load-more. The add button is set visible only when that id matches
 * AppContext.queryClassId. loadData issues one background request for currentPage and posts it to
 * dataHandler, which runs on the main thread, updates dataList in place and refreshes the adapter.
 * isLoad, hasMore, isRefresh and currentPage are shared by the tap, scroll and pull paths.
 * querySearch resets them for a reload from page 1, which onResume also triggers.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.view.PullRefreshView.RefreshListener;
import android.frame.view.SliderView;
import android.frame.widget.UIHelper;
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

import com.landenia.teacher.adapter.PatriarchAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TPatriarch;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 家长页面
 * 
 *
 */
public class PatriarchActivity extends BaseActivity implements RefreshListener, OnClickListener {

	
	//控件
	private SliderView listView;
	private PullRefreshView pullView;
	private ImageView backBtn, addPatriarchBtn;
	//数据
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private PatriarchAdapter adapter;
	private CustomProgressDialog progressDialog;
	private LinearLayout footerLayout;
	private Button loadMoreButton;
	/**
	 * isLoad blocks overlapping requests, and hasMore turns false once the server reports the last
	 * page. isRefresh marks reloads from pull or resume, which show no dialog and leave the footer
	 * text alone.
	 */
	private boolean isLoad = true, hasMore = true, isRefresh = false;
	private int currentPage = 1;
	private Context context;
	private Activity activity;
	/**
	 * Sent with every page request, so all pages in the list come from the same class.
	 */
	private String classId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patriarch);

		context = this;
		activity = this;

		initViews();
		bindEvents();
		
		classId = ParamUtil.parseString(getIntent().getStringExtra("classId"));
		if ("".equals(classId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		
		String userClassId = AppContext.getInstance().queryClassId();
		// Compared as strings; only on a match is the button set visible here.
		if(classId.equals(userClassId)){
			addPatriarchBtn.setVisibility(View.VISIBLE);
		}

		loadData();
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() {
		// Right after onCreate, the first load is still running, so isLoad is false and this only
		// resets the page state. On later returns, such as from AddPatriarchActivity, it reloads
		// the list from page 1.
		querySearch();
		super.onResume();
	}

	@Override
	protected void initViews() {
		listView = (SliderView) this.findViewById(R.id.patriarch_list_view);
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		addPatriarchBtn = (ImageView) this.findViewById(R.id.patriarch_add_patriarch_btn);
		
		footerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footerParams.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		footerLayout.addView(loadMoreButton, footerParams);
		// The footer's single button serves as the load-more control and as the status line for
		// loading, no data and load failure.
		listView.addFooterView(footerLayout);
		listView.setRightViewWidth(AppContext.getInstance().getSliderViewWidth());
		
		pullView = (PullRefreshView) this.findViewById(R.id.pull_view_patriarch);
		adapter = new PatriarchAdapter(this, dataList, listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addPatriarchBtn.setOnClickListener(this);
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
		case R.id.patriarch_add_patriarch_btn:
			ActivityTool.indent(this, AddPatriarchActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh(PullRefreshView view) {
		querySearch();
	}

	public void querySearch() {
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}

	public void loadData() {
		// Taps and scroll events while a request runs, or after the last page, do nothing.
		if (hasMore && isLoad) {
			if (!isRefresh) {
				progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
				loadMoreButton.setText(R.string.message_loading);
				// Restores the footer taken off when an earlier reply was the last page, after a
				// reload has set hasMore true again.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}
			}
			isLoad = false;
			// The reply carries this page: page 1 replaces the rows, a later page is appended.
			final int page = currentPage;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TPatriarch currentData = appContext.queryPatriarchList(activity, classId, page);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
				}
			}.start();
		}
	}

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// The reload that set currentPage back to 1 had its loadData skipped because
				// isLoad was still false, so the page-1 request is issued from here.
				if (msg.arg1 != currentPage) {
					// A reload from page 1 started while this later page was loading: the
					// page is dropped and page 1 is loaded instead.
					progressDialog.dismiss();
					isLoad = true;
					loadData();
					return;
				}
				// Cleared before the code is checked, so a failed page-1 reply leaves an empty
				// list.
				if (msg.arg1 == 1) {
					dataList.clear();
				}
				TPatriarch currentData = (TPatriarch) msg.obj;
				// Parsed from text with 0 as the fallback, so anything that does not come out as
				// 200 counts as a failure.
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				if (code.equals(200)) {
					List<Map<String, Object>> pageList = currentData.getData();
					for (Map<String, Object> mapItem : pageList) {
						dataList.add(mapItem);
					}
					hasMore = currentData.isHasMore();
					// Example: page 1 succeeds with more to come, so currentPage becomes 2. When a
					// later reply reports no more, the footer is removed if rows exist, or says no
					// data if the list is empty.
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
					// hasMore and currentPage are left unchanged, so the next load retries the
					// same page.
					loadMoreButton.setText(R.string.message_load_failure);
				}

				adapter.notifyDataSetChanged();
				progressDialog.dismiss();
				pullView.finishRefresh();
				// Set last, so no new request starts until this reply has been fully applied.
				isLoad = true;
			}

		}
	};

}
