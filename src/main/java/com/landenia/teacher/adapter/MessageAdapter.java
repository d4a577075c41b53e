/*
 * Fills message-thread rows with an avatar, a type icon, a name, styled info text and an unread
 * badge. Raw info text is turned into a styled string by the supplied CommentDialog before it is
 * shown. Each row's click reads the map at its bound position again and picks a screen by the type
 * string; a type that matches none of the cases does nothing. Every value is read as a String from
 * the item map, so the list is expected to hold String values under these keys.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.activity.ChatDetailActivity;
import com.landenia.teacher.activity.CommunicationDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.activity.TeacherNoticeMessageActivity;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * List adapter for message threads; a tap opens the home-school communication page, a chat or the
 * unread leader notices, chosen by the item's type.
 */
public class MessageAdapter extends BaseAdapter {

	/**
	 * The empty list is replaced in the constructor, so the adapter holds the caller's list
	 * object.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	/**
	 * Used only to convert each row's info text into a SpannableStringBuilder for display.
	 */
	private CommentDialog commentDialog;

	public MessageAdapter(Context context, CommentDialog commentDialog,
			List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.commentDialog = commentDialog;
		this.appContext = AppContext.getInstance();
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
		// Captured by the click listener so a tap reads the map at the position this row was bound
		// to.
		final int currentPosition = position;
		if (getCount() == 0) {
			return null;
		}
		// Rows are reused through the ViewHolder stored as the view's tag, so each call sets every
		// field again.
		ViewHolder vh = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_message, null);
			vh = new ViewHolder();

			vh.avatar = (ImageView) convertView
					.findViewById(R.id.item_message_avatar);
			vh.type = (ImageView) convertView
					.findViewById(R.id.item_message_type);
			vh.name = (TextView) convertView.findViewById(R.id.item_message_name);
			vh.info = (TextView) convertView.findViewById(R.id.item_message_info);
			vh.unreadTotal = (TextView) convertView
					.findViewById(R.id.item_message_unread_total);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		Map<String, Object> item = list.get(position);
		String _info = ParamUtil.parseString((String) item.get("info"));
		Integer _unreadTotal = ParamUtil.parseInteger(
				(String) item.get("unreadTotal"), 0);
		String _name = ParamUtil.parseString((String) item.get("name"));
		String _type = ParamUtil.parseString((String) item.get("type"));

		// 通用标签转换
		SpannableStringBuilder spannableString = commentDialog.handler(vh.info,
				_info);

		// Only "communication", "talk" and "notice" change the icon; any other type keeps whatever
		// icon the recycled row already had.
		if (_type.equals("communication")) {
			vh.type.setBackgroundResource(R.drawable.icon_message_communication);
		}
		if (_type.equals("talk")) {
			vh.type.setBackgroundResource(R.drawable.icon_message_chat);
		}
		if (_type.equals("notice")) {
			vh.type.setBackgroundResource(R.drawable.icon_message_notice);
		}

		vh.info.setText(spannableString);
		vh.name.setText(_name);

		// The badge shows for any unread count; 0, or a value that does not parse (which becomes 0),
		// hides it.
		if (_unreadTotal > 0) {
			vh.unreadTotal.setText(_unreadTotal + "");
			vh.unreadTotal.setVisibility(View.VISIBLE);
		} else {
			vh.unreadTotal.setVisibility(View.GONE);
		}

		// The avatar is always requested: its path is added to a fixed base URL, and the avatar
		// view stays visible whatever the path is.
		DisplayImageOptions options = AppContext.getRoundOptions(40);
		String filePath = ParamUtil.parseString((String) item.get("avatar"));
		AppContext.imageLoader.displayImage("http://203.0.113.10/"
				+ filePath, vh.avatar, options);

		convertView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The type is read again from the map at click time rather than taken from the
				// bound row.
				Map<String, Object> item = list.get(currentPosition);
				String type = ParamUtil.parseString((String) item.get("type"));

				// The three checks are independent, but the type is a single string, so at most
				// one branch runs per tap.
				if (type.equals("communication")) {
					// 家园沟通
					String circleId = ParamUtil.parseString((String) item
							.get("circleId"));
					Intent intent = new Intent((Activity) context,
							CommunicationDetailActivity.class);
					intent.putExtra("circleId", circleId);
					context.startActivity(intent);
				}

				// The chat screen gets the joiner's id and type, the thread name, and the avatar
				// path as "pic".
				if (type.equals("talk")) {
					String _joinerId = ParamUtil.parseString((String) item
							.get("joinerId"));
					String _name = ParamUtil.parseString((String) item
							.get("name"));
					String _joinerType = ParamUtil.parseString((String) item
							.get("joinerType"));
					String _avatar = ParamUtil.parseString((String) item
							.get("avatar"));

					Intent intent = new Intent((Activity) context,
							ChatDetailActivity.class);
					intent.putExtra("id", _joinerId);
					intent.putExtra("name", _name);
					intent.putExtra("type", _joinerType);
					intent.putExtra("pic", _avatar);
					context.startActivity(intent);
				}

				if (type.equals("notice")) {
					// 未读园长通知
					Intent intent = new Intent((Activity) context,
							TeacherNoticeMessageActivity.class);
					context.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * Holds the row's child views so findViewById runs only when a row is first inflated.
	 */
	public final class ViewHolder {
		public TextView info;
		public TextView unreadTotal;
		public TextView name;
		public ImageView avatar;
		public ImageView type;
	}
}
