package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.UIHelper;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.landenia.teacher.adapter.ChatDetailAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TTalk;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 聊天页面
 * 
 * The conversation with the contact given by the extras id, name, type and pic: the history,
 * oldest at the top with the teacher's own messages on the right, earlier pages from the header
 * button, and a new message written in the CommentDialog.
 */
public class ChatDetailActivity extends BaseActivity implements View.OnClickListener, CommentDialog.SaveListener {

	private Context context;
	private Activity activity;
	private ImageView backBtn;
	private TextView titleView, inputBtn;
	private ListView listView;
	private LinearLayout headerLayout;
	private Button loadMoreButton;
	private ChatDetailAdapter adapter;
	private CommentDialog commentDialog;
	private CustomProgressDialog progressDialog;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * The contact: joiner id, name, joiner type and avatar path.
	 */
	private String id, name, type, pic;
	private String messageText;
	private EditText currentEditTextView;
	/**
	 * isLoad blocks a second page request while one is in flight; hasMore stops once the server
	 * reports no earlier page.
	 */
	private boolean isLoad = true, hasMore = true;
	private int currentPage = 1;

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			TTalk tTalk = (TTalk) msg.obj;
			// The code is parsed from its string form with 0 as the fallback, so a missing or
			// non-numeric code counts as a failure.
			Integer code = ParamUtil.parseInteger(tTalk.getCode() + "", 0);
			switch (msg.what) {
			// 聊天记录
			case 0:
				progressDialog.dismiss();
				if (code.equals(200)) {
					List<Map<String, Object>> pageList = new ArrayList<Map<String, Object>>();
					// A send shifts the server's pages, so a page may repeat rows already shown.
					for (Map<String, Object> map : tTalk.getData()) {
						Map<String, Object> item = chatItem(map);
						// Map equality compares every entry, so a row counts as already shown only
						// when its talkId, time, content, type and avatar all match.
						if (!dataList.contains(item)) {
							pageList.add(item);
						}
					}
					dataList.addAll(pageList);
					sortList();
					hasMore = tTalk.isHasMore();
					if (hasMore) {
						loadMoreButton.setText("查看更早的消息");
					} else if (listView.getHeaderViewsCount() > 0) {
						listView.removeHeaderView(headerLayout);
					}
					adapter.notifyDataSetChanged();
					// The first page scrolls to the newest message; an earlier page keeps the
					// messages read before in place below the new ones.
					if (currentPage == 1) {
						// getCount includes the header, so getCount() - 1 is the last row, the
						// newest message.
						listView.setSelection(listView.getCount() - 1);
					} else {
						listView.setSelection(pageList.size());
					}
					// The page number moves on only while earlier pages exist, so the same number
					// is never asked for past the end.
					if (hasMore) {
						++currentPage;
					}
				} else {
					// isLoad is still reset below, so tapping the header retries the same page.
					loadMoreButton.setText(R.string.message_load_failure);
				}
				isLoad = true;
				break;
			// 发送结果
			case 1:
				progressDialog.dismiss();
				if (code.equals(200)) {
					currentEditTextView.setText("");
					// The sent message is built locally rather than reloaded. It has no talkId,
					// takes its time from the device clock, and goes at the end unsorted as the
					// newest row.
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("type", "to");
					item.put("content", messageText);
					item.put("pic", AppContext.getInstance().queryPic());
					item.put("addTime", ParamUtil.parseDateTime(System.currentTimeMillis() + ""));
					dataList.add(item);
					adapter.notifyDataSetChanged();
					listView.setSelection(listView.getCount() - 1);
				} else {
					String message = ParamUtil.parseString(tTalk.getMsg());
					UIHelper.getInstance().showToast(activity, "".equals(message) ? "发送失败" : message);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_detail);

		context = this;
		activity = this;

		id = ParamUtil.parseString(getIntent().getStringExtra("id"));
		name = ParamUtil.parseString(getIntent().getStringExtra("name"));
		type = ParamUtil.parseString(getIntent().getStringExtra("type"));
		pic = ParamUtil.parseString(getIntent().getStringExtra("pic"));

		initViews();
		bindEvents();

		// The views are already built here, so the toast and finish() need no further setup. The
		// return keeps loadData from running with an empty id.
		if ("".equals(id)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
			return;
		}
		titleView.setText(name);
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) findViewById(R.id.system_btn_back);
		titleView = (TextView) findViewById(R.id.system_text_title);
		inputBtn = (TextView) findViewById(R.id.chat_detail_input_btn);
		listView = (ListView) findViewById(R.id.chat_detail_list_view);

		headerLayout = new LinearLayout(context);
		LinearLayout.LayoutParams headerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		headerParams.setMargins(10, 10, 10, 10);
		loadMoreButton = new Button(context);
		loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
		loadMoreButton.setTextSize(12);
		loadMoreButton.setTextColor(Color.GRAY);
		headerLayout.addView(loadMoreButton, headerParams);
		listView.addHeaderView(headerLayout);

		// The dialog is created once and reused; setListener routes its send to saveMethod.
		commentDialog = new CommentDialog(context);
		commentDialog.hide();
		commentDialog.setListener(this, activity);

		adapter = new ChatDetailAdapter(this, commentDialog, dataList);
		listView.setAdapter(adapter);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
		inputBtn.setOnClickListener(this);
		loadMoreButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The header button is created in code with no id, so it is matched by reference before
		// the id switch.
		if (v == loadMoreButton) {
			loadData();
			return;
		}
		switch (v.getId()) {
		case R.id.system_btn_back:
			finish();
			break;
		case R.id.chat_detail_input_btn:
			commentDialog.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the next earlier page, while there is one and no request is pending.
	 */
	public void loadData() {
		if (hasMore && isLoad) {
			isLoad = false;
			// A dialog still showing from a send is closed before the new one is built.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
			loadMoreButton.setText(R.string.message_loading);
			new Thread() {
				public void run() {
					AppContext appContext = AppContext.getInstance();
					// currentPage changes only on the UI thread when a reply arrives, and isLoad
					// blocks a second request, so the value read here stays the one the reply will
					// be counted against.
					TTalk currentData = appContext.queryTalkDetailList(activity, id, type, currentPage);
					dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
				}
			}.start();
		}
	}

	/**
	 * 发送消息; CommentDialog calls this only with a non-empty text.
	 */
	@Override
	public void saveMethod(EditText editTextView) {
		// Kept in a field so the handler can add exactly the text that was sent once the server
		// accepts it.
		messageText = ParamUtil.parseString(editTextView.getText().toString());
		commentDialog.hide();
		// Kept so the text is cleared only after the server accepts the message.
		currentEditTextView = editTextView;

		// A dialog still showing from a load or an earlier send is closed before the new one is built.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TTalk currentData = appContext.addTalk(activity, id, type, messageText);
				dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
			}
		}.start();
	}

	/**
	 * Turns a message from the server into a ChatDetailAdapter row: the teacher's own messages are
	 * "to" (right, own avatar), the contact's are "from" (left, the contact's avatar).
	 */
	private Map<String, Object> chatItem(Map<String, Object> map) {
		AppContext appContext = AppContext.getInstance();
		String joinerId = ParamUtil.parseString((String) map.get("joinerId"));
		String joinerType = ParamUtil.parseString((String) map.get("joinerType"));
		Map<String, Object> item = new HashMap<String, Object>();
		item.put("talkId", map.get("talkId"));
		item.put("addTime", map.get("addTime"));
		item.put("content", map.get("message"));
		// Both id and type must match. A contact with the same id but another joinerType is shown
		// as the contact.
		if (joinerId.equals(appContext.queryId()) && "teacher".equals(joinerType)) {
			item.put("type", "to");
			item.put("pic", appContext.queryPic());
		} else {
			item.put("type", "from");
			item.put("pic", pic);
		}
		return item;
	}

	/**
	 * Orders the messages by time, oldest first, whatever order the pages arrive in.
	 */
	private void sortList() {
		Collections.sort(dataList, new Comparator<Map<String, Object>>() {
			@Override
			public int compare(Map<String, Object> lhs, Map<String, Object> rhs) {
				// The times compare as strings, so the order is chronological only while every
				// addTime shares one zero-padded, fixed-width format. A missing time sorts first
				// as "".
				String lhsTime = ParamUtil.parseString((String) lhs.get("addTime"));
				String rhsTime = ParamUtil.parseString((String) rhs.get("addTime"));
				return lhsTime.compareTo(rhsTime);
			}
		});
	}
}
