/*
 * Shows the same class details with the edit and parents buttons declared in the layout, revealed
 * according to the user's role, instead of placed in a popup. onCreate reads the class id, sets up
 * views and listeners, checks the id and starts loadData. loadData's worker thread queries the
 * class and posts the TClass to dataHandler on the UI thread. The handler fills the title,
 * description and image grid, and tapping an image opens a gallery over all images.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.adapter.ImageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassDetailActivity1 extends BaseActivity implements OnClickListener{
	/** 上下文 **/
	private Context context;
	private Activity activity;
	private String classId;
	
	private ImageView backBtn;
	private TextView editBtn;
	private TextView patriarchBtn;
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
		setContentView(R.layout.activity_class_detail2);
		//上下文
		this.context = this;
		this.activity = this;
		//界面初始化需要用到班级ID
		classId = ParamUtil.parseString(this.getIntent().getStringExtra("classId"));
		//初始化相关界面
		initViews();
		//绑定事件
		bindEvents();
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
		nameView = (TextView) findViewById(R.id.system_text_title);
		descriptionView = (TextView) findViewById(R.id.class_detail_content);
		editBtn = (TextView) findViewById(R.id.class_detail_class_edit);
		patriarchBtn = (TextView) findViewById(R.id.class_detail_patriarch);
		gridView = (NoScrollGridView) findViewById(R.id.class_detail_grid_view);
		
		LinearLayout layoutUI = (LinearLayout) findViewById(R.id.class_detail_class_layout);
		AppContext appContext = AppContext.getInstance();
		// Managers get the whole button row made visible. For other users only the parents button
		// is made visible, and only when their stored class id is non-empty and equals the one
		// shown here.
		if(appContext.isManager()){
			layoutUI.setVisibility(View.VISIBLE);
		}else{
			String userClassId = appContext.queryClassId();
			if(!userClassId.equals("")){
				if(userClassId.equals(classId)){
					patriarchBtn.setVisibility(View.VISIBLE);
				}
			}
			
		}
	}
	
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
		patriarchBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		// Both buttons pass the same class id on to the next screen.
		case R.id.class_detail_class_edit:
			Intent intent = new Intent((Activity)context,EditClassActivity.class);
			intent.putExtra("classId", classId);
			context.startActivity(intent);
			break;
		case R.id.class_detail_patriarch:
			Intent intent1 = new Intent((Activity)context,PatriarchActivity.class);
			intent1.putExtra("classId", classId);
			context.startActivity(intent1);
			break;
		}
	}
	
	/** 信息数据Handler  **/
	private Handler dataHandler = new Handler(){
		// The handler runs on the UI thread and handles only message 0, which loadData sends.
		public void handleMessage(android.os.Message msg) {
		switch (msg.what) {
		//资讯请求成功
		case 0:
			//关闭请求进度条
			progressDialog.dismiss();
			
			// Only a code of 200 fills the views; with any other code, no view is updated beyond
			// closing the dialog.
			TClass currentData = (TClass)msg.obj;
			//获取返回状态码
			Integer code = ParamUtil.parseInteger(""+currentData.getCode(), 0);
			//获取成功
			if(code.equals(200)){
				//获取班级信息
				Map<String,Object> map = currentData.getMap();
				String name = ParamUtil.parseString((String)map.get("name"));
				String description = ParamUtil.parseString((String)map.get("description"));
				nameView.setText(name);
				descriptionView.setText(description);
				// This replaces the field that the item listener below reads on every tap; when
				// the list is null, no new adapter is set.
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
							// Builds the full list of image URLs so the gallery opens at the
							// tapped index.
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
		// The request runs off the UI thread; dataHandler receives the result and closes the
		// progress dialog started above.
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
}
