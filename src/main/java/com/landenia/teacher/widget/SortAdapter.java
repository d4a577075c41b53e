/*
 * List adapter for the contact list, backed by a list of SortModel that the caller keeps and may
 * refill. Each row shows a parents-section header when the item is flagged as module. It shows a
 * group header when it is the first item whose sort letters start with that character. It also
 * shows the name, phone, an unread badge and a rounded avatar, and a tap opens the chat screen.
 * Group starts are found by linear scans, so headers appear once per group only when the list is
 * sorted, as PinyinComparator does.
 */
package com.landenia.teacher.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.activity.ChatDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.List;

/**
 * 联系人列表适配器：每组第一项上方显示分组字母（教师组显示"教师"），家长组开始处显示"家长"，点击进入聊天
 */
public class SortAdapter extends BaseAdapter {
	private List<SortModel> list = null;
	private Context context;

	public SortAdapter(Context context, List<SortModel> list) {
		this.context = context;
		// 保留调用者的列表，调用者填充后刷新即可
		this.list = list;
	}

	/**
	 * 数据变化时更新列表
	 */
	public void updateListView(List<SortModel> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// The click listener captures this position. A new listener is set on every bind, so a
		// recycled row always opens the item it now shows.
		final int currentPosition = position;
		ViewHolder vh = null;
		// Child views are looked up once per inflated row and cached in its tag. Recycled rows
		// reuse them from there.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_sort, null);
			vh = new ViewHolder();
			vh.module = (TextView) convertView.findViewById(R.id.item_sort_module);
			vh.catalog = (TextView) convertView.findViewById(R.id.item_sort_catalog);
			vh.avatar = (ImageView) convertView.findViewById(R.id.item_sort_avatar);
			vh.name = (TextView) convertView.findViewById(R.id.item_sort_name);
			vh.phone = (TextView) convertView.findViewById(R.id.item_sort_phone);
			vh.unread = (TextView) convertView.findViewById(R.id.item_sort_unread);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		SortModel item = list.get(position);

		// 家长分组的开始
		vh.module.setVisibility(item.isModule() ? View.VISIBLE : View.GONE);

		// 该分组第一次出现的位置显示分组字母
		if (position == getPositionForSection(getSectionForPosition(position))) {
			vh.catalog.setText(item.getSortLetters());
			vh.catalog.setVisibility(View.VISIBLE);
		} else {
			vh.catalog.setVisibility(View.GONE);
		}

		vh.name.setText(item.getName());
		vh.phone.setText(item.getPhone());

		// The unread count arrives as a string, and 0 is passed as the default. Only a value above
		// 0 shows the badge; otherwise the badge is hidden.
		Integer unread = ParamUtil.parseInteger(item.getUnread(), 0);
		if (unread > 0) {
			vh.unread.setText(unread + "");
			vh.unread.setVisibility(View.VISIBLE);
		} else {
			vh.unread.setVisibility(View.GONE);
		}

		// The avatar URL is a fixed server prefix plus the item's image path, loaded with rounded
		// display options.
		DisplayImageOptions options = AppContext.getRoundOptions(40);
		AppContext.imageLoader.displayImage("http://203.0.113.10/"
				+ item.getImage(), vh.avatar, options);

		// 进入聊天
		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				SortModel item = list.get(currentPosition);
				// context must be an Activity here, or the cast throws ClassCastException.
				Intent intent = new Intent((Activity) context,
						ChatDetailActivity.class);
				// The chat screen is opened with the extras id, name, type and pic.
				intent.putExtra("id", item.getId());
				intent.putExtra("name", item.getName());
				intent.putExtra("type", item.getType());
				intent.putExtra("pic", item.getImage());
				context.startActivity(intent);
			}
		});

		return convertView;
	}

	/**
	 * 根据位置获取分组字母的首字符
	 */
	public int getSectionForPosition(int position) {
		// Returns the char widened to int, for example '教' for the teacher group or 'A'. Sort
		// letters must be non-empty, or charAt throws.
		return list.get(position).getSortLetters().charAt(0);
	}

	/**
	 * 根据分组字母的首字符获取该分组第一次出现的位置，没有则返回-1
	 */
	public int getPositionForSection(int section) {
		// This is a linear scan, so each bind costs O(n) and binding every row costs O(n²).
		for (int i = 0; i < getCount(); i++) {
			char firstChar = list.get(i).getSortLetters().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Cached child views of one row, stored as the row's tag.
	 */
	public final class ViewHolder {
		public TextView module;
		public TextView catalog;
		public ImageView avatar;
		public TextView name;
		public TextView phone;
		public TextView unread;
	}
}
