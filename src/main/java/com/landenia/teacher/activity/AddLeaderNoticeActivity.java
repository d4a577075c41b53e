/*
 * Runs a form that posts a notice with a title, content and uploaded images. Chosen or captured
 * photos go through uploadImage, whose worker thread posts a TImage reply as what=1; the handler
 * appends the returned entries to dataList, which the grid adapter shows. Saving requires a title,
 * joins the image ids into imagesText and calls operation(), whose worker posts a TTeacherNotice
 * reply as what=0 and unblocks isExecute. The workers hand results back only through dataHandler,
 * which runs on the UI thread.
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
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.vo.TTeacherNotice;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddLeaderNoticeActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;
	private NoScrollGridView gridView;
	private ImageManageAdapter adapter;
	private CustomProgressDialog progressDialog;
	private EditText titleView;
	private EditText contentView;
	
	/**
	 * Filled by saveMethod before operation() starts its worker, which sends these fields instead
	 * of reading the views.
	 */
	private String titleText;
	private String contentText;
	private String imagesText;
	
	/**
	 * Blocks repeat notice submissions until dataHandler receives the save's result.
	 */
	private boolean isExecute=true;
	private Activity activity;
	/**
	 * Accumulates image entries from every successful upload and is the list the adapter was built
	 * with.
	 */
	private List<Map<String,Object>> dataList=new ArrayList<Map<String,Object>>();
	/**
	 * Replaced with a new list before each upload, holding the files uploadImage sends.
	 */
	private List<File> currentFileList=new ArrayList<File>();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_teacher_notice);
		activity=this;
		// initViews runs before bindEvents because bindEvents uses the views it looks up.
		initViews();
		bindEvents();
	}
		


	@Override
	protected void initViews() {
		backBtn=(ImageView)findViewById(R.id.system_btn_back);
		saveBtn=(ImageView)findViewById(R.id.add_notice_save_btn);
		imageBtn=(Button)findViewById(R.id.add_notice_btn_image);
		gridView=(NoScrollGridView)findViewById(R.id.add_notice_grid_view);
		
		titleView=(EditText)findViewById(R.id.add_notice_text_title);
		contentView=(EditText)findViewById(R.id.add_notice_text_content);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		adapter=new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
	}
 
	
	
	private void saveMethod(){
		titleText=ParamUtil.parseString(titleView.getText().toString());
		contentText=ParamUtil.parseString(contentView.getText().toString());
		
		boolean saveFlag=true;
		// Only the title is checked; content and images may be empty.
		if("".equals(titleText)){
			titleView.setError("请输入通知标题");
			saveFlag=false;
		}else{
			titleView.setError(null);
		}
		
		// Each imageId must be a String or the cast throws; ids join with a trailing comma, e.g.
		// "3" and "9" give "3,9,", and an empty list leaves imagesText empty.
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
			// The dialog is created even when isExecute is false and no request starts. The one
			// already showing is closed first, so the running request's reply dismisses the new one.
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
		// The camera photo is read from the fixed CameraUtil capture path.
		if (Activity.RESULT_OK==resultCode) 
		{
			switch (requestCode) 
			{
				case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:  //拍照
					String filePath=CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
					// The capture replaces any earlier picks, so only this one file is uploaded.
					currentFileList=new ArrayList<File>();
					currentFileList.add(new File(filePath));
					uploadImage();
					break;
				default: break;
			}
		}
	}
	
	/**
	 * Runs regardless of isExecute, so uploads may overlap each other or a save, and its dialog
	 * replaces any showing one.
	 */
	public void uploadImage(){
		if(progressDialog!=null){
			progressDialog.dismiss();
		}
		progressDialog=CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread(){
			public void run() {
				AppContext appContext=AppContext.getInstance();
				TImage currentData=appContext.uploadTeacherNoticeImage(activity,currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			};
		}.start();
	}
	
	/**
	 * what=0 handles the notice save reply and what=1 handles an image upload reply. Both dismiss
	 * the current dialog; only the save reply clears isExecute.
	 */
	Handler dataHandler=new Handler(){
		// Created without a looper argument, so it runs on the thread that built the activity,
		// where views and the adapter may be touched.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				progressDialog.dismiss();
				TTeacherNotice current=(TTeacherNotice)msg.obj;
				// The code is parsed from its string form with 0 as fallback and compared by value
				// with equals.
				Integer code=ParamUtil.parseInteger(""+current.getCode(), 0);
				String message=ParamUtil.parseString(current.getMsg()+"");
				if(code.equals(200)){//获取成功
					UIHelper.getInstance().showToast(activity,"添加成功");
					finish();
				}else{
					UIHelper.getInstance().showToast(activity,message);
				}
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
					// New entries are appended and the grid is told to redraw.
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
		// While a save is pending, further calls return without starting a thread.
		if(isExecute){
			isExecute=false;
			new Thread(){
				public void run() {
					AppContext appContext=AppContext.getInstance();
					System.out.println("["+imagesText+"]");
					TTeacherNotice currentData=appContext.addTeacherNotice(activity,titleText,contentText,imagesText);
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
		case R.id.add_notice_save_btn:
			saveMethod();
			break;
		case R.id.add_notice_btn_image:
			// The callback gets the chosen file paths, wraps each in a File and uploads them in
			// one call.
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
		default: break;
		}
	}
}
