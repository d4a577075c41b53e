/*
 * Shows the school profile: the name in the title and the body, the manager as contact, the phone
 * with the manager's name in brackets, the address, the description and an image grid. Each
 * onResume calls loadData, which shows a progress dialog and runs queryProfile on a worker thread.
 * The result comes back to dataHandler as a what-0 message. The handler fills the views only when
 * the reply code parses to 200, and closes the dialog in both cases. An edit button, made visible
 * only when AppContext reports a manager, opens EditProfileActivity. Grid taps open a gallery at
 * the tapped image.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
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
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TSchool;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProfileActivity extends BaseActivity implements View.OnClickListener {
	private Context 							context;
	private Activity							activity;
	private CustomProgressDialog 				progressDialog;	
	
	private ImageView 							backBtn;
	private TextView 							editBtn, nameView, schoolNameView, contactorView, telphoneView, addressView, descriptionView;
	private NoScrollGridView gridView;

	private List<Map<String, Object>> 			imageList = new ArrayList<Map<String, Object>>();
	
	/**
	 * Runs on the main thread, where it was created with the activity; it handles only what 0, the
	 * message posted by loadData's worker.
	 */
	private Handler	dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				TSchool tSchool = (TSchool) msg.obj;
	            // A code that cannot be parsed becomes 0 and, like any value but 200, skips the
	            // view updates.
	            Integer code = ParamUtil.parseInteger(tSchool.getCode()+"", 0);
	            if(code.equals(200)) {
	            	Map<String, Object> map = tSchool.getMap();
	            	String name = ParamUtil.parseString((String) map.get("name"));
	            	String contactor = ParamUtil.parseString((String) map.get("manager"));
	            	String telphone = ParamUtil.parseString((String) map.get("managerPhone"));
	            	// The manager's name is appended only when present: phone "5550100" with
	            	// manager "Ann" shows "5550100 (Ann)", and an empty manager leaves "5550100".
	            	if(!contactor.equals("")){
	            		telphone = telphone + " (" + contactor+")";
	            	}
	            	
					nameView.setText(name);
					// The same school name fills both the title bar and the body field.
					schoolNameView.setText(name);
					contactorView.setText(contactor);
					telphoneView.setText(telphone);
					addressView.setText(ParamUtil.parseString((String) map.get("address")));
					descriptionView.setText(ParamUtil.parseString((String) map.get("description")));
		            // The field holds the newest list; the grid click listener reads the list its
		            // adapter was built from, so a later reply without images does not reach it.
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
			            		// Each tap rebuilds the full URL list from the captured entries in
			            		// grid order, so the tapped position is also the gallery's start
			            		// index.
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
				// Dismissed after the views are filled and whatever the code, so a failed reply
				// also ends the wait with the old values still shown.
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		context = this;
		activity = this;

		initViews();
		bindEvents();
	}
	
	@Override
	protected void onResume() {
		// Loads on the first start and after returning from EditProfileActivity, so changes show up.
		loadData();
		super.onResume();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		nameView = (TextView) findViewById(R.id.system_text_title);
		schoolNameView = (TextView) findViewById(R.id.profile_name);
		contactorView = (TextView) findViewById(R.id.profile_contactor);
		telphoneView = (TextView) findViewById(R.id.profile_telphone);
		addressView = (TextView) findViewById(R.id.profile_address);
		descriptionView = (TextView) findViewById(R.id.profile_description);
		gridView = (NoScrollGridView) findViewById(R.id.profile_grid_view);
		editBtn = (TextView) findViewById(R.id.profile_edit);
		// The button is only made visible here for a manager; otherwise it keeps the visibility
		// set in the layout.
		if (AppContext.getInstance().isManager()) {
			editBtn.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		editBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.profile_edit:
			// After the edit screen closes, onResume runs loadData again and shows the saved
			// changes.
			ActivityTool.indent(ProfileActivity.this, EditProfileActivity.class);
			break;
		default:
			break;
		}
	}	

    /**
     * Called from each onResume; the worker posts the queryProfile result to dataHandler as what
     * 0.
     */
    public void loadData(){
		// A dialog still showing from an earlier load is closed before the new one is built.
		if(progressDialog != null){
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
    	Thread workThread = new Thread(){
    		public void run(){
    			AppContext appContext = AppContext.getInstance(); 
    			// The query runs off the main thread, and the result reaches the views only
    			// through the handler.
    			TSchool tSchool = appContext.queryProfile(activity);
    	        
    			dataHandler.sendMessage(dataHandler.obtainMessage(0, tSchool));
    		}
    	};
    	workThread.start();
    }  
}
