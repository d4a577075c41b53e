/*
 * Screen that loads an existing course, lets the user edit its title, content, start and end dates
 * and image set, and sends the changes back. Each network call runs on its own background thread
 * and posts its result to dataHandler with a code: 2 for the initial load, 1 for an image upload
 * and 0 for the edit submit. The handler runs on the main thread and is the only place that
 * updates the views, dismisses the progress dialog and adds to dataList. dataList is shared with
 * the adapter, so loaded and uploaded images both end up in the id list that saveMethod builds for
 * the submit.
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
import com.landenia.teacher.tool.DatePickerDialogUtil;
import com.landenia.teacher.vo.TCourse;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditCourseActivity extends BaseActivity implements
		View.OnClickListener ,ImageManageAdapter.RemoveListener{
	private Activity activity;
	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;
	private EditText titleView;
	private EditText contentView;
	private NoScrollGridView gridView;
	private EditText startTimeView;
	private EditText endTimeView;
	private String titleText;
	private String contentText;
	private String startTimeText;
	private String endTimeText;
	private String imagesText;
	private CustomProgressDialog progressDialog;
	private String courseId;
	/**
	 * Backing list for the image grid; rows are maps holding at least an "imageId" string, and
	 * this activity only appends to it.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ImageManageAdapter adapter;
	/**
	 * Submit guard: cleared when an edit request starts and set again only by handler case 0, so
	 * repeated save taps send one request at a time.
	 */
	private boolean isExecute=true;
	/**
	 * Files for the next upload; it is replaced with a new list before every upload rather than
	 * cleared.
	 */
	private List<File> currentFileList=new ArrayList<File>();
	private String currentImageId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_course);
		activity = this;
		initViews();
		bindEvents();
		// The course id comes from the launching Intent extra "courseId" and is used by the load,
		// edit and image-removal calls.
		courseId=ParamUtil.parseString(this.getIntent().getStringExtra("courseId"));
		if("".equals(courseId)){
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			this.finish();
		}
		loadData();
	}

	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_course_save_btn);
		imageBtn=(Button) findViewById(R.id.add_course_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_course_grid_view);
		titleView=(EditText) findViewById(R.id.add_course_text_title);
		contentView=(EditText) findViewById(R.id.add_course_text_content);		
		startTimeView=(EditText) findViewById(R.id.add_course_text_start_time);
		endTimeView=(EditText) findViewById(R.id.add_course_text_end_time);
		TextView text_title = (TextView) findViewById(R.id.system_text_title);
		text_title.setText("编辑课程");
	}

	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		startTimeView.setOnClickListener(this);
		endTimeView.setOnClickListener(this);
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		adapter.setRemoveListener(this);
	}
	private void saveMethod(){
		titleText = ParamUtil.parseString(titleView.getText().toString());
		contentText = ParamUtil.parseString(contentView.getText().toString());
		// Date fields are filled by DatePickerDialogUtil from onClick and are not validated here;
		// only the title is required.
		startTimeText = ParamUtil.parseString(startTimeView.getText().toString());
		endTimeText = ParamUtil.parseString(endTimeView.getText().toString());
		boolean saveFlag = true;
		if ("".equals(titleText)) {
			titleView.setError("请输入通知标题");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}
        // Builds a comma-separated id list with a trailing comma from every grid row, e.g. rows
        // with ids "12" and "15" give "12,15,"; it is built even when the title check fails but is
        // only sent when saveFlag stays true.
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
			// The dialog is built here, before operation(), so handler case 0 always has one to
			// dismiss; a dialog still showing from an earlier request is closed first.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(
					EditCourseActivity.this, "");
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
				// The camera path gives a single file, so the upload list holds exactly one entry
				// here.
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
	 * Shows a fresh progress dialog and uploads currentFileList off the main thread; handler case
	 * 1 dismisses the dialog and appends the returned rows to the grid.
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
				TImage currentData = appContext.uploadCourseImage(activity,currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1,currentData));
			}
		}.start();
	}
	/**
	 * The thread reads the text fields saveMethod set just before, so this must be called after
	 * they are filled.
	 */
	public void operation() {
		if(isExecute){
			isExecute=false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TCourse currentData = appContext.editCourse(activity, courseId,titleText,contentText,startTimeText,endTimeText,imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0,
							currentData));
				}
			}.start();
		}
	}	
	/**
	 * Runs once from onCreate; handler case 2 fills the form and grid from the result.
	 */
	public void loadData() {
		progressDialog = CustomProgressDialogTool.getInstance().builder(this,
				"");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TCourse currentData = appContext.queryCourse(activity, courseId);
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
		case R.id.add_course_save_btn:
			saveMethod();
			break;
		case R.id.add_course_btn_image:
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
		case R.id.add_course_text_start_time:
			DatePickerDialogUtil.show(activity, startTimeView);
			break;			
		case R.id.add_course_text_end_time:
			DatePickerDialogUtil.show(activity, endTimeView);
			break;			
		default:
			break;
		}
	}
	/**
	 * Created with no looper argument while the activity is being built, so it handles messages on
	 * the main thread, where view and adapter changes are allowed.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				TCourse result = (TCourse) msg.obj;
				String message = ParamUtil.parseString(result.getMsg() + "");
				// 200: request succeeded
				if (ParamUtil.parseInteger(result.getCode() + "", 0).equals(
						200)) {
					UIHelper.getInstance().showToast(activity, "编辑成功");
					finish();
				}else{					
					UIHelper.getInstance().showToast(activity,message);
				}
				// Reset on both success and failure so another save is possible after an error.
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
					// Uploaded rows are appended, not replacing existing ones, so earlier images
					// stay in the grid and in the next submit.
					dataList.addAll(uploadedImages);
					adapter.notifyDataSetChanged();
				}else{					
					UIHelper.getInstance().showToast(activity,messages);
				}
				break;
				case 2:
					progressDialog.dismiss();
					TCourse courseResult = (TCourse)msg.obj;
					// On a non-200 load result the dialog is closed but the form stays empty and
					// no message is shown.
					if (ParamUtil.parseInteger(courseResult.getCode() + "", 0).equals(
							200)) {
						Map<String,Object> data=courseResult.getMap();
						String title=ParamUtil.parseString((String)data.get("title"));
						String content=ParamUtil.parseString((String)data.get("content"));
						String startTime=ParamUtil.parseString((String)data.get("startTime"));
						String endTime=ParamUtil.parseString((String)data.get("endTime"));
						titleView.setText(title);
						contentView.setText(content);
						startTimeView.setText(startTime);
						endTimeView.setText(endTime);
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
		// Kept in a field; the thread sends the id it was started with, so a second removal before
		// the thread runs does not change which id is sent.
		currentImageId=imageId;
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// No message is posted to dataHandler, so removal shows no dialog or toast from
				// this activity.
				appContext.removeCourseImage(activity, courseId,imageId);
			}
		}.start();
	}
}
