/*
 * Shows one mailbox letter with its replies. The letter's title, text and sender line go into the
 * toolbar and a list header, and the replies fill the list below. onResume starts a LoadTask each
 * time the screen becomes visible, and pull-to-refresh and the footer button start the same task.
 * The task queries the manager or teacher mailbox by role in the background, then on the main
 * thread refills dataList and notifies the adapter. The footer button also works as status text
 * that reads loading, no data or failure.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.base.BaseActivity;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.adapter.DeanMailDetailAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TMailBox;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 信件详情 */
public class DeanMailDetailActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener  {
	private Context context;
	private Activity activity;
	private CustomProgressDialog progressDialog;
	private DeanMailDetailAdapter adapter;
	private TextView contentView;// 内容
	private TextView addCommentBtn;// 回复按钮
	private String currentId;// 信的Id
	private LinearLayout footerLayout;
	private Button loadMoreButton;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private ListView listView;
	private PullRefreshView pullView;
	private ImageView backBtn;// 返回
	private TextView nameView;// 标题
	private TextView addBtn;// 添加
	private TextView userInfoView;// 用户信息
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dean_mailbox_detail);
		context = this;
		activity = this;
		// The letter id from the "messageId" extra is the key for every load and is passed on to
		// the reply screen.
		currentId = ParamUtil.parseString(getIntent().getStringExtra("messageId"));
		initViews();
		bindEvents();
	}
	
	@Override
	protected void onResume(){
		// Loads on the first open and again after returning from a reply.
		loadData();
		super.onResume();
	}

	@Override
	protected void initViews() {
		nameView = (TextView)findViewById(R.id.system_text_title);
		listView = (ListView)findViewById(R.id.dean_mailbox_list_view);
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		addBtn = (TextView)findViewById(R.id.dean_mailbox_add_dean_mailbox_btn);
		addCommentBtn = (TextView)findViewById(R.id.add_dean_mail_btn);
		// The footer belongs to this instance.
		footerLayout = new LinearLayout(context);
		// setMargins takes raw pixels, so these margins are not scaled by screen density.
		LinearLayout.LayoutParams footerParameter = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		footerParameter.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		footerLayout.addView(loadMoreButton, footerParameter);
		listView.addFooterView(footerLayout);
	    
	    // The header and footer are both added before setAdapter, which older Android versions
	    // require for a ListView to show them.
	    View view = LayoutInflater.from(context).inflate(R.layout.activity_dean_mail_detail_header, null);
	    listView.addHeaderView(view);
	    contentView = (TextView)view.findViewById(R.id.dean_mail_content);
	    userInfoView = (TextView)view.findViewById(R.id.dean_mail_user_info);
	    
	    pullView = (PullRefreshView)findViewById(R.id.pull_view_dean_mailbox);
		listView.setDividerHeight(DisplayUtil.dip2px(context, 10));
		// dataList is only cleared and refilled and never reassigned, so the list handed to the
		// adapter here stays the one that loads update.
		adapter = new DeanMailDetailAdapter(this, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		addCommentBtn.setOnClickListener(this);
		addBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadData();
			}
		});
		// Config supplies the animation frames for the pull header, and onRefresh below is called
		// when the user pulls.
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.system_btn_back:// 返回
				finish();
				break;
			case R.id.dean_mailbox_add_dean_mailbox_btn:
			case R.id.add_dean_mail_btn:// 评论
				// Both the toolbar add button and the reply button open the compose screen as a
				// reply, passing the letter id and "isRemsg" set to "1".
				Intent intent = new Intent((Activity)context, AddDeanMailboxActivity.class);
				intent.putExtra("currentId", currentId);
				intent.putExtra("isRemsg", "1");
				context.startActivity(intent);
				break;
			default:
				break;
		}
	}
	
	public void onRefresh(PullRefreshView view) {
		loadData();
	}
	
	public void loadData(){
		// Each call starts a new task with the letter id as its only parameter, and onPreExecute
		// handles tasks that overlap.
		new LoadTask(context).execute(new String[]{currentId});
	}
	
	/**
	 * 加载数据
	 * */
	class LoadTask extends AsyncTask<String, Void, TMailBox> {
		private Context context;
		
		public LoadTask(Context context) {
			this.context = context;
		}
		
		@Override
		protected TMailBox doInBackground(String... params) {
			AppContext appContext = AppContext.getInstance();
			// Managers read through queryMailBox and everyone else through queryTeacherMailBox,
			// both keyed by the letter id, and the role is checked again on every load.
			TMailBox mailboxObj = AppContext.getInstance().isManager() ? appContext.queryMailBox((Activity)context, params[0]) : appContext.queryTeacherMailBox((Activity)context, params[0]);
			return mailboxObj;
		}
		
		@Override
	    protected void onPreExecute() {
			// A new dialog replaces the field on every load, so when loads overlap, the dialog it
			// replaces is closed first.
			if(progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			loadMoreButton.setText(R.string.message_loading);
			// The footer is removed once replies load, so it is put back here to show the loading
			// text again.
			if(listView.getFooterViewsCount() == 0) {
				listView.addFooterView(footerLayout);
				adapter.notifyDataSetChanged();
			}
        }
		
		@Override
		protected void onPostExecute(TMailBox mailboxObj) {
			// The response code is turned into text and parsed with fallback 0, and only 200
			// counts as success.
			Integer code = ParamUtil.parseInteger("" + mailboxObj.getCode(), 0);
			if (code.equals(200)) {// 成功
				Map<String, Object> map = mailboxObj.getMap();
				String addTime = ParamUtil.parseString((String) map.get("addTime"));
				String userName = ParamUtil.parseString((String) map.get("userName"));
				String userHidden = ParamUtil.parseString((String) map.get("userHidden"));
				nameView.setText(ParamUtil.parseString((String) map.get("messageTitle")));
				contentView.setText(ParamUtil.parseString((String) map.get("messageContent")));
				// For example, userName "Ann" and addTime "10:30" give "Ann 10:30", and when
				// userHidden is "1" only "10:30" is shown.
				String userInfo = userName + " " + addTime;
				if (userHidden.equals("1")) {// 是否匿名
					userInfo = addTime;
				}
				userInfoView.setText(userInfo);
				List<Map<String, Object>> list = mailboxObj.getData();
				// Each load replaces all replies instead of appending, so this screen always holds
				// a single response's rows.
				dataList.clear();
				for(Map<String, Object> item : list) {
					dataList.add(item);
				}
				
				// The footer is removed when there are replies and otherwise shows the no-data
				// text.
				if (listView.getFooterViewsCount() > 0) {
					if(dataList.size() > 0) {
						listView.removeFooterView(footerLayout);
					} else {
						loadMoreButton.setText(R.string.message_no_data);
					}
				}
			} else {
				// On failure the earlier rows stay and the footer, if attached, shows the failure
				// text.
				loadMoreButton.setText(R.string.message_load_failure);
			}
			adapter.notifyDataSetChanged();
			// The dialog and the pull header are closed after both success and failure.
			progressDialog.dismiss();
        	pullView.finishRefresh();
		}
	}
}
