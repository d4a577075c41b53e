/*
 * Binds a list of class records (maps) to swipeable list rows showing an image, name and
 * description. Tapping a row opens the detail screen, and the edit and remove buttons sit in the
 * right pane that the slider reveals. Removal asks for confirmation and records the row's position
 * and id in shared fields. removeMethod then calls the server on a background thread and posts the
 * reply to dataHandler, which drops the row only when the reply code is 200. The isOperation flag
 * blocks a second removal until the first reply has been handled.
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

import com.landenia.teacher.activity.ClassDetailActivity;
import com.landenia.teacher.activity.EditClassActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TClass;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassAdapter extends BaseAdapter {

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private SliderView sliderView;
	private CustomProgressDialog progressDialog;
	private AppContext appContext;
	/**
	 * Id of the class waiting to be removed; the remove button sets it before the confirmation
	 * dialog so the worker thread in removeMethod can read it.
	 */
	private String commonId;
	/**
	 * Row index waiting to be removed, read by dataHandler once the server reply arrives.
	 */
	private Integer positionId;
	private LinearLayout.LayoutParams leftLayoutParams;
	private LinearLayout.LayoutParams rightLayoutParams;
	/**
	 * False from the start of a removal until dataHandler has handled its reply, so repeated
	 * confirmations in the meantime do nothing.
	 */
	private boolean isOperation = true;

	public ClassAdapter(Context context, List<Map<String, Object>> list,
			SliderView sliderView) {
		this.context = context;
		this.list = list;
		this.sliderView = sliderView;
		appContext = AppContext.getInstance();
		leftLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		// The right pane gets the fixed slider width from the app context, while the left pane
		// fills the whole row.
		rightLayoutParams = new LinearLayout.LayoutParams(
				appContext.getSliderViewWidth(),
				LinearLayout.LayoutParams.MATCH_PARENT);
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Copied to a final local so the click listeners created below can capture the row index.
		final int currentPosition = position;
		ViewHolder viewHolder = null;
		if (getCount() != 0) {

			// Rows are recycled: a row is inflated and its children cached in a ViewHolder tag
			// only when no old row is passed in.
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_class, null);

				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.item_class_image);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.item_class_name);
				viewHolder.info = (TextView) convertView
						.findViewById(R.id.item_class_info);
				viewHolder.editBtn = (TextView) convertView
						.findViewById(R.id.item_class_edit);
				viewHolder.removeBtn = (TextView) convertView
						.findViewById(R.id.item_class_remove);
				viewHolder.itemLeft = (LinearLayout) convertView
						.findViewById(R.id.item_left);
				viewHolder.itemRight = (LinearLayout) convertView
						.findViewById(R.id.item_right);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> obj = list.get(position);
			viewHolder.name.setText(ParamUtil.parseString((String) obj
					.get("name")));
			viewHolder.info.setText(ParamUtil.parseString((String) obj
					.get("description")));

			// The first entry of "imageList" supplies the picture. With no list, an empty list or
			// an empty path, the image view is hidden instead, so a recycled row does not keep
			// showing the previous picture.
			String imageUrl = "";
			List<Map<String, Object>> imageList = (List<Map<String, Object>>) obj
					.get("imageList");
			if (imageList != null && imageList.size() > 0) {
				imageUrl = ParamUtil.parseString((String) imageList.get(0).get(
						"filePath"));
			}
			if (!"".equals(imageUrl)) {
				DisplayImageOptions options = AppContext.getOptions();
				AppContext.imageLoader.displayImage(
						"http://203.0.113.10/" + imageUrl, viewHolder.image,
						options);
				viewHolder.image.setVisibility(View.VISIBLE);
			} else {
				viewHolder.image.setVisibility(View.GONE);
			}

			// Listeners are set again on every bind so that a recycled row acts on its new
			// position rather than its old one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String, Object> obj = list.get(currentPosition);

					String classId = ParamUtil.parseString((String) obj
							.get("classId"));

					Intent intent = new Intent((Activity) context,
							ClassDetailActivity.class);
					intent.putExtra("classId", classId);
					context.startActivity(intent);
				}
			});

			viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Map<String, Object> obj = list.get(currentPosition);
					String classId = ParamUtil.parseString((String) obj
							.get("classId"));
					Intent intent = new Intent((Activity) context,
							EditClassActivity.class);
					intent.putExtra("classId", classId);
					context.startActivity(intent);
					// Closes the open slider so the row is back in its normal state when the user
					// returns.
					sliderView.hiddenView();
				}
			});

			viewHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View entryView) {
					Map<String, Object> map = list.get(currentPosition);
					// Kept in fields rather than passed along because the dialog callback and the
					// later handler both run after this listener has returned.
					positionId = currentPosition;
					commonId = ParamUtil.parseString((String) map
							.get("classId"));
					sliderView.hiddenView();

					UIHelper.getInstance().showDialog(context, "确定要删除吗?",
							new DialogCallBack() {
								public void method(View button) {
									removeMethod();
								}
							});
				}
			});

			// Applied on each bind, so a recycled row keeps the left pane at full width and the
			// right pane at the slider width.
			viewHolder.itemLeft.setLayoutParams(leftLayoutParams);
			viewHolder.itemRight.setLayoutParams(rightLayoutParams);
			view = convertView;
		}
		return view;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView info;
		public TextView editBtn;
		public TextView removeBtn;
		private LinearLayout itemLeft;
		private LinearLayout itemRight;
	}

	/**
	 * Created with the no-argument Handler constructor, so it is bound to the looper of the thread
	 * that builds the adapter. The list change and notifyDataSetChanged therefore run on that
	 * thread, not on the worker thread. Message 1 carries the TClass reply from removeMethod.
	 */
	public Handler dataHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				TClass tClass = (TClass) msg.obj;
				// The reply code goes through a string into an Integer, with 0 passed as the
				// fallback; only a value of 200 counts as success.
				Integer code = ParamUtil.parseInteger("" + tClass.getCode(), 0);

				if (code.equals(200)) {
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Reset on both outcomes so that the next removal can start.
				isOperation = true;
				break;
			}
		}
	};

	/**
	 * Does nothing while a removal is outstanding; otherwise it shows a progress dialog and calls
	 * the server for commonId on a new thread, away from the UI thread.
	 */
	public void removeMethod() {
		if (isOperation) {
			isOperation = false;

			// 对话框
			progressDialog = CustomProgressDialogTool.getInstance().builder(
					context, "");

			new Thread() {

				@Override
				public void run() {
					TClass tClass = appContext.removeClass((Activity) context,
							commonId);
					// The reply is handed over as message 1, so the dialog and the list are only
					// touched on the handler's thread.
					dataHandler.sendMessage(dataHandler.obtainMessage(1, tClass));
				}
			}.start();
		}
	}
}
