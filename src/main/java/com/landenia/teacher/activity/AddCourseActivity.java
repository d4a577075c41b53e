/*
 * Runs a form screen that creates a course from a title, content, start and end times and uploaded
 * images. Picking photos or taking one fills currentFileList and calls uploadImage, whose worker
 * thread posts a TImage reply as what=1 to dataHandler; the handler appends the returned image
 * entries to dataList, which the grid adapter shows. Saving copies the form into fields, requires
 * a title, joins the image ids into imagesText and calls operation(), whose worker thread sends
 * the course and posts a TCourse reply as what=0. The workers hand results back only through
 * dataHandler, and isExecute lets one save run at a time.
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

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ImageManageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.DatePickerDialogUtil;
import com.landenia.teacher.vo.TCourse;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddCourseActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;
	private NoScrollGridView gridView;
	private ImageManageAdapter adapter;
	private CustomProgressDialog progressDialog;
	private EditText titleView;
	private EditText contentView;
	private EditText startTimeView;
	private EditText endTimeView;
	
	/**
	 * Snapshot of the form taken by saveMethod on the UI thread; the operation() worker sends
	 * these fields rather than reading the views, so they must be set before operation() is
	 * called.
	 */
	private String titleText;
	private String contentText;
	private String startTimeText;
	private String endTimeText;
	private String imagesText;
	
	
	/**
	 * Guards against a second save starting while one is still running. It is cleared in
	 * dataHandler after the save reply arrives.
	 */
	private boolean isExecute=true;
	private Activity activity;
	/**
	 * Image entries returned by uploads, handed to the adapter in bindEvents; each successful
	 * upload appends to it, so images from several picks add up.
	 */
	private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	/**
	 * Files for the next upload; each pick or capture replaces it with a new list rather than
	 * clearing it.
	 */
	private List<File> currentFileList=new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_course);
		activity=this;
		// initViews must run first, because bindEvents attaches listeners to the views it finds
		// and would get null views otherwise.
		initViews();
		bindEvents();
	}
		


	@Override
	protected void initViews() {
		backBtn=(ImageView)findViewById(R.id.system_btn_back);
		saveBtn=(ImageView)findViewById(R.id.add_course_save_btn);
		imageBtn=(Button)findViewById(R.id.add_course_btn_image);
		gridView=(NoScrollGridView)findViewById(R.id.add_course_grid_view);
		
		titleView=(EditText)findViewById(R.id.add_course_text_title);
		contentView=(EditText)findViewById(R.id.add_course_text_content);
		startTimeView=(EditText)findViewById(R.id.add_course_text_start_time);
		endTimeView=(EditText)findViewById(R.id.add_course_text_end_time);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		adapter=new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
	}
 
	
	
	private void saveMethod(){
		titleText=ParamUtil.parseString(titleView.getText().toString());
		contentText=ParamUtil.parseString(contentView.getText().toString());
		startTimeText=ParamUtil.parseString(startTimeView.getText().toString());
		endTimeText=ParamUtil.parseString(endTimeView.getText().toString());
		
		boolean saveFlag=true;
		// Only the title is required; content and both times may be empty.
		if("".equals(titleText)){
			titleView.setError("请输入通知标题");
			saveFlag=false;
		}else{
			titleView.setError(null);
		}
		
		// Each entry's imageId must be a String or the cast throws; ids are joined with a trailing
		// comma, e.g. "12" and "7" give "12,7,", and no images leaves imagesText empty.
		List<Map<String,Object>> tmpImageList=adapter.list;
		imagesText="";
		if(tmpImageList!=null){
			for(Map<String,Object> map:tmpImageList){
				Integer imageId=ParamUtil.parseInteger((String)map.get("imageId"), 0);
				if(imageId!=null){
					System.out.println(imageId);
					imagesText=imagesText+imageId+",";
					System.out.println(imagesText);
				}
			}
		}
		
		if(saveFlag){
			// The dialog is built before operation(), so it appears even when isExecute blocks a
			// second request. The one already showing is closed first, so only the newest dialog
			// is open and dataHandler dismisses it.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			progressDialog=CustomProgressDialogTool.getInstance().builder(this,"");
			operation();
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera capture's file sits at the fixed CameraUtil path.
		if (Activity.RESULT_OK==resultCode) 
		{
			switch (requestCode) 
			{
				case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:  //拍照
					String filePath=CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
					// A new one-element list replaces earlier picks, so only this photo is
					// uploaded.
					currentFileList=new ArrayList<File>();
					currentFileList.add(new File(filePath));
					uploadImage();
					break;
				default: break;
			}
		}
	}
	
	/**
	 * Not guarded by isExecute, so an upload can run alongside another upload or a save; its
	 * dialog replaces whatever dialog is showing.
	 */
	public void uploadImage(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		progressDialog=CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread(){
			public void run() {
				AppContext appContext=AppContext.getInstance();
				TImage currentData=appContext.uploadCourseImage(activity,currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			};
		}.start();
	}
	
	/**
	 * Built with no looper argument, so it binds to the thread that creates the activity and its
	 * dialog, toast and adapter work runs on the UI thread; what=0 is the save reply, what=1 an
	 * upload reply.
	 */
	Handler dataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				progressDialog.dismiss();
				TCourse current=(TCourse)msg.obj;
				// The code is turned into a string and parsed with 0 as fallback; equals compares
				// the Integer by value, so 200 matches.
				Integer code=ParamUtil.parseInteger(""+current.getCode(), 0);
				String message=ParamUtil.parseString(current.getMsg()+"");
				if(code.equals(200)){//获取成功
					UIHelper.getInstance().showToast(activity,"添加成功");
					finish();
				}else{
					UIHelper.getInstance().showToast(activity,message);
				}
				// Runs after finish() too, and is also reached on failure, so the user can retry.
				isExecute=true;
			}
			
			if(msg.what==1){
				progressDialog.dismiss();
				TImage current=(TImage)msg.obj;
				Integer code=ParamUtil.parseInteger(""+current.getCode(), 0);
				String message=ParamUtil.parseString(current.getMsg()+"");
				if(code.equals(200)){//获取成功
					UIHelper.getInstance().showToast(activity,"上传成功");
					List<Map<String,Object>> imageList=current.getData();
					// Appends rather than replaces, then notifyDataSetChanged redraws the grid
					// with the new entries.
					dataList.addAll(imageList);
					adapter.notifyDataSetChanged();
				}else{
					UIHelper.getInstance().showToast(activity,message);
				}
			}
		}
	};

	/**
	 * 执行操作
	 */
	public void operation() {
		// Only a call made while no save is pending starts a thread; later taps until the reply
		// arrives start nothing.
		if(isExecute){
			isExecute=false;
			new Thread(){
				public void run() {
					AppContext appContext=AppContext.getInstance();
					System.out.println("["+imagesText+"]");
					TCourse currentData=appContext.addCourse(activity,titleText,contentText,startTimeText,endTimeText,imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				};
			}.start();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.add_course_save_btn:
			saveMethod();
			break;
		case R.id.add_course_btn_image:
			// The callback receives the chosen file paths, turns each into a File and uploads them
			// all together.
			CameraUtil.getInstance().doPickPhotoAction(activity,6,new CameraCallBack() {
				@Override
				public void method(List<String> dataList) {
					currentFileList=new ArrayList<File>();
					for(String data:dataList){
						currentFileList.add(new File(data));
					}
					uploadImage();
				}
			});
			break;
		case R.id.add_course_text_start_time:
			// The date picker writes the chosen date into the tapped EditText, which saveMethod
			// later reads.
			DatePickerDialogUtil.show(activity, startTimeView);
			break;
		case R.id.add_course_text_end_time:
			DatePickerDialogUtil.show(activity, endTimeView);
			break;
		default: break;
		}
	}
}
