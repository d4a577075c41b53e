/*
 * Loads one class by the id passed in the starting intent, shows its name, description, head
 * teacher and images in an editable form, and sends the edited values back to the server. The
 * class query, image upload and class edit each run on their own worker thread and post the result
 * to dataHandler, told apart by the message what: 2 for the first load, 1 for an upload, 0 for the
 * save. The form fields, teacherIdText and dataList are shared state: the load fills them, the
 * teacher picker and uploads change them, and saveMethod reads them back before operation sends
 * them. Image removal calls the server straight from onRemove and posts nothing to the handler.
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
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.vo.TImage;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 编辑班级
 */
public class EditClassActivity extends BaseActivity implements 
	View.OnClickListener, ImageManageAdapter.RemoveListener {
	/**
	 * Same object as this, kept so worker threads and callbacks can pass it to AppContext and
	 * UIHelper.
	 */
	private Activity activity;
	// View
	private ImageView backBtn;
	private ImageView saveBtn;
	private Button imageBtn;
	private EditText managerIdView;
	private NoScrollGridView gridView;
	private EditText nameView;
	private EditText descriptionView;
	private CustomProgressDialog progressDialog;
	// 传值
	private String classId;
	/**
	 * Head teacher id sent with the edit; set from managerId by the first load, then replaced by
	 * any id returned from the teacher picker.
	 */
	private String teacherIdText;
	private String nameText;
	private String descriptionText;
	/**
	 * Comma-joined image ids built by saveMethod, with a comma after each; for ids 3 and 7 it is
	 * "3,7,", and it is empty when there are no rows.
	 */
	private String imagesText;
	private String currentImageId;
	// Adapter
	private ImageManageAdapter adapter;
	// Tool
	private boolean isExecute = true;
	/**
	 * Image rows behind the grid; the load appends the class's imageList and each successful
	 * upload appends the returned rows.
	 */
	private List<Map<String,Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * Files for the next upload; each camera or gallery pick swaps in a new list before
	 * uploadImage reads it on its thread.
	 */
	private List<File> currentFileList = new ArrayList<File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_class);
		activity = this;
		initViews();
		bindEvents();
		// An empty classId closes the page, since the load, the edit and image removal all need
		// it.
		classId = ParamUtil.parseString(getIntent().getStringExtra("classId"));
		if ("".equals(classId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			// finish only schedules the close, so the code below still runs.
			finish();
		}
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_class_save_btn);
		imageBtn = (Button) findViewById(R.id.add_class_btn_image);
		managerIdView = (EditText) findViewById(R.id.add_class_text_manager_id);
		gridView = (NoScrollGridView) findViewById(R.id.add_class_grid_view);
		nameView = (EditText) findViewById(R.id.add_class_text_name);
		descriptionView = (EditText) findViewById(R.id.add_class_text_description);
		((TextView) findViewById(R.id.system_text_title)).setText("编辑班级");
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		imageBtn.setOnClickListener(this);
		managerIdView.setOnClickListener(this);
		// The grid adapter wraps dataList and reports image removals back through onRemove.
		adapter = new ImageManageAdapter(this, dataList);
    	gridView.setAdapter(adapter);
    	adapter.setRemoveListener(this);
		
	}
	
	/**
	 * 保存值
	 */
	private void saveMethod() {
		// Field values are copied into fields so the worker thread in operation reads strings, not
		// views.
		nameText = ParamUtil.parseString(nameView.getText().toString());
		descriptionText = ParamUtil.parseString(descriptionView.getText().toString());
		boolean saveFlag = true;
		if ("".equals(nameText)) {
			nameView.setError("请输入班级名称");
			saveFlag = false;
		} else {
			nameView.setError(null);
		}
		// Both checks always run, so a missing name and a missing teacher can be flagged at the
		// same time.
		if ("".equals(teacherIdText)) {
			managerIdView.setError("请选择班主任");
			saveFlag = false;
		} else {
			managerIdView.setError(null);
		}
		// Ids are taken from the adapter's own list field, in grid order.
		List<Map<String, Object>> tmpImageList = adapter.list;
		imagesText = "";
		if (tmpImageList != null) {
			for (Map<String, Object> map : tmpImageList) {
				Integer imageId = ParamUtil.parseInteger((String) map.get("imageId"), 0);
				if (imageId != null) {
					imagesText += imageId + ",";
				}
			}
		}
		// Only a form that passed both checks opens the progress dialog and sends the edit;
		// otherwise the field errors stay visible.
		if (saveFlag) {
			// 进度条; a dialog still showing from an earlier request is closed first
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
        // Request code 4 is the teacher picker launched from onClick; its result is read whenever
        // data is present, whatever the resultCode.
        if (requestCode == 4){
            if (data != null) {
                Bundle b = data.getExtras();
               
                // The picker returns teacherId and teacherName extras: the name is shown in the
                // field, the id is kept for the save.
                teacherIdText = b.getString("teacherId");
                String teacherNameText = b.getString("teacherName");
                managerIdView.setText(teacherNameText);
                
                System.out.println("teacherNameText: "+teacherNameText);
            }
        } else if (RESULT_OK == resultCode) {
        	switch (requestCode) {
			case CameraUtil.CAMERA_REQUEST_TAKEPHOTO:
				// 相机获取图片
				String filePath = CameraUtil.DO_TAKE_PHOTO_FILE_PATH;
				// A camera capture becomes a one-file list, so each photo is uploaded by itself.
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
     * 上传图片
     */
    public void uploadImage() {
    	// Uploads do not check isExecute, and their handler case leaves it as it is.
    	if (progressDialog != null) {
    		progressDialog.dismiss();
    	}
    	progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		// The reply is posted as message what 1.
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				final TImage currentData = appContext.uploadClassImage(activity, currentFileList);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
    }
    
	/**
	 * 修改班级
	 */
	public void operation() {
		// Prevents duplicate edit requests from repeated save taps. Handler case 0 sets it back to
		// true.
		if (isExecute) {
			isExecute = false;
			// The reply is posted as message what 0 and handled in case 0 below.
			new Thread() {
				@Override
				public void run() {
					System.out.println("classId: "+classId);
					System.out.println("teacherIdText: "+teacherIdText);
					System.out.println("nameText: "+nameText);
					System.out.println("descriptionText: "+descriptionText);
					System.out.println("imagesText:" + imagesText);
					AppContext appContext = AppContext.getInstance();
					final TClass currentData = appContext.editClass(activity, classId, 
							teacherIdText, nameText, descriptionText, imagesText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}
	
	/**
	 * Called once from onCreate; the what 2 reply fills the form.
	 */
	public void loadData() {
		// 进度条
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				final TClass currentData = appContext.queryClass(activity, classId);
				dataHandler.sendMessage(dataHandler.obtainMessage(2, currentData));
			}
		}.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.system_btn_back:
				finish();
				break;
			case R.id.add_class_save_btn:
				saveMethod();
				break;
			case R.id.add_class_btn_image:
				// The callback turns every picked path into a File and uploads them together in
				// one request.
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
            case R.id.add_class_text_manager_id:
                Intent mIntent = new Intent();
                mIntent.setClass(activity, SelectTeacherActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("actionActivity","editClass");
                mIntent.putExtras(bundle);
                // Request code 4 ties this launch to the matching branch in onActivityResult; the
                // actionActivity extra is set to editClass.
                startActivityForResult(mIntent,4);
                
                break;
		}
	}

	Handler dataHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Upload reply: the code is parsed from its string form with 0 as fallback, so only an
			// exact 200 appends the returned image rows to the grid; any other code shows the
			// server message.
			case 1:
				progressDialog.dismiss();
				TImage mImage = (TImage) msg.obj;
				final String message2 = ParamUtil.parseString(mImage.getMsg() + "");
				Integer code2 = ParamUtil.parseInteger(mImage.getCode() + "", 0);
				if (code2.equals(200)) {
					UIHelper.getInstance().showToast(activity, "上传成功");
					List<Map<String, Object>> uploadedImages = mImage.getData();
					dataList.addAll(uploadedImages);
					adapter.notifyDataSetChanged();
				} else {
					UIHelper.getInstance().showToast(activity, message2);
				}
				break;
			// Edit reply: on 200 a toast is shown and the page closes; otherwise the server
			// message is shown and the form stays open for another try.
			case 0:
				progressDialog.dismiss();
				TClass tClass = (TClass) msg.obj;
				final String message = ParamUtil.parseString(tClass.getMsg() + "");
				Integer code = ParamUtil.parseInteger(tClass.getCode() + "", 0);
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "编辑成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
				isExecute = true;
				break;
			// Load reply: a code other than 200 leaves the form empty and shows no message.
			case 2:
				progressDialog.dismiss();
				TClass tClass2 = (TClass) msg.obj;
				Integer code3 = ParamUtil.parseInteger(tClass2.getCode() + "", 0);
				if (code3.equals(200)) {
					Map<String, Object> classMap = tClass2.getMap();
					String name = ParamUtil.parseString((String) classMap.get("name"));
					String description = ParamUtil.parseString((String) classMap.get("description"));
					// Keeping the loaded manager id means a save without opening the picker keeps
					// the current head teacher.
					teacherIdText = ParamUtil.parseString((String) classMap.get("managerId"));
					String managerName = ParamUtil.parseString((String) classMap.get("managerName"));
					nameView.setText(name);
					descriptionView.setText(description);
					managerIdView.setText(managerName);
					// A class with no imageList leaves the grid unchanged; otherwise its rows are
					// appended after any already in dataList.
					List<Map<String, Object>> imageList = (List<Map<String, Object>>) classMap.get("imageList");
					if (imageList != null) {
						dataList.addAll(imageList);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onRemove(String imageId) {
		// Kept in a field; the worker thread sends the id it was started with. The result of the
		// removal call is not checked.
		currentImageId = imageId;
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				appContext.removeClassImage(activity, classId, imageId);
			}
		}.start();
	}
	
}
