package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.DeanMailTeacherAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TMailBox;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 校长信箱
 */
public class DeanMailboxTeacherActivity  extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {
	/**
	 * Only the Context is held here; the same instance is also stored in activity, which is handed
	 * to AppContext.
	 */
	private Context context;
	private Activity activity;
	private ListView listView;
	/**
	 * Built in initViews, one for each activity; loadData re-adds it and the handler removes it.
	 */
	private LinearLayout footerLayout;
	private Button loadMoreButton;
    // header view
    private PullRefreshView pullView;
	// View
	private ImageView backBtn;
	private ImageView addBtn;
	// Adapter
	private DeanMailTeacherAdapter adapter;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private CustomProgressDialog progressDialog;
	// Tool
	private boolean isLoad = true;
	private boolean hasMore = true;
	private boolean isRefresh = false;
	private int currentPage = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_dean_mailbox_teacher);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		// The first page is requested here, then onResume calls querySearch at once. While the
		// first request is still running, the isLoad guard skips that second call. The first
		// response is page 1, so it clears the list before filling it.
		loadData();
	}

	@Override
	protected void onResume() {
		// Runs on every return to this screen, including coming back from AddDeanMailboxActivity,
		// so the list reloads from page 1.
		querySearch();

		super.onResume();
	}

	@Override
	protected void initViews() {
		listView = (ListView) findViewById(R.id.dean_mailbox_list_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		addBtn = (ImageView) findViewById(R.id.dean_mailbox_add_dean_mailbox_btn);
		footerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerParams.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		footerLayout.addView(loadMoreButton, footerParams);
		listView.addFooterView(footerLayout);
		pullView = (PullRefreshView) findViewById(R.id.pull_view_dean_mailbox);
		
		adapter = new DeanMailTeacherAdapter(this, dataList);
		listView.setAdapter(adapter);
		
		
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isRefresh = false;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch(scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// getCount includes the footer, so this fires when the footer row becomes
					// visible after scrolling stops. The hasMore and isLoad checks in loadData
					// stop repeat or extra requests.
					if (listView.getLastVisiblePosition() == (listView.getCount()-1)) {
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
        pullView.setRefreshListener(this,Config.animationDrawableArray(context));
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_btn_back:
				finish();
				break;
			case R.id.dean_mailbox_add_dean_mailbox_btn:
				ActivityTool.indent(DeanMailboxTeacherActivity.this, AddDeanMailboxActivity.class);
				break;
		}
	}
	
	@Override
	public void onRefresh(PullRefreshView view) {
		querySearch();
	}

	/**
	 * 下拉刷新数据
	 */
	public void querySearch() {
		// The flags are reset before loadData because hasMore may be false from an earlier last
		// page. Without this, the guard would block the refresh.
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	public void loadData() {
		// Only one request runs at a time. isLoad is false from here until the handler sets it
		// back, and nothing is requested once the server reports no more pages.
		if (hasMore && isLoad) {
			// 非下拉刷新时显示加载提示
			if (!isRefresh) {
				// 进度条
				progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
				loadMoreButton.setText(R.string.message_loading);
				// The footer is removed after the last page, so a later load adds it back before
				// showing the loading text.
				if (listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}
			}
			// Cleared before the thread starts, so a second tap or scroll in between is ignored.
			isLoad = false;
			// The reply carries this page: page 1 replaces the rows, a later page is appended.
			final int page = currentPage;
			new Thread() {
				@Override
				public void run() {
					AppContext appContext = AppContext.getInstance();
					final TMailBox currentData = appContext.queryTeacherMailBoxList(activity, page);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
				}
			}.start();
		}
	}
	
	/**
	 * Runs on the main thread. what 0 carries the TMailBox of one page request.
	 */
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			switch (message.what) {
				case 0:
					if (message.arg1 != currentPage) {
						// A reload from page 1 started while this later page was loading: the
						// page is dropped and page 1 is loaded instead.
						progressDialog.dismiss();
						isLoad = true;
						loadData();
						return;
					}
					// 下拉刷新操作时，初始化数据
					if (message.arg1 == 1) {
						dataList.clear();
					}
					TMailBox mailBox = (TMailBox) message.obj;
					// A missing or unparsable code becomes 0 and takes the failure branch.
					Integer code = ParamUtil.parseInteger(mailBox.getCode() + "", 0);
					if (code.equals(200)) {
						List<Map<String, Object>> rows = mailBox.getData();
						for (Map<String, Object> mapItem : rows) {
							dataList.add(mapItem);
						}
						hasMore = mailBox.isHasMore();
						// 判断是否可以加载更多
						if (hasMore) {
							// The page number moves on only after a successful page that reports
							// more data. A failed page is requested again with the same number.
							currentPage++;		// 页数加一
						} else {
							// 没有更多数据时分两种情况：列表有数据则移除底部按钮，否则提示无数据
							if (listView.getFooterViewsCount() > 0) {
								if (dataList.size() > 0) {
									listView.removeFooterView(footerLayout);
								} else {
									loadMoreButton.setText(R.string.message_no_data);
								}
							}
						}
					} else {
						loadMoreButton.setText(R.string.message_load_failure);
					}
					adapter.notifyDataSetChanged();
					progressDialog.dismiss();
					pullView.finishRefresh();
					// Set last, so another load can start only after this response has been fully
					// applied.
					isLoad = true;
					break;
			}
		}
	};
}
