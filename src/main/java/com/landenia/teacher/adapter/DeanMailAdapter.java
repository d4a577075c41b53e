/*
 * Binds dean-mail rows inside a SliderView. Each row shows a title and a sender-plus-time line;
 * tapping the row opens DeanMailDetailActivity with its messageId. The slide-out remove button
 * asks for confirmation, then deletes the mail on the server from a worker thread, and dataHandler
 * removes the row when the reply code is 200. commonId and positionId hold the pending row from
 * the tap until the reply, and isOperation allows only one delete at a time.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.frame.view.SliderView;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.activity.DeanMailDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TMailBox;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 院长信箱列表适配器：滑出删除按钮，删除成功后移除该行
 */
public class DeanMailAdapter extends BaseAdapter {

	/**
	 * This is the caller's list, so removing a row here also changes the caller's data.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	/**
	 * messageId of the row waiting to be deleted, read by the worker thread.
	 */
	private String commonId;
	private SliderView sliderView;

	/**
	 * False while a delete request is in flight; removeMethod does nothing until the reply resets
	 * it.
	 */
	private boolean isOperation = true;
	private CustomProgressDialog progressDialog;

	/**
	 * One shared pair of params is applied to every row: the left part fills the row, and the
	 * right part has the fixed width from AppContext.getSliderViewWidth.
	 */
	private LinearLayout.LayoutParams leftLayoutParams, rightLayoutParams;
	/**
	 * Index of the row waiting to be deleted, read when the server reply arrives.
	 */
	private Integer positionId;

	public DeanMailAdapter(Context context, List<Map<String, Object>> list,
			SliderView sliderView) {
		this.context = context;
		this.list = list;
		this.sliderView = sliderView;

		this.appContext = AppContext.getInstance();

		leftLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		rightLayoutParams = new LinearLayout.LayoutParams(
				appContext.getSliderViewWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
	}

	public int getCount() {
		return list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position is captured for the listeners set below, so a recycled view acts on the row
		// it was last bound to.
		final int currentPosition = position;
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dean_mail, null);
			vh = new ViewHolder();

			vh.title = (TextView) convertView.findViewById(R.id.item_dean_mail_title);
			vh.info = (TextView) convertView.findViewById(R.id.item_dean_mail_info);
			vh.removeBtn = (TextView) convertView
					.findViewById(R.id.item_dean_mail_remove);

			vh.itemLeft = (LinearLayout) convertView
					.findViewById(R.id.item_left);
			vh.itemRight = (LinearLayout) convertView
					.findViewById(R.id.item_right);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);

		String addTime = ParamUtil.parseString((String) item.get("addTime"));
		String userName = ParamUtil.parseString((String) item.get("userName"));
		String userHidden = ParamUtil.parseString((String) item.get("userHidden"));
		String userInfo = userName + " " + addTime;
		// With userHidden "1" only the time is shown; for example, userName "A" and addTime "T"
		// give "A T", or just "T" when hidden.
		if (userHidden.equals("1")) {// 是否匿名
			userInfo = addTime;
		}
		vh.title.setText(ParamUtil.parseString((String) item.get("messageTitle")));
		vh.info.setText(userInfo);

		// view点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				String messageId = ParamUtil.parseString((String) item.get("messageId"));

				Intent intent = new Intent((Activity) context,
						DeanMailDetailActivity.class);
				intent.putExtra("messageId", messageId);
				context.startActivity(intent);
			}
		});

		// 删除点击事件
		vh.removeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				positionId = currentPosition;
				commonId = ParamUtil.parseString((String) item.get("messageId"));
				// The slide-out part is closed before the confirmation dialog appears.
				sliderView.hiddenView();
				UIHelper.getInstance().showDialog(context, "确定要删除吗?",
						new DialogCallBack() {
							@Override
							public void method(View view) {
								removeMethod();
							}
						});
			}
		});

		vh.itemLeft.setLayoutParams(leftLayoutParams);
		vh.itemRight.setLayoutParams(rightLayoutParams);

		return convertView;
	}

	public void removeMethod() {
		if (isOperation) {
			isOperation = false;
			// The dialog stays up until the handler receives message 1.
			this.progressDialog = CustomProgressDialogTool.getInstance()
					.builder(context, "");
			new Thread() {
				public void run() {
					TMailBox currentData = appContext.removeMailBox((Activity) context, commonId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
				}
			}.start();
		}
	}

	/**
	 * Created when the adapter is built; handleMessage runs on the thread that built it and
	 * handles only message 1.
	 */
	public Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			TMailBox data;
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				data = (TMailBox) msg.obj;
				Integer code = ParamUtil.parseInteger(data.getCode() + "", 0);
				if (code.equals(200)) {
					// The row at positionId is looked up, removed from the shared list by value,
					// and the list redraws.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					// On failure the list is left unchanged.
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Allows the next delete.
				isOperation = true;
				break;
			}
		}
	};

	/**
	 * Keeps the looked-up views in the row's tag so recycled rows skip findViewById.
	 */
	public final class ViewHolder {
		private LinearLayout itemLeft;
		private LinearLayout itemRight;

		public TextView title;
		public TextView info;
		public TextView removeBtn;
	}
}
