/*
 * Loads one news item by the id passed in the launching intent, lets the user change its title,
 * content and images, and sends the edit back. Each server call runs on its own worker thread
 * through AppContext and posts its result to dataHandler, which updates the views on the main
 * thread; the message's what value picks the branch. onCreate must call initViews before
 * bindEvents, because bindEvents attaches listeners to the views that initViews looked up, and
 * loadData starts only once the id is non-empty. Taken or picked photos go through uploadImage,
 * and the returned image entries are appended to dataList, which the grid adapter shows and
 * saveMethod turns into the id list that is saved.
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
import com.landenia.teacher.vo.TNews;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditNewsActivity extends BaseActivity implements View.OnClickListener, ImageManageAdapter.RemoveListener {

	private Activity activity;

	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;

	private EditText titleView;
	private EditText contentView;
	private String titleText;
	private String contentText;

	private String newsId;

	private NoScrollGridView gridView;
	private ImageManageAdapter adapter;
	/**
	 * Image entries shown in the grid; both the loaded news and each successful upload are
	 * appended here on the main thread, inside dataHandler.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Files for the next upload; each upload path assigns a new list rather than clearing this
	 * one, so a list already passed to an earlier upload call keeps its contents.
	 */
	private List<File> currentFileList = new ArrayList<File>();
	/**
	 * Comma-separated image ids built by saveMethod and read by the save thread.
	 */
	private String imagesText;
	private String currentImageId;

	private CustomProgressDialog progressDialog;

	/**
	 * Guards against a second save while one is in flight; it is cleared in operation() and set
	 * back only when a save result reaches dataHandler.
	 */
	private boolean isExecute = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_news);

		activity = this;

		this.initViews();
		this.bindEvents();

		// An id that parses to an empty string closes the page before any request is sent.
		this.newsId = ParamUtil.parseString(this.getIntent().getStringExtra("newsId"));
		if ("".equals(this.newsId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			this.finish();
			return;
		}

		this.loadData();
	}

	@Override
	protected void initViews() {
		this.backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		this.saveBtn = (ImageView) this.findViewById(R.id.add_news_save_btn);
		this.imageBtn = (Button) this.findViewById(R.id.add_news_btn_image);

		this.gridView = (NoScrollGridView) this.findViewById(R.id.add_news_grid_view);

		this.titleView = (EditText) this.findViewById(R.id.add_news_text_title);
		this.contentView = (EditText) this.findViewById(R.id.add_news_text_content);

		TextView textTitle = (TextView) this.findViewById(R.id.system_text_title);
		textTitle.setText("编辑新闻");
	}

	@Override
	protected void bindEvents() {
		this.backBtn.setOnClickListener(this);
		this.saveBtn.setOnClickListener(this);
		this.imageBtn.setOnClickListener(this);

		this.adapter = new ImageManageAdapter(this, this.dataList);
		this.gridView.setAdapter(this.adapter);
		this.adapter.setRemoveListener(this);
	}

	private void saveMethod() {
		// Title and content are copied into fields here so that the worker thread started by
		// operation() sends the text as it was when save was pressed.
		this.titleText = ParamUtil.parseString(this.titleView.getText().toString());
		this.contentText = ParamUtil.parseString(this.contentView.getText().toString());

		boolean saveFlag = true;
		// Only an empty title blocks the save; empty content is accepted.
		if ("".equals(this.titleText)) {
			this.titleView.setError("请输入新闻标题");
			saveFlag = false;
		} else {
			this.titleView.setError(null);
		}

		List<Map<String, Object>> tmpImageList = this.adapter.list;
		// Reset on each save so that a retried save does not append to the ids built by the
		// previous attempt.
		this.imagesText = "";
		if (tmpImageList != null) {
			// For two entries whose imageId values parse to 12 and 30, imagesText becomes
			// "12,30,", keeping the trailing comma.
			for (Map<String, Object> map : tmpImageList) {
				Integer imageId = ParamUtil.parseInteger((String) map.get("imageId"), 0);
				if (imageId != null) {
					this.imagesText += imageId + ",";
				}
			}
		}

		if (saveFlag) {
			// The dialog is built before operation(), which may return without starting a thread
			// if a save is already running; a dialog still showing is closed first.
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}
			this.progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			this.operation();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
				case CameraUtil.CAMERA_REQUEST_TAKEPHOTO :
					// The camera writes to the single path held by CameraUtil, so a taken photo
					// always uploads as a one-file list.
					String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
					this.currentFileList = new ArrayList<File>();
					this.currentFileList.add(new File(filePath));

					this.uploadImage();
					break;
			}
		}
	}

	/**
	 * Closes any dialog still showing, opens a new one and uploads currentFileList on a worker
	 * thread; the result comes back as message 1, which closes the dialog.
	 */
	public void uploadImage() {
		if (this.progressDialog != null) {
			this.progressDialog.dismiss();
		}
		this.progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadNewsImage(activity, currentFileList);
				// obtainMessage sets what to 1 and obj to the result, and the handler runs
				// handleMessage on the main thread, where views may be touched.
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
	}

	/**
	 * Sends the values captured by saveMethod, so saveMethod must run first to set titleText,
	 * contentText and imagesText.
	 */
	public void operation() {
		if (this.isExecute) {
			this.isExecute = false;
			new Thread() {
				@Override
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TNews currentData = appContext.editNews(activity, newsId, titleText, contentText, imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	/**
	 * Fetches the news item for newsId; the dialog stays open until message 2 arrives.
	 */
	public void loadData() {
		this.progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TNews currentData = appContext.queryNews(activity, newsId);
				dataHandler.sendMessage(dataHandler.obtainMessage(2, currentData));
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_btn_back :
				this.finish();
				break;
			case R.id.add_news_save_btn :
				this.saveMethod();
				break;
			case R.id.add_news_btn_image :
				// The callback receives the chosen file paths, wraps each in a File and starts one
				// upload for all of them.
				CameraUtil.getInstance().doPickPhotoAction(activity, 6, new CameraCallBack() {
					@Override
					public void method(List<String> dataList) {
						currentFileList = new ArrayList<File>();
						for (String data : dataList) {
							currentFileList.add(new File(data));
						}
						uploadImage();
					}
				});
				break;
		}
	}

	// what: 0 = save result, 1 = image upload result, 2 = loaded news
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// A code of 200 shows a toast and closes the page; any other code shows the
				// server's message and keeps the page open for another try.
				case 0 : {
					progressDialog.dismiss();

					TNews currentData = (TNews) msg.obj;
					String message = ParamUtil.parseString(currentData.getMsg() + "");
					Integer code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
					if (code.equals(200)) {
						UIHelper.getInstance().showToast(activity, "编辑成功");
						EditNewsActivity.this.finish();
					} else {
						UIHelper.getInstance().showToast(activity, message);
					}

					// Cleared after either outcome, so a failed save can be retried.
					isExecute = true;
					break;
				}
				case 1 : {
					progressDialog.dismiss();

					TImage currentData = (TImage) msg.obj;
					String message = ParamUtil.parseString(currentData.getMsg() + "");
					Integer code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
					if (code.equals(200)) {
						UIHelper.getInstance().showToast(activity, "上传成功");

						List<Map<String, Object>> uploadedImages = currentData.getData();
						// Appended rather than replaced, so images from several uploads accumulate
						// beside the loaded ones.
						dataList.addAll(uploadedImages);
						adapter.notifyDataSetChanged();
					} else {
						UIHelper.getInstance().showToast(activity, message);
					}
					break;
				}
				// With a code other than 200 the dialog closes, the fields stay empty and no
				// message is shown.
				case 2 : {
					progressDialog.dismiss();

					TNews currentData = (TNews) msg.obj;
					Integer code = ParamUtil.parseInteger(currentData.getCode() + "", 0);
					if (code.equals(200)) {
						Map<String, Object> currentMap = currentData.getMap();
						String title = ParamUtil.parseString((String) currentMap.get("title"));
						String content = ParamUtil.parseString((String) currentMap.get("content"));
						titleView.setText(title);
						contentView.setText(content);

						// When the item has no imageList the grid keeps its current entries.
						List<Map<String, Object>> imageList = (List<Map<String, Object>>) currentMap.get("imageList");
						if (imageList != null) {
							dataList.addAll(imageList);
							adapter.notifyDataSetChanged();
						}
					}

					break;
				}
			}
		};
	};

	/**
	 * Starts the server-side removal on a worker thread without waiting for its result;
	 * currentImageId holds the last id, but each thread sends the id it was started with, so a
	 * quick second removal does not change the id of the first.
	 */
	@Override
	public void onRemove(String imageId) {
		// The adapter reaches this through the listener registered in bindEvents.
		this.currentImageId = imageId;
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				appContext.removeNewsImage(activity, newsId, imageId);
			}
		}.start();
	}
}
