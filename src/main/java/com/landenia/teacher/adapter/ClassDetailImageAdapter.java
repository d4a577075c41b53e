/*
 * Shows image records as rows, each with a picture loaded from its "filePath" and its "addTime"
 * text. Tapping a row builds the full address list of all records in order and opens a
 * GalleryDialog at the tapped index, so the gallery can page through every image starting from the
 * chosen one.
 */
package com.landenia.teacher.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.GalleryDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ClassDetailImageAdapter extends BaseAdapter {

	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;

	public ClassDetailImageAdapter(Context context,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		final int currentPosition = position;
		ViewHolder viewHolder = null;
		if (getCount() != 0) {

			// Recycled rows reuse their cached ViewHolder; inflation and view lookup happen only
			// for new rows.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.item_class_detail, null);

				viewHolder = new ViewHolder();
				viewHolder.image = (ImageView) convertView
						.findViewById(R.id.item_class_detail_image);
				viewHolder.title = (TextView) convertView
						.findViewById(R.id.item_class_detail_time);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Map<String, Object> obj = list.get(position);
			String addTime = ParamUtil.parseString((String) obj.get("addTime"));
			String filePath = ParamUtil.parseString((String) obj
					.get("filePath"));

			System.out.println("addTime: " + addTime);
			viewHolder.title.setText(addTime);
			DisplayImageOptions options = AppContext.getOptions();
			// The stored path is appended to a fixed server prefix, and the image loader fills the
			// row's view in the background.
			AppContext.imageLoader.displayImage("http://203.0.113.10/"
					+ filePath, viewHolder.image, options);

			// The address list is rebuilt from the current list on each tap, in the same order as
			// the rows, so currentPosition picks the same image in the gallery. For example,
			// tapping row 2 of five opens the gallery on the third of five addresses.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					List<String> imageArray = new ArrayList<String>();
					for (Map<String, Object> map : list) {
						String filePath = ParamUtil.parseString((String) map
								.get("filePath"));
						imageArray.add("http://203.0.113.10/" + filePath);
					}

					GalleryDialog galleryDialog = new GalleryDialog(context,
							imageArray, currentPosition);
					galleryDialog.show();
				}
			});

			view = convertView;
		}
		return view;
	}

	public final class ViewHolder {
		public ImageView image;
		public TextView title;
	}

}
