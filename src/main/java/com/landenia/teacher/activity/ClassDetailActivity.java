/*
 * Loads one class by the id passed in the intent and shows its name, description and image grid;
 * tapping an image opens a gallery over all of them. onCreate wires up the views, checks the id
 * and calls loadData, whose worker thread queries the class and posts the result to dataHandler on
 * the UI thread. A manager gets a more button that opens a popup with an edit entry and, depending
 * on role and class, a parents entry. Each entry launches another screen with the same class id.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.landenia.teacher.adapter.ImageAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.tool.ViewTool;
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassDetailActivity extends BaseActivity implements OnClickListener{
	/** 上下文 **/
	private Context context;
	private Activity activity;
	private String classId;
	
	private ImageView backBtn;
	private ImageView moreBtn;
	private TextView nameView;
	private TextView descriptionView;
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	private NoScrollGridView gridView;
	/** 进度条  **/
	private CustomProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//界面
		setContentView(R.layout.activity_class_detail);
		//上下文
		this.context = this;
		this.activity = this;
		//初始化相关界面
		initViews();
		//绑定事件
		bindEvents();
		// The id is read after initViews here, since nothing in initViews depends on it.
		classId = ParamUtil.parseString(this.getIntent().getStringExtra("classId"));
		if("".equals(classId)){
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		//查询任务
		loadData();
	}
	
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		moreBtn = (ImageView) findViewById(R.id.class_detail_more_btn);
		nameView = (TextView) findViewById(R.id.system_text_title);
		descriptionView = (TextView) findViewById(R.id.class_detail_content);
		gridView = (NoScrollGridView) findViewById(R.id.class_detail_grid_view);
		AppContext appContext = AppContext.getInstance();
		// Only managers have the more button made visible; for anyone else it keeps the visibility
		// the layout gives it.
		if(appContext.isManager()){
			moreBtn.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		moreBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.class_detail_more_btn:
			initPopupWindow(moreBtn);
			break;
		}
	}
	
	/** 信息数据Handler  **/
	private Handler dataHandler = new Handler(){
		// The handler runs on the UI thread and handles only message 0, which loadData sends with
		// the TClass result in obj.
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		//资讯请求成功
		case 0:
			//关闭请求进度条
			progressDialog.dismiss();
			
			TClass currentData = (TClass)msg.obj;
			//获取返回状态码
			Integer code = ParamUtil.parseInteger(""+currentData.getCode(), 0);
			//获取成功
			if(code.equals(200)){
				//获取班级信息
				Map<String,Object> map = currentData.getMap();
				// Name and description are cast straight from the map, so each must be a String or
				// null there.
				String name = ParamUtil.parseString((String)map.get("name"));
				String description = ParamUtil.parseString((String)map.get("description"));
				nameView.setText(name);
				descriptionView.setText(description);
				// The field is replaced by the server's list, which the item listener below reads
				// on every tap. When the list is null, the grid and its listener are left
				// untouched.
				imageList = (List<Map<String, Object>>) map.get("imageList");
				if(imageList!=null){
					System.out.println(imageList.size());
					ImageAdapter imageAdapter = new ImageAdapter(context,imageList);
					gridView.setAdapter(imageAdapter);
					gridView.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view,
								int position, long id) {
							List<String> imageArray = new ArrayList<String>();
							// Full URLs are rebuilt on every tap so the gallery opens at the
							// tapped position within the whole list.
							for(Map<String,Object> map : imageList){
								String filePath = ParamUtil.parseString((String)map.get("filePath"));
								// Each stored filePath gets the fixed server base as a prefix.
								filePath = "http://203.0.113.10/"+filePath;
								imageArray.add(filePath);
							}
							GalleryDialog galleryDialog = new GalleryDialog(context,imageArray,position);
							galleryDialog.show();
						}
					});
				}
			}
			
 			break;
		}
	}
};
	
	/**加载数据**/	
	public void loadData(){
		//加载进度Dialog
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		// The query runs off the UI thread and hands the TClass back through dataHandler, which
		// also closes the progress dialog built just above.
		new Thread() {
			@Override
			public void run() {
				//应用程序上下文对象
				AppContext appContext = AppContext.getInstance();
				TClass currentData = appContext.queryClass(activity,classId);
				//跟新数据
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
			}
		}.start();
	}
	
	/**
	 * The window is kept in a field so the entries' click handlers, which are created before the
	 * window exists, can dismiss it.
	 */
	PopupWindow popupWindow = null;
	public void initPopupWindow(View view) {
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		// A padding of 12 dp is converted to pixels for the current screen density.
		int tmpPadding = DisplayUtil.dip2px(ClassDetailActivity.this, 12);
	    TextView editBtn = new TextView(this);
	    editBtn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	    editBtn.setText("编辑");
	    editBtn.setTextSize(14);
	    editBtn.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
	    editBtn.setTextColor(Config.DIALOG_THEME_COLOR);
	    editBtn.setBackgroundColor(0xFFE8E8E8);
	    editBtn.setGravity(Gravity.CENTER);
	    layout.addView(editBtn);
	    editBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popupWindow!=null){
					popupWindow.dismiss();
				}
				Intent intent = new Intent((Activity)context,EditClassActivity.class);
				intent.putExtra("classId", classId);
				context.startActivity(intent);
			}
		});
	    // isParentFlag becomes true only when the user's stored class id is non-empty and equal to
	    // this classId.
	    boolean isParentFlag = false;
	    boolean isManagerFlag = AppContext.getInstance().isManager();
	    AppContext appContext = AppContext.getInstance();
		String userClassId = appContext.queryClassId();
	    if(!userClassId.equals("")){
			if(userClassId.equals(classId)){
				isParentFlag = true;
			}
		}
	    
	    // This condition reduces to: the user is a manager, or the user's class id matches this
	    // class.
	    if(isManagerFlag||(!isManagerFlag&&isParentFlag)){
		    TextView lineView = new TextView(this);
		    // An empty view one pixel high; the layout background set next shows through it as a
		    // divider between the two entries.
		    lineView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 1));
		    layout.setBackgroundColor(0xFFF9F9F9);
		    layout.addView(lineView);
		    
		    TextView patriarchBtn = new TextView(this);
		    patriarchBtn.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		    patriarchBtn.setText("家长");
		    patriarchBtn.setTextSize(14);
		    patriarchBtn.setPadding(tmpPadding, tmpPadding, tmpPadding, tmpPadding);
		    patriarchBtn.setTextColor(Config.DIALOG_THEME_COLOR);
		    patriarchBtn.setGravity(Gravity.CENTER);
		    patriarchBtn.setBackgroundColor(0xFFE8E8E8);
		    layout.addView(patriarchBtn);
		    patriarchBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(popupWindow!=null){
						popupWindow.dismiss();
					}
					Intent intent = new Intent((Activity)context,PatriarchActivity.class);
					intent.putExtra("classId", classId);
					context.startActivity(intent);
				}
			});
	    }
	    
	    // ViewTool shows the layout in a window anchored to the given view. The returned window is
	    // stored so the entries can close it.
	    popupWindow = ViewTool.showPopupWindow(context, layout, view);
	}
}
