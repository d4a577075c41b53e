/*
 * Lets the user write a notice with a title, body and attached images, then submit it. Images
 * chosen from the picker or taken with the camera are uploaded straight away on a worker thread
 * via AppContext.uploadNoticeImage, and dataHandler receives the TImage as message 1 and adds its
 * entries to the grid. Saving checks the title, builds a comma-terminated list of the grid's image
 * ids and calls addNotice on another thread, whose TNotice arrives as message 0. isExecute,
 * cleared in operation and set again in the handler, blocks a new add request until the pending
 * one has answered.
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
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.vo.TNotice;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddNoticeActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	/**
	 * False from the moment operation starts a request until dataHandler has handled its message
	 * 0; uploads do not change it.
	 */
	private boolean isExecute = true;

	private ImageView saveBtn;
	private ImageView backBtn;
	private Button imageBtn;

	/** 相册 */
	private NoScrollGridView gridView;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ImageManageAdapter adapter;

	private EditText titleView;
	private EditText contentView;
	private String titleText;
	private String contentText;
	private String imagesText;

	/**
	 * Holds the files of the latest pick or photo; the upload thread reads this field, so it is
	 * set before uploadImage is called.
	 */
	private List<File> currentFileList = new ArrayList<File>();

	/**
	 * Created on the main thread with the default looper, so the results posted by worker threads
	 * are handled where views and dialogs can be changed. Message 0 is the add result and message
	 * 1 the upload result.
	 */
	Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TNotice currentData = (TNotice) msg.obj;
				Integer code = ParamUtil.parseInteger(""
						+ currentData.getCode(), 0);
				String message = ParamUtil.parseString(""
						+ currentData.getMsg());

				// On code 200 the notice is saved and the screen closes; otherwise the server's
				// message is shown and the form stays open.
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "添加成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
				// Set again after success or failure, so the user may retry after an error.
				isExecute = true;
			}
			if (msg.what == 1) {
				progressDialog.dismiss();
				TImage currentData = (TImage) msg.obj;
				Integer code = ParamUtil.parseInteger(""
						+ currentData.getCode(), 0);
				String message = ParamUtil.parseString(""
						+ currentData.getMsg());
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");
					List<Map<String, Object>> tempImageList = currentData
							.getData();
					// Uploaded entries are appended, so images from several uploads stay together
					// in the grid.
					dataList.addAll(tempImageList);
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
			}
		}
	};

	private CustomProgressDialog progressDialog;

	/** 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_notice);
		activity = this;
		initViews();
		bindEvents();
	}

	/** 定义变量 */
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_notice_save_btn);
		imageBtn = (Button) findViewById(R.id.add_notice_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_notice_grid_view);
		titleView = (EditText) findViewById(R.id.add_notice_text_title);
		contentView = (EditText) findViewById(R.id.add_notice_text_content);
	}

	/** 事件绑定 */
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
	}

	private void saveMethod() {
		titleText = ParamUtil.parseString(titleView.getText().toString());
		contentText = ParamUtil.parseString(contentView.getText().toString());
		boolean saveFlag = true;
		// The title is the only required field; the body may be empty.
		if ("".equals(titleText)) {
			titleView.setError("请输入通知标题");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}

		// The ids are read from the list the adapter displays.
		List<Map<String, Object>> tmpImageList = adapter.list;
		imagesText = "";
		if (tmpImageList != null) {
			for (Map<String, Object> tMap : tmpImageList) {
				Integer imageId = ParamUtil.parseInteger(
						(String) tMap.get("imageId"), 0);
				if (imageId != null) {
					// Prints each parsed id and the growing text to standard output.
					System.out.println(imageId);
					// Every id gets a trailing comma: ids 7 and 9 give "7,9,", and no images give
					// "".
					imagesText = imagesText + imageId + ",";
					System.out.println(imagesText);
				}
			}
		}

		if (saveFlag) {
			// A new dialog is built even if a request is already running and operation then does
			// nothing, so the earlier dialog is closed first.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(
					this, "");
			operation();
		}
	}

	/** 拍照或选择返回结果处理事件 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A photo taken with the camera is read from CameraUtil's fixed path.
		if (Activity.RESULT_OK == resultCode) {
			// Only a camera capture with RESULT_OK starts an upload; any other request code is
			// ignored.
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				File file = new File(filePath);
				currentFileList = new ArrayList<File>();
				currentFileList.add(file);
				uploadImage();
				break;
			}
		}

	}

	/** 上传图片 */
	public void uploadImage() {
		// Closes a dialog left from an earlier step before a new one is built; message 1 dismisses
		// the dialog the field refers to then.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this,
				"");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadNoticeImage(activity,
						currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1,
						currentData));
			}
		}.start();
	}

	/** 添加通知 */
	public void operation() {
		// Taps made while a request is pending do nothing here.
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// Prints the id list in brackets to standard output before the request.
					System.out.println("[" + imagesText + "]");
					TNotice currentData = appContext.addNotice(activity,
							titleText, contentText, imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0,
							currentData));
				}
			}.start();
		}
	}

	/** 点击事件处理 */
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
			CameraUtil.getInstance().doPickPhotoAction(this, 6,
					new CameraCallBack() {

						@Override
						public void method(List<String> dataList) {
							// The paths returned by the picker form a fresh file list, which is
							// sent in a single upload.
							currentFileList = new ArrayList<File>();
							for (String filePath : dataList) {
								File file = new File(filePath);
								currentFileList.add(file);
							}
							uploadImage();
						}

					});
			break;
		default:
			break;
		}
	}
}
