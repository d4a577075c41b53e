/*
 * Lets a user post a communication of the type given by the launching intent, made of text and
 * uploaded images, and sends it through AppContext.addCommunication. Images upload as soon as they
 * are picked or photographed, and each successful reply appends image maps to dataList, which the
 * grid adapter shows and saveMethod later turns into an id string. Both worker threads post to
 * dataHandler, with what 0 for the post reply and what 1 for an upload reply, where the dialog is
 * dismissed and a toast shown. isExecute allows one post request at a time, and a successful post
 * closes the screen.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.camera.CameraCallBack;
import android.frame.camera.CameraUtil;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ImageManageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TCommunication;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddCommunicationActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    private EditText contentView;
    private Button imageBtn;
    private NoScrollGridView gridView;
    private ImageView backBtn;
    private ImageView saveBtn;
    private String contentText;
    private String imagesText;
    /**
     * Blocks a second addCommunication while one is in flight. It is reset by the save reply.
     */
    private boolean isExecute = true;
    private TextView titleView;
    private ImageManageAdapter adapter;
    /**
     * Shared with ImageManageAdapter in bindEvents, so upload replies appended here reach both the
     * grid and adapter.list read by saveMethod.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>(); 
    /**
     * Read from the intent's type extra in onCreate and passed unchanged to addCommunication.
     */
    private String currentType = "";
    private List<File> currentFileList = new ArrayList<File>();
    
	/**
	 * Runs on the main thread; what 0 is the post reply and what 1 an upload reply, and only a
	 * code that parses to 200 is treated as success.
	 */
	Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			if(msg.what == 0) {
	        	progressDialog.dismiss();
	        	TCommunication tCommunication = (TCommunication) msg.obj;
	        	Integer code = ParamUtil.parseInteger(tCommunication.getCode()+"", 0);
	        	String message = ParamUtil.parseString(tCommunication.getMsg()+"");
	        	if(code.equals(200)) {
	        		//操作成功
	        		UIHelper.getInstance().showToast(activity, "添加成功");
	        		finish();
	        	} else {
	        		UIHelper.getInstance().showToast(activity, message);
	        	}
	        	// Reset whatever the outcome, so a failed post can be retried.
	        	isExecute = true;
	        }
	        if(msg.what == 1) {
	        	progressDialog.dismiss();
	        	TImage tImage = (TImage) msg.obj;
	        	Integer code = ParamUtil.parseInteger(tImage.getCode()+"", 0);
	        	String message = ParamUtil.parseString(tImage.getMsg()+"");
	        	if(code.equals(200)) {
	        		//操作成功
	        		UIHelper.getInstance().showToast(activity, "上传成功");
	        		List<Map<String, Object>> imageList = tImage.getData();
	        		// Appended rather than replaced, so images from several picks all stay in the
	        		// grid and are all sent on save.
	        		dataList.addAll(imageList);
	        		adapter.notifyDataSetChanged();
	        	} else {
	        		UIHelper.getInstance().showToast(activity, message);
	        	}
	        }
	    };
	};
	private CustomProgressDialog progressDialog;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_communication);
		activity = this;
		Intent intent = getIntent();
		currentType = ParamUtil.parseString(intent.getStringExtra("type"));
		String currentName = ParamUtil.parseString(intent.getStringExtra("name"));
		initViews();
	    bindEvents();
	    // Must follow initViews, which is where titleView is looked up; the title joins a fixed
	    // prefix with the intent's name extra.
	    titleView.setText("发布"+currentName);
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		titleView = (TextView) findViewById(R.id.system_text_title);
		saveBtn = (ImageView) findViewById(R.id.add_communication_save_btn);
		imageBtn = (Button) findViewById(R.id.add_communication_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_communication_grid_view);
		contentView = (EditText) findViewById(R.id.add_communication_text_content);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
	}
	private void saveMethod() {
		contentText = ParamUtil.parseString(contentView.getText().toString());
		boolean saveFlag = true;
		// Each image entry adds its imageId and a trailing comma, e.g. ids "3" and "8" give
		// "3,8,"; with no images the string stays empty.
		List<Map<String, Object>> tmpImageList = adapter.list;
    	imagesText = "";
		if(tmpImageList != null) {
			for(Map<String, Object> map : tmpImageList){
				Integer imageId = ParamUtil.parseInteger((String)map.get("imageId"),0);
				if(imageId != null) {
					imagesText = imagesText + imageId +",";
				}
			}
		}
		// content or at least one image is required
		if(imagesText != null && !"".equals(imagesText) || !"".equals(contentText)){
			
		}else{
			// Reached only when both the id string and the text are empty, e.g. blank content and
			// no uploads; then no request is made.
			UIHelper.getInstance().showToast(this, "请填写内容或上传图片");
			saveFlag = false;
		}
		if(saveFlag) {
			
    		// Built even when isExecute later blocks the request; the dialog already showing is
    		// closed first, so the running request's reply dismisses the only one left.
    		if(progressDialog != null) {
    			progressDialog.dismiss();
    		}
    		progressDialog = CustomProgressDialogTool.getInstance().builder(this,"");
    		operation();
    	}
	}
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return from the take-photo request is acted on, reading the photo from
		// the path CameraUtil exposes.
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				currentFileList = new ArrayList<File>();
				currentFileList.add(new File(filePath));
				uploadImage();
				break;
			}
		}
	}
    /**
     * Replaces any dialog that is showing, then sends currentFileList to uploadCommunicationImage
     * and posts the reply as what 1; it has no isExecute check, so each call starts its own
     * upload.
     */
    public void uploadImage() {
    	if(progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	progressDialog = CustomProgressDialogTool.getInstance().builder(this,"");
    	new Thread() {
            public void run() {
            	AppContext appContext = AppContext.getInstance();
            	TImage currentData = appContext.uploadCommunicationImage(activity,currentFileList);
            	dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
            }
        }.start(); 
   }
    /**
     * Starts addCommunication on a new thread with the values saveMethod just stored and posts the
     * result as what 0.
     */
    public void operation() {
		if(isExecute){
    		isExecute = false;
   			new Thread() {
                public void run() {
                	AppContext appContext = AppContext.getInstance();
                	TCommunication currentData = appContext.addCommunication(activity,currentType,contentText,imagesText);
                	dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
                }
           }.start(); 
    	}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		case R.id.add_communication_save_btn:
			saveMethod();
			break;
		case R.id.add_communication_btn_image:
			// The callback's paths replace currentFileList, so only the newly picked files go into
			// the next upload.
			CameraUtil.getInstance().doPickPhotoAction(activity,6,new CameraCallBack() {
				@Override
				public void method(List<String> dataList) {
					currentFileList = new ArrayList<File>();
					for(String data : dataList){
						currentFileList.add(new File(data));
					}
					uploadImage();
				}
			});
			break;
		}
	}
}
