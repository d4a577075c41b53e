/*
 * Lets the user choose a photo and type a title, then uploads both on a worker thread. The reply
 * comes back to the main thread through dataHandler, which hides the progress dialog. On code 200
 * it toasts and closes the screen; otherwise it shows the server message. isExecute blocks a
 * second upload while one is running and is set back only when the reply has been handled. Photos
 * from the picker callback and from the CAMERA_REQUEST_TAKEPHOTO result both pass through
 * setImage.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.camera.CameraCallBack;
import android.frame.camera.CameraUtil;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TChildWorks;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.List;

/**
 * 新增宝贝作品界面
 * 
 * One photo and a title, sent together in one request.
 */
public class AddChildWorksActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	/**
	 * True while no upload is pending. operation clears it, and dataHandler sets it back after the
	 * reply.
	 */
	private boolean isExecute = true;

	private ImageView saveBtn;
	private ImageView backBtn;
	private Button imageBtn;
	private ImageView imageView;
	private EditText titleView;
	/**
	 * Set by saveMethod before the worker thread starts, which reads it.
	 */
	private String titleText;
	/**
	 * The photo picked or taken last; null until one is chosen.
	 */
	private File currentFile;

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TChildWorks currentData = (TChildWorks) msg.obj;
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				String message = ParamUtil.parseString(currentData.getMsg());

				// equals compares the boxed values. == would compare references and fail for codes
				// outside the small-integer cache.
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "添加成功");
					finish();
				} else {
					// An empty server message falls back to a generic failure text.
					UIHelper.getInstance().showToast(activity, "".equals(message) ? "提交失败" : message);
				}
				// Reset only after the reply, so taps on save during the upload do nothing.
				isExecute = true;
			}
		}
	};

	private CustomProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child_works);
		// Kept so that anonymous handlers and threads can reach the activity, since inside them
		// "this" is the inner class.
		activity = this;
		initViews();
		bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_child_works_save_btn);
		imageBtn = (Button) findViewById(R.id.add_child_works_btn_image);
		imageView = (ImageView) findViewById(R.id.add_child_works_image);
		titleView = (EditText) findViewById(R.id.add_child_works_text_title);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
	}

	/**
	 * Both the title and the photo are required.
	 */
	private void saveMethod() {
		titleText = ParamUtil.parseString(titleView.getText().toString());
		boolean saveFlag = true;
		if ("".equals(titleText)) {
			titleView.setError("请输入作品标题");
			saveFlag = false;
		} else {
			titleView.setError(null);
		}
		// The photo is checked only when the title is present, so the user sees one prompt at a
		// time.
		if (saveFlag && currentFile == null) {
			UIHelper.getInstance().showToast(this, "请选择作品图片");
			saveFlag = false;
		}
		if (saveFlag) {
			operation();
		}
	}

	/** 拍照返回结果处理事件 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, as are request codes other than the camera one.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				setImage(CameraUtil.DO_TAKE_PHOTO_FILE_PATH);
				break;
			}
		}
	}

	/**
	 * Keeps the file for the upload and shows it in the preview.
	 */
	private void setImage(String filePath) {
		// Replaces any earlier choice. The upload later sends whichever file is kept here.
		currentFile = new File(filePath);
		AppContext.imageLoader.displayImage("file://" + filePath, imageView, AppContext.getOptions());
	}

	/** 添加作品 */
	public void operation() {
		if (isExecute) {
			isExecute = false;
			// Shown before the thread starts; dataHandler dismisses it when the reply arrives.
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// The form has no content field; "" is sent, as the request cannot carry null.
					TChildWorks currentData = appContext.addChildWorks(activity, titleText, "", currentFile);
					// what = 0 matches the only case dataHandler handles.
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.add_child_works_save_btn:
			saveMethod();
			break;
		case R.id.add_child_works_btn_image:
			// One photo only; a new pick replaces the previous one.
			CameraUtil.getInstance().doPickPhotoAction(this, 1, new CameraCallBack() {
				@Override
				public void method(List<String> dataList) {
					// With the limit of 1 there is a single path; if more arrived, the last one
					// would stay.
					for (String filePath : dataList) {
						setImage(filePath);
					}
				}
			});
			break;
		default:
			break;
		}
	}
}
