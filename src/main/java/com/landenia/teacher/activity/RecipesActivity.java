/*
 * Shows a paged recipe list with pull-to-refresh, load-more on scroll or a footer tap, and a
 * button that opens the add screen. loadData fetches one page on a worker thread and tags the
 * reply message with its page number. On the main thread, dataHandler clears the rows for page 1
 * or appends a later page, advances currentPage while the reply says more pages exist, and updates
 * the footer. isLoad lets only one fetch run at a time, hasMore stops paging, and querySearch
 * resets paging to page 1. onCreate loads once, and every onResume calls querySearch.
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

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.RecipesAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TRecipes;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecipesActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {
	private Context 							context;
	private Activity							activity;
	private RecipesAdapter							adapter;
	private CustomProgressDialog 				progressDialog;	
	private PullRefreshView						pullView;
	private SliderView 							listView;
	/**
	 * Built in initViews, one for each activity.
	 */
	private LinearLayout 				footerLayout;
	private Button 								loadMoreButton;
	
	private ImageView							addRecipesBtn, backBtn;
	
	private List<Map<String,Object>>			dataList = new ArrayList<Map<String,Object>>();
	/**
	 * False while a fetch is in flight; loadData returns at once while it is false, and the
	 * handler sets it back to true after a reply.
	 */
	private boolean								isLoad = true;
	/**
	 * Taken from each successful reply; while false, loadData does nothing until querySearch sets
	 * it to true again.
	 */
	private boolean								hasMore = true;
	/**
	 * True for pull or resume refreshes, which build no progress dialog and leave the footer
	 * alone; false for load-more.
	 */
	private boolean								isRefresh = false;
	/**
	 * Next page to request, starting at 1; the handler adds 1 after a successful page when more
	 * exist.
	 */
	private int									currentPage = 1;
	
	private Handler	dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// For example, page 2 is loading when querySearch sets currentPage to 1, and its
				// loadData returns early because isLoad is false; the page-2 reply then fails this
				// test.
				if (msg.arg1 != currentPage) {
					// A reload from page 1 started while this later page was loading: the
					// page is dropped and page 1 is loaded instead.
					progressDialog.dismiss();
					isLoad = true;
					loadData();
					return;
				}
				//如果是刷新
	            if(msg.arg1 == 1){
	            	dataList.clear();
	            }
	            
				TRecipes tRecipes = (TRecipes) msg.obj;
	            Integer code = ParamUtil.parseInteger(tRecipes.getCode()+"", 0);
	            if(code.equals(200)) {
	            	List<Map<String, Object>> data = tRecipes.getData();
	            	// The reply's rows go after the existing ones, which a page-1 reply has just
	            	// cleared.
	            	for (Map<String, Object> map : data){
	            		dataList.add(map);
	            	}
	            	
	            	// With more pages, the next request asks for the following page. Otherwise a
	            	// list with rows loses its footer, and an empty list shows the no-data text
	            	// there. For example, a first page of 3 rows with hasMore false removes the
	            	// footer.
	            	hasMore = tRecipes.isHasMore();
		        	if(hasMore){
		        		currentPage += 1;//当前页面加1
		        	} else {
		        		if(listView.getFooterViewsCount() > 0){
		        			if(dataList.size() > 0){
		        				listView.removeFooterView(footerLayout);  
		        			} else {
		        				loadMoreButton.setText(R.string.message_no_data);  
		        			}
		        		}
		        	}	            	
	            } else {
	        		 // A failed code keeps the rows, currentPage and hasMore, so tapping the
	        		 // footer retries the same page.
	        		 loadMoreButton.setText(R.string.message_load_failure);  
	            }
	            
	            adapter.notifyDataSetChanged();
		            
				progressDialog.dismiss();
				pullView.finishRefresh();
				
                // Set only after the reply is fully handled, so the next loadData call can start a
                // fetch.
                isLoad = true;
				break;
			default:
				break;
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipes);
		
		context = this;
		activity = this;

		initViews();
		bindEvents();
		
		loadData();
	}
	
	/**
	 * Also runs right after onCreate's own loadData. That first fetch has set isLoad to false, so
	 * this call only resets the paging state and its loadData returns early.
	 */
	@Override
	protected void onResume() {
		querySearch();
		super.onResume();
	}

	@Override
	protected void initViews() {
		listView = (SliderView) findViewById(R.id.recipes_list_view);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		addRecipesBtn = (ImageView) findViewById(R.id.recipes_add_recipes_btn);
		
		// The footer holds one transparent button that shows loading, no-data or failure text and
		// requests the next page when tapped.
		footerLayout = new LinearLayout(context);   
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);   
        layoutParams.setMargins(10, 10, 10, 10);   
        loadMoreButton = new Button(context); 
        loadMoreButton.setBackgroundColor(Color.TRANSPARENT); 
        loadMoreButton.setTextSize(12); 
        loadMoreButton.setTextColor(Color.GRAY); 
        footerLayout.addView(loadMoreButton,layoutParams);
        listView.addFooterView(footerLayout);
        
        listView.setRightViewWidth(AppContext.getInstance().getSliderViewWidth());
        
        pullView = (PullRefreshView) findViewById(R.id.pull_view_recipes);
		adapter = new RecipesAdapter(this, dataList, listView);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addRecipesBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isRefresh = false;
				loadData();
			}
		});
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
	
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// When scrolling stops with the last item visible, the next page is asked
						// for; loadData ignores the call while a fetch runs or when no pages
						// remain.
						if (listView.getLastVisiblePosition() == (listView               
								.getCount() - 1)) {   
							isRefresh = false;
							loadData();                     
						}    
						if (listView.getFirstVisiblePosition() == 0) { 
						}   
						break;   
				}
			} 
		});
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.recipes_add_recipes_btn:
			ActivityTool.indent(RecipesActivity.this, AddRecipesActivity.class);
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
     * Starts over from page 1 without a new progress dialog; the page-1 reply clears the old rows
     * before adding the new ones.
     */
    public void querySearch(){
    	//刷新
    	isRefresh = true;
    	hasMore = true;
    	currentPage = 1;
    	loadData();
    }	
	
    public void loadData(){
    	if(hasMore){
    		if(!isLoad) {
    			return;
    		}

    		// Load-more builds a progress dialog, shows the loading text, and puts the footer back
    		// if an earlier last page removed it; refreshes skip this step.
    		if(!isRefresh) {
				progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
				loadMoreButton.setText(R.string.message_loading);
				if(listView.getFooterViewsCount() == 0) {
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}                
    		}

    		// Cleared before the thread starts, so any further call in the meantime returns early.
    		this.isLoad = false;
        	// The reply carries this page: page 1 replaces the rows, a later page is appended.
        	final int page = currentPage;
        	Thread workThread = new Thread(){
        		public void run(){
        			AppContext appContext = AppContext.getInstance(); 
        			TRecipes tRecipes = appContext.queryRecipesList(activity, page);
        	        
        			dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, tRecipes));
        		}
        	};
        	workThread.start();
    	}
    }
}
