package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseFragment;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.widget.UIHelper;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ListView;

import com.landenia.teacher.adapter.MessageAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TCommunication;
import com.landenia.teacher.vo.TTalk;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息列表
 * 
 * One row per unread comment in the class circle (type "communication"), one row per contact
 * who has unread chat messages (type "talk") and, for a teacher, one row for the unread leader
 * notices (type "notice").
 */
public class MessageFragment extends BaseFragment implements PullRefreshView.RefreshListener {
	// 视图
	private View currentView;
	// 上下文
	private Context context;
	private Activity activity;
	private ListView listView;
	private PullRefreshView pullView;
	private MessageAdapter adapter;
	/**
	 * Never shown; MessageAdapter uses it only to convert the row text.
	 */
	private CommentDialog commentDialog;
	// 加载状态窗口
	private CustomProgressDialog progressDialog;
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	/**
	 * isLoad blocks a second load while one runs; isRefresh marks a pull, which shows its own
	 * animation instead of the progress dialog.
	 */
	private boolean isLoad = true, isRefresh = false;

	public MessageFragment() {
		super(R.layout.fragment_message);
	}

	@Override
	protected void initFragment(View contentView) {
		currentView = contentView;
		context = currentView.getContext();
		activity = this.getActivity();
		initViews();
		bindEvents();
	}

	@Override
	protected void lazyLoad() {
		// The first showing uses the progress dialog; only a pull uses the pull animation.
		loadData(false);
	}

	protected void initViews() {
		listView = (ListView) currentView.findViewById(R.id.message_list_view);
		pullView = (PullRefreshView) currentView.findViewById(R.id.pull_view_message);

		commentDialog = new CommentDialog(context);
		commentDialog.hide();
		adapter = new MessageAdapter(activity, commentDialog, dataList);
		listView.setAdapter(adapter);
	}

	protected void bindEvents() {
		pullView.setRefreshListener(this, Config.animationDrawableArray(context));
	}

	@Override
	public void onRefresh(PullRefreshView view) {
		loadData(true);
	}

	/**
	 * A call while a load runs is dropped; the running load still ends the pull animation.
	 */
	private void loadData(boolean refresh) {
		if (isLoad) {
			isLoad = false;
			// isRefresh is set only when a load actually starts, so a pull dropped by isLoad can't
			// change which indicator the running load closes.
			isRefresh = refresh;
			new LoadTask(context).execute();
		}
	}

	/**
	 * 未读消息
	 */
	class LoadTask extends AsyncTask<Void, Void, TTalk> {
		private Context context;
		private TCommunication communication;
		private TTalk unreadList;

		public LoadTask(Context context) {
			this.context = context;
		}

		@Override
		protected TTalk doInBackground(Void... params) {
			AppContext mApp = AppContext.getInstance();
			// The context comes from the fragment's view and is cast to Activity for the requests,
			// so a view with a non-Activity context would throw here.
			communication = mApp.queryUnreadCommunicationList((Activity) context);
			TTalk mTalk = mApp.queryTalkList((Activity) context);
			// Managers skip the notice query, which leaves unreadList null and omits the notice
			// row.
			if (!mApp.isManager()) {
				unreadList = mApp.queryUnreadTalkList((Activity) context);
			}
			return mTalk;
		}

		// 预请求
		@Override
		protected void onPreExecute() {
			if (!isRefresh) {
				progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			}
		}

		@Override
		protected void onPostExecute(TTalk mTalk) {
			// Only the comment and chat replies must both be 200. The notice reply's code is not
			// checked, and a missing map just omits its row.
			Integer communicationCode = ParamUtil.parseInteger(communication.getCode() + "", 0);
			Integer talkCode = ParamUtil.parseInteger(mTalk.getCode() + "", 0);
			// On a failure the previous rows stay and the fragment is not marked loaded, so a later
			// lazyLoad or pull can retry.
			if (communicationCode.equals(200) && talkCode.equals(200)) {
				// The list is cleared only on success, so a failed reload keeps the old rows.
				dataList.clear();
				// 家园沟通
				for (Map<String, Object> map : communication.getData()) {
					Map<String, Object> item = new HashMap<String, Object>();
					item.put("type", "communication");
					item.put("name", "家园沟通");
					item.put("info", map.get("content"));
					item.put("avatar", map.get("pic"));
					item.put("circleId", map.get("circleId"));
					dataList.add(item);
				}
				// 未读聊天
				for (Map<String, Object> map : mTalk.getData()) {
					String unread = ParamUtil.parseString((String) map.get("unread"));
					// A missing or non-numeric count parses to 0, so that contact gets no row.
					if (ParamUtil.parseInteger(unread, 0) > 0) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("type", "talk");
						item.put("name", map.get("trueName"));
						// For example, an unread value of "3" gives "3条未读消息".
						item.put("info", unread + "条未读消息");
						item.put("unreadTotal", unread);
						item.put("avatar", map.get("pic"));
						item.put("joinerId", map.get("joinerId"));
						item.put("joinerType", map.get("joinerType"));
						dataList.add(item);
					}
				}
				// 未读园长通知
				if (unreadList != null && unreadList.getMap() != null) {
					String notice = ParamUtil.parseString((String) unreadList.getMap().get("notice"));
					if (ParamUtil.parseInteger(notice, 0) > 0) {
						Map<String, Object> item = new HashMap<String, Object>();
						item.put("type", "notice");
						item.put("name", "园长通知");
						item.put("info", notice + "条未读通知");
						item.put("unreadTotal", notice);
						dataList.add(item);
					}
				}
				// 标记数据已加载完成
				setOnceLoadComplete();
			} else {
				UIHelper.getInstance().showToast(context, context.getString(R.string.message_load_failure));
			}
			adapter.notifyDataSetChanged();
			// 关闭进度框
			if (!isRefresh) {
				progressDialog.dismiss();
			}
			pullView.finishRefresh();
			isLoad = true;
		}
	}
}
