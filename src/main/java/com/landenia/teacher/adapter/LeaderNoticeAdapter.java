/*
 * Shows notices as swipeable rows, each with a content pane on the left and an edit/remove action
 * pane on the right. Each row shows the notice's title, its add time and its first image; tapping
 * opens the detail screen, edit opens the edit screen, and remove asks for confirmation. A
 * confirmed delete calls the server on a background thread, and dataHandler takes the result back
 * on its own looper, where it drops the row and shows a toast. The remove click saves the row
 * index and id in fields that removeMethod and the handler read later. isOperation blocks a second
 * delete until the first reply is handled.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.activity.EditLeaderNoticeActivity;
import com.landenia.teacher.activity.LeaderNoticeDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TTeacherNotice;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaderNoticeAdapter extends BaseAdapter {

	/**
	 * This is the caller's list object itself, so a successful delete also removes the entry from
	 * the caller's list.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private AppContext appContext;
	/**
	 * classNoticeId of the notice waiting to be deleted; the remove click sets it and the
	 * background thread reads it.
	 */
	private String commonId;
	private SliderView sliderView;

	/**
	 * True when no delete is running; removeMethod sets it false and the handler sets it back.
	 */
	private boolean isOperation = true;
	private CustomProgressDialog progressDialog;

	/**
	 * Built once and shared by every row: the left pane fills the row, and the right pane is as
	 * wide as AppContext's slider width.
	 */
	private LinearLayout.LayoutParams leftLayoutParams, rightLayoutParams;
	/**
	 * Index of the row whose delete was last requested; the handler removes the entry at this
	 * index.
	 */
	private Integer positionId;

	public LeaderNoticeAdapter(Context context, List<Map<String, Object>> list,
			SliderView sliderView) {
		this.list = new ArrayList<Map<String, Object>>();
		this.context = context;
		this.list = list;
		this.sliderView = sliderView;

		this.appContext = AppContext.getInstance();

		leftLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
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
		// Captured by the listeners below, so each click reads the map at the position this row
		// was bound to.
		final int currentPosition = position;
		if (getCount() == 0) {
			return null;
		}
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.item_notice, null);
			vh = new ViewHolder();

			vh.image = (ImageView) convertView.findViewById(R.id.item_notice_image);

			vh.title = (TextView) convertView.findViewById(R.id.item_notice_title);
			vh.content = (TextView) convertView.findViewById(R.id.item_notice_content);

			vh.editBtn = (TextView) convertView.findViewById(R.id.item_notice_edit);
			vh.removeBtn = (TextView) convertView.findViewById(R.id.item_notice_remove);

			vh.itemLeft = (LinearLayout) convertView.findViewById(R.id.item_left);
			vh.itemRight = (LinearLayout) convertView.findViewById(R.id.item_right);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Every field is set again on each call because recycled rows still hold the previous
		// item's values.
		Map<String, Object> item = list.get(position);

		vh.title.setText(ParamUtil.parseString((String) item.get("title")));
		vh.content.setText(ParamUtil.parseString((String) item.get("addTime")));

		String filePath = "";
		// Only the first entry of imageList is used; a missing or empty list leaves filePath as
		// "".
		List<Map<String, Object>> imageList = (List<Map<String, Object>>) item
				.get("imageList");
		if (imageList != null && imageList.size() > 0) {
			filePath = ParamUtil
					.parseString((String) imageList.get(0).get("filePath"));
		}

		// With no path the image view is set to GONE, so a recycled row does not keep an earlier
		// image.
		if (!"".equals(filePath)) {
			DisplayImageOptions options = AppContext.getOptions();
			AppContext.imageLoader.displayImage("http://203.0.113.10/"
					+ filePath, vh.image, options);
			vh.image.setVisibility(View.VISIBLE);
		} else {
			vh.image.setVisibility(View.GONE);
		}

		// view点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				String noticeId = ParamUtil.parseString((String) item
						.get("classNoticeId"));

				// The cast means the adapter must be built with an Activity context, or any click
				// throws ClassCastException.
				Intent intent = new Intent((Activity) context,
						LeaderNoticeDetailActivity.class);
				intent.putExtra("noticeId", noticeId);
				context.startActivity(intent);
			}
		});

		// 编辑点击事件
		vh.editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				String noticeId = ParamUtil.parseString((String) item
						.get("classNoticeId"));

				Intent intent = new Intent((Activity) context,
						EditLeaderNoticeActivity.class);
				intent.putExtra("noticeId", noticeId);
				context.startActivity(intent);
				// The slider is closed after the edit screen is started, so the row's action pane
				// is hidden.
				sliderView.hiddenView();
			}
		});

		// 删除点击事件
		vh.removeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				// Saved before the dialog opens because the confirm callback, the thread and the
				// handler all run later and read these fields.
				positionId = currentPosition;
				commonId = ParamUtil.parseString((String) item
						.get("classNoticeId"));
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

	/**
	 * Does nothing while a delete is already running. Otherwise it opens the progress dialog and
	 * runs removeTeacherNotice off the UI thread, then posts the result as message 1.
	 */
	public void removeMethod() {
		if (isOperation) {
			isOperation = false;
			this.progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				public void run() {
					TTeacherNotice currentData = appContext.removeTeacherNotice(
							(Activity) context, commonId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1,
							currentData));
				}
			}.start();
		}
	}

	/**
	 * Created with the no-argument Handler, so it runs on the looper of the thread that built the
	 * adapter; that is where the list and the views are changed.
	 */
	public Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			TTeacherNotice data;
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				data = (TTeacherNotice) msg.obj;
				// The code goes through a string so that any value becomes an Integer, for example
				// 200 becomes "200" and then 200; anything that does not parse becomes 0 and
				// counts as a failure.
				Integer code = ParamUtil.parseInteger(data.getCode() + "", 0);
				if (code.equals(200)) {
					// Removes the entry at the saved index, then notifyDataSetChanged makes the
					// list view redraw its rows.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Reset on both outcomes so the next delete can run.
				isOperation = true;
				break;
			}

		}
	};

	/**
	 * Keeps the row's child views in the row's tag so getView looks them up only once per inflated
	 * row.
	 */
	public final class ViewHolder {
		private LinearLayout itemLeft;
		private LinearLayout itemRight;

		public ImageView image;
		public TextView title;
		public TextView content;
		public TextView editBtn;
		public TextView removeBtn;
	}
}
