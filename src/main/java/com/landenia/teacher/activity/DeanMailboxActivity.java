/*
 * Lists the principal's mailbox in pages for manager users. The next page loads when the list is
 * scrolled to its end or the footer button is tapped, and loading restarts from page 1 on
 * pull-to-refresh or on resume. loadData starts a worker thread that queries one page and posts it
 * to dataHandler, which appends or replaces rows on the main thread. Three flags gate loading:
 * isLoad is false while a query is in flight, hasMore turns false after the last page, and
 * isRefresh suppresses the dialog and footer text for page-1 reloads. currentPage advances only
 * after a page succeeds and reports more.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.view.SliderView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landenia.teacher.adapter.DeanMailAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TMailBox;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 校长信箱 */
public class DeanMailboxActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {
	private Context context;
	private Activity activity;
	private CustomProgressDialog progressDialog;
	private DeanMailAdapter adapter;
	private LinearLayout footerLayout;// 加载更多布局
	private Button loadMoreButton;// 加载更多
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private SliderView listView;
	private PullRefreshView pullView;
	private ImageView backBtn;// 返回
	
	private boolean isLoad = true;// 是否可加载数据
	private boolean hasMore = true;// 是否有更多数据
	private boolean isRefresh = false;// 是否刷新
	private int currentPage = 1;//当前页
	
	/** 设置数据 */
    private Handler dataHandler = new Handler(){
		@Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	// For example, page 2 is loading when onResume calls querySearch. currentPage
            	// becomes 1, but isLoad is false, so nothing starts. The page-2 reply then fails
            	// this check, and page 1 is requested here.
            	if (msg.arg1 != currentPage) {
            		// A reload from page 1 started while this later page was loading: the
            		// page is dropped and page 1 is loaded instead.
            		progressDialog.dismiss();
            		isLoad = true;
            		loadData();
            		return;
            	}
            	// Page 1 replaces the rows, and clearing happens before the code check, so a
            	// failed page 1 leaves the list empty.
            	if(msg.arg1 == 1) {
            		dataList.clear();
            	}
            	TMailBox mailboxObj = (TMailBox)msg.obj;
            	Integer code = ParamUtil.parseInteger("" + mailboxObj.getCode(), 0);
    			if (code.equals(200)) {// 成功
        			List<Map<String, Object>> list = mailboxObj.getData();
					for(Map<String, Object> item : list) {
						dataList.add(item);
					}
					// For example, with currentPage 3 and hasMore true, the next load asks for
					// page 4. With hasMore false, loadData does nothing until querySearch resets
					// it.
					hasMore = mailboxObj.isHasMore();
					if(hasMore) {
						currentPage++;
					} else if (listView.getFooterViewsCount() > 0) {
						if(dataList.size() > 0) {
							listView.removeFooterView(footerLayout);
						} else {
							// 没有数据
							loadMoreButton.setText(R.string.message_no_data);
						}
					}
				} else {
					// 加载失败
					loadMoreButton.setText(R.string.message_load_failure);
				}
    			adapter.notifyDataSetChanged();
    			progressDialog.dismiss();
            	pullView.finishRefresh();
                // Setting isLoad last re-opens loadData, and because a failure changes neither
                // hasMore nor currentPage, the next scroll retries the same page.
                isLoad = true;
            }
        }
    };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dean_mailbox);
		context = this;
		activity = this;
		//不是院长身份则跳至老师信箱
		if (!AppContext.getInstance().isManager()) {
			// Non-managers are sent to the teacher mailbox, and this screen closes without loading.
			ActivityTool.indent(this, DeanMailboxTeacherActivity.class);
			finish();
			return;
		}
		initViews();
		bindEvents();
		// onResume runs right after this and calls querySearch, which finds isLoad false and
		// starts nothing, so page 1 is fetched once.
		loadData();
	}
	
	@Override
	protected void onResume(){
		// Every time the screen becomes visible, the list restarts from page 1.
		querySearch();
		super.onResume();
	}

	@Override
	protected void initViews() {
		listView = (SliderView)findViewById(R.id.dean_mailbox_list_view);
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		
		footerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams footerParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerParameter.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		footerLayout.addView(loadMoreButton, footerParameter);
		listView.addFooterView(footerLayout);
		listView.setRightViewWidth(AppContext.getInstance().getSliderViewWidth());
		
	    pullView = (PullRefreshView)findViewById(R.id.pull_view_dean_mailbox);
		// The adapter also gets the list view, and dataList is only changed in place, so the
		// adapter sees every page added to it.
		adapter = new DeanMailAdapter(this, dataList, listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A footer tap counts as paging, so loadData shows the dialog and the loading
				// text.
				isRefresh = false;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 空闲状态
						// getCount includes the footer row, so this fires once the end of the list
						// is visible, and loadData ignores it while a load runs or after the last
						// page.
						if(listView.getLastVisiblePosition() == listView.getCount() - 1) {
							isRefresh = false;
							loadData();
						}
						@SuppressWarnings("unused")
						int firstItem = listView.getFirstVisiblePosition();
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 划动状态
						break;
					case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触屏状态
						break;
				}
			}
			public void onScroll(AbsListView view,
					int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.system_btn_back:// 返回
				finish();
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
	 * */
	public void querySearch() {
		// Only the flags are reset, so the rows stay until the page-1 reply clears them and the
		// list does not go blank during a refresh.
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
	    loadData();
	}
	
	public void loadData() {
		// Calls made while a page is in flight or after the last page return without doing
		// anything.
		if(hasMore && isLoad) {
			if(!isRefresh) {
				progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
				loadMoreButton.setText(R.string.message_loading);
				if(listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}
			}
			isLoad = false;
			// The reply carries this page: page 1 replaces the rows, a later page is appended.
			final int page = currentPage;
			new Thread() {
				@Override
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// The page number travels as arg1 so the handler can compare it with
					// currentPage, and the final local keeps it fixed even if querySearch changes
					// currentPage meanwhile.
					TMailBox mailboxObj = appContext.queryMailBoxList(activity, page);
					// 跟新界面
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, mailboxObj));
				}
			}.start();
		}
	}
}
