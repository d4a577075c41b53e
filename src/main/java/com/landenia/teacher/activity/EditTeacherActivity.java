/*
 * Lets a user edit one teacher's record, passed in by id, and manage that teacher's photos.
 * onCreate reads the id and loadData fetches the record on a worker thread. Each worker thread
 * (load, photo upload, save) posts its result to dataHandler with what 2, 1 or 0, and the handler
 * then fills the form, appends the uploaded photos or closes the screen. saveMethod copies the
 * form into the String fields that operation's thread sends, so those fields must be set before
 * operation runs. The class chosen in the picker and the loaded birthday are kept in fields
 * between these steps.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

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

/**
 * 编辑教师信息
 * 
 */
public class EditTeacherActivity extends BaseActivity implements
		View.OnClickListener, ImageManageAdapter.RemoveListener {
	private Activity activity;
	// 返回按钮
	private ImageView backBtn;
	// 保存按钮
	private ImageView saveBtn;
	// 上传图片按钮
	private Button imageBtn;
	// 加载状态窗口
	private CustomProgressDialog progressDialog;
	// 显示网格视图
	private NoScrollGridView gridView;
	// 图片适配器
	private ImageManageAdapter adapter;
	/**
	 * Written by onRemove just before its worker thread starts; the thread sends the id it was
	 * started with, so two removals in quick succession each send their own id.
	 */
	private String currentImageId;
	// 登录名
	private EditText nameView;
	// 密码
	private EditText passwordView;
	// 用户昵称
	private EditText nickNameView;
	// 真实姓名
	private EditText trueNameView;
	// 邮件信息
	private EditText emailView;
	// 手机号码
	private EditText phoneView;
	// 设置生日
	private EditText birthdayView;
	// 班级信息编号
	private EditText classView;
	// 用户状态
	private RadioGroup stateView;
	// 说明备注
	private EditText descriptionView;
	// 教师编号
	private String teacherId;
	// 接口请求,防止按钮多次点击标识
	private boolean isExecute = true;
	// 图片LiST信息
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	// 照相图片信息
	private List<File> currentFileList = new ArrayList<File>();
	// 教师登录名称
	private String nameText;
	// 教师登录密码
	private String passwordText;
	// 教师昵称
	private String nickNameText;
	// 真实姓名
	private String trueNameText;
	// 电子邮件
	private String emailText;
	// 教师班级编号
	private String classText;
	// 手机号码
	private String phoneText;
	// 生日月份
	private String birthdayMonthText;
	// 生日号数
	private String birthdayDayText;
	// 老师状态
	private String stateText;
	// 说明备注
	private String descriptionText;
	// 多张图片
	private String imagesText;
	// 当前生日月份
	private String currentBirthdayMonth;
	// 当前生日号数
	private String currentBirthdayDay;
	/**
	 * 接口数据处理
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The handler is created in a field initializer, so it is bound to the thread that
			// builds the activity, normally the main thread. Each case can therefore touch views
			// even though the messages come from worker threads.
			switch (msg.what) {
			case 0:
				// 关闭窗口
				progressDialog.dismiss();
				// 保存教师信息
				TTeacher mTeacher = (TTeacher) msg.obj;
				// The + "" turns a null message or code into the text "null", so the parse calls
				// never get a null argument.
				String msgString = ParamUtil
						.parseString(mTeacher.getMsg() + "");
				Integer code = ParamUtil.parseInteger(mTeacher.getCode() + "",
						0);
				if (code.equals(200)) {
					// 当前用户ID
					String userId = AppContext.getInstance().queryId();
					// 编辑的是当前用户时,更新保存的班级编号
					String teacherId = ParamUtil.parseString(EditTeacherActivity.this.teacherId);
					// If the logged-in user edited their own record, the class id in the shared
					// user map is replaced. Other screens that read that map then see the new
					// class without logging in again.
					if (teacherId.equals(userId)) {
						String classId = ParamUtil
								.parseString(classText);
						AppContext mApp = AppContext.getInstance();
						Map<String, Object> userMap = mApp.getUserMap();
						userMap.put("classId", classId);
						mApp.setUserMap(userMap);
					}
					UIHelper.getInstance().showToast(activity, "编辑成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, msgString);
				}
				// The flag is cleared here on both the success and the failure path, which lets
				// another save go through.
				isExecute = true;
				break;
			case 1:
				// 上传教师图片
				// 关闭窗口
				progressDialog.dismiss();
				// 图片上传结果
				TImage mImage = (TImage) msg.obj;
				String imageMsgString = ParamUtil.parseString(mImage.getMsg()
						+ "");
				Integer imageCode = ParamUtil.parseInteger(mImage.getCode()
						+ "", 0);
				// On success, the returned image maps are appended to dataList, the list the
				// adapter was built with in bindEvents. notifyDataSetChanged then redraws the grid
				// with the new photos after the ones already shown.
				if (imageCode.equals(200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");
					List<Map<String, Object>> imageList = mImage.getData();
					dataList.addAll(imageList);
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.getInstance()
							.showToast(activity, imageMsgString);
				}
				break;
			case 2:
				// 读取教师信息
				// 关闭窗口
				progressDialog.dismiss();
				TTeacher tTeacher = (TTeacher) msg.obj;
				Integer returnCode = ParamUtil.parseInteger(
						tTeacher.getCode() + "", 0);
				// On a non-200 load the form stays empty. classText then keeps its initial value,
				// and birthdayMonth and birthdayDay stay unset.
				if (returnCode.equals(200)) {
					Map<String, Object> map = tTeacher.getMap();
					// The loaded month and day are kept separately because saveMethod falls back
					// to them when the birthday text was not replaced with a full date.
					currentBirthdayMonth = ParamUtil.parseString(
							(String) map.get("birthdayMonth"));
					currentBirthdayDay = ParamUtil.parseString(
							(String) map.get("birthdayDay"));
					
					String classId = ParamUtil.parseString((String) map
							.get("classId"));
					stateText = ParamUtil.parseString((String) map.get("status"));
					classText = classId;
					// 为了显示解决NULL问题
					// 表单字段赋值
					// 用户名称设置
					nameView.setText(ParamUtil
							.parseString((String) map.get("teacherName")));
					// 设置昵称
					nickNameView.setText(ParamUtil
							.parseString((String) map.get("nickName")));
					// 设置姓名
					trueNameView.setText(ParamUtil
							.parseString((String) map.get("trueName")));
					// 设置邮件信息
					emailView
							.setText(ParamUtil.parseString((String) map.get("email")));
					// 设置手机号码
					phoneView
							.setText(ParamUtil.parseString((String) map.get("phone")));
					// 设置用户生日
					birthdayView.setText(currentBirthdayMonth + "-" + currentBirthdayDay);
					// 设置班级名称
					classView.setText(ParamUtil.parseString((String) map
							.get("className")));
					// 设置说明备注
					descriptionView.setText(ParamUtil.parseString((String) map
							.get("description")));
					// 判断用户状态
					RadioButton statusBtn = null;
					// Any status other than "1", including an empty string, checks the second
					// radio button.
					if ( stateText.equals("1")) {
						statusBtn = (RadioButton) findViewById(R.id.add_teacher_radio_state_true);
					} else {
						statusBtn = (RadioButton) findViewById(R.id.add_teacher_radio_state_false);
					}
					statusBtn.setChecked(true);
					// 显示多张图片
					List<Map<String, Object>> imageList = (List<Map<String, Object>>) map
							.get("imageList");
					// The loaded images go into dataList, the same list used for upload results,
					// so the order is: loaded images first, then uploads.
					if (imageList != null) {
						dataList.addAll(imageList);
						adapter.notifyDataSetChanged();
					}

				}
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout must be set before initViews looks up views, and initViews must run before
		// bindEvents attaches listeners to them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_teacher);
		// 上下文变量
		activity = this;
		// 初始化组件
		initViews();
		// 绑定事件
		bindEvents();
		// 读取页面传递值
		teacherId = ParamUtil.parseString(getIntent().getStringExtra("teacherId"));
		if ("".equals(teacherId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		// 加载基础信息
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_teacher_save_btn);
		imageBtn = (Button) findViewById(R.id.add_teacher_btn_image);

		gridView = (NoScrollGridView) findViewById(R.id.add_teacher_grid_view);

		nameView = (EditText) findViewById(R.id.add_teacher_text_name);
		nickNameView = (EditText) findViewById(R.id.add_teacher_text_nick_name);
		trueNameView = (EditText) findViewById(R.id.add_teacher_text_true_name);
		passwordView = (EditText) findViewById(R.id.add_teacher_text_password);
		emailView = (EditText) findViewById(R.id.add_teacher_text_email);
		phoneView = (EditText) findViewById(R.id.add_teacher_text_phone);
		birthdayView = (EditText) findViewById(R.id.add_teacher_text_birthday);
		classView = (EditText) findViewById(R.id.add_teacher_text_class_id);
		
		stateView = (RadioGroup) findViewById(R.id.add_teacher_radio_group_state);
		descriptionView = (EditText) findViewById(R.id.add_teacher_text_description);
		
		TextView titleView = (TextView) findViewById(R.id.system_text_title);
		titleView.setText("编辑教师");

	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		birthdayView.setOnClickListener(this);
		classView.setOnClickListener(this);
		// The adapter wraps dataList itself, not a copy made here. Later addAll calls on dataList
		// are what notifyDataSetChanged picks up.
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		adapter.setRemoveListener(this);
	}

	/**
	 * 保存教师信息
	 */
	private void saveMethod() {
		// 信息保存
		nameText = ParamUtil.parseString(nameView.getText()
				.toString());
		passwordText = ParamUtil.parseString(passwordView.getText()
				.toString());
		nickNameText = ParamUtil.parseString(nickNameView.getText()
				.toString());
		trueNameText = ParamUtil.parseString(trueNameView.getText()
				.toString());
		emailText = ParamUtil.parseString(emailView.getText()
				.toString());
		phoneText = ParamUtil.parseString(phoneView.getText()
				.toString());
		descriptionText = ParamUtil.parseString(descriptionView
				.getText().toString());
		String tmpBirthday = ParamUtil.parseString(birthdayView
				.getText().toString());
		// saveFlag starts true and each check that fails sets it false, so every invalid field
		// shows its error at once rather than only the first one.
		boolean saveFlag = true;
		// 表单验证
		if ("".equals(nameText)) {
			nameView.setError("请输入登录账号");
			saveFlag = false;
		} else {
			nameView.setError(null);
		}
		// 表单验证
		if ("".equals(classText)) {
			classView.setError("请选择班级");
			saveFlag = false;
		} else {
			classView.setError(null);
		}
		// 转化生日
		int len = tmpBirthday.length();
		// The loaded birthday is written as month, dash, day, normally five characters, so it
		// takes the else branch and the loaded month and day are sent again. Only a ten-character
		// value with the month at offsets 5–6 and the day at 8–9 is split into new parts.
		if (len == 10) {
			birthdayMonthText = tmpBirthday.substring(5, 7);
			birthdayDayText = tmpBirthday.substring(8, 10);
		} else {
			birthdayMonthText = currentBirthdayMonth;
			birthdayDayText = currentBirthdayDay;
		}
		// 批量ID处理
		List<Map<String, Object>> tmpImageList = adapter.list;
		imagesText = "";
		if (tmpImageList != null) {
			for (Map<String, Object> map : tmpImageList) {
				Integer imageId = ParamUtil.parseInteger(
						(String) map.get("imageId"), 0);
				if (imageId != null) {
					imagesText = imagesText + imageId + ",";
				}
			}
		}
		// 转化选中老师状态
		stateText = "0";
		// The radio group is read fresh at save time, replacing the status taken from the load.
		if (R.id.add_teacher_radio_state_true == stateView
				.getCheckedRadioButtonId()) {
			stateText = "1";
		}
		// Nothing is sent when validation fails. The dialog and the request start only when every
		// check passed.
		if (saveFlag) {
			// 进度显示框; a dialog still showing from an earlier request is closed first
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			this.progressDialog = CustomProgressDialogTool.getInstance()
					.builder(this, "");
			// 保存操作
			operation();
		}
	}

	
	// 选择班级及照相返回
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 4 is the class picker started in onClick. It is checked before the result
		// code, so any returned Intent with extras updates the class.
		if (requestCode == 4) {
			if (data != null) {
				Bundle b = data.getExtras(); // data为B中回传的Intent
				classText = b.getString("classId");// str即为回传的值
				String className = b.getString("className");// str即为回传的值
				classView.setText(className);
				System.out.println("className: " + className);
			}
		} else if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				// 返回照相图片信息
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				// A fresh list replaces the old one, so files from an earlier upload are not sent
				// again.
				currentFileList = new ArrayList<File>();
				currentFileList.add(new File(filePath));
				// 上传图片
				uploadImage();
				break;
			default:
				break;
			}

		}

	}

	/**
	 * 上传图片
	 */
	public void uploadImage() {
		// 进度显示框
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		// The dialog built here is dismissed by the handler's case 1 when the upload result
		// arrives.
		this.progressDialog = CustomProgressDialogTool.getInstance().builder(
				EditTeacherActivity.this, "");
		new Thread() {
			public void run() {
				AppContext mContext = AppContext.getInstance();
				TImage currentData = mContext.uploadTeacherImage(activity,
						currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1,
						currentData));
			}
		}.start();

	}

	/**
	 * 保存教师信息操作
	 */
	public void operation() {
		// Blocks a second save while one is in flight; cleared only by the handler's case 0.
		if (isExecute) {
			// Set before the thread starts, so a second tap while a save is running does nothing
			// until case 0 resets the flag.
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext mContext = AppContext.getInstance();
					// 保存教师信息
					TTeacher currentData = mContext.editTeacher(activity,
							teacherId, nameText, passwordText, emailText,
							classText, phoneText, nickNameText, trueNameText,
							birthdayMonthText, birthdayDayText, stateText, descriptionText,
							imagesText);

					dataHandler.sendMessage(dataHandler.obtainMessage(0,
							currentData));

				}
			}.start();
		}

	}

	/**
	 * 加载读取数据
	 */
	public void loadData() {
		// Built on the main thread before the worker starts; case 2 of the handler dismisses it.
		this.progressDialog = CustomProgressDialogTool.getInstance().builder(
				EditTeacherActivity.this, "");
		new Thread() {
			public void run() {
				AppContext mContext = AppContext.getInstance();
				TTeacher tTeacher = mContext.queryTeacher(activity, teacherId);
				dataHandler
						.sendMessage(dataHandler.obtainMessage(2, tTeacher));
			}
		}.start();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:// 返回上一级
			finish();
			break;
		case R.id.add_teacher_save_btn:// 保存信息
			saveMethod();
			break;
		case R.id.add_teacher_btn_image:// 上传图片
			// The callback gets a list of file paths. These replace currentFileList before
			// uploadImage sends them.
			CameraUtil.getInstance().doPickPhotoAction(EditTeacherActivity.this, 6, new CameraCallBack() {
				
				@Override
				public void method(List<String> dataList) {
					currentFileList = new ArrayList<File>();
					for (String data :dataList) {
						currentFileList.add(new File(data));
					}
					// 上传图片处理
					uploadImage();
					
				}
			});
			break;
		case R.id.add_teacher_text_class_id:// 设置班级信息
			// The picker is told which screen asked through "actionActivity". Its answer returns
			// through onActivityResult with request code 4.
			Intent mIntent = new Intent();
			// 设置启动类
			mIntent.setClass(activity, SelectClassActivity.class);
			Bundle bundle = new Bundle(); // 创建一个Bundle对象
			bundle.putString("actionActivity", "editTeacher");// 存入的是键值对
			mIntent.putExtras(bundle);
			startActivityForResult(mIntent, 4);
			break;

		case R.id.add_teacher_text_birthday:// 设置生日
			// 弹出日期选择窗口,获得日期信息
			DatePickerDialogUtil.show(activity, birthdayView);
			break;
		default:
			break;
		}
		
	}

	@Override
	public void onRemove(String imageId) {
		System.out.println("imageId: " + imageId);
		// The removal runs on its own thread. Its result is not posted to dataHandler, so nothing
		// on screen waits for it or reports failure.
		currentImageId = imageId;
		new Thread() {
			public void run() {
				AppContext mContext = AppContext.getInstance();
				mContext.removeTeacherImage(activity, teacherId, imageId);
			}
		}.start();

	}

}
