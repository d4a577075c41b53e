/*
 * Shows a paged list of class posts of one type, taken from the launching intent, and lets the
 * user comment on them. loadData fetches a page on a worker thread and posts it to dataHandler,
 * which fills the shared dataList that the adapter renders. The flags isLoad, hasMore and
 * isRefresh, together with currentPage, decide whether a fetch may start, whether a progress
 * dialog shows and which page comes next. querySearch resets paging to page 1 and serves
 * pull-to-refresh, resume and a successful comment. A comment travels from CommentDialog through
 * saveMethod to addCommunicationEval and returns through the same handler.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.view.PullRefreshView.RefreshListener;
import android.frame.widget.UIHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.adapter.CommunicationAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.landenia.teacher.tool.CommentDialog.SaveListener;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TCommunication;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 班级相册
 */
public class ClassAlbumActivity extends BaseActivity implements RefreshListener,SaveListener,OnClickListener{
	/** 上下文 **/
	private Context context;
	private Activity activity;
	/** 标题 **/
	private TextView titleView;
	
	/** 返回按钮 **/
	private ImageView backBtn;
	/** 列表页 **/
	private ListView listView;
	/** 更多加载按钮 **/
	private LinearLayout footerLayout;
	/** listView的下拉加载按钮 **/
	private Button loadMoreButton;
	/**适配器**/
	private CommunicationAdapter adapter;
	/** 评论对话框 **/
	private CommentDialog commentDialog;
	/** 评论内容 **/
	private String commentContent;
	/** 信息集合 **/
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**更多加载判断标识**/
	private boolean isLoad = true;
	/**是否有更多信息**/
	private boolean hasMore = true;
	/** 是否刷新操作  **/
	private boolean isRefresh = false;
	/** 下刷新  **/
	private PullRefreshView pullView;
	/** 分页 **/
	private int currentPage = 1;
	/** 进度条  **/
	private CustomProgressDialog progressDialog;
	/** 添加按钮**/
	private ImageView addCummunicationBtn;
	/** 当前班级相册类型  **/
	private String currentType = "class_pic";
	/** 当前班级相册名称  **/
	private String currentName = "班级相册";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//界面
		setContentView(R.layout.activity_class_album);
		//上下文
		this.context = this;
		this.activity = this;
		Intent intent = this.getIntent();
		// Both extras overwrite the field defaults. The type picks which list is queried, and the
		// name becomes the title and is forwarded to the add screen.
		currentType = ParamUtil.parseString(intent.getStringExtra("type"));
		currentName = ParamUtil.parseString(intent.getStringExtra("name"));
		//初始化界面TextView
		initViews();
		//绑定事件Click Listener
		bindEvents();
		titleView.setText(currentName);
		//加载数据文章数据
		loadData();
	}
	
	@Override
	protected void onResume() {
		// querySearch runs on every resume, so the list restarts from page 1 each time the
		// activity returns to the foreground, including after the add screen closes.
		querySearch();
		super.onResume();
	}
	
	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.system_text_title);
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		listView = (ListView) findViewById(R.id.communication_list_view);
		addCummunicationBtn = (ImageView) findViewById(R.id.system_btn_add_communication);
		//加载更多按钮
		footerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		footerLayout.addView(loadMoreButton,lp);
		// On older Android versions a footer must be added before setAdapter, which is the order
		// used here.
		listView.addFooterView(footerLayout);
		//刷新更多
		pullView = (PullRefreshView) findViewById(R.id.pull_view_communication);
		//评论对话框
		commentDialog = new CommentDialog(context);
		commentDialog.hide();
		// The dialog hands the typed text back to this activity through saveMethod.
		commentDialog.setListener(this, activity);
		//适配器对象
		adapter = new CommunicationAdapter(context,commentDialog,dataList);
		listView.setAdapter(adapter);
	}
	
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		//下一页监听
		loadMoreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A button tap counts as a load-more, so isRefresh false makes loadData show the
				// progress dialog and the loading text.
				isRefresh = false;
				loadData();
			}
		});
		
		//滚动监听
		listView.setOnScrollListener(new OnScrollListener() {
			//第一个可见项目
			@SuppressWarnings("unused")
			int firstVisibleItem;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
					case OnScrollListener.SCROLL_STATE_IDLE:
						//判断滚动到底部
						if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
							isRefresh = false;
							loadData();
						}
						//记录第一个可见位置
						this.firstVisibleItem = listView.getFirstVisiblePosition();
						break;
					case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:break;
					case OnScrollListener.SCROLL_STATE_FLING:break;
				}
			}
		
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		//刷新监听
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
		//添加通讯点击评论
		addCummunicationBtn.setOnClickListener(this);
		//评论对话框
		final CommentDialog commentDialog = new CommentDialog(context);
		commentDialog.hide();
		commentDialog.setListener(this, activity);
	}
	
	/**下刷新**/
	@Override
	public void onRefresh(PullRefreshView pullView) {
		querySearch();
	}
	
	/**
	 * 下刷新
	 */
	public void querySearch() {
		// isRefresh true makes loadData skip the progress dialog and the button text. hasMore is
		// forced true so a list that earlier reached its last page can load again.
		isRefresh = true;
		hasMore = true;
		currentPage = 1;
		//判断是否有数据，判断是否已经加载更多了，还有数据，重置更多加载按钮
		if(listView.getFooterViewsCount()==0){
			listView.addFooterView(footerLayout);
			adapter.notifyDataSetChanged();
		}
		
		//加载开始
		loadData();
	}
	
	/**
	 * 加载数据
	 */
	public void loadData(){
		// isLoad is false while a request runs. Overlapping calls from the scroll listener, the
		// button or a refresh therefore return here without starting a second thread.
		if(hasMore && isLoad){
			//判断是否刷新操作
			if(!isRefresh){
				progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
				//更改按钮文字
				loadMoreButton.setText(R.string.message_loading);
				if(listView.getFooterViewsCount()==0){
					listView.addFooterView(footerLayout);
					adapter.notifyDataSetChanged();
				}
			}
			//判断加载标识
			isLoad = false;
			// The reply carries this page: page 1 replaces the rows, a later page is appended.
			final int page = currentPage;
			// The worker thread only performs the request; every change to views and the list
			// happens in dataHandler.
			new Thread() {
				@Override
				public void run() {
					//应用程序上下文对象
					AppContext appContext = AppContext.getInstance();
					TCommunication currentData = appContext.queryCommunicationList(activity,currentType,page);
					//跟新数据
					dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
				}
			}.start();
		}
	}
	
	/**
	 * 添加班级评论
	 */
	public void addCommunicationEval() {
		// A load-more may still show its dialog; it is closed before this one takes the field.
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		// The dialog is stored in the shared field so that the handler's what-1 branch can close
		// it.
		progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
		new Thread() {
			@Override
			public void run() {
				//获取应用程序上下文
				AppContext appContext = AppContext.getInstance();
				// The adapter's current circle id, join id and join type are read when the thread
				// runs, together with the commentContent that saveMethod set just before.
				String circleId =  adapter.currentCircleId;
				String joinId =  adapter.currentJoinId;
				String joinType = adapter.currentJoinType;
				System.out.println("circleId:"+circleId);
				System.out.println("joinId:"+joinId);
				System.out.println("joinType:"+joinType);
				TCommunication currentData = appContext.addCommunicationEval(activity,circleId,commentContent,joinId,joinType);
				//更新数据
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
	}
	
	
	
	/**
	 * 信息数据Handler
	 */
	@SuppressWarnings("unused")
	private Handler dataHandler = new Handler(){
		// The handler runs on the thread that created the activity, so it may touch views. Message
		// what 0 carries a list page with the requested page number in arg1; what 1 carries the
		// result of posting a comment.
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		//资讯请求成功
		case 0:
			// currentPage only rises here after a success and only returns to 1 in querySearch, so
			// a mismatch means a reset happened during the request. Example: page 3 is in flight,
			// a pull refresh sets currentPage to 1, and its loadData is ignored because isLoad is
			// false. When page 3 arrives it fails this check.
			if (msg.arg1 != currentPage) {
				// A reload from page 1 started while this later page was loading: the
				// page is dropped and page 1 is loaded instead.
				progressDialog.dismiss();
				isLoad = true;
				loadData();
				return;
			}
			
			// Clearing only when the matching page 1 arrives keeps the old rows on screen during a
			// refresh instead of emptying the list first.
			if(msg.arg1 == 1){
				dataList.clear();
			}
			
			//获取数据
			TCommunication currentData = (TCommunication)msg.obj;
			//获取返回状态码
			Integer code = ParamUtil.parseInteger(""+currentData.getCode(), 0);
			//获取成功
			if(code.equals(200)){
				//获取rows的数据集合
				List<Map<String,Object>> rows = currentData.getData();
				//获取列表添加从Map到List
				for (Map<String,Object> map : rows) {
					dataList.add(map);
				}
				//是否有下一页
				hasMore = currentData.isHasMore();
				//是否有下一页
				if(hasMore){
					//分页叠加
					currentPage++;
				}else{
					//获取分页数
					if(listView.getFooterViewsCount()>0){
						listView.removeFooterView(footerLayout);
					}
				}
			}else{
				// On failure currentPage is not advanced, so the next load requests the same page
				// again.
				loadMoreButton.setText(R.string.message_load_failure);
			}
			//数据刷新
			adapter.notifyDataSetChanged();
			//结束刷新
			pullView.finishRefresh();
			//判断Dialog是否为空
			if(progressDialog!=null){
				//关闭进度条
				progressDialog.dismiss();
			}
			//判断加载标识
			isLoad = true;
			break;
		//评论成功
		case 1:
			//获取返回数据
			currentData = (TCommunication)msg.obj;
			//获取code,消息头,信息内容
			code = ParamUtil.parseInteger(""+currentData.getCode(), 0);
			String message = ParamUtil.parseString(currentData.getMsg()+"");
			//获取成功
			if(code.equals(200)){
				//归零初始化，显示第一页数据
				UIHelper.getInstance().showToast(activity,"添加成功");
				// A successful comment reloads the list from page 1.
				querySearch();
			}else{
				UIHelper.getInstance().showToast(activity,message);
			}
			//关闭进度条
			progressDialog.dismiss();
			break;
		}
	}
};

	
	/**
	 * 信息评论回调函数
	 */
	@Override
	public void saveMethod(EditText view) {
		//获取评论内容
		commentContent = ParamUtil.parseString(view.getText().toString());
		//隐藏对话框
		commentDialog.hide();
		//添加评论
		addCommunicationEval();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		//返回
		case R.id.system_btn_back:
			this.finish();
			break;
		// Forwards this screen's type and name to the add screen.
		case R.id.system_btn_add_communication:
			//跳转到添加页面
			Intent indent = new Intent((Activity)context,AddCommunicationActivity.class);
			indent.putExtra("type", currentType);
			indent.putExtra("name", currentName);
			context.startActivity(indent);
			break;
		}
	}
	
}
