/*
 * Screen that loads an existing leader notice, lets the user edit its title, content and image
 * set, and sends the changes back. Background threads run the load, image upload and edit calls
 * and post results to dataHandler as codes 2, 1 and 0; the handler alone touches the views, closes
 * the progress dialog and appends to dataList. Because dataList backs the adapter, images from the
 * load and from uploads are both included when saveMethod builds the image id list for the submit.
 * Image removal is sent on its own thread with no reply handled.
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

public class EditLeaderNoticeActivity extends BaseActivity implements
		View.OnClickListener ,ImageManageAdapter.RemoveListener{
	private Activity activity;
	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;
	private EditText titleView;
	private EditText contentView;
	private NoScrollGridView gridView;
	private String titleText;
	private String contentText;
	private String imagesText;
	private CustomProgressDialog progressDialog;
	private String noticeId;
	/**
	 * Grid rows shared with the adapter; each row is a map whose "imageId" string is read when
	 * saving.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ImageManageAdapter adapter;
	/**
	 * Only one edit request runs at a time: set false when a submit starts, set true again in
	 * handler case 0.
	 */
	private boolean isExecute=true;
	private List<File> currentFileList=new ArrayList<File>();
	private String currentImageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_teacher_notice);
		activity = this;
		initViews();
		bindEvents();
		// Read from the "noticeId" Intent extra and used by the load, edit and remove calls.
		noticeId=ParamUtil.parseString(this.getIntent().getStringExtra("noticeId"));
		if("".equals(noticeId)){
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			this.finish();
		}
		loadData();
	}

	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_notice_save_btn);
		imageBtn=(Button) findViewById(R.id.add_notice_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_notice_grid_view);
		titleView=(EditText) findViewById(R.id.add_notice_text_title);
		contentView=(EditText) findViewById(R.id.add_notice_text_content);		
		TextView text_title = (TextView) findViewById(R.id.system_text_title);
		text_title.setText("编辑园长通知");
	}
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		adapter.setRemoveListener(this);
	}
	private void saveMethod(){
		titleText = ParamUtil.parseString(titleView.getText().toString());
		contentText = ParamUtil.parseString(contentView.getText().toString());
		boolean saveFlag = true;
		if ("".equals(titleText)) {
			titleView.setError("请输入通知标题");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}
        // Joins every grid row's id with a trailing comma, e.g. ids "3" and "8" give "3,8,"; the
        // result is used only if the title check passed.
        List<Map<String, Object>> tmpImageList=adapter.list;
        imagesText="";
		if(tmpImageList!=null){
			for(Map<String, Object> map:tmpImageList){
				Integer imageId=ParamUtil.parseInteger((String)map.get("imageId"), 0);
				if(imageId!=null){
					imagesText+=imageId+",";
				}
			}
		}
		if (saveFlag) {
			// Created before operation() so handler case 0 can dismiss it; a dialog still showing
			// from an earlier request is closed first.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(
					EditLeaderNoticeActivity.this, "");
			operation();// 执行数据提交
		}
	}
	@Override
	protected void onActivityResult(int requestCode,
                                    int resultCode,
                                    Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:// photo taken with the camera
				// A camera result replaces the upload list with that one file.
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				currentFileList=new ArrayList<File>();
				currentFileList.add(new File(filePath));
				uploadImage();
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Closes any showing dialog, opens a new one and uploads currentFileList on a background
	 * thread; case 1 finishes the work on the main thread.
	 */
	public void uploadImage() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this,
				"");
		new Thread() {
			public void run() {				
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadTeacherNoticeImage(activity,currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1,currentData));
			}
		}.start();
	}
	/**
	 * Depends on saveMethod having set titleText, contentText and imagesText just before; the
	 * thread reads those fields when it runs.
	 */
	public void operation() {
		if(isExecute){
			isExecute=false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					System.out.println("imagesText: "+imagesText);
					TTeacherNotice currentData = appContext.editTeacherNotice(activity, noticeId,titleText,contentText,imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0,
							currentData));
				}
			}.start();
		}
	}	
	/**
	 * Called once from onCreate; case 2 fills the title, content and grid.
	 */
	public void loadData() {
		progressDialog = CustomProgressDialogTool.getInstance().builder(this,
				"");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TTeacherNotice currentData = appContext.queryTeacherNotice(activity, noticeId);
				dataHandler.sendMessage(dataHandler.obtainMessage(2,
						currentData));
			}
		}.start();
	}	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.system_btn_back:
			this.finish();
			break;
		case R.id.add_notice_save_btn:
			saveMethod();
			break;
		case R.id.add_notice_btn_image:
			CameraUtil.getInstance().doPickPhotoAction(activity, 6,
                    new CameraCallBack() {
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
		default:
			break;
		}
	}
	/**
	 * Built without a looper argument during activity construction, so messages are handled on the
	 * main thread.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				TTeacherNotice result = (TTeacherNotice) msg.obj;
				String message = ParamUtil.parseString(result.getMsg() + "");
				// 200: request succeeded
				if (ParamUtil.parseInteger(result.getCode() + "", 0).equals(
						200)) {
					UIHelper.getInstance().showToast(activity, "编辑成功");
					finish();
				}else{					
					UIHelper.getInstance().showToast(activity,message);
				}
				// Reset on both outcomes so the user can save again after a failed edit.
				isExecute=true;
				break;
			case 1:
				progressDialog.dismiss();
				TImage imageResult = (TImage) msg.obj;
				String messages = ParamUtil.parseString(imageResult.getMsg()+ "");
				if (ParamUtil.parseInteger(imageResult.getCode() + "", 0).equals(
						200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");
					List<Map<String, Object>> uploadedImages=imageResult.getData();
					// New rows are appended to existing ones, so all images stay in the grid and
					// in the next submit.
					dataList.addAll(uploadedImages);
					adapter.notifyDataSetChanged();
				}else{					
					UIHelper.getInstance().showToast(activity,messages);
				}
				break;
				case 2:
					progressDialog.dismiss();
					TTeacherNotice noticeResult = (TTeacherNotice)msg.obj;
					// A non-200 load only closes the dialog and leaves the form blank, with no
					// toast.
					if (ParamUtil.parseInteger(noticeResult.getCode() + "", 0).equals(
							200)) {
						Map<String,Object> data=noticeResult.getMap();
						String title=ParamUtil.parseString((String)data.get("title"));
						String content=ParamUtil.parseString((String)data.get("content"));
						titleView.setText(title);
						contentView.setText(content);
						List<Map<String,Object>> imageList=(List<Map<String, Object>>)data.get("imageList");
						if(imageList!=null){
							dataList.addAll(imageList);
							adapter.notifyDataSetChanged();
						}
					}
					break;
			default:
				break;
			}
		}
	};
	@Override
	public void onRemove(String imageId) {
		// The background thread sends the id it was started with, so rapid removals each send
		// their own id.
		currentImageId=imageId;
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// Nothing is posted back to dataHandler, so removal shows no dialog or message
				// here.
				appContext.removeTeacherNoticeImage(activity, noticeId,imageId);
			}
		}.start();
	}
}
