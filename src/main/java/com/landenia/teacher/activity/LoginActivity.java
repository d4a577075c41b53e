package com.landenia.teacher.activity;

import android.app.Activity;
import android.frame.base.BaseActivity;
import android.frame.http.ActivityManager;
import android.frame.util.ParamUtil;
import android.frame.util.SharePreferenceUtil;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TUser;
import com.landenia.teacher.widget.CustomProgressDialog;

/**
 * 登录页面
 * 
 * The typed user name and password are saved under "userName" and "password" after a successful
 * login (the keys the log-out in ZoneFragment clears); when both are saved, the login runs by
 * itself on start.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private Activity activity;
	private EditText userNameView, passwordView;
	private Button loginBtn;
	private String userNameText, passwordText;
	private CustomProgressDialog progressDialog;
	/**
	 * Blocks a second login while one is in flight; set again when the reply is handled.
	 */
	private boolean isExecute = true;

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TUser user = (TUser) msg.obj;
				// Offline or unparsable replies leave the code null, which parses to 0.
				Integer code = ParamUtil.parseInteger("" + user.getCode(), 0);
				if (code.equals(200)) {
					AppContext.getInstance().setUserMap(user.getData());
					SharePreferenceUtil.getInstance().saveValue(activity, "userName", userNameText);
					SharePreferenceUtil.getInstance().saveValue(activity, "password", passwordText);

					// Screens left under a login opened for an ended session are closed first, as
					// the log-out does, so only the new main screen stays.
					ActivityManager.getInstance().finishAllActivity();
					ActivityTool.indent(activity, MainActivity.class);
				} else {
					String message = ParamUtil.parseString(user.getMsg());
					UIHelper.getInstance().showToast(activity, "".equals(message) ? "登录失败" : message);
				}
				// isExecute is reset on success and failure alike, so a failed login can be
				// retried.
				isExecute = true;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		activity = this;

		initViews();
		bindEvents();

		String userName = SharePreferenceUtil.getInstance().getValue(this, "userName");
		String password = SharePreferenceUtil.getInstance().getValue(this, "password");
		// The saved name is prefilled even without a saved password, so only the password has to
		// be typed.
		userNameView.setText(userName);
		// The auto-login goes through loginMethod, which reads the fields back, so saved values
		// pass the same empty checks as typed ones.
		if (!"".equals(userName) && !"".equals(password)) {
			passwordView.setText(password);
			loginMethod();
		}
	}

	@Override
	protected void initViews() {
		userNameView = (EditText) findViewById(R.id.login_text_user_name);
		passwordView = (EditText) findViewById(R.id.login_text_password);
		loginBtn = (Button) findViewById(R.id.login_btn);
	}

	@Override
	protected void bindEvents() {
		loginBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			loginMethod();
			break;
		default:
			break;
		}
	}

	/**
	 * Refuses an empty name or password on the form; otherwise checks the login on a worker thread.
	 */
	private void loginMethod() {
		// Kept in fields so the handler saves exactly the name and password that were sent.
		userNameText = ParamUtil.parseString(userNameView.getText().toString());
		passwordText = ParamUtil.parseString(passwordView.getText().toString());
		if ("".equals(userNameText)) {
			UIHelper.getInstance().showToast(this, "请输入用户名");
			return;
		}
		if ("".equals(passwordText)) {
			UIHelper.getInstance().showToast(this, "请输入密码");
			return;
		}
		// A tap while a login runs is ignored silently, after the empty checks have already
		// passed.
		if (isExecute) {
			isExecute = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					TUser currentData = appContext.checkLogin(activity, userNameText, passwordText);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}
}
