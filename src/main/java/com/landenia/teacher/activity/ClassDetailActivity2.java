/*
 * Shows one class's name, description and image list for the class id passed in the intent. The
 * data is loaded on a background thread through AppContext.queryClass, and the result is handed
 * back to dataHandler, which closes the progress dialog and fills the views. initViews decides
 * whether the edit controls or the patriarch button are shown, using the manager flag or the
 * user's own class id. Tapping the description switches the text area between a full-screen height
 * and a fixed compact height.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollListView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ClassDetailImageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassDetailActivity2  extends BaseActivity implements View.OnClickListener  {
	private ImageView backBtn;
	private Context context ;
	private Activity activity ;
	private TextView editBtn ;
	private TextView patriarchBtn ;
	private TextView nameView;
	private TextView descriptionView;
	private String classId ;
	private NoScrollListView listView;
	private CustomProgressDialog progressDialog;
	private ScrollView textUI;
	private RelativeLayout layoutUI;
	/**
	 * True means the next tap on the description expands it, and false means it collapses.
	 */
	private	boolean zoomFlag = true;
	private List<Map<String, Object>>  imageList = new ArrayList<Map<String, Object>>();
	/**
	 * Built during construction, so messages are handled on the UI thread, which makes it safe to
	 * touch views here; only what 0 is acted on.
	 */
	private Handler dataHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 0){
				progressDialog.dismiss();
				TClass data = (TClass) msg.obj;
				// The code is turned into a string and parsed, so a missing or non-numeric code
				// becomes 0 and the views are not filled.
				Integer code = ParamUtil.parseInteger(data.getCode()+"", 0);
				if(code.equals(200)){
					Map<String, Object> info = data.getMap();
					String name = ParamUtil.parseString((String)info.get("name"));
					String description = ParamUtil.parseString((String)info.get("description"));
					nameView.setText(name);
					descriptionView.setText(description);
					// If the map has no imageList, the field becomes null and the list keeps
					// whatever adapter it already had.
					imageList = (List<Map<String, Object>>)info.get("imageList"); 
					if(imageList != null){
						System.out.println(imageList.size());
						ClassDetailImageAdapter adapter = new ClassDetailImageAdapter(context,imageList);
						listView.setAdapter(adapter);
						adapter.notifyDataSetChanged();
					}
				}
			}
		};
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_class_detail2);
		context = this ;
		activity = this ;
		// classId must be set before initViews, because initViews compares it with the user's
		// class id.
		classId = ParamUtil.parseString(this.getIntent().getStringExtra("classId"));
		initViews(); 
		bindEvents();
		if("".equals(classId)){
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			this.finish(); 
		}
		UIHelper.getInstance().showToast(context, "点击班级描述控制缩放");
		loadData();
	}
	@Override
	protected void initViews() {
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		nameView = (TextView)findViewById(R.id.system_text_title);
		descriptionView = (TextView)findViewById(R.id.class_detail_content);
		editBtn = (TextView)findViewById(R.id.class_detail_class_edit);
		patriarchBtn = (TextView)findViewById(R.id.class_detail_patriarch);
		listView = (NoScrollListView)findViewById(R.id.class_detail_list_view);
		textUI = (ScrollView)findViewById(R.id.class_detail_textUI);
		layoutUI = (RelativeLayout)findViewById(R.id.class_detail_layoutUI);
		
		LinearLayout optLayoutUI = (LinearLayout)findViewById(R.id.class_detail_class_layout);
		AppContext appContext = AppContext.getInstance();
		boolean manager =  appContext.isManager() ; 
		// Managers see the whole operation row; other users can at most see the patriarch button.
		if(manager){
			optLayoutUI.setVisibility(View.VISIBLE);
		}else{
			 
			String userClassId = appContext.queryClassId();
			
			if(!userClassId.equals("")){
				
				// The patriarch button appears only when a non-manager's class is the class on
				// screen; an empty user class id never matches.
				if(userClassId.equals(this.classId)){//用户班级==当前显示班级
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
		descriptionView.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.system_btn_back:
			this.finish();
			break; 
		case R.id.class_detail_content:
			
			 DisplayMetrics metrics = new DisplayMetrics();
			 ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
			 int screenHeight = metrics.heightPixels;
			 
			 //布局高度
			int textUIHeight = 0;
			// When expanding, 45 pixels are taken off the screen height, so a 1920-pixel screen
			// gives a text height of 1875.
			if(zoomFlag){
				textUIHeight = (screenHeight - 0) - 45;//全屏
			}else{
				// The compact sizes 220 and 265 are raw pixels and do not scale with screen
				// density.
				textUIHeight = 220;//缩放
			}
			
			int layoutUIHeight = 0;
			if(zoomFlag){
				layoutUIHeight = LinearLayout.LayoutParams.MATCH_PARENT;
			}else{
				layoutUIHeight = 265;
			}
			// The cast relies on layoutUI sitting inside a LinearLayout, and the cast for textUI
			// below relies on a RelativeLayout parent; a different parent in the layout file
			// throws ClassCastException.
			LinearLayout.LayoutParams relate = (LinearLayout.LayoutParams)layoutUI.getLayoutParams();
    		relate.height = layoutUIHeight;
    		layoutUI.setLayoutParams(relate);
			
			android.widget.RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)textUI.getLayoutParams();
			param.height =  textUIHeight ;
			textUI.setLayoutParams(param);
			// The flag is flipped only after the new heights are applied, so each tap alternates
			// between the two states.
			zoomFlag = !zoomFlag;
			UIHelper.getInstance().showToast(context, "点击班级描述控制缩放");
			break; 
		case R.id.class_detail_class_edit:
			Intent intent = new Intent((Activity)context,EditClassActivity.class);
			intent.putExtra("classId", this.classId);
			context.startActivity(intent);
			break; 
		case R.id.class_detail_patriarch:
			Intent intent2 = new Intent((Activity)context,PatriarchActivity.class);
			intent2.putExtra("classId", this.classId);
			context.startActivity(intent2);
			break; 
		}
	}
	public void loadData(){
		// The dialog is created before the thread starts, so the handler always has one to
		// dismiss.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		Thread thread = new Thread(){
			public void run(){
				AppContext appContext = AppContext.getInstance();
				TClass data  = appContext.queryClass(activity,classId);
				// The result goes in the message's obj field with what 0, which is the only case
				// the handler processes.
				dataHandler.sendMessage(dataHandler.obtainMessage(0, data));
			}
		};
		thread.start();
		
	}
}
