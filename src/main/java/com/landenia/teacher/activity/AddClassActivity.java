/*
 * Lets a user create a class from a name, a head teacher chosen on SelectTeacherActivity, a
 * description and uploaded images, and submits them through AppContext.addClass. Images upload as
 * soon as they are picked or photographed, and each successful reply appends image maps to
 * dataList, which the grid adapter shows. saveMethod later reads that same list to build the image
 * id string. Both worker threads post to dataHandler, with what 0 for the add reply and what 1 for
 * an upload reply; the handler was created with the activity and runs on the main thread. A
 * successful add closes the screen.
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
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddClassActivity extends BaseActivity implements View.OnClickListener{
    private Activity activity;
    private EditText nameView;
    private EditText managerIdView;
    private EditText descriptionView;
    private Button imageBtn;
    private NoScrollGridView gridView;
    private ImageView backBtn;
    private ImageView saveBtn;
    /**
     * These four values are filled by saveMethod and onActivityResult on the main thread and then
     * read by the worker thread started in operation(); teacherIdText stays null until a teacher
     * is chosen.
     */
    private String nameText;
    private String teacherIdText;
    private String descriptionText;
    private String imagesText;
    /**
     * Guards operation() so that only one add-class request runs at a time. It is cleared again
     * when the add-class reply reaches the handler; an image-upload reply leaves it as it is.
     */
    private boolean isExecute = true;
	private CustomProgressDialog progressDialog;
    private ImageManageAdapter adapter;
    /**
     * Shared with ImageManageAdapter in bindEvents, so upload replies that append here show up in
     * the grid and in adapter.list read by saveMethod.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>(); 
	/**
	 * Dismisses the progress dialog for either reply; only a code that parses to 200 counts as
	 * success, and any other code shows the server's message.
	 */
	Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
			if(msg.what == 0) {
	        	progressDialog.dismiss();
	        	TClass tClass = (TClass) msg.obj;
	        	Integer code = ParamUtil.parseInteger(tClass.getCode()+"", 0);
	        	String message = ParamUtil.parseString(tClass.getMsg()+"");
	        	if(code.equals(200)) {
	        		//操作成功
	        		UIHelper.getInstance().showToast(activity, "添加成功");
	        		finish();
	        	} else {
	        		UIHelper.getInstance().showToast(activity, message);
	        	}
	        	// Reset on success and on failure alike, so a failed add can be retried with the
	        	// save button.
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
	        		// Appended rather than replaced, so images from several picks accumulate in
	        		// the grid and all of their ids are sent on save.
	        		dataList.addAll(imageList);
	        		adapter.notifyDataSetChanged();
	        	} else {
	        		UIHelper.getInstance().showToast(activity, message);
	        	}
	        }
	    };
	};
    /**
     * Holds only the files of the latest pick or photo; it is rebuilt before each upload, so each
     * upload sends just the new files.
     */
    private List<File> currentFileList = new ArrayList<File>();
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_class);
		activity = this;
		initViews();
	    bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_class_save_btn);
		nameView = (EditText) findViewById(R.id.add_class_text_name);
		managerIdView = (EditText) findViewById(R.id.add_class_text_manager_id);
		descriptionView = (EditText) findViewById(R.id.add_class_text_description);
		
		imageBtn = (Button) findViewById(R.id.add_class_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_class_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		// The manager field acts as a button that opens the teacher picker instead of taking typed
		// text.
		managerIdView.setOnClickListener(this);
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
	}
	
	
	private void saveMethod() {
    	nameText = ParamUtil.parseString(nameView.getText().toString());
    	descriptionText = ParamUtil.parseString(descriptionView.getText().toString());
    	boolean saveFlag = true;
    	if("".equals(nameText)) {
			nameView.setError("请输入班级名称");
    		saveFlag = false;
    	} else {
			nameView.setError(null);
		}
    	if(teacherIdText == null || "".equals(teacherIdText)) {
			managerIdView.setError("请选择班主任");
    		saveFlag = false;
    	} else {
			managerIdView.setError(null);
		}
    	// Each image entry adds its imageId and a trailing comma, e.g. entries with ids "12" and
    	// "15" give "12,15,"; with no images the string stays empty.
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
		if(saveFlag) {
    		// The dialog is built before operation(). It is built even when isExecute blocks the
    		// request, so the dialog already showing is closed first and the running request's
    		// reply dismisses the new one.
    		if(progressDialog != null) {
    			progressDialog.dismiss();
    		}
    		progressDialog = CustomProgressDialogTool.getInstance().builder(this,"");
    		operation();
    	}
	}
    
	/**
	 * Starts addClass on a new thread and hands its result to dataHandler as what 0, so the reply
	 * is handled on the main thread.
	 */
	public void operation() {
		if(isExecute){
    		isExecute = false;
   			new Thread() {
                public void run() {
                	AppContext appContext = AppContext.getInstance();
                	TClass currentData = appContext.addClass(activity,nameText,teacherIdText,descriptionText,imagesText);
                	dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
                }
           }.start(); 
    	}
	}
    
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 5: result of SelectTeacherActivity
		if(requestCode == 5 ) {
			if(data!=null){
				Bundle b = data.getExtras();
				// The id is what validation checks and what addClass sends; the field shows only
				// the name.
				teacherIdText = b.getString("teacherId");
				String teacherNameText = b.getString("teacherName");
				managerIdView.setText(teacherNameText);
				System.out.println("teacherNameText: "+teacherNameText);
			}
		}else if(Activity.RESULT_OK == resultCode){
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
     * Replaces any dialog that is showing, then sends currentFileList to uploadClassImage and
     * posts the reply as what 1; there is no isExecute check here, so each call starts its own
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
            	TImage currentData = appContext.uploadClassImage(activity,currentFileList);
            	dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
            }
        }.start(); 
   }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		case R.id.add_class_save_btn:
			saveMethod();
			break;
		case R.id.add_class_btn_image:
			// The callback receives file paths, which become the new currentFileList before the
			// upload starts.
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
		case R.id.add_class_text_manager_id:
			Intent mIntent = new Intent();
			mIntent.setClass(activity, SelectTeacherActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("actionActivity", "addClass");
            mIntent.putExtras(bundle);
            
            // Request code 5 is matched in onActivityResult to read back teacherId and
            // teacherName.
            startActivityForResult(mIntent, 5);
			break;
		}
	}
}
