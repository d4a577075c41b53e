/*
 * Read-only grid adapter that shows each map's filePath as a thumbnail loaded by the shared
 * AppContext image loader. Clicks are not handled here; NewsDetailActivity sets an item click
 * listener on the grid.
 */
package com.landenia.teacher.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 图片网格（只读），点击由调用者的OnItemClickListener处理
 */
public class ImageAdapter extends BaseAdapter {

	/**
	 * The caller's list is held, not copied.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;

	public ImageAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
		ViewHolder viewHolder = null;
		// A row is inflated only when no recycled view is offered.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_image, null);
			viewHolder = new ViewHolder();
			viewHolder.image = (ImageView) convertView
					.findViewById(R.id.item_image_view);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		String filePath = ParamUtil.parseString((String) item.get("filePath"));

		DisplayImageOptions options = AppContext.getOptions();
		// The relative filePath is put after a fixed server prefix, the same prefix
		// NewsDetailActivity uses for its gallery URLs.
		AppContext.imageLoader.displayImage("http://203.0.113.10/"
				+ filePath, viewHolder.image, options);

		return convertView;
	}

	public final class ViewHolder {
		public ImageView image;
	}
}
