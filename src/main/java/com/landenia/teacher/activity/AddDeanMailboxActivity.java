/*
 * Runs a form that sends a mailbox message, either a new one or, when the isRemsg extra is 1, a
 * reply tied to the currentId extra. saveMethod copies the title and content into fields and
 * requires a title, then operation() starts a worker thread that picks the manager or teacher send
 * call and posts a TMailBox reply as what=0 to dataHandler. The handler closes the dialog, shows
 * the result, closes the screen on code 200 and clears isExecute so another send may start.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landenia.teacher.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TMailBox;
import com.landenia.teacher.widget.CustomProgressDialog;

public class AddDeanMailboxActivity extends BaseActivity implements View.OnClickListener {
	
	private ImageView backBtn;
	private ImageView saveBtn;
	private CheckBox checkBtn;
	private CustomProgressDialog progressDialog;
	
	
	private EditText titleView;
	private EditText contentView;
	
	private String titleText;
	private String contentText;
	
	private boolean isExecute=true;
	private Activity activity;
	private String currentId;
	private String isRemsg;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_dean_mailbox);
		activity=this;
		Intent intent=getIntent();
		// Both extras are parsed as integers with 0 as fallback and stored back as strings, e.g.
		// an isRemsg extra of "1" yields "1".
		currentId=""+ParamUtil.parseInteger(intent.getStringExtra("currentId"), 0);
		isRemsg=""+ParamUtil.parseInteger(intent.getStringExtra("isRemsg"), 0);
		
		initViews();
		bindEvents();
	}
	
	@Override
	protected void initViews() {
		backBtn=(ImageView)findViewById(R.id.system_btn_back);
		saveBtn=(ImageView)findViewById(R.id.add_mailbox_save_btn);
		
		checkBtn=(CheckBox)findViewById(R.id.is_hidden_check_btn);
		titleView=(EditText)findViewById(R.id.add_mailbox_text_title);
		contentView=(EditText)findViewById(R.id.add_mailbox_text_content);
		// In reply mode the title row is hidden but filled with fixed text, so saveMethod's
		// non-empty title check still passes.
		if(isRemsg.equals("1")){
			contentView.setHint("回复");
			((LinearLayout)findViewById(R.id.add_mailbox_text_title_layout)).setVisibility(View.GONE);
			titleView.setText("回复标题");
		}
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
	}
	
	private void saveMethod(){
		titleText=ParamUtil.parseString(titleView.getText().toString());
		contentText=ParamUtil.parseString(contentView.getText().toString());
		boolean saveFlag=true;
		if("".equals(titleText)){
			titleView.setError("请输入留言标题");
			saveFlag=false;
		}else{
			titleView.setError(null);
		}
		if(saveFlag){
			// A dialog still showing from an earlier tap is closed before the new one is built.
			if(progressDialog!=null){
				progressDialog.dismiss();
			}
			progressDialog=CustomProgressDialogTool.getInstance().builder(this,"");
			operation();
		}
	}
	
	/**
	 * Bound to the creating thread's looper, so dismissing the dialog and finishing run on the UI
	 * thread.
	 */
	Handler dataHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==0){
				progressDialog.dismiss();
				TMailBox current=(TMailBox)msg.obj;
				Integer code=ParamUtil.parseInteger(""+current.getCode(), 0);
				String message=ParamUtil.parseString(current.getMsg()+"");
				if(code.equals(200)){//获取成功
					titleView.setText("");
					contentView.setText("");
					UIHelper.getInstance().showToast(activity,"添加成功");
					finish();
				}else{
					UIHelper.getInstance().showToast(activity,message);
				}
				// Reached on success and failure alike, so a failed send can be retried.
				isExecute=true;
			}
		}
	};

	/**
	 * 执行操作
	 */
	public void operation() {
		// Only one send runs at a time; taps while one is pending start no thread.
		if(isExecute){
			isExecute=false;
			new Thread(){
				public void run() {
					AppContext appContext=AppContext.getInstance();
					TMailBox currentData;
					String checkFlag="0";
					// The checkbox is read on the worker thread when it runs, not when save was
					// tapped; checked sends "1", else "0".
					if(checkBtn.isChecked()){
						checkFlag="1";
					}
					// Managers and teachers go through different send calls with the same
					// arguments.
					if(AppContext.getInstance().isManager()){
						currentData=appContext.addMailBox(activity,currentId,isRemsg,checkFlag,titleText,contentText);
					}else{
						currentData=appContext.addTeacherMailBox(activity,currentId,isRemsg,checkFlag,titleText,contentText);
					}
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				};
			}.start();
		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.add_mailbox_save_btn:
			saveMethod();
			break;
		default: break;
		}
	}
}
