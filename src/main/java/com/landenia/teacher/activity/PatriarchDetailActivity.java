/*
 * Shows one parent's detail screen: title, avatar, name, class, birthday, phone, email, last
 * login, description and an image grid. onCreate reads the parent id from the launching Intent and
 * closes the screen if it is empty. Each onResume calls loadData, which shows a progress dialog
 * and runs the query on a worker thread. The worker posts the result to dataHandler as a what-0
 * message. The handler runs on the main thread, closes the dialog, and fills the views only when
 * the reply code parses to 200. Tapping a grid image opens a gallery of all images at the tapped
 * one.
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
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ImageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TPatriarch;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatriarchDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context 							context;
	private Activity							activity;
	private CustomProgressDialog 				progressDialog;	
	
	/**
	 * Parent id from the Intent extra "patriarchId"; an empty value closes the screen in onCreate,
	 * and otherwise the value is passed unchanged to every query.
	 */
	private String								patriarchId;
	
	private ImageView 							backBtn;
	private TextView 							nameView, trueNameView, classNameView, birthdayView, emailView, telphoneView, lastLoginTimeView, descriptionView;
	private ImageView 							avatarView;
	private NoScrollGridView					gridView;

	/**
	 * Holds the image entries of the latest successful reply, and may be set to null by a reply
	 * without a list.
	 */
	private List<Map<String, Object>> 			imageList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Created with the activity on the main thread, so its messages run where views may be
	 * changed; only what 0 is handled, other codes are ignored.
	 */
	private Handler	dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The dialog is closed before the code check, so a failed reply also ends the wait
				// but leaves every view as it was.
				progressDialog.dismiss();
	            
				TPatriarch patriarch = (TPatriarch) msg.obj;   
	            // The code is turned into text and parsed with 0 as the fallback, so a code that
	            // cannot be parsed counts as a failure like any value other than 200.
	            Integer code = ParamUtil.parseInteger(patriarch.getCode()+"", 0);
	            if(code.equals(200)) {
	            	Map<String, Object> map = patriarch.getMap();
	            	String trueName = ParamUtil.parseString((String) map.get("trueName"));
	            	String className = ParamUtil.parseString((String) map.get("className"));
	            	String nickName = ParamUtil.parseString((String) map.get("nickName"));
	            	String patriarchPic = ParamUtil.parseString((String) map.get("patriarchPic"));
	            	String birthday = ParamUtil.parseString((String) map.get("birthday"));
					
	            	AppContext.getInstance();
					DisplayImageOptions options = AppContext.getRoundOptions(80);
					// The avatar path from the reply is appended to a fixed server prefix, the
					// same one the gallery uses for grid images.
					AppContext.imageLoader.displayImage("http://203.0.113.10/" + patriarchPic, avatarView, options);
	            	// The title bar text is the true name followed by the suffix meaning "'s
	            	// homepage".
	            	nameView.setText(trueName + "的主页");
	            	trueNameView.setText("姓名：" + trueName);
	            	classNameView.setText("班级：" + className);
	            	telphoneView.setText("电话：" + ParamUtil.parseString((String) map.get("phone")));
	            	emailView.setText("邮箱：" + ParamUtil.parseString((String) map.get("email")));
	            	lastLoginTimeView.setText("最近登录：" + ParamUtil.parseString((String) map.get("lastLoginTime")));
	            	descriptionView.setText(ParamUtil.parseString((String) map.get("description")));
	            	birthdayView.setText("生日：" + birthday);
	            	// This replaces the field; if the response has no list, the field becomes null and
	            	// the grid keeps its old adapter. The click listener below reads the list its
	            	// adapter was built from, so a later null field does not reach it.
	            	imageList = (List<Map<String, Object>>) map.get("imageList");
	            	if(imageList != null){
	            		final List<Map<String, Object>> images = imageList;
	            		System.out.println(imageList.size());
	            		ImageAdapter adapter = new ImageAdapter(context, imageList);
	            		gridView.setAdapter(adapter);
	            		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
		            			// The URL list is rebuilt on every tap from the captured entries
		            			// in grid order, so position indexes it directly: tapping the
		            			// third cell opens the gallery at index 2.
		            			List<String> imageArray = new ArrayList<String>();
		            			for (Map<String, Object> map : images) {
		            				String filePath = ParamUtil.parseString((String) map.get("filePath"));
		            				imageArray.add("http://203.0.113.10/" + filePath);
		            			}
		            			GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
		            			galleryDialog.show();
							}
	            		});
	            	}
	            }
				break;
			default:
				break;
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_patriarch_detail);
		
		context = this;
		activity = this;

		initViews();
		bindEvents();

    	Intent intent = getIntent();
    	patriarchId = ParamUtil.parseString(intent.getStringExtra("patriarchId"));
    	
    	// A screen finished in onCreate is not resumed, so no load starts with the empty id.
    	if("".equals(patriarchId)) {
    		UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
    		finish();	    		
    	}
	}
	
	@Override
	protected void onResume() {
		// Loads on the first open and again whenever the screen comes back, so that details
		// edited elsewhere show up.
		loadData();
		super.onResume();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		// nameView is the shared title bar text, which the handler later sets to the page title.
		nameView = (TextView) findViewById(R.id.system_text_title);
		avatarView = (ImageView) findViewById(R.id.patriarch_detail_avatar);
		trueNameView = (TextView) findViewById(R.id.patriarch_detail_true_name);
		classNameView = (TextView) findViewById(R.id.patriarch_detail_class_name);
		birthdayView = (TextView) findViewById(R.id.patriarch_detail_birthday);
		emailView = (TextView) findViewById(R.id.patriarch_detail_email);
		telphoneView = (TextView) findViewById(R.id.patriarch_detail_telphone);
		lastLoginTimeView = (TextView) findViewById(R.id.patriarch_detail_last_login_time);
		descriptionView = (TextView) findViewById(R.id.patriarch_detail_description);
		gridView = (NoScrollGridView) findViewById(R.id.patriarch_detail_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		default:
			break;
		}
	}	

    /**
     * Called from each onResume; the worker posts whatever the query returns to dataHandler, which
     * closes the dialog this call built.
     */
    public void loadData(){
		// A new dialog is built on every call and the field keeps only the newest one, so a dialog
		// still showing from an earlier load is closed first.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
    	Thread workThread = new Thread(){
    		public void run(){
    			AppContext appContext = AppContext.getInstance(); 
    			// The query runs off the main thread, and its result goes back through the handler
    			// because views may only be touched on the main thread.
    			TPatriarch patriarch = appContext.queryPatriarch(activity, patriarchId);
    	        
    			dataHandler.sendMessage(dataHandler.obtainMessage(0, patriarch));
    		}
    	};
    	workThread.start();
    }
}
