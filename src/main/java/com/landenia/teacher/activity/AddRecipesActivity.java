/*
 * Lets a user enter a recipe title and text, attach photos, and submit them through AppContext.
 * Photos from a camera result or the picker callback go into currentFileList, and uploadImage
 * sends them on a worker thread. The reply is posted to dataHandler as message 1 and appended to
 * dataList, which backs the grid. Saving runs saveMethod, which checks the title and joins the
 * image ids; operation then sends the recipe on another worker thread, and dataHandler handles
 * that reply as message 0. Both flows share the progressDialog field.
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
import com.landenia.teacher.vo.TRecipes;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddRecipesActivity extends BaseActivity implements View.OnClickListener{
	private Activity activity; 
	
	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;
	private NoScrollGridView gridView;
	private EditText titleView;
	private EditText contentView;
	
	private ImageManageAdapter adapter;

	/**
	 * Filled by saveMethod on the UI thread and read by the save thread that operation() starts,
	 * so they are assigned before operation() runs.
	 */
	private String titleText;
	private String contentText;
	private String imagesText;

	private CustomProgressDialog progressDialog;
	/**
	 * Guards operation() against a second submit; it is set false before the save thread starts
	 * and set true again only by the handler's save reply.
	 */
	private boolean isExecute = true;
	
	/**
	 * Image entries from successful uploads; the grid adapter is built on this list, and
	 * dataHandler appends to it and then notifies the adapter.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	
	
	/**
	 * Holds only the files for the next upload; each camera or picker result replaces the list, so
	 * photos already uploaded are not sent again.
	 */
	private List<File> currentFileList = new ArrayList<File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_recipes);
		activity = this;
		initViews();
		bindEvents();
	}
	
	@Override
	protected void initViews() {
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		saveBtn = (ImageView)findViewById(R.id.add_recipes_save_btn);
		imageBtn = (Button)findViewById(R.id.add_recipes_btn_image);
		gridView = (NoScrollGridView)findViewById(R.id.add_recipes_grid_view);
		titleView = (EditText)findViewById(R.id.add_recipes_text_title);
		contentView = (EditText)findViewById(R.id.add_recipes_text_content);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		
		adapter = new ImageManageAdapter(this,dataList);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Marks an empty title with an error on its field and builds imagesText; only with a title
	 * does it show the dialog and call operation().
	 */
	private void saveMethod(){
	
		titleText = ParamUtil.parseString(titleView.getText().toString());
		contentText = ParamUtil.parseString(contentView.getText().toString());
		
		boolean saveFlag = true;
		
		if("".equals(titleText)){
			titleView.setError("请输入食谱标题");
			saveFlag = false;
		}else{
			titleView.setError(null);
		}
		
		// Each entry's "imageId" is parsed and followed by a comma, so ids 12 and 7 give "12,7,",
		// and no images leave an empty string.
		List<Map<String, Object>>  tmpImageList = adapter.list;
		imagesText ="";
		if(tmpImageList!=null){
			for(Map<String, Object> map:tmpImageList ){
				Integer imageId = ParamUtil.parseInteger((String)map.get("imageId"), 0);
				if(imageId!=null){
					System.out.println(imageId);
					imagesText = imagesText + imageId + ",";
					System.out.println(imagesText);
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
		if(Activity.RESULT_OK == resultCode){
			switch (requestCode) {
				case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
					// 打开相机
					String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
					// A camera result uploads the one file at CameraUtil's photo path; results
					// other than RESULT_OK upload nothing.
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
	 * Replaces any open dialog and uploads currentFileList on a worker thread, whose reply returns
	 * to the UI thread through dataHandler as message 1.
	 */
	public void uploadImage() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TImage currentData = appContext.uploadRecipesImage(activity, currentFileList);
				AddRecipesActivity.this.dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
	}
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on the UI thread's looper; message 0 carries the TRecipes save reply and message 1 the
	 * TImage upload reply.
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if(message.what==0){
				progressDialog.dismiss();
				TRecipes currentData = (TRecipes) message.obj;
				// The code is turned into text before parsing; only a parsed 200 counts as
				// success, and any other code shows the reply's message and keeps the form open.
				String tmpCode = "" + currentData.getCode();
				Integer code = ParamUtil.parseInteger(tmpCode, 0);
				String msg = ParamUtil.parseString(currentData.getMsg() + "");
				if(code.equals(200)){
					UIHelper.getInstance().showToast(activity, "添加成功");
					activity.finish();
				}else{
					UIHelper.getInstance().showToast(activity, msg);
				}
				// Runs for success and failure alike, so after a failed save the user can submit
				// again.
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
					// Adds to the entries from earlier uploads; saveMethod later reads the ids
					// from these entries through the adapter.
					dataList.addAll(imageList);
					adapter.notifyDataSetChanged();
				}else{
					UIHelper.getInstance().showToast(activity, msg);
				}
			}

		}
	};
	
	/**
	 * The flag is cleared on the UI thread before the thread starts, so a second call while a save
	 * is running sends nothing.
	 */
	public void operation() {
		// 防止重复提交
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					System.out.println("[" + imagesText + "]");
					TRecipes currentData = appContext.addRecipes(activity, titleText,contentText,imagesText);
					AddRecipesActivity.this.dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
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
		case R.id.add_recipes_save_btn:
			this.saveMethod();
			break;
			
			
		case R.id.add_recipes_btn_image:
			//拍照
			CameraUtil.getInstance().doPickPhotoAction(activity,6,new CameraCallBack() {
				
				@Override
				public void method(List<String> dataList) {
					// The picker returns file paths; they become a fresh file list that is
					// uploaded at once.
					currentFileList = new ArrayList<File>();
					for(String data:dataList){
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
}
