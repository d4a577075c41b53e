/*
 * Shows one post's comments as rows of commenter name and comment text, adding an "@name " prefix
 * in some cases. Tapping a row copies that comment's circleId and commenter id and type into
 * CommunicationDetailActivity, then opens the shared CommentDialog. Long-pressing a row lets a
 * teacher delete their own comment. The long press stores the comment id and row position in
 * fields, removeCommunicationEvalMethod sends the delete on a worker thread, and dataHandler
 * removes the row when the reply code is 200. isOperation allows only one delete at a time.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.frame.util.ParamUtil;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landenia.teacher.activity.CommunicationDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TCommunication;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态评论列表适配器
 */
public class CommunicationDetailAdapter extends BaseAdapter {

	/**
	 * 列表数据
	 **/
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * 上下文对象
	 **/
	private Context context;
	/**
	 * 动态详情Activity
	 **/
	public CommunicationDetailActivity activity;
	/**
	 * dialog布局对象
	 **/
	private CommentDialog commentDialog;
	/**
	 * 加载提示控件
	 **/
	private CustomProgressDialog progressDialog;
	/**
	 * 记录id
	 **/
	private String circleEvalId;
	/**
	 * 被选中位置
	 **/
	private int positionId = 0;
	/**
	 * 全局上下文对象
	 **/
	private AppContext appContext;
	/**
	 * 是否可操作
	 **/
	private boolean isOperation = true;
	/**
	 * 动态发布者id
	 **/
	public String joinerId;
	/**
	 * 动态发布者类型
	 **/
	public String joinerType;
	/**
	 * 当前动态id
	 **/
	public String currentCircleId;
	/**
	 * 被评论用户id
	 **/
	public String currentJoinId;
	/**
	 * 被评论用户类型
	 **/
	public String currentJoinType;

	/**
	 * 构造函数
	 * 
	 * @param Context
	 *            context 上下文对象
	 * @param List
	 *            <Map<String, Object>> list 动态数据
	 * **/
	public CommunicationDetailAdapter(CommunicationDetailActivity activity,
			Context context, CommentDialog commentDialog,
			List<Map<String, Object>> list, String joinerId, String joinerType) {
		super();
		this.context = context;
		// The caller's list is kept by reference, so the removal in dataHandler also changes that
		// list.
		this.list = list;
		this.activity = activity;
		this.joinerType = joinerType;
		this.commentDialog = commentDialog;
		this.joinerId = joinerId;
		appContext = AppContext.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup viewGroup) {
		// Each bind sets new listeners on the row, so on a recycled convertView the listeners use
		// the position being bound now, held in this final copy.
		final int currentPosition = position;
		// 添加动态评论列表关联Item
		if (getCount() == 0) {
			return null;
		}
		ViewHolder viewHolder;
		// A new row is inflated and its two TextViews are looked up once. A recycled row gets them
		// back from the ViewHolder in its tag.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_communication_comment, null);
			viewHolder = new ViewHolder();
			viewHolder.nameView = (TextView) convertView
					.findViewById(R.id.item_communication_comment_name);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.item_communication_comment_info);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> map = list.get(position);
		String evalJoinerId = ParamUtil.parseString((String) map
				.get("evalJoinerId"));
		String evalJoinerType = ParamUtil.parseString((String) map
				.get("evalJoinerType"));
		String evalToJoinerId = ParamUtil.parseString((String) map
				.get("evalToJoinerId"));
		String evalToJoinerType = ParamUtil.parseString((String) map
				.get("evalToJoinerType"));
		String evalContent = ParamUtil.parseString((String) map
				.get("evalContent"));
		String fromName = ParamUtil.parseString((String) map.get("from"));
		String toName = ParamUtil.parseString((String) map.get("to"));
		boolean evalFlag = false;
		boolean replayFlag = false;
		// 评论者与被评论者不同
		if ((!evalJoinerId.equals(evalToJoinerId))
				|| (evalJoinerId.equals(evalToJoinerId) && (!evalJoinerType
						.equals(evalToJoinerType)))) {
			// For example, ids "7" and "7" with types "teacher" and "parent" still count as
			// different people, so the flag is set.
			evalFlag = true;
		}
		// 动态发布者不是被评论者
		if ((!joinerId.equals(evalToJoinerId))
				|| (joinerId.equals(evalToJoinerId) && (!joinerType
						.equals(evalToJoinerType)))) {
			// The flag stays false only when joinerId and joinerType both equal the target's id
			// and type. The same id with another type still sets it.
			replayFlag = true;
		}
		// The "@name " prefix is added only for a reply to someone else that is not aimed at the
		// post's author; for example, from "a" to "b" on a post by "c" shows "@b text".
		if (evalFlag && replayFlag) {
			evalContent = "@" + toName + " " + evalContent;
		}
		// The text, with any prefix, goes through commentDialog.handler, and contentView shows the
		// SpannableStringBuilder it returns.
		SpannableStringBuilder builder = commentDialog.handler(
				viewHolder.contentView, evalContent);
		viewHolder.nameView.setText(fromName);
		viewHolder.contentView.setText(builder);
		// 当前Item被点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				// The row is read again from list at tap time. Its circleId and commenter id and
				// type are written to the activity before the dialog opens.
				activity.currentCircleId = ParamUtil
						.parseString((String) map.get("circleId"));
				activity.currentJoinId = ParamUtil
						.parseString((String) map.get("evalJoinerId"));
				activity.currentJoinType = ParamUtil
						.parseString((String) map.get("evalJoinerType"));
				commentDialog.show();
			}
		});
		// 当前Item被长按监听事件
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				// circleEvalId and positionId are set here before the confirm dialog, and
				// removeCommunicationEvalMethod and dataHandler read them later. A later long
				// press overwrites both.
				circleEvalId = ParamUtil.parseString((String) map
						.get("circleEvalId"));
				String authorId = ParamUtil.parseString((String) map
						.get("evalJoinerId"));
				String authorType = ParamUtil.parseString((String) map
						.get("evalJoinerType"));
				positionId = currentPosition;
				// Delete is offered only when the author id equals appContext.queryId() and the
				// author type is exactly "teacher". Every other row gets the refusal toast.
				if (authorId.equals(appContext.queryId())
						&& authorType.equals("teacher")) {
					UIHelper.getInstance().showDialog(context, "确定要删除吗?",
							new DialogCallBack() {
								@Override
								public void method(View view) {
									removeCommunicationEvalMethod();
								}
							});
				} else {
					UIHelper.getInstance().showToast(context,
							"无权限操作其他会员的信息！");
				}
				// Returning true marks the long press as handled, so the click listener does not
				// also run.
				return true;
			}
		});
		return convertView;
	}

	/**
	 * 数据处理
	 * ***/
	public Handler dataHandler = new Handler() {
		// The Handler is built during construction, so messages run on the Looper of the thread
		// that created the adapter. The worker's result arrives there to change list and the
		// views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// progressDialog was built before the worker thread started, so it is set when
				// this message arrives.
				progressDialog.dismiss();
				TCommunication currentData = (TCommunication) msg.obj;
				// The code is turned into text and parsed with 0 as the default, so only a code
				// that reads as 200 removes the row.
				Integer code = ParamUtil.parseInteger(""
						+ currentData.getCode(), 0);
				if (code.equals(200)) {
					// The row saved at long press is removed, and notifyDataSetChanged redraws the
					// list.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// The flag is reset on success and on failure alike, so a later delete can start.
				isOperation = true;
				break;
			}
		}
	};

	/**
	 * 删除动态评论
	 **/
	public void removeCommunicationEvalMethod() {
		// While one delete is in flight, isOperation is false and further calls do nothing.
		if (isOperation) {
			isOperation = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(
					context, "");
			new Thread() {
				@Override
				public void run() {
					// The delete request runs on a new thread. Its result goes back as what 1, the
					// only case handleMessage acts on.
					TCommunication currentData = appContext
							.removeCommunicationEval((Activity) context,
									circleEvalId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1,
							currentData));
				}
			}.start();
		}
	}

	/**
	 * 列表Item
	 * */
	public final class ViewHolder {
		public TextView nameView;
		public TextView contentView;
	}
}
