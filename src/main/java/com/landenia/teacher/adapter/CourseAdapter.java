/*
 * Shows a list of courses, each row with a title, the add time and an optional first image, and
 * with edit and remove buttons in a sliding right-hand area. Tapping a row opens
 * CourseDetailActivity, and edit opens EditCourseActivity, each with the row's "id" as courseId.
 * Remove closes the slider and stores the row position and id in fields, then confirms.
 * removeMethod sends the delete on a worker thread, and dataHandler removes the row when the code
 * is 200. isOperation permits one delete at a time.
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

import com.landenia.teacher.activity.CourseDetailActivity;
import com.landenia.teacher.activity.EditCourseActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TCourse;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 课程列表适配器
 */
public class CourseAdapter extends BaseAdapter {

	/**
	 * 列表数据
	 **/
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * 上下文对象
	 **/
	private Context context;
	/**
	 * 加载提示控件
	 **/
	private CustomProgressDialog progressDialog;
	/**
	 * 全局上下文对象
	 **/
	private AppContext appContext;
	/**
	 * 被选中position
	 **/
	private Integer positionId;
	/**
	 * 被选中Id
	 **/
	private String commonId;
	/**
	 * 是否可操作
	 **/
	private boolean isOperation = true;
	/**
	 * 左侧布局参数
	 **/
	private LinearLayout.LayoutParams leftLayoutParams;
	/**
	 * 右侧布局参数
	 **/
	private LinearLayout.LayoutParams rightLayoutParams;
	/**
	 * 侧滑显示控件
	 **/
	private SliderView sliderView;

	/**
	 * 构造函数
	 * 
	 * @param Context
	 *            context 上下文对象
	 * @param List
	 *            <Map<String, Object>> list 数据
	 * **/
	public CourseAdapter(Context context, List<Map<String, Object>> list,
			SliderView sliderView) {
		super();
		this.context = context;
		// The list is kept by reference, so dataHandler's removal also changes the caller's list.
		this.list = list;
		this.sliderView = sliderView;
		appContext = AppContext.getInstance();
		// The left part fills the row, and the right action area is as wide
		// as the width from appContext.getSliderViewWidth().
		leftLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		// Both parameter objects are built once here and shared by every row.
		rightLayoutParams = new LinearLayout.LayoutParams(
				appContext.getSliderViewWidth(), LinearLayout.LayoutParams.MATCH_PARENT);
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
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		// Listeners are set again on each bind, so on a recycled convertView they act on this
		// position.
		final int currentPosition = position;
		// 无数据时不显示
		if (getCount() == 0) {
			return null;
		}
		ViewHolder viewHolder;
		// A new row is inflated and its seven views are looked up once. Recycled rows take them
		// from the ViewHolder in the tag.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_course, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.item_course_image);
			viewHolder.title = (TextView) convertView
					.findViewById(R.id.item_course_title);
			viewHolder.content = (TextView) convertView
					.findViewById(R.id.item_course_content);
			viewHolder.editBtn = (TextView) convertView
					.findViewById(R.id.item_course_edit);
			viewHolder.removeBtn = (TextView) convertView
					.findViewById(R.id.item_course_remove);
			viewHolder.itemLeft = (LinearLayout) convertView
					.findViewById(R.id.item_left);
			viewHolder.itemRight = (LinearLayout) convertView
					.findViewById(R.id.item_right);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> itemMap = list.get(currentPosition);
		String title = ParamUtil.parseString((String) itemMap.get("title"));
		viewHolder.title.setText(title);
		String addTime = ParamUtil.parseString((String) itemMap.get("addTime"));
		viewHolder.content.setText(addTime);
		// "imageList" is cast to a list of maps, and only the first entry's "filePath" is used.
		List<Map<String, Object>> fileList = (List<Map<String, Object>>) itemMap.get("imageList");
		String imagePath = "";
		// A null or empty list leaves imagePath as "", which hides the image below.
		if (fileList != null && fileList.size() > 0) {
			imagePath = ParamUtil.parseString((String) fileList.get(0).get("filePath"));
		}
		if (!"".equals(imagePath)) {
			DisplayImageOptions options = AppContext.getOptions();
			// The stored path is joined to a fixed base address and loaded with the shared
			// AppContext options.
			AppContext.imageLoader.displayImage("http://203.0.113.10/" + imagePath, viewHolder.image, options);
			viewHolder.image.setVisibility(View.VISIBLE);
		} else {
			// Visibility is set in both branches because a recycled row may still carry the
			// previous row's state.
			viewHolder.image.setVisibility(View.GONE);
		}
		// 当前Item点击事件
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				String courseId = ParamUtil.parseString((String) map.get("id"));
				Intent intent = new Intent((Activity)context, CourseDetailActivity.class);
				// The detail and edit screens both receive the course "id" under the extra key
				// "courseId".
				intent.putExtra("courseId", courseId);
				context.startActivity(intent);
			}
		});
		// 编辑按钮点击事件
		viewHolder.editBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				String courseId = ParamUtil.parseString((String) map.get("id"));
				Intent intent = new Intent((Activity)context, EditCourseActivity.class);
				intent.putExtra("courseId", courseId);
				context.startActivity(intent);
				// The slider is closed after starting the edit screen, so the action area is not
				// left open on return.
				sliderView.hiddenView();
			}

		});
		// 删除按钮点击事件
		viewHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				// Position and id go into fields before the dialog, because removeMethod and
				// dataHandler read them after the user confirms.
				positionId = currentPosition;
				commonId = ParamUtil.parseString((String) map.get("id"));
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

		// Layout params are applied on every bind so each row, new or recycled, gets the
		// full-width left part and the fixed-width right part.
		viewHolder.itemLeft.setLayoutParams(leftLayoutParams);
		viewHolder.itemRight.setLayoutParams(rightLayoutParams);
		return convertView;
	}

	/**
	 * 数据处理
	 * ***/
	public Handler dataHandler = new Handler() {
		// Built in a field initializer, so it runs on the Looper of the thread that created the
		// adapter. The worker's result is applied here.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				TCourse currentData = (TCourse) msg.obj;
				// The code is parsed from text with 0 as the default, so only a code that reads as
				// 200 counts as success.
				Integer code = ParamUtil.parseInteger(""+ currentData.getCode(), 0);
				if (code.equals(200)) {
					// positionId is unboxed to pick the saved row, which is removed before the
					// list is redrawn.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				} else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// The busy flag is cleared after success or failure so another delete can run.
				isOperation = true;
				break;
			}
		}
	};

	/**
	 * 删除数据
	 **/
	public void removeMethod() {
		// While a delete is pending, isOperation is false and the call does nothing.
		if (isOperation) {
			isOperation = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				public void run() {
					// The server call for commonId runs on its own thread, and its result returns
					// to dataHandler as what 1.
					TCourse currentData = appContext.removeCourse((Activity) context, commonId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
				}
			}.start();
		}
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView content;
		public TextView editBtn;
		public TextView removeBtn;
		private LinearLayout itemLeft;
		private LinearLayout itemRight;
	}
}
