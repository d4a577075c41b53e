/*
 * Lets a user edit an existing recipe: loads its title, content and images from a recipe id passed
 * in the intent, takes new photos from the camera or picker, and saves the edit. Each network call
 * (query, image upload, edit, image removal) runs on its own thread through AppContext. The query,
 * upload and edit threads post their result to dataHandler with a code: 0 for the edit, 1 for the
 * upload and 2 for the query. Uploaded images are appended to the list the grid adapter was built
 * with, and saving reads that adapter's list back as an id string.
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

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ImageManageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.vo.TRecipes;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditRecipesActivity extends BaseActivity implements View.OnClickListener, ImageManageAdapter.RemoveListener{
	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;
	private NoScrollGridView gridView;
	private EditText titleView;
	private EditText contentView;

	private Activity activity;
	private ImageManageAdapter adapter;

	/**
	 * Guards operation(): cleared when an edit request starts and set again only when its result
	 * (what 0) is handled, so extra save taps meanwhile send nothing.
	 */
	private boolean isExecute = true;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private CustomProgressDialog progressDialog;
	/**
	 * Replaced with a new list before each upload, so an upload sends only the files just picked
	 * or taken.
	 */
	private List<File> currentFileList = new ArrayList<File>();
	private String recipesId;
	private String currentImageId;
	
	/**
	 * Filled by saveMethod() and then read by the edit thread started in operation(), so they must
	 * be set before that call.
	 */
	private String titleText;
	private String contentText;
	private String imagesText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_recipes);
		activity = this;

		initViews();
		bindEvents();
		// loadData() below starts the recipe query that fills the title, content and image grid.
		recipesId = ParamUtil.parseString(getIntent().getStringExtra("recipesId"));
		if ("".equals(recipesId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		loadData();
	}
		
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_recipes_save_btn);
		imageBtn = (Button) findViewById(R.id.add_recipes_btn_image);
		gridView = (NoScrollGridView) findViewById(R.id.add_recipes_grid_view);
		titleView = (EditText) findViewById(R.id.add_recipes_text_title);
		contentView = (EditText) findViewById(R.id.add_recipes_text_content);
		TextView title=(TextView) findViewById(R.id.system_text_title);
		title.setText("编辑食谱");
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		adapter = new ImageManageAdapter(this, dataList);
		gridView.setAdapter(adapter);
		adapter.setRemoveListener(this);
	}
	/**
	 * Only the title is required; the content may be empty and is sent as typed.
	 */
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
		List<Map<String, Object>> tmpImageList=adapter.list;
		imagesText="";
		if(tmpImageList!=null){
			for (Map<String, Object> map : tmpImageList) {
				// Each image map's "imageId" string is joined with a trailing comma, e.g. ids "12"
				// and "7" give "12,7,".
				Integer imageId=ParamUtil.parseInteger((String) map.get("imageId"), 0);
				if(imageId!=null){
					imagesText+=imageId+",";
				}
			}
		}
		if (saveFlag) {
			// A dialog still showing from an earlier request is closed before the new one is built.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			operation();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK take-photo result starts an upload; any other request or result code is
		// ignored.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				// The camera writes to a fixed path held by CameraUtil, so a single file is
				// uploaded from there.
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				currentFileList = new ArrayList<File>();
				currentFileList.add(new File(filePath));
				uploadImage();
				break;
			}
			break;
		default:
			break;
		}
	}

	// web带文件上传
	public void uploadImage() {
		// The dialog built here is dismissed by the what 1 branch of dataHandler when the upload
		// returns.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadRecipesImage(activity, currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
	}
	
	// web
	public void operation() {
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// Runs off the main thread; the result comes back through dataHandler as what
					// 0.
					TRecipes currentData = appContext.editRecipes(activity,recipesId,titleText,contentText, imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}
	
	//查询原始数据
	public void loadData(){
		// This dialog is dismissed by the what 2 branch once the query returns.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TRecipes currentData = appContext.queryRecipes(activity,recipesId);
				dataHandler.sendMessage(dataHandler.obtainMessage(2, currentData));
			}
		}.start();
	}
	
	/**
	 * Built on the main thread as part of the activity, so handleMessage runs on the main thread
	 * and may update views and the adapter.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				TRecipes recipes=(TRecipes) msg.obj;
				String message=ParamUtil.parseString(recipes.getMsg()+"");
				// The code is turned into a string and parsed with a default of 0; only 200 counts
				// as success, and any other code shows the server message.
				Integer code=ParamUtil.parseInteger(recipes.getCode()+"", 0);
				if (code.equals(200)) {
					//跳转
					UIHelper.getInstance().showToast(activity, "编辑成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
				// Set again whatever the outcome, so a failed edit can be retried.
				isExecute = true;
				break;
			case 1:
				progressDialog.dismiss();
				TImage imageTemp=(TImage) msg.obj;
				String message1=ParamUtil.parseString(imageTemp.getMsg()+"");
				Integer code1=ParamUtil.parseInteger(imageTemp.getCode()+"", 0);
				if (code1.equals(200)) {
					UIHelper.getInstance().showToast(activity,"上传成功");
					List<Map<String, Object>> uploadedImages=imageTemp.getData();
					// The returned image maps are appended to the images already shown, not
					// swapped in for them.
					dataList.addAll(uploadedImages);
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.getInstance().showToast(activity, message1);
				}
				break;
			case 2:
				progressDialog.dismiss();
				TRecipes loadedRecipes=(TRecipes) msg.obj;
				// Nothing is shown for a non-200 reply here; the fields stay empty.
				Integer code2=ParamUtil.parseInteger(loadedRecipes.getCode()+"", 0);
				if (code2.equals(200)) {
					// Reads the keys "title", "content" and "imageList" from the reply map; a
					// missing image list leaves the grid as it is.
					Map<String, Object> data=loadedRecipes.getMap();
					String title=ParamUtil.parseString((String) data.get("title"));
					String content=ParamUtil.parseString((String) data.get("content"));
					titleView.setText(title);
					contentView.setText(content);
					List<Map<String, Object>> images=(List<Map<String, Object>>) data.get("imageList");
					if(images!=null){
						dataList.addAll(images);
						adapter.notifyDataSetChanged();
					}
				}
			default:
				break;
			}
		};
	};
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.add_recipes_save_btn:
			saveMethod();
			break;
		case R.id.add_recipes_btn_image:
			// The picker's callback gets file path strings, which replace currentFileList before
			// the upload starts.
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
		default:
			break;
		}
	}

	@Override
	public void onRemove(String imageId) {
		// Kept in a field; the worker thread below sends the id it was started with. The result of
		// the removal is not reported back to the UI.
		currentImageId = imageId;
		// Nothing here changes dataList or the adapter.
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				appContext.removeRecipesImage(activity,recipesId,imageId);
			}
		}.start();
	}
	
}
