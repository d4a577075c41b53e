/*
 * Edits the school profile. onCreate shows a progress dialog, and loadData fetches the current
 * profile on a background thread and posts it to dataHandler as message 2, which fills the text
 * fields and the image grid and makes the form and the save button visible. Images taken with the
 * camera or picked by the user go through uploadImage, whose result arrives as message 1 and is
 * appended to dataList, the list given to the ImageManageAdapter. Saving validates the name, joins
 * the grid's image ids into imagesText and runs operation, whose reply arrives as message 0.
 * Removing an image starts its own server call, which posts nothing back to the handler.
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
import android.widget.ScrollView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ImageManageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.vo.TSchool;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EditProfileActivity extends BaseActivity implements   View.OnClickListener,ImageManageAdapter.RemoveListener{
	private Activity activity;
	
	/**
	 * This list is handed to the ImageManageAdapter in bindEvents; loaded and uploaded images are
	 * appended here, and notifyDataSetChanged is called after each append.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
	
	/**
	 * This field is replaced with a new list before each upload from the camera or the picker, and
	 * the upload thread reads it when it runs.
	 */
	private List<File> currentFileList = new ArrayList<File>();
	
	//系统右上角返回与保存按钮
	private ImageView backBtn,saveBtn;

	//相册显示的地方
	private NoScrollGridView gridView;
	private ImageManageAdapter adapter;
	
	//名称,经营者,编辑人,编辑人联系方式,详细地址,简介 文本域
	private EditText nameView,ownerView,managerView,managerPhoneView,addressView,descriptionView;
	
	//添加图片按钮
	private Button imageBtn;
	
	private ScrollView layoutUI;
	
	private CustomProgressDialog progressDialog;
	
	private String nameText,ownerText,managerText,managerPhoneText,addressText,descriptionText;
	
	private String currentImageId;
	/**
	 * This holds the comma-joined image ids built by saveMethod; for example, ids 3 and 7 give
	 * "3,7," with the trailing comma kept.
	 */
	private String imagesText;
	//控制线程只能执行一次
	private boolean isExecute = true;
	
	/**
	 * onCreate
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_profile);
        
        //初始化变量
        activity = this;
        
        //初始化视图
        initViews();
        
        //绑定事件
        bindEvents();
        
        //加载数据
        loadData();
	}

	@Override
	protected void initViews() {
		this.backBtn = (ImageView) findViewById(R.id.system_btn_back);
		this.saveBtn = (ImageView) findViewById(R.id.profile_save_btn);
		this.imageBtn = (Button) findViewById(R.id.profile_btn_image);
		this.layoutUI = (ScrollView) findViewById(R.id.profile_layout);
		this.gridView = (NoScrollGridView) findViewById(R.id.profile_grid_view);
		
		this.nameView = (EditText) findViewById(R.id.profile_text_name);
		this.ownerView = (EditText) findViewById(R.id.profile_text_owner);
		this.managerView = (EditText) findViewById(R.id.profile_text_manager);
		this.managerPhoneView = (EditText) findViewById(R.id.profile_text_manager_phone);
		this.addressView = (EditText) findViewById(R.id.profile_text_address);
		this.descriptionView = (EditText) findViewById(R.id.profile_text_description);
	}

	@Override
	protected void bindEvents() {
		this.backBtn.setOnClickListener(this);
		this.saveBtn.setOnClickListener(this);
		this.imageBtn.setOnClickListener(this);
		
		adapter = new ImageManageAdapter(this, dataList);
		this.gridView.setAdapter(adapter);
		adapter.setRemoveListener(this);
	}
	
	/**
	 * 检查UI数据是否为空
	 */
	private void saveMethod(){
		boolean saveFlag = true;
		this.nameText = ParamUtil.parseString(this.nameView.getText().toString());
		this.ownerText = ParamUtil.parseString(this.ownerView.getText().toString());
		this.managerText = ParamUtil.parseString(this.managerView.getText().toString());
		this.managerPhoneText = ParamUtil.parseString(this.managerPhoneView.getText().toString());
		this.addressText = ParamUtil.parseString(this.addressView.getText().toString());
		this.descriptionText = ParamUtil.parseString(this.descriptionView.getText().toString());
		
		//检查页面数据是否为空
		if("".equals(this.nameText)){
			saveFlag = false;
			this.nameView.setError("请输入名称");
		}else{
			this.nameView.setError(null);
		}
		
		//计算图片ID
		List<Map<String, Object>> tmpImageList = this.adapter.list;
		this.imagesText = "";
		if(tmpImageList!=null){
			for (Map<String, Object> map : tmpImageList) {
				// Each image id is stored as a String under the key imageId and parsed with a
				// default of 0 before being appended together with a comma.
				Integer id = ParamUtil.parseInteger((String) map.get("imageId"),0);
				if(id!=null){
					this.imagesText = this.imagesText+id+",";
				}
			}
		}
		
		// Only the name is required; the image ids are sent even when imagesText stays empty
		// because the grid holds no images.
		if(saveFlag){
			// A dialog still showing from an earlier request is closed before the new one is built.
			if(this.progressDialog != null){
				this.progressDialog.dismiss();
			}
			this.progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			operation();
		}
	}
	
	/**
	 * 图片上传操作反馈
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful camera capture is handled here; the photo is read from the path in
		// CameraUtil.DO_TAKE_PHOTO_FILE_PATH and uploaded as a one-file list.
		if (Activity.RESULT_OK == resultCode) {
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
	 * Handler
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Upload results never touch isExecute, so an upload does not block a later save.
			case 1: {
				//图片上传结果
				progressDialog.dismiss();
				TImage rows = (TImage) msg.obj;
				String message = ParamUtil
						.parseString(rows.getMsg() + "");
				Integer code = ParamUtil.parseInteger("" + rows.getCode(), 0);
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");
					List<Map<String, Object>> uploadedImages = rows
							.getData();
					// The server returns the new images as maps of the same form the grid shows,
					// so they are appended after the images already there.
					dataList.addAll(uploadedImages);
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
			}
				break;
			case 0: {
				progressDialog.dismiss();

				TSchool rows = (TSchool) msg.obj;
				
				String message = ParamUtil.parseString(rows.getMsg()+"");
				
				Integer code = ParamUtil.parseInteger(""+rows.getCode(), 0);
				if(code.equals(200)){
					UIHelper.getInstance().showToast(activity,"编辑成功");
					finish();
				}else{
					UIHelper.getInstance().showToast(activity, message);
				}
				isExecute = true;
			}
				break;
			case 2: {
				//加载基本信息
				progressDialog.dismiss();

				TSchool rows = (TSchool) msg.obj;
				Integer code = ParamUtil.parseInteger(""+rows.getCode(), 0);
				// When the load fails, no message is shown; the handler only closes the dialog.
				if(code.equals(200)){
					layoutUI.setVisibility(View.VISIBLE);
					saveBtn.setVisibility(View.VISIBLE);
					
					Map<String,Object> map = rows.getMap();
					nameView.setText(ParamUtil.parseString((String) map.get("name")));
					ownerView.setText(ParamUtil.parseString((String) map.get("owner")));
					managerView.setText(ParamUtil.parseString((String) map.get("manager")));
					managerPhoneView.setText(ParamUtil.parseString((String) map.get("managerPhone")));
					addressView.setText(ParamUtil.parseString((String) map.get("address")));
					descriptionView.setText(ParamUtil.parseString((String) map.get("description")));

					// If the image list is absent, the grid stays empty, while the text fields are
					// filled through parseString.
					List<Map<String, Object>> imageList = (List<Map<String, Object>>) map.get("imageList");
					if(imageList!=null){
						dataList.addAll(imageList);
						adapter.notifyDataSetChanged();
					}
				}
			}
				break;
			}
		}
	};
	
	/**
	 * 上传图片
	 */
	public void uploadImage() {
		// Any dialog still open, for example one from a save, is closed so that the upload's own
		// dialog is the one its message 1 handler dismisses.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// All files in currentFileList are sent in one call, and the result is posted as
				// message 1.
				TImage currentData = appContext.uploadSchoolImage(activity , currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1,
						currentData));
			}
		}.start();
	}
	
	/**
	 * 保存基本信息
	 */
	public void operation() {
		// Guard against double submission. It is re-armed by the handler for message 0.
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					System.out.println(imagesText);
					TSchool currentData = appContext.editSchool(activity , nameText,ownerText,managerText,managerPhoneText,addressText,descriptionText,imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0,
							currentData));
				}
			}.start();
		}
	}
	
	/**
	 * 加载基本信息
	 */
	public void loadData() {
		// No earlier dialog is dismissed here, because within this class loadData is called only
		// from onCreate, before any other dialog exists.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TSchool currentData = appContext.queryProfile(activity);
				dataHandler.sendMessage(dataHandler.obtainMessage(2,
						currentData));
			}
		}.start();
	}
	
	/**
	 * 页面上的按钮监听
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		case R.id.profile_save_btn:
			saveMethod();
			break;
		case R.id.profile_btn_image:
			// The callback receives the chosen paths; each path becomes a File, and the whole set
			// is uploaded together through uploadImage.
			CameraUtil.getInstance().doPickPhotoAction(this, 6,new CameraCallBack() {
				
				@Override
				public void method(List<String> filePaths) {
					currentFileList = new ArrayList<File>();
					for (String path : filePaths) {
						currentFileList.add(new File(path));
					}
					uploadImage();
				}
			});
			break;
		}
	}

	@Override
	public void onRemove(String imageId) {
		// Kept in a field, but the thread sends the id it was started with, so a quick second
		// removal does not change the id of the first.
		this.currentImageId = imageId;
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// No message is posted back and no dialog is shown for a removal, so the user gets
				// no confirmation either way.
				appContext.removeSchoolImage(activity, imageId);
			}
		}.start();
	}
}
