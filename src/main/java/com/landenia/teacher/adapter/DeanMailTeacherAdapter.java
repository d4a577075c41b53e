/*
 * Lists a teacher's dean-mail items, each row showing only the title and add time. Tapping a row
 * opens DeanMailDetailActivity with the row's messageId, the same screen DeanMailAdapter opens.
 * Views are reused through a ViewHolder kept in the view's tag.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landenia.teacher.activity.DeanMailDetailActivity;
import com.landenia.teacher.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 教师的院长信箱列表适配器：标题和时间，点击查看信件
 */
public class DeanMailTeacherAdapter extends BaseAdapter {
	private Context context;

	/**
	 * The caller's list is held, not copied; changes show after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public DeanMailTeacherAdapter(Context context, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The position is captured so the click listener reads the row this view was last bound
		// to.
		final int currentPosition = position;
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dean_mail_teacher, null);
			holder = new ViewHolder();

			holder.title = (TextView) convertView.findViewById(R.id.item_dean_mail_title);
			holder.time = (TextView) convertView.findViewById(R.id.item_dean_mail_time);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Missing titles or times go through ParamUtil.parseString before being set.
		Map<String, Object> mailMap = this.list.get(position);

		holder.title.setText(ParamUtil.parseString((String) mailMap.get("messageTitle")));
		holder.time.setText(ParamUtil.parseString((String) mailMap.get("addTime")));

		// The listener is set again on every bind because recycled views move between rows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Map<String, Object> map = list.get(currentPosition);
				String messageId = ParamUtil.parseString((String) map.get("messageId"));

				// The context is cast to Activity, so the adapter must be built with an Activity
				// context.
				Intent intent = new Intent((Activity) context, DeanMailDetailActivity.class);
				intent.putExtra("messageId", messageId);
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public TextView title;
		public TextView time;
	}
}
