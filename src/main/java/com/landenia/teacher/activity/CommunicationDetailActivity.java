/*
 * Shows one communication post (author, time, text, place, avatar, image grid, who praised it,
 * comments) and lets the teacher praise or unpraise it, comment on it, or delete it when it is
 * their own. Every server call runs on a new background thread. That thread posts its
 * TCommunication result to dataHandler with a what code: 1 praise, 2 unpraise, 3 load, 4 comment,
 * 5 delete. On the main thread the handler dismisses the progress dialog and updates the screen.
 * The shared item map holds the current post, and setData rebinds every view and most click
 * listeners from it. isOperation keeps praise, unpraise and delete from overlapping.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.view.NoScrollListView;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.adapter.CommunicationDetailAdapter;
import com.landenia.teacher.adapter.ImageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TCommunication;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 交流详情页面
 * 
 */
public class CommunicationDetailActivity extends BaseActivity implements
		View.OnClickListener, CommentDialog.SaveListener {
    /*上下文Context*/
	private Context context;
    /*上下文Activity*/
	private Activity activity;
	
    public TextView nameView;     //姓名视图 
    public TextView timeView;     //时间视图   
    public TextView infoView;     //信息视图 
    public TextView addressView;  //地点视图 
    public TextView praiseView;   //赞视图 
    public TextView praiseTotalView;    //点赞者视图 
    public TextView commentTotalView;   //评论总数视图 
    public LinearLayout praiseBtn;      //点赞按钮 
    public LinearLayout commentBtn;     //留言按钮 
    public LinearLayout praiseTotalLayout;     //点赞者
    public ImageView avatarView;        //头像视图 
    public LinearLayout detailUI;       //布局视图 
    public NoScrollListView listView;        //评论列表视图 
    public NoScrollGridView gridView;   //网格视图 
    /**
     * Post id copied from item when the remove or comment button is tapped, then read later by the
     * delete and add-comment worker threads.
     */
    public String currentCircleId;      //主键ID
    /**
     * Author id and type copied on the comment tap and sent with the new comment.
     */
    public String currentJoinId;      //当前参与者ID
    public String currentJoinType;      //当前参与者类型
    /**
     * True while no praise, unpraise or delete request is in flight. Those three methods set it
     * false, and handler cases 1, 2 and 5 set it back. Loading and commenting neither check nor
     * change it.
     */
    public boolean isOperation = true;  //操作控制
    /**
     * Post id set by the praise button tap and read by the okPraise and cancelPraise worker
     * threads.
     */
    private String circleId = "";       //主键ID
    /**
     * Replaced by each request method and dismissed by the handler case that answers it.
     */
    private CustomProgressDialog progressDialog = null;  //进度对话框
    private ImageView backBtn;              //返回按钮 
    private ImageView removeBtn;    //删除按钮
    /**
     * The comment input last passed to saveMethod, kept so that a successful add can empty it.
     */
    private EditText currentEditTextView = null;           //当前的EditText
    
    /*通知处理*/
	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TCommunication data = null;
			Integer code = null;
			String message = null;
			// Each case casts msg.obj to TCommunication and parses its code from its string form
			// with 0 as the fallback. Only 200 counts as success.
			switch (msg.what) {
			//点赞结果
			case 1:
				progressDialog.dismiss();
				data = (TCommunication) msg.obj;
				code = ParamUtil.parseInteger(data.getCode() + "", 0);
				
				//点赞成功
				if(code.equals(200)){
					//更新界面数据
					item.put("goodEvalValue", "1");
					// Setting goodEvalValue to "1" just above sends the next praise tap to
					// cancelPraiseMethod, and setData derives the same label from it.
					praiseView.setText("取消赞");
					AppContext appContext = AppContext.getInstance();
					List<Map<String, Object>> goodEvalList = (List<Map<String, Object>>) item.get("goodEvalList");
					if(goodEvalList == null){
						goodEvalList = new ArrayList<Map<String, Object>>();
					}
	
					Map<String, Object> goodEvalItem = new HashMap<String, Object>();
					// The new entry carries the same keys that the name list in setData and the
					// removal loop in case 2 read: accountId, accountType and trueName.
					goodEvalItem.put("accountId", appContext.queryId());
					goodEvalItem.put("accountType", "teacher");
					goodEvalItem.put("trueName", appContext.queryUserName());
					// The list is taken from the item map, or started when the record has none, and
					// appended to.
					goodEvalList.add(goodEvalItem);
					item.put("goodEvalList", goodEvalList);
					// Redraws the praiser names from the edited item without another server
					// round-trip.
					setData(item);
					UIHelper.getInstance().showToast(context, "点赞成功");
				}
				else{
					UIHelper.getInstance().showToast(context, "点赞失败");
				}
				// Reset after either outcome so that the next praise, unpraise or delete tap is
				// accepted again.
				isOperation = true;
				
				break;

			//取消点赞结果
			case 2:
				progressDialog.dismiss();
				data = (TCommunication) msg.obj;
				code = ParamUtil.parseInteger(data.getCode() + "", 0);
				
				//取消点赞成功
				if(code.equals(200)){
					//更新界面数据
					item.put("goodEvalValue", "0");
					// With goodEvalValue back at "0", the next praise tap calls okPraiseMethod.
					praiseView.setText("赞");
					AppContext appContext = AppContext.getInstance();
					List<Map<String, Object>> goodEvalList = (List<Map<String, Object>>) item.get("goodEvalList");
					if(goodEvalList == null){
						goodEvalList = new ArrayList<Map<String, Object>>();
					}
					
					List<Map<String, Object>> tmpGoodEvalList = new ArrayList<Map<String, Object>>();
					// The teacher entry whose "accountId" matches the current account is dropped
					// (a parent with the same id stays) and all others are kept in order. The list
					// is then rebuilt instead of being changed while the loop walks it.
					for(Map<String, Object> goodEvalItem:goodEvalList){
						String teacherId = ParamUtil.parseString((String)goodEvalItem.get("accountId"));
						if(teacherId.equals(appContext.queryId()) && "teacher".equals(goodEvalItem.get("accountType"))){
						}
						else{
							tmpGoodEvalList.add(goodEvalItem);
						}
					}
					
					item.put("goodEvalList", tmpGoodEvalList);
					// Rebuilds the screen from the filtered list, so the current teacher's name
					// disappears from the praiser line.
					setData(item);
					UIHelper.getInstance().showToast(context, "取消点赞成功");
				}
				else{
					UIHelper.getInstance().showToast(context, "取消点赞失败");
				}
				isOperation = true;
				
				break;
				
			//设置界面数据
			case 3:
				// On success the server map replaces item entirely, so local praise edits are
				// overwritten by the loaded record. On any other code the screen is left as it
				// was.
				progressDialog.dismiss();
				data = (TCommunication) msg.obj;
				code = ParamUtil.parseInteger(data.getCode() + "", 0);
				//查询成功
				if(code.equals(200)){
					//获取结果
	                Map<String, Object> item = data.getMap();
	                setData(item);  
				}
				break;
				
			//添加评论结果
			case 4:
				progressDialog.dismiss();
				data = (TCommunication) msg.obj;
				code = ParamUtil.parseInteger(data.getCode() + "", 0);
				// The server's message is the failure toast, unlike the fixed texts of the other
				// cases.
				message = ParamUtil.parseString(data.getMsg() + "");
				
				
				//添加成功
                if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "添加成功");
					
					// Null until the first saveMethod call. After success the input is emptied and
					// loadData fetches the post again, so the new comment and its count appear.
					if(currentEditTextView != null){
						currentEditTextView.setText("");
					}
				
					loadData();
					
				}
				else{
					UIHelper.getInstance().showToast(activity, message);
				}
				break;
				
			//删除结果
			case 5:
				progressDialog.dismiss();
				data = (TCommunication) msg.obj;
				code = ParamUtil.parseInteger(data.getCode() + "", 0);
				//删除成功
				if(code.equals(200)){
					UIHelper.getInstance().showToast(context, "删除成功");
                    // Closes the page once the post is deleted.
                    finish();
				}
				else{
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Reset on both outcomes: finish() does not stop this handler, so this also runs
				// after a successful delete.
				isOperation = true;
				break;
				
			default:
				break;
			}
		}
	};
	
  //界面数据项
	private Map<String, Object> item = new HashMap<String, Object>(); 
	
	//评论对话框
	private CommentDialog commentDialog; 
	
	/**
	 * Set by saveMethod on the main thread and read by the add-comment worker thread.
	 */
	private String commentContent;  //评论内容
	
	/*创建方法*/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_communication_detail);

		this.context = this;
		this.activity = this;
		
		//初始化布局元素
        initViews();
        
        //初始化组件元素
        bindEvents();
        
        // The post id comes from the "circleId" intent extra and is used by loadData.
        this.communicationId = ParamUtil.parseString(getIntent().getStringExtra("circleId"));

        //信息ID为空
        if("".equals(communicationId)){
        	// An empty id shows a toast and finishes the page.
        	UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
        	this.finish();
        }
        
        // Fetches the post. The views stay unfilled until case 3 gets code 200 and calls setData.
        loadData();
	}

	 /**
	 * 初始化布局元素
 	 */
    @Override
    protected void initViews() {

    	//系统按钮
        backBtn = (ImageView)findViewById(R.id.system_btn_back);
        // Its visibility is decided in setData, once the author of the post is known.
        removeBtn = (ImageView)findViewById(R.id.communication_detail_remove);
        //系统标题
        nameView = (TextView)findViewById(R.id.system_text_title);
        detailUI = (LinearLayout)findViewById(R.id.communication_detail_ui);
        avatarView = (ImageView)findViewById(R.id.communication_detail_avatar);
        
        // This assignment replaces the title view stored just above, so setData writes the author
        // name into the detail view.
        nameView = (TextView)findViewById(R.id.communication_detail_name);
        timeView = (TextView)findViewById(R.id.communication_detail_time);
        infoView = (TextView)findViewById(R.id.communication_detail_info);
        addressView = (TextView)findViewById(R.id.communication_detail_address);
        praiseView = (TextView)findViewById(R.id.communication_detail_praise_text);
        praiseBtn = (LinearLayout)findViewById(R.id.communication_detail_praise_btn);
        commentBtn = (LinearLayout)findViewById(R.id.communication_detail_comment_btn);
        
        praiseTotalView  = (TextView)findViewById(R.id.communication_detail_praise_total);
        commentTotalView = (TextView)findViewById(R.id.communication_detail_comment_total);
        listView = (NoScrollListView)findViewById(R.id.communication_detail_comment_list);
        gridView = (NoScrollGridView)findViewById(R.id.communication_detail_grid_view);
        praiseTotalLayout =  (LinearLayout)findViewById(R.id.communication_detail_praise_layout);
        
        // One dialog serves all comment inputs. setListener registers this activity, so saveMethod
        // receives the EditText whose text was saved.
        commentDialog = new CommentDialog(context);
        commentDialog.hide();
        commentDialog.setListener(this, activity);
 	}

    /**
	 * 绑定事件
 	 */
    @Override
    protected void bindEvents() { 
    	//绑定事件
    	backBtn.setOnClickListener(this);
    	
    }
    
    /**
	 * 事件监听器
 	 */
    @Override
    public void onClick(View view) {

    	switch (view.getId()) {
    	
        //返回按钮
        case R.id.system_btn_back:
        	finish();
	        break;
    	}
    }
    
    /**
     * 设置数据
	 */
    public void setData(Map<String, Object> dataMap){
    	// detailUI is made visible on the first successful load. The listeners created below read
    	// the item field at click time, so they follow any later replacement of it.
    	detailUI.setVisibility(View.VISIBLE);
    	
    	this.item = dataMap;
    	
		//姓名
    	String name = ParamUtil.parseString((String)item.get("joinerTrueName"));
    	String joinerId = ParamUtil.parseString((String)item.get("joinerId"));
    	String joinerType = ParamUtil.parseString((String)item.get("joinerType"));
    	
    	//时间
    	String time = ParamUtil.parseString((String)item.get("addTime"));
    	
		//内容
    	String info = ParamUtil.parseString((String)item.get("content"));
    	
    	//地点
    	String address = ParamUtil.parseString((String)item.get("address"));

    	//点赞总数
    	String praiseTotal = ParamUtil.parseString((String)item.get("goodValue"));
    	
    	//评论总数
    	String commentTotal = ParamUtil.parseString((String)item.get("evalValue"));
    	
    	//点赞状态
    	String goodEvalValue = ParamUtil.parseString((String)item.get("goodEvalValue"));
    	
    	//头像路径
    	String filePath = ParamUtil.parseString((String)item.get("pic"));
    	
    	//当前用户
    	AppContext appContext = AppContext.getInstance();
    	
    	System.out.println(joinerId + " " + appContext.queryId() + " " + joinerType + " " + name);
    	
        //本人发布的信息才显示删除按钮
    	if(joinerId.equals(appContext.queryId()) && joinerType.equals("teacher")){
    		removeBtn.setVisibility(View.VISIBLE);
    	}
    	else{
    		removeBtn.setVisibility(View.GONE);
    	}
    	
    	//删除点击
    	removeBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				
				// The id is captured at tap time. The confirm dialog's callback then starts the
				// delete through removeCommunicationMethod.
				currentCircleId = ParamUtil.parseString((String)item.get("circleId"));
		   		UIHelper.getInstance().showDialog(context, "确定要删除吗?", new DialogCallBack(){
					@Override
					public void method(View view) {
						removeCommunicationMethod();
					}
		   		});
				
			}
    	});
		
    	//点赞者名单
    	List<Map<String, Object>> goodEvalList = (List<Map<String, Object>>)item.get("goodEvalList");
        // The praiser line is built as HTML. Each of the first four names gets a trailing
        // separator, and from the seventh entry on the loop appends the goodValue total in red and
        // stops. With names A, B and C it ends with index 3 as "A、B、C、".
        String goodEvalHtml = "";
        
        if(goodEvalList != null){
			Integer index = 0;
	    	
	    	for(Map<String, Object> map:goodEvalList){
	    		String tmpName = ParamUtil.parseString((String)map.get("trueName"));
	    		if(index < 4 ){
	    			goodEvalHtml += tmpName + "、";
	    			index++;
	    		}
	    		else if(index <= 5){
	    			goodEvalHtml += tmpName;
	    			index++;
	    		}
	    		else{
	    			goodEvalHtml += "等<font color=\"#ff0000\"> " + praiseTotal + " </font>人";
	    			break;
	    		}
	    	}
	    	
	    	//去掉末尾的分隔符
	    	if(index > 0 && index < 4){
	    		goodEvalHtml = goodEvalHtml.substring(0, goodEvalHtml.length() - 1);
	    	}
	    	
	    	// The praiser row is hidden when the list has no entries. When goodEvalList is missing
	    	// altogether, the row keeps its earlier visibility.
	    	if(index == 0){
	    		praiseTotalLayout.setVisibility(View.GONE);
	    	}
	    	else{
	    		praiseTotalLayout.setVisibility(View.VISIBLE);
	    	}
        }
        
    	List<Map<String, Object>> commentList = (List<Map<String, Object>>)item.get("evalList");
    	
    	if(commentList != null){
    		// When the comment list is present, its size replaces the evalValue count from the
    		// record.
    		commentTotal = commentList.size() + "";
    	}
		
        // Html.fromHtml turns the font tags into red spans for the two count lines.
        Spanned praiseTotalHtml = Html.fromHtml(goodEvalHtml);
        Spanned commentTotalHtml = Html.fromHtml("已有 <font color=\"#ff0000\"> " + commentTotal + "</font>人评论");
    	
    	nameView.setText(name);
        timeView.setText(time);
        infoView.setText(info);
        addressView.setText(address);
        praiseTotalView.setText(praiseTotalHtml);
        commentTotalView.setText(commentTotalHtml);
        
        //设置点赞按钮文字
		praiseView.setText(("0".equals(goodEvalValue)) ? "赞" : "取消赞");

		System.out.println("filePath: " + filePath);
		//显示头像
        DisplayImageOptions options = AppContext.getRoundOptions(40);
		// The avatar URL is the server base joined with the relative "pic" path, drawn with round
		// display options.
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, avatarView, options);
		
		
		//网格视图
		List<Map<String, Object>> imageList = (List<Map<String, Object>>)item.get("imageList");
		// The adapter is replaced only when the record has an image list, so a record without one
		// leaves the earlier grid in place.
		if(imageList != null){
			ImageAdapter adapter = new ImageAdapter(context, imageList);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	               
	            	// The list is read again from the current item at click time. The gallery
	            	// opens first at the tapped position.
	            	List<Map<String, Object>> imageList = (List<Map<String, Object>>)item.get("imageList");
	            	// Each relative filePath is turned into a full URL with the same base as the
	            	// avatar, keeping the order of the list so that position matches.
	            	List<String> imageArray = new ArrayList<String>();
	            	for(Map<String, Object> map:imageList){
	            		String filePath = ParamUtil.parseString((String)map.get("filePath"));
	            		imageArray.add("http://203.0.113.10/" + filePath);
	            	}
	            	GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
	    			galleryDialog.show();
	            }
	        });
		}
		
    	//显示评论
		if(commentList == null || commentList.size() == 0){
			// No comments, or a missing list, hides the comment list view.
			listView.setVisibility(View.GONE);
		}
		else{
			listView.setVisibility(View.VISIBLE);
			// The adapter gets this activity, the shared comment dialog and the post author's id
			// and type, so replies go through the same dialog and saveMethod.
			CommunicationDetailAdapter adapter = new CommunicationDetailAdapter(this, context, commentDialog, commentList, joinerId, joinerType);
			listView.setAdapter(adapter);
		}
		
		commentBtn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// These fields are read later, when addCommunicationEval's thread runs.
				currentCircleId = ParamUtil.parseString((String)item.get("circleId"));
				currentJoinId = ParamUtil.parseString((String)item.get("joinerId"));
				currentJoinType = ParamUtil.parseString((String)item.get("joinerType"));
				commentDialog.show();
			}
    		
    	});
    	
    	//点赞
    	praiseBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				circleId = ParamUtil.parseString((String)item.get("circleId"));
				
	        	String goodEvalValue = ParamUtil.parseString((String)item.get("goodEvalValue"));
	        	// Only "0" means not yet praised. Any other value sends the tap to the cancel
	        	// request.
	        	if("0".equals(goodEvalValue)){
	        		okPraiseMethod();
	        	}
	        	else{
	        		cancelPraiseMethod();
	        	}
				
			}
    	});
    }
    
	/**
     * 点赞
	 */
	public void okPraiseMethod(){
		// Taps made while a praise, unpraise or delete request is running are ignored.
		if(isOperation){
			isOperation = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				@Override
				public void run() {
					AppContext appContext = AppContext.getInstance();  
					// Runs off the main thread. Its result reaches the UI only through message 1.
					TCommunication data = appContext.okPraise((Activity)context,circleId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, data));
				}
			}.start();
		}
	}
	
    /**
     * 取消赞
	 */
	public void cancelPraiseMethod(){
		if(isOperation){
			isOperation = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				@Override
				public void run() {
					AppContext appContext = AppContext.getInstance();  
					// Reads circleId, which the praise tap set just before this call.
					TCommunication data = appContext.cancelPraise((Activity)context,circleId);
					dataHandler.sendMessage(dataHandler.obtainMessage(2, data));
				}
			}.start();
		}
	}
	
	/**
     * 查看信息
	 */
	private String communicationId; 
	/**
	 * Unlike praise and delete, this is not guarded by isOperation, so repeated calls each start a
	 * request; the dialog still showing is closed before progressDialog is replaced.
	 */
	public void loadData(){
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// A new dialog is built for every load. Case 3 dismisses it whether or not the load
		// succeeded.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();  
				// The activity and communicationId are passed to the query, and the result is
				// handed back as message 3.
				TCommunication data = appContext.queryCommunication(activity,communicationId);
				dataHandler.sendMessage(dataHandler.obtainMessage(3, data));
			}
		}.start();
	}
	
	 /**
	  * 评论内容保存方法
	  */
	@Override
	public void saveMethod(EditText editTextView) {
		// The text is stored before the dialog is hidden and the request starts, because the
		// worker thread reads commentContent.
		this.commentContent = ParamUtil.parseString(editTextView.getText().toString());
		
		commentDialog.hide();
		
		//当前的EditText
		this.currentEditTextView = editTextView;
		
		addCommunicationEval();
	}
	
	/**
     * 添加评论
	 */
	public void addCommunicationEval(){
		// This has no isOperation guard, so two quick saves send two requests; the dialog still
		// showing (of a praise, say) is closed before this one takes the field.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();  
				
				// The fields are read when the thread runs, taking the values that the last
				// comment tap stored.
				String circleId = currentCircleId;
				String joinId = currentJoinId;
				String joinType = currentJoinType;
				System.out.println("circleId:" + circleId);
				System.out.println("joinId:" + joinId);
				System.out.println("joinType:" + joinType);
				
				//请求加载数据
				TCommunication data = appContext.addCommunicationEval(activity, circleId, commentContent, joinId, joinType);
				// Whatever the server answers, case 4 dismisses the dialog and shows either the
				// success toast or the server's message.
				dataHandler.sendMessage(dataHandler.obtainMessage(4, data));
			}
		}.start();
	}
	
	/**
     * 删除信息方法
	 */
	public void removeCommunicationMethod(){
		
		// Shares the isOperation guard with praise and unpraise, so no delete starts while one of
		// them is pending.
		if(isOperation){
			isOperation = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				@Override
				public void run() {
					
					AppContext appContext = AppContext.getInstance();  
					// currentCircleId was set when the remove button was tapped, before the
					// confirm dialog appeared.
					TCommunication data = appContext.removeCommunication((Activity)context,currentCircleId);
					dataHandler.sendMessage(dataHandler.obtainMessage(5, data));
				}
			}.start();
		}
		
	}
	
	
}
