/*
 * Shows news items as swipeable rows, each with content on the left and an edit/remove action pane
 * on the right. Each row shows the news title, its add time and its first image. Tapping opens the
 * news detail screen, and edit opens the edit screen; both get the item's "id" as "newsId". Remove
 * asks for confirmation, then removeNews runs on a background thread and dataHandler drops the row
 * if the reply code is 200. The remove click stores the row index and id in fields for that later
 * work, and isOperation allows only one delete at a time.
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

import com.landenia.teacher.activity.EditNewsActivity;
import com.landenia.teacher.activity.NewsDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TNews;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NewsAdapter extends BaseAdapter {

	/**
	 * This is the caller's list object itself, so a successful delete also removes the entry from
	 * the caller's list.
	 */
	private List<Map<String, Object>> list;
	private Context context;
	private AppContext appContext;
	/**
	 * "id" of the news item waiting to be deleted; set by the remove click and read by the
	 * background thread.
	 */
	private String commonId;
	private SliderView sliderView;

	/**
	 * False from the start of removeMethod until the handler has processed the reply.
	 */
	private boolean isOperation = true;
	private CustomProgressDialog progressDialog;

	/**
	 * Shared by all rows: the left pane fills the row, and the right pane takes AppContext's
	 * slider width.
	 */
	private LinearLayout.LayoutParams leftLayoutParams, rightLayoutParams;
	/**
	 * Index of the row whose delete is pending; the handler removes the entry at this index.
	 */
	private Integer positionId;

	public NewsAdapter(Context context, List<Map<String, Object>> list,
			SliderView sliderView) {
		this.list = new ArrayList<Map<String, Object>>();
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
		// Captured by the three listeners, so each click reads the map at the position this row
		// was bound to.
		final int currentPosition = position;
		if (getCount() == 0) {
			return null;
		}
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_news, null);
			vh = new ViewHolder();

			vh.image = (ImageView) convertView
					.findViewById(R.id.item_news_image);

			vh.title = (TextView) convertView.findViewById(R.id.item_news_title);
			vh.content = (TextView) convertView
					.findViewById(R.id.item_news_content);

			vh.editBtn = (TextView) convertView
					.findViewById(R.id.item_news_edit);
			vh.removeBtn = (TextView) convertView
					.findViewById(R.id.item_news_remove);

			vh.itemLeft = (LinearLayout) convertView
					.findViewById(R.id.item_left);
			vh.itemRight = (LinearLayout) convertView
					.findViewById(R.id.item_right);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// All fields are rebound on every call because a recycled row still shows the previous
		// item.
		Map<String, Object> item = list.get(position);

		vh.title.setText(ParamUtil.parseString((String) item.get("title")));
		vh.content.setText(ParamUtil.parseString((String) item.get("addTime")));

		String filePath = "";
		// Only the first image is shown; a null or empty imageList leaves filePath as "" and hides
		// the image.
		List<Map<String, Object>> imageList = (List<Map<String, Object>>) item
				.get("imageList");
		if (imageList != null && imageList.size() > 0) {
			filePath = ParamUtil
					.parseString((String) imageList.get(0).get("filePath"));
		}

		// GONE instead of leaving the view alone, so a reused row does not show another item's
		// picture.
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
				String newsId = ParamUtil.parseString((String) item.get("id"));

				// The cast requires an Activity context; any other context makes the click throw
				// ClassCastException.
				Intent intent = new Intent((Activity) context,
						NewsDetailActivity.class);
				intent.putExtra("newsId", newsId);
				context.startActivity(intent);
			}
		});

		// 编辑点击事件
		vh.editBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				String newsId = ParamUtil.parseString((String) item.get("id"));

				Intent intent = new Intent((Activity) context,
						EditNewsActivity.class);
				intent.putExtra("newsId", newsId);
				context.startActivity(intent);
				// The slider is closed after the edit screen is launched, so the action pane is
				// hidden when the user comes back.
				sliderView.hiddenView();
			}
		});

		// 删除点击事件
		vh.removeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Map<String, Object> item = list.get(currentPosition);
				// Stored now because removeMethod and the handler run later and read these fields
				// instead of taking arguments.
				positionId = currentPosition;
				commonId = ParamUtil.parseString((String) item.get("id"));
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
	 * Returns at once if a delete is in progress. Otherwise it opens a progress dialog and calls
	 * removeNews on a new thread, then posts the TNews result as message 1.
	 */
	public void removeMethod() {
		if (isOperation) {
			isOperation = false;
			this.progressDialog = CustomProgressDialogTool.getInstance()
					.builder(context, "");
			new Thread() {
				public void run() {
					TNews currentData = appContext.removeNews((Activity) context, commonId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
				}
			}.start();
		}
	}

	/**
	 * Built with the no-argument Handler, so it runs on the looper of the thread that created the
	 * adapter; the list and the views are changed only there.
	 */
	public Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			TNews data;
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				data = (TNews) msg.obj;
				// The code is turned into text and parsed with a default of 0: 200 succeeds, and
				// any other or unparseable code takes the failure branch.
				Integer code = ParamUtil.parseInteger(data.getCode() + "", 0);
				if (code.equals(200)) {
					// Removes the entry at the saved index, then notifyDataSetChanged redraws the
					// list without that row.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Cleared on success and on failure so another delete can start.
				isOperation = true;
				break;
			}

		}
	};

	/**
	 * Caches the row's child views in its tag so a recycled row skips the findViewById lookups.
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
