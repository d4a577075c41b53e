/*
 * Lets the user change a parent's login name, real name and password. onCreate reads the parent's
 * id, login name and real name from the launching Intent and fills the form, or shows a toast and
 * finishes at once when the id is empty. Tapping save runs saveMethod, which validates the fields,
 * opens a progress dialog and calls operation. operation sends the edit from a background thread
 * and posts the TPatriarch result to dataHandler as message 0. The handler runs on the thread that
 * created the activity; it closes the dialog, finishes on code 200 or otherwise shows the server's
 * message, and re-arms isExecute so that another save can start.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TPatriarch;
import com.landenia.teacher.widget.CustomProgressDialog;

public class EditPatriarchActivity extends BaseActivity implements View.OnClickListener {
	private Activity activity;
	
	//系统返回键与保存键
	private ImageView backBtn,saveBtn;
	
	//UI界面中的文本域
	private EditText nameView,trueNameView,passwordView;
	
	//用户输入文本
	private String nameText,passwordText,trueNameText;
	private String patriarchId,patriarchName,trueName,password;
	
	private CustomProgressDialog progressDialog;
	
	//控制线程只能执行一次
	private boolean isExecute = true;
	
	/**
	 * onCreate
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The add-parent layout is reused here and initViews retitles it, so the view ids below
        // are the add screen's ids.
        setContentView(R.layout.activity_add_patriarch);
        
        //初始化变量
        activity = this;
        
        //初始化视图
        initViews();
        
        //绑定事件
        bindEvents();
        
        //获取上个页面传过来的用户ID
        Intent intent = getIntent();
        this.patriarchId = ParamUtil.parseString(intent.getStringExtra("patriarchId"));
        this.patriarchName = ParamUtil.parseString(intent.getStringExtra("patriarchName"));
        this.trueName = ParamUtil.parseString(intent.getStringExtra("trueName"));
        this.password = ParamUtil.parseString(intent.getStringExtra("password"));
        // An empty id leaves no parent to edit, so no form is filled and no request is ever sent.
        if("".equals(this.patriarchId)){
        	//提示信息并关闭该页面
        	UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
        	finish();
        }else{
        	this.nameView.setText(this.patriarchName);
        	this.trueNameView.setText(this.trueName);
        }
	}

	/**
	 * 初始化页面上的UI组件
	 */
	protected void initViews() {
		this.backBtn = (ImageView) findViewById(R.id.system_btn_back);
		this.saveBtn = (ImageView) findViewById(R.id.add_patriarch_save_btn);
		this.nameView = (EditText) findViewById(R.id.add_patriarch_text_name);
		this.trueNameView = (EditText) findViewById(R.id.add_patriarch_text_true_name);
		this.passwordView = (EditText) findViewById(R.id.add_patriarch_text_password);
		
		//重新设置标题
		TextView text = (TextView) findViewById(R.id.system_text_title);
		text.setText("编辑家长");
		
	}

	/**
	 * 为页面上的UI组件绑定事件
	 */
	protected void bindEvents() {
		this.backBtn.setOnClickListener(this);
		this.saveBtn.setOnClickListener(this);
	}
	
	/**
	 * 保存方法
	 */
	private void saveMethod(){
		// Both checks run even after the first one fails, so every empty required field shows its
		// error at once, and setError(null) clears an error left from an earlier tap; the real
		// name is allowed to be empty.
		boolean saveFlag = true;
		
		//获取文本值
		this.nameText = ParamUtil.parseString(this.nameView.getText().toString());
		this.passwordText = ParamUtil.parseString(this.passwordView.getText().toString());
		this.trueNameText = ParamUtil.parseString(this.trueNameView.getText().toString());
		
		//检查页面数据是否为空
		if("".equals(this.nameText)){
			saveFlag = false;
			this.nameView.setError("请输入登录账号");
		}else{
			this.nameView.setError(null);
		}
		
		if("".equals(this.passwordText)){
			saveFlag = false;
			this.passwordView.setError("请输入登录密码");
		}else{
			this.passwordView.setError(null);
		}
		
		if(saveFlag){
			// A dialog still showing from an earlier tap is closed before the new one is built.
			if(this.progressDialog != null){
				this.progressDialog.dismiss();
			}
			// The dialog must exist before operation runs, because the handler for message 0
			// dismisses progressDialog without checking it.
			this.progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			operation();
		}
	}
	
	/**
	 * Handler
	 */
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {
				progressDialog.dismiss();

				TPatriarch rows = (TPatriarch) msg.obj;
				
				// Only a code of 200 counts as success; any other code shows the server's message
				// and keeps the screen open so the user can retry.
				Integer code = ParamUtil.parseInteger(""+rows.getCode(), 0);
				String message = ParamUtil.parseString(rows.getMsg()+"");
				if(code.equals(200)){
					UIHelper.getInstance().showToast(activity,"保存成功");
					finish();
				}else{
					UIHelper.getInstance().showToast(activity,message);
				}
				// operation clears this flag before its thread starts, so setting it back here is
				// what lets a failed save be tried again.
				isExecute = true;
			}
				break;
			}
		}
	};
	
	/**
	 * 编辑家长
	 */
	public void operation() {
		// At most one edit request runs at a time, because the flag stays false until the handler
		// receives message 0.
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// The call runs off the UI thread and reads nameText, passwordText and
					// trueNameText, which saveMethod set just before calling operation.
					TPatriarch currentData = appContext.editPatriarch(activity, patriarchId, nameText, passwordText, trueNameText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0,
							currentData));
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.system_btn_back:
				finish();
				break;
			case R.id.add_patriarch_save_btn:
				saveMethod();
				break;
		}
	}
}
