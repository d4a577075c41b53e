/*
 * Lists classes page by page so the user can pick one and return it to the screen that opened this
 * one. loadData fetches currentPage on a worker thread, and dataHandler merges the reply on the
 * main thread. isLoad keeps one request in flight, and hasMore stops paging once the server
 * reports no more rows. Pull-down, onResume and querySearch restart from page 1, while scrolling
 * to the end or tapping the footer button asks for the next page. The "actionActivity" extra
 * decides which result a row tap returns.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectClassActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener{

	private Context context;
    private Activity activity;
    
    /**
     * Backs the SimpleAdapter directly, so rows are changed in place and announced with
     * notifyDataSetChanged instead of building a new adapter.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
    private ListView listView = null;
    private SimpleAdapter adapter = null;
    /**
     * Built in initViews, one for each activity.
     */
    private LinearLayout footerLayout;
    private Button loadMoreButton;
    
    /**
     * isLoad is false while a request is in flight and is set back to true only in dataHandler, so
     * loadData calls made in between do nothing.
     */
    private boolean isLoad = true;
    /**
     * Taken from each successful reply; once it is false, only querySearch turns it back on.
     */
    private boolean hasMore = true;
    /**
     * isRefresh marks a reload from page 1, which shows no dialog; a page 1 response replaces the
     * list instead of appending.
     */
    private boolean isRefresh = false;
    
    /**
     * The next page to request; it moves forward only after a successful reply that reports more
     * rows.
     */
    private int currentPage = 1;
	
    private PullRefreshView pullView;
    
    private ImageView backBtn;
    private ImageView addClassBtn;
    
    private CustomProgressDialog progressDialog;
    
    /**
     * Only "addTeacher" and "editTeacher" make a row tap return a result.
     */
    private String actionActivity;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_select);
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
		// On first launch, onCreate's loadData already has page 1 in flight, so this querySearch
		// finds isLoad false and sends nothing. On later returns to the screen it reloads from
		// page 1.
		querySearch();
		super.onResume();
	}

	@Override
	protected void initViews() {
		this.listView = (ListView) findViewById(R.id.class_list_view);
		this.backBtn = (ImageView)this.findViewById(R.id.system_btn_back);
		this.addClassBtn = (ImageView)this.findViewById(R.id.class_add_class_btn);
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
        // The footer is added before setAdapter, the order older ListView versions need for
        // footers; dataHandler takes it off once all rows are loaded.
        this.listView.addFooterView(this.footerLayout);
        /*
          上拉刷新
        */
        this.pullView = (PullRefreshView) findViewById(R.id.pull_view_class);
        
        // Each row shows only the map's "name" value, placed in item_class_name.
        String[] from = { "name" };
        int[] to = { R.id.item_class_name };
        adapter = new SimpleAdapter(context, dataList, R.layout.item_select_class, from, to);
        listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {		
		this.backBtn.setOnClickListener(this);
		this.addClassBtn.setOnClickListener(this);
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
	                	
	                    // getCount includes the footer, so this fires when the footer row is on
	                    // screen; loadData's hasMore and isLoad checks stop repeated idle events
	                    // from stacking requests.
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
		
		this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	// Position maps straight onto dataList because the list has no header views.
            	Map<String, Object> classMap = dataList.get(position);
            	
            	String classId = ParamUtil.parseString((String) classMap.get("classId"));
            	String className = ParamUtil.parseString((String) classMap.get("name"));
                
                System.out.println("actionActivity: " + actionActivity); 
                
                Activity mActivity = (Activity) context;
                
            	// For "addTeacher" the class id and name go back with result code 5, and for
            	// "editTeacher" with code 4; any other value leaves the tap without effect and the
            	// screen open.
            	if ("addTeacher".equals(actionActivity)) {  
                	Intent mIntent = new Intent(mActivity, AddTeacherActivity.class);  
                	mIntent.putExtra("classId", classId);
                	mIntent.putExtra("className", className);
                	mActivity.setResult(5, mIntent);                    
                	mActivity.finish();  
                } 
            
            	if ("editTeacher".equals(actionActivity)) {  
                	Intent mIntent = new Intent(mActivity, EditTeacherActivity.class);  
                	mIntent.putExtra("classId", classId);
                	mIntent.putExtra("className", className);
                	mActivity.setResult(4, mIntent);                    
                	mActivity.finish();  
                } 
            }
        });
        
        // Config supplies the frames the pull view animates while a refresh runs.
        this.pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
            case R.id.system_btn_back:
                finish();
            break;
            case R.id.class_add_class_btn:
            	ActivityTool.indent(activity, AddClassActivity.class);
            break;
	    }
	}
	
	@Override
	public void onRefresh(PullRefreshView pullView) {
		querySearch();
	}
	
	/**
	 * Resets paging to page 1 and marks a refresh; the handler clears the old rows when page 1 comes
	 * back.
	 */
	public void querySearch() {
        this.isRefresh = true;
        this.hasMore = true;
        this.currentPage = 1;
        loadData();
    }
	
	
	public void loadData() {
        // Calls made while a request is in flight or after the last page are ignored; a reload
        // asked for during a request is picked up by dataHandler's page check.
        if (hasMore && isLoad) {
        	// 显示进度条
            if (!isRefresh) {
                progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");              
                loadMoreButton.setText(R.string.message_loading);
                // Puts the footer back if it was removed after an earlier last page, so the
                // loading text shows again.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerLayout);
                    adapter.notifyDataSetChanged();
                }
            }
            
            isLoad = false;
            
            // The reply carries this page: page 1 replaces the rows, a later page is appended.
            final int page = currentPage;
            // The worker thread only fetches; it hands the result and page to dataHandler rather
            // than touching dataList or views.
            new Thread() {
                public void run() {
                	AppContext application = AppContext.getInstance();
                    TClass tClass = application.queryClassList(activity, page);
                    dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, tClass));
                }
            }.start();
        }
	}
	
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// For example, page 3 is in flight when a pull resets currentPage to 1: the reply
				// carries arg1 3, which differs, so it is discarded.
				if (msg.arg1 != currentPage) {
					// A reload from page 1 started while this later page was loading: the
					// page is dropped and page 1 is loaded instead.
					progressDialog.dismiss();
					// isLoad must be reset first or this loadData call would be ignored; isRefresh
					// is still true from querySearch, so page 1 is fetched without a new dialog.
					isLoad = true;
					loadData();
					return;
				}
				// The clear happens before the code check, so a failed page-1 reply leaves the
				// list empty.
				if(msg.arg1 == 1) {
                    dataList.clear();
                }

                TClass tClass = (TClass) msg.obj;
                
                // Any code other than 200 takes the failure branch with hasMore and currentPage
                // unchanged, so the next scroll or tap retries the same page.
                Integer code = ParamUtil.parseInteger(tClass.getCode() + "", 0);
                if (code.equals(200)) {
                    List<Map<String, Object>> data = tClass.getData();
                    for (Map classMap : data) {
                        dataList.add(classMap);
                    }
                    
                    hasMore = tClass.isHasMore();
                    
                    if (hasMore) {
                        currentPage++;
                    } else {
        				// On the last page the footer goes away if rows exist; with no rows it
        				// stays and shows the no-data text.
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
                // These steps run on success and failure alike: the adapter is told, the dialog
                // and pull animation end, and loadData is open again.
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
                pullView.finishRefresh();
                isLoad = true;
			}
		}
	};
}
