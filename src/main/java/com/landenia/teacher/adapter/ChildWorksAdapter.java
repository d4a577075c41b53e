/*
 * Binds a list of child works maps to rows, each with a title and a picture sized to the screen
 * width. It reuses rows through a ViewHolder kept in the view's tag and loads each picture through
 * the shared image loader. Tapping a row opens ChildWorksDetailActivity with that item's id.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.activity.ChildWorksDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChildWorksAdapter extends BaseAdapter {
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	/**
	 * Holds the width passed to the constructor minus 30, and this reduced value becomes each
	 * picture's width.
	 */
	private Integer screenWidth;

	public ChildWorksAdapter(Context context, List<Map<String, Object>> list, Integer screenWidth) {
		this.context = context;
		this.list = list;
		// Subtracts 30 from the width passed in. Example: 1080 becomes 1050.
		this.screenWidth = screenWidth - 30;

		appContext = AppContext.getInstance();
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Built once for each inflated row and stored as its tag, so a recycled row keeps its views
	 * and its picture size.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int currentPosition = position;

		if (this.getCount() == 0) {
			return null;
		}

		ViewHolder holder = null;

		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.item_child_works, null);

			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_child_works_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_child_works_title);

			// The size is set only when a row is inflated, because recycled rows keep these layout
			// params. This cast requires the picture's parent in item_child_works to be a
			// LinearLayout.
			LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.image.getLayoutParams();
			para.width = screenWidth;
			// Integer division runs before the multiply. Example: width 1050 gives 1050 / 4 = 262,
			// then 262 * 3 = 786, a box close to 4:3.
			para.height = screenWidth / 4 * 3;
			holder.image.setLayoutParams(para);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> childWorks = this.list.get(position);
		holder.title.setText(ParamUtil.parseString((String) childWorks.get("title")));

		String filePath = ParamUtil.parseString((String) childWorks.get("filePath"));

		// A new listener is set on every bind, and it reads the item's id from the list only when
		// the row is clicked.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String childWorksId = ParamUtil.parseString((String) list.get(currentPosition).get("id"));

				Intent intent = new Intent((Activity) ChildWorksAdapter.this.context, ChildWorksDetailActivity.class);
				intent.putExtra("childWorksId", childWorksId);
				ChildWorksAdapter.this.context.startActivity(intent);
			}
		});

		// Pictures use the loading options, not the rounded avatar options, and are requested from
		// the server base URL plus each item's filePath.
		DisplayImageOptions options = AppContext.getLoadingOptions();
		AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, holder.image, options);

		return convertView;
	}
}
