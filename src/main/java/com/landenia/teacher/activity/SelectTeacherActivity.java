/*
 * Lists teachers page by page and lets the user add one. loadData fetches currentPage on a worker
 * thread, and dataHandler merges the reply on the main thread. isLoad allows one request at a
 * time, and hasMore stops paging after the last page. onResume, pull-to-refresh and querySearch
 * reload from page 1, while scrolling to the footer or tapping its button fetches the next page.
 * The "actionActivity" extra is handed to SelectTeacherAdapter; no row click listener is set here.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

import com.landenia.teacher.adapter.SelectTeacherAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TTeacher;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectTeacherActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener{

	private Context context;
    private Activity activity;
    
    /**
     * Shared with the adapter, so rows are changed in place and shown after notifyDataSetChanged.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private ListView listView = null;
    private SelectTeacherAdapter adapter = null;
    /**
     * Built in initViews, one for each activity.
     */
    private LinearLayout footerLayout;
    private Button loadMoreButton;
    
    /**
     * False while a request is in flight; only dataHandler sets it back to true, so loadData calls
     * in between do nothing.
     */
    private boolean isLoad = true;
    private boolean hasMore = true;
    /**
     * True for a reload from page 1, which shows no dialog; scrolling and the footer button set it
     * back to false.
     */
    private boolean isRefresh = false;
    
    /**
     * Advanced only after a successful reply that reports more rows.
     */
    private int currentPage = 1;
	
    private PullRefreshView pullView;
    
    private ImageView backBtn;
    private ImageView addTeacherBtn;
    
    private CustomProgressDialog progressDialog;
    
    private String actionActivity;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_select);
		this.context = this;
        this.activity = this;
        Intent intent = getIntent();
        actionActivity = ParamUtil.parseString(intent.getExtras().getString("actionActivity"));
        System.out.println("actionActivity: " + actionActivity);
        initViews();
        bindEvents();
 		loadData();
	}
	
	@Override
	protected void onResume() {
		// The first onResume finds onCreate's page-1 request still in flight and sends nothing;
		// later returns reload from page 1.
		querySearch();
		super.onResume();
	}

	@Override
	protected void initViews() {
		this.listView = (ListView) findViewById(R.id.teacher_list_view);
		this.backBtn = (ImageView)this.findViewById(R.id.system_btn_back);
		this.addTeacherBtn = (ImageView)this.findViewById(R.id.teacher_add_teacher_btn);
        this.footerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        params.setMargins(10, 10, 10, 10);
        this.loadMoreButton = new Button(context);
        this.loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
        this.loadMoreButton.setTextSize(12);
        this.loadMoreButton.setTextColor(Color.GRAY);
        this.footerLayout.addView(this.loadMoreButton, params);
        // Added before setAdapter, the order older ListView versions need for footers.
        this.listView.addFooterView(this.footerLayout);
        /*
          上拉刷新
        */
        this.pullView = (PullRefreshView) findViewById(R.id.pull_view_teacher);
        
        // actionActivity is parsed in onCreate before initViews runs, so the adapter gets the
        // parsed value.
        adapter = new SelectTeacherAdapter(this, dataList, actionActivity);
        listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {		
		this.backBtn.setOnClickListener(this);
		this.addTeacherBtn.setOnClickListener(this);
		this.loadMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isRefresh = false;
                loadData();
            }
        });
		
		this.listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
	            public void onScrollStateChanged(AbsListView view,
	                    int scrollState) {
	                switch (scrollState) {
	                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
	                    break;
	                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
	                	
	                    // getCount includes the footer, so reaching the footer triggers the next
	                    // page; loadData's guards absorb repeated idle events.
	                    if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
	                        isRefresh = false;
	                        loadData();
	                    }
	                    listView.getFirstVisiblePosition();
	                    break;
	                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
	                    break;
	                default:
	                    break;
	                }
	            }
	
	            public void onScroll(AbsListView view, int firstVisibleItem,
	                    int visibleItemCount, int totalItemCount) {
	
	            }
	        });
		
        
        this.pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.system_btn_back:
                finish();
            break;
            case R.id.teacher_add_teacher_btn:
            	ActivityTool.indent(activity, AddTeacherActivity.class);
            break;
	    }
	}
	
	@Override
	public void onRefresh(PullRefreshView pullView) {
		querySearch();
	}
	
	/**
	 * Resets paging to page 1; old rows stay on screen until the page-1 reply clears them.
	 */
	public void querySearch() {
        this.isRefresh = true;
        this.hasMore = true;
        this.currentPage = 1;
        loadData();
    }
	
	
	public void loadData() {
        // Ignored while a request is in flight or after the last page; a reload asked for
        // meanwhile is restarted by dataHandler.
        if (hasMore && isLoad) {
        	// 显示进度条
            if (!isRefresh) {
                progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");              
                loadMoreButton.setText(R.string.message_loading);
                // Puts the footer back if an earlier last page removed it.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerLayout);
                    adapter.notifyDataSetChanged();
                }
            }
            
            isLoad = false;
            
            // The reply carries this page: page 1 replaces the rows, a later page is appended.
            final int page = currentPage;
            // The page number travels in arg1, so the handler can tell whether the reply still
            // matches currentPage.
            new Thread() {
                public void run() {
                	AppContext application = AppContext.getInstance();
                    TTeacher tTeacher = application.queryTeacherList(activity, page);
                    dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, tTeacher));
                }
            }.start();
        }
	}
	
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// For example, page 2 is loading when onResume resets currentPage to 1: the reply
				// with arg1 2 is dropped.
				if (msg.arg1 != currentPage) {
					// A reload from page 1 started while this later page was loading: the
					// page is dropped and page 1 is loaded instead.
					progressDialog.dismiss();
					// Reset before the call, or loadData would ignore it; isRefresh is still true,
					// so page 1 loads without a dialog.
					isLoad = true;
					loadData();
					return;
				}
				// Cleared before the code check, so a failed page-1 reply leaves the list empty.
				if(msg.arg1 == 1) {
                    dataList.clear();
                }

                TTeacher tTeacher = (TTeacher) msg.obj;
                
                // A code other than 200 leaves hasMore and currentPage as they were, so the next
                // attempt asks for the same page.
                Integer code = ParamUtil.parseInteger(tTeacher.getCode() + "", 0);
                if (code.equals(200)) {
                    List<Map<String, Object>> data = tTeacher.getData();
                    for (Map TeacherMap : data) {
                        dataList.add(TeacherMap);
                    }
                    
                    hasMore = tTeacher.isHasMore();
                    
                    if (hasMore) {
                        currentPage++;
                    } else {
        				// With rows present the footer is removed; with none it stays and shows
        				// the no-data text.
        				if(listView.getFooterViewsCount() > 0){
        					if(dataList.size() > 0){
        						listView.removeFooterView(footerLayout);
                            } else {
                            	loadMoreButton.setText(R.string.message_no_data);
                            }
            			}
                    }
                } else {
                	loadMoreButton.setText(R.string.message_load_failure);
                }
                // Runs for success and failure alike, ending the dialog and pull animation and
                // reopening loadData.
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
                pullView.finishRefresh();
                isLoad = true;
			}
		}
	};
}
