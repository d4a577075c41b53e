/*
 * Collects an account name, password and real name for a new patriarch record and sends them
 * through AppContext.addPatriarch on a background thread. The result comes back to dataHandler on
 * the main thread as message 0, which closes the dialog and then either finishes the screen on
 * code 200 or shows the server's message. isExecute keeps a second request from starting until
 * that message has been handled.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TPatriarch;
import com.landenia.teacher.widget.CustomProgressDialog;

public class AddPatriarchActivity extends BaseActivity implements
		View.OnClickListener {
	private Activity activity;
	/**
	 * Cleared by operation when a request starts and set again by dataHandler once the result is
	 * handled.
	 */
	private boolean isExecute = true;

	private ImageView saveBtn;
	private ImageView backBtn;

	private EditText nameView;
	private EditText passwordView;
	private EditText trueNameView;
	private String nameText;
	private String passwordText;
	private String trueNameText;

	private CustomProgressDialog progressDialog;

	/**
	 * Created with the default looper during construction, so it runs on the main thread and may
	 * close the dialog and the screen; message 0 carries the TPatriarch result.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TPatriarch currentData = (TPatriarch) msg.obj;
				Integer code = ParamUtil.parseInteger(
						"" + currentData.getCode(), 0);
				String message = ParamUtil.parseString(""
						+ currentData.getMsg());

				// Code 200 closes the screen; any other code shows the server's message so the
				// user can correct and resend.
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "添加成功");
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
				// Reset after either outcome, so a failed request can be retried.
				isExecute = true;
			}
		}
	};

	/** 初始化 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_patriarch);
		activity = this;
		initViews();
		bindEvents();
	}

	/** 定义变量 */
	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) findViewById(R.id.add_patriarch_save_btn);
		nameView = (EditText) findViewById(R.id.add_patriarch_text_name);
		trueNameView = (EditText) findViewById(R.id.add_patriarch_text_true_name);
		passwordView = (EditText) findViewById(R.id.add_patriarch_text_password);
	}

	/** 事件绑定 */
	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	private void saveMethod() {
		nameText = ParamUtil.parseString(nameView.getText().toString());
		passwordText = ParamUtil.parseString(passwordView.getText().toString());
		trueNameText = ParamUtil.parseString(trueNameView.getText().toString());
		boolean saveFlag = true;
		// Both required fields are checked before deciding, so one tap marks every empty field;
		// the real name is optional.
		if ("".equals(nameText)) {
			nameView.setError("请输入登录账号");
			saveFlag = false;
		} else {
			nameView.setError(null);
		}
		if ("".equals(passwordText)) {
			passwordView.setError("请输入登录密码");
			saveFlag = false;
		} else {
			passwordView.setError(null);
		}

		if (saveFlag) {
			// A dialog still showing from an earlier tap is closed before the new one is built.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(
					this, "");
			operation();
		}
	}

	/** 添加家长 */
	public void operation() {
		// A tap while a request is pending sends nothing.
		if (isExecute) {
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TPatriarch currentData = appContext.addPatriarch(activity,
							nameText, passwordText, trueNameText);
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
		case R.id.add_patriarch_save_btn:
			saveMethod();
			break;
		default:
			break;

		}
	}
}
