/*
 * Lets a teacher change their password. saveMethod reads the three fields and marks each empty
 * one. Only when all three are filled does it show a progress dialog and call operation, which
 * sends them to the server on a background thread. dataHandler handles the reply on the main
 * thread: it closes the page on code 200 or shows the server's message, then allows another
 * attempt.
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
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TTeacher;
import com.landenia.teacher.widget.CustomProgressDialog;

/**
 * 修改教师密码页面
 * 
 *
 */
public class PasswordTeacherActivity extends BaseActivity implements OnClickListener {
	
	
	//控件
	private ImageView backBtn, saveBtn;
	private EditText oriPasswordView, newPasswordView, confirmPasswordView;
	private CustomProgressDialog progressDialog;
	//数据
	private String oriPasswordText, newPasswordText, confirmPasswordText;
	private Activity activity;
	/**
	 * False while a request is running, so repeated save taps start at most one request at a time.
	 */
	private  boolean isExecute = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_password);

		activity = this;

		initViews();
		bindEvents();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		saveBtn = (ImageView) this.findViewById(R.id.password_teacher_save_btn);
		oriPasswordView = (EditText) this.findViewById(R.id.password_teacher_text_ori_password);
		newPasswordView = (EditText) this.findViewById(R.id.password_teacher_text_new_password);
		confirmPasswordView = (EditText) this.findViewById(R.id.password_teacher_text_confirm_password);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only delegates to the base class; no request codes are handled here.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		case R.id.password_teacher_save_btn:
			saveMethod();
			break;
		default:
			break;
		}
	}

	
	/**
	 * 按钮点击 保存数据
	 * 
	 * @return void
	 */
	private void saveMethod() {
		oriPasswordText = ParamUtil.parseString(oriPasswordView.getText().toString());
		newPasswordText = ParamUtil.parseString(newPasswordView.getText().toString());
		confirmPasswordText = ParamUtil.parseString(confirmPasswordView.getText().toString());
		boolean saveFlag = true;
		
		// The three checks run independently, so one tap marks every empty field at once and
		// clears stale errors on filled ones. Only emptiness is checked here; the confirmation is
		// sent to the server along with the other two values.
		if ("".equals(oriPasswordText)) {
			oriPasswordView.setError("请输入原始密码");
			saveFlag = false;
		} else {
			oriPasswordView.setError(null);
		}
		
		if ("".equals(newPasswordText)) {
			newPasswordView.setError("请输入新密码");
			saveFlag = false;
		} else {
			newPasswordView.setError(null);
		}

		if ("".equals(confirmPasswordText)) {
			confirmPasswordView.setError("请输入确认密码");
			saveFlag = false;
		} else {
			confirmPasswordView.setError(null);
		}
	

		if (saveFlag) {
			// A dialog still showing from an earlier tap is closed before the new one is built.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// A tap during a running request still builds a new dialog, but operation then starts
			// no thread. The single reply dismisses whichever dialog is current.
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			operation();
		}

	}

	public void operation() {
		if(isExecute){
			isExecute = false;
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TTeacher currentData = appContext.passwordTeacher(activity, oriPasswordText, newPasswordText, confirmPasswordText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TTeacher currentData = (TTeacher) msg.obj;
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				// Concatenating with "" turns a null message into the text "null" before
				// parseString sees it.
				String message = ParamUtil.parseString(currentData.getMsg() + "");
				if (code.equals(200)) {
					UIHelper.getInstance().showToast(activity, "修改成功");
					// Success closes the page; any other code keeps the form open and shows the
					// server message as a toast.
					finish();
				} else {
					UIHelper.getInstance().showToast(activity, message);
				}
				// Reset after both outcomes, so the user can try again after a failure.
				isExecute = true;
			}
		}
	};

}
