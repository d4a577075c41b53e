/*
 * Read-only adapter for the replies to one mail. Each row shows the sender and time (time only
 * when userHidden is "1") and the message content, taken from maps in the caller's list. Row views
 * are reused through a ViewHolder kept in the view's tag.
 */
package com.landenia.teacher.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.landenia.teacher.activity.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 信件回复列表适配器：回复人、时间和内容
 */
public class DeanMailDetailAdapter extends BaseAdapter {
	private Context context;

	/**
	 * The caller's list is held, not copied; changes show after notifyDataSetChanged.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

	public DeanMailDetailAdapter(Context context, List<Map<String, Object>> list) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when no recycled view is offered; otherwise its cached holder is
		// reused.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_dean_mail_detail, null);
			holder = new ViewHolder();

			holder.info = (TextView) convertView.findViewById(R.id.item_dean_mail_detail_info);
			holder.content = (TextView) convertView.findViewById(R.id.item_dean_mail_detail_content);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Map<String, Object> replyMap = this.list.get(position);

		String addTime = ParamUtil.parseString((String) replyMap.get("addTime"));
		String userName = ParamUtil.parseString((String) replyMap.get("userName"));
		String userHidden = ParamUtil.parseString((String) replyMap.get("userHidden"));
		String userInfo = userName + " " + addTime;
		// Example: userName "A" and addTime "T" give "A T", or just "T" when hidden.
		if (userHidden.equals("1")) {// 是否匿名
			userInfo = addTime;
		}
		holder.info.setText(userInfo);
		// The reply text is read from the messageContent key.
		holder.content.setText(ParamUtil.parseString((String) replyMap.get("messageContent")));

		return convertView;
	}

	public final class ViewHolder {
		public TextView info;
		public TextView content;
	}
}
