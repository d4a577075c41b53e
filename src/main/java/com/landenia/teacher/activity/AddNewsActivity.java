/*
 * Lets the user write a news item with a title, body and attached images, then submit it. Picked
 * or photographed images are uploaded at once on a background thread through AppContext, and the
 * result comes back to dataHandler as message 1, whose image entries are appended to dataList and
 * shown in the grid. Saving checks the title, joins the ids of the grid's images into imagesText
 * and runs addNews on another thread, whose result arrives as message 0. The isExecute flag,
 * shared by operation and the handler, keeps a second add request from starting while one is
 * pending.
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
import com.landenia.teacher.vo.TNews;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddNewsActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	/**
	 * Cleared by operation when an add request starts and set again by the message-0 branch of
	 * dataHandler; image uploads never touch it.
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
	 * Files for the next upload. It is replaced with a new list before every uploadImage call, and
	 * the upload thread reads it when it runs.
	 */
	private List<File> currentFileList = new ArrayList<File>();

	/**
	 * Built with the no-argument Handler constructor while the activity is created, so it runs
	 * messages on the main thread, where the dialog and views may be touched. Message 0 carries
	 * the TNews from addNews and message 1 the TImage from the upload.
	 */
	Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TNews currentData = (TNews) msg.obj;
				Integer code = ParamUtil.parseInteger(""
						+ currentData.getCode(), 0);
				String message = ParamUtil.parseString(""
						+ currentData.getMsg());

				// Only code 200 counts as success and closes the screen; any other code shows the
				// server's message and leaves the form open.
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "添加成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
				// Reset after either outcome, so a failed save can be tried again.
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
					// New entries go after those already shown, so several uploads add up in the
					// grid.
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
		setContentView(R.layout.activity_add_news);
		activity = this;
		initViews();
		bindEvents();
	}

	/** 定义变量 */
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_news_save_btn);
		imageBtn = (Button) findViewById(R.id.add_news_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_news_grid_view);
		titleView = (EditText) findViewById(R.id.add_news_text_title);
		contentView = (EditText) findViewById(R.id.add_news_text_content);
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
		// Only the title is required; an empty body is sent as it is.
		if ("".equals(titleText)) {
			titleView.setError("请输入新闻标题");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}

		// The ids come from the adapter's list, the entries the grid shows.
		List<Map<String, Object>> tmpImageList = adapter.list;
		imagesText = "";
		if (tmpImageList != null) {
			for (Map<String, Object> tMap : tmpImageList) {
				Integer imageId = ParamUtil.parseInteger(
						(String) tMap.get("imageId"), 0);
				if (imageId != null) {
					// Each id is followed by a comma: ids 12 and 15 give "12,15,", and an empty
					// grid gives "".
					imagesText = imagesText + imageId + ",";
				}
			}
		}

		if (saveFlag) {
			// The dialog is built before the guard in operation, so a second tap while busy
			// replaces this reference; the dialog it replaces is closed first.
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
		// The camera photo is read from the fixed path in CameraUtil.
		if (Activity.RESULT_OK == resultCode) {
			// Other request codes, and any result other than RESULT_OK, fall through without an
			// upload.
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
		// A dialog still open from an earlier step is closed before the upload dialog replaces it;
		// message 1 then dismisses whichever dialog the field holds by that time.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this,
				"");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadNewsImage(activity,
						currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1,
						currentData));
			}
		}.start();
	}

	/** 添加新闻 */
	public void operation() {
		// A tap while a request is still pending ends here without sending anything.
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TNews currentData = appContext.addNews(activity, titleText,
							contentText, imagesText);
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
		case R.id.add_news_save_btn:
			saveMethod();
			break;
		case R.id.add_news_btn_image:
			CameraUtil.getInstance().doPickPhotoAction(this, 6,
					new CameraCallBack() {

						@Override
						public void method(List<String> dataList) {
							// The picker hands back file paths; they become the new file list and
							// are sent together in one upload request.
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
