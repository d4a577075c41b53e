/*
 * Grid adapter for images that can be removed: each cell shows a thumbnail from filePath and a
 * remove button. After the user confirms, the map is removed from the caller's list, the grid
 * redraws, and an optional RemoveListener receives the removed map's imageId.
 */
package com.landenia.teacher.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 可删除的图片网格：每张图片带删除按钮，确认后从列表移除并通知删除监听
 */
public class ImageManageAdapter extends BaseAdapter {

	/**
	 * 调用者的图片列表本身（不是副本），保存时读取其中的imageId
	 */
	public List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Used to inflate cells and to show the confirmation dialog.
	 */
	private Context context;
	// 删除监听，添加界面不设置
	private RemoveListener removeListener;

	public ImageManageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * The listener is optional; when it is null, removal still happens but nothing is notified.
	 */
	public void setRemoveListener(RemoveListener removeListener) {
		this.removeListener = removeListener;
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
		// The position is captured for the confirm callback, which removes by this index when the
		// user accepts.
		final int currentPosition = position;
		ViewHolder viewHolder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image_manage, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.item_image_manage_image);
			viewHolder.removeBtn = (ImageView) convertView
					.findViewById(R.id.item_image_manage_remove);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		String filePath = ParamUtil.parseString((String) item.get("filePath"));

		DisplayImageOptions options = AppContext.getOptions();
		// The fixed server prefix is put before the relative filePath, as in ImageAdapter.
		AppContext.imageLoader.displayImage("http://203.0.113.10/"
				+ filePath, viewHolder.image, options);

		// 删除点击事件
		viewHolder.removeBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Removal happens only after the user accepts the dialog.
				UIHelper.getInstance().showDialog(context, Config.MESSAGE_REMOVE_DATA,
						new DialogCallBack() {
							@Override
							public void method(View view) {
								// Removes by index and keeps the removed map; for example, with
								// three images, confirming on position 1 drops the second image
								// and the third moves to position 1.
								Map<String, Object> item = list.remove(currentPosition);
								notifyDataSetChanged();
								// The listener is called after the list has changed, with imageId
								// cast to String.
								if (removeListener != null) {
									removeListener.onRemove((String) item.get("imageId"));
								}
							}
						});
			}
		});

		return convertView;
	}

	/**
	 * Holds the thumbnail and its remove button, kept in the cell's tag.
	 */
	public final class ViewHolder {
		public ImageView image;
		public ImageView removeBtn;
	}

	/**
	 * 图片删除监听
	 */
	public interface RemoveListener {
		/**
		 * Receives the imageId of each image removed through the confirm dialog.
		 */
		void onRemove(String imageId);
	}
}
