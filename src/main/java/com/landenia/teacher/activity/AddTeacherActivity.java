/*
 * Collects a new teacher's login name, password, names, contact details, birthday, class and
 * photos, and submits them through AppContext. The class is chosen in SelectClassActivity, started
 * with request code 5, and its id and name return through onActivityResult; the birthday is filled
 * in by a date picker dialog. Photos from the camera or the picker are uploaded on a worker
 * thread, and the reply is posted to dataHandler as message 1, which adds the entries to dataList
 * behind the grid. saveMethod checks the form and builds the request fields. operation then sends
 * them on another worker thread, and dataHandler handles that reply as message 0.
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

import com.landenia.teacher.adapter.ImageManageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.DatePickerDialogUtil;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.vo.TTeacher;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddTeacherActivity extends BaseActivity implements View.OnClickListener{
	private Activity activity; 
	
	private ImageView backBtn;
	
	private EditText nameView;
	private EditText nickNameView;
	private EditText trueNameView;
	private EditText passwordView;
	private EditText emailView;
	private EditText phoneView;
	private EditText birthdayView;
	private EditText classView;
	private EditText descriptionView;
	
	private String nameText;
	private String nickNameText;
	private String trueNameText;
	private String passwordText;
	private String emailText;
	private String phoneText;
	private String birthdayMonthText;
	private String birthdayDayText;
	/**
	 * The class id from SelectClassActivity's result. It is kept apart from the class name shown
	 * in classView, and saveMethod checks this id, not the field's text.
	 */
	private String classText;
	private String descriptionText;
	private String imagesText;
	
	private ImageView saveBtn;
	private Button imageBtn;
	
	private NoScrollGridView gridView;
	
	private ImageManageAdapter adapter;

	private CustomProgressDialog progressDialog;

	/**
	 * Guards operation() against a second submit; it is set false before the save thread starts
	 * and set true again only by the handler's save reply.
	 */
	private boolean isExecute = true;
	
	/**
	 * Image entries from successful uploads; the grid adapter is built on this list, and
	 * dataHandler appends to it before notifying the adapter.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	
	/**
	 * Files for the next upload only; each camera or picker result replaces this list instead of
	 * adding to it.
	 */
	private List<File> currentFileList = new ArrayList<File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_teacher);
		activity = this;
		initViews();
		bindEvents();
	}
	
	@Override
	protected void initViews() {
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		saveBtn = (ImageView)findViewById(R.id.add_teacher_save_btn);
		imageBtn = (Button)findViewById(R.id.add_teacher_btn_image);
		gridView = (NoScrollGridView)findViewById(R.id.add_teacher_grid_view);
		nameView = (EditText)findViewById(R.id.add_teacher_text_name);
		nickNameView = (EditText)findViewById(R.id.add_teacher_text_nick_name);
		trueNameView = (EditText)findViewById(R.id.add_teacher_text_true_name);
		passwordView = (EditText)findViewById(R.id.add_teacher_text_password);
		emailView = (EditText)findViewById(R.id.add_teacher_text_email);
		phoneView = (EditText)findViewById(R.id.add_teacher_text_phone);
		birthdayView = (EditText)findViewById(R.id.add_teacher_text_birthday);
		classView = (EditText)findViewById(R.id.add_teacher_text_class_id);
		descriptionView = (EditText)findViewById(R.id.add_teacher_text_description);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		classView.setOnClickListener(this);
		adapter = new ImageManageAdapter(this,dataList);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Reads every field, splits the birthday and builds imagesText. The checks on login name,
	 * password and class all run before saveFlag is used, so every missing field shows its error
	 * at once, and the request is sent only when all three are present.
	 */
	private void saveMethod(){
		nameText = ParamUtil.parseString(nameView.getText().toString());
		passwordText = ParamUtil.parseString(passwordView.getText().toString());
		nickNameText = ParamUtil.parseString(nickNameView.getText().toString());
		trueNameText = ParamUtil.parseString(trueNameView.getText().toString());
		emailText = ParamUtil.parseString(emailView.getText().toString());
		phoneText = ParamUtil.parseString(phoneView.getText().toString());
		descriptionText = ParamUtil.parseString(descriptionView.getText().toString());
		String tmpBirthday = ParamUtil.parseString(birthdayView.getText().toString());
		
		boolean saveFlag = true;
		
		if("".equals(nameText)){
			nameView.setError("请输入登录账号");
			saveFlag = false;
		}else{
			nameView.setError(null);
		}
		
		if("".equals(passwordText)){
			passwordView.setError("请输入登录密码");
			saveFlag = false;
		}else{
			passwordView.setError(null);
		}
		
		// classText is null until a class has been picked, so both null and empty are treated as
		// missing.
		if(classText == null || "".equals(classText)){
			classView.setError("请选择班级");
			saveFlag = false;
		}else{
			classView.setError(null);
		}
		
		// Only a 10-character birthday is split. For "2015-06-09" substring(5,7) gives "06" and
		// substring(8,10) gives "09", the month and the day. Any other length sends both as empty
		// strings.
		int len = tmpBirthday.length();
		if(len==10){
			birthdayMonthText = tmpBirthday.substring(5,7);
			birthdayDayText = tmpBirthday.substring(8,10);
		}else{
			birthdayMonthText = "";
			birthdayDayText = "";
		}
		
	
		// Each entry's "imageId" is parsed and followed by a comma; ids 12 and 7 give "12,7,", and
		// no images leave an empty string.
		List<Map<String, Object>>  tmpImageList = adapter.list;
		imagesText ="";
		if(tmpImageList!=null){
			for(Map<String, Object> map:tmpImageList ){
				Integer imageId = ParamUtil.parseInteger((String)map.get("imageId"), 0);
				if(imageId!=null){
					imagesText = imagesText + imageId + ",";
				}
			}
		}
		
		if(saveFlag){
			// The dialog is built before operation() checks isExecute, so a repeated tap while a
			// save is running replaces progressDialog without sending a second request; the dialog
			// it replaces is closed first.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			operation();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 5 is checked before resultCode, so any class-picker reply that carries data
		// updates the class whatever its result code, while a reply without data keeps the earlier
		// choice.
		if(requestCode==5){
			if (data != null) {
				Bundle b=data.getExtras();
				classText = b.getString("classId");
				String className = b.getString("className");
				classView.setText(className);
				System.out.println("className: "+className);
			}
		}else if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
				case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
					// 打开相机
					String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
					currentFileList = new ArrayList<File>();
					currentFileList.add(new File(filePath));
					uploadImage();
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * Replaces any open dialog with a new one and uploads currentFileList on a worker thread; the
	 * reply reaches the UI thread through dataHandler as message 1.
	 */
	public void uploadImage() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadTeacherImage(activity, currentFileList);
				AddTeacherActivity.this.dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs on the UI
	 * thread's looper. Message 0 is the TTeacher save reply and message 1 is the TImage upload
	 * reply.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if(message.what==0){
				progressDialog.dismiss();
				TTeacher currentData = (TTeacher) message.obj;
				// The code is made into text and then parsed; only a parsed 200 counts as success,
				// which closes the screen, and any other code shows the reply's message.
				String tmpCode = "" + currentData.getCode();
				Integer code = ParamUtil.parseInteger(tmpCode, 0);
				String msg = ParamUtil.parseString(currentData.getMsg() + "");
				if(code.equals(200)){
					UIHelper.getInstance().showToast(activity, "添加成功");
					activity.finish();
				}else{
					UIHelper.getInstance().showToast(activity, msg);
				}
				// Reset after both outcomes, so a failed save can be submitted again without
				// reopening the screen.
				isExecute = true;
			}
			
			if(message.what==1){
				progressDialog.dismiss();
				TImage currentData = (TImage) message.obj;
				String tmpCode = "" + currentData.getCode();
				Integer code = ParamUtil.parseInteger(tmpCode, 0);
				String msg = ParamUtil.parseString(currentData.getMsg() + "");
				if(code.equals(200)){
					UIHelper.getInstance().showToast(activity, "上传成功");
					List<Map<String, Object>>  imageList=currentData.getData();
					// Adds to the entries from earlier uploads and refreshes the grid; saveMethod
					// reads the image ids from these entries through the adapter.
					dataList.addAll(imageList);
					adapter.notifyDataSetChanged();
				}else{
					UIHelper.getInstance().showToast(activity, msg);
				}
			}

		}
	};
	
	/**
	 * The flag is cleared on the UI thread before the worker starts, so a tap while it is false
	 * sends no second request.
	 */
	public void operation() {
		// 防止重复提交
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// Sends the values saveMethod stored: the birthday as separate month and day
					// strings, the class as the picked id, and the images as the comma-joined id
					// list.
					TTeacher currentData = appContext.addTeacher(activity,nameText,passwordText,emailText,classText,phoneText,nickNameText,trueNameText,birthdayMonthText,birthdayDayText,descriptionText,imagesText);
					AddTeacherActivity.this.dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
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
		case R.id.add_teacher_save_btn:
			this.saveMethod();
			break;
			
			
		case R.id.add_teacher_btn_image:
			//拍照
			CameraUtil.getInstance().doPickPhotoAction(activity,6,new CameraCallBack() {
				
				@Override
				public void method(List<String> dataList) {
					// The picker returns file paths; each becomes a File in a fresh list, which is
					// uploaded at once.
					currentFileList = new ArrayList<File>();
					for(String data:dataList){
						System.out.println(data);
						currentFileList.add(new File(data));
					}
					uploadImage();
				}
			});
			break;
		case R.id.add_teacher_text_class_id:
			// Opens the class picker with "actionActivity" set to "addTeacher"; request code 5
			// matches the onActivityResult branch that reads "classId" and "className".
			Intent mIntent = new Intent();
			mIntent.setClass(activity,SelectClassActivity.class);
			Bundle bundle = new Bundle(); 
			bundle.putString("actionActivity", "addTeacher");
			mIntent.putExtras(bundle);
			activity.startActivityForResult(mIntent, 5);
			break;
			
		case R.id.add_teacher_text_birthday:
			// The date picker writes the chosen date into birthdayView, and saveMethod later
			// splits that text into month and day.
			DatePickerDialogUtil.show(activity,birthdayView);
			break;
		default:
			break;
		}
	}
}
