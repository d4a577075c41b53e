/*
 * Binds a list of chat comment maps to rows for a detail screen. It uses the same row layout and
 * the same rule as ChatAdapter: a "type" of "from" shows the incoming bubble, and anything else
 * shows the outgoing one. Rows are reused through a ViewHolder kept in the view's tag, message
 * text is styled by the shared CommentDialog, and rows react to no clicks.
 */
package com.landenia.teacher.adapter;

import android.content.Context;
import android.frame.util.ParamUtil;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CommentDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ChatDetailAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this list with the caller's list, so the adapter shows whatever
	 * that list holds when getView runs.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private Context context;
	private AppContext appContext;
	/**
	 * Turns each comment's raw text into the styled text shown in its bubble.
	 */
	private CommentDialog commentDialog;

	public ChatDetailAdapter(Context context, CommentDialog commentDialog, List<Map<String, Object>> list) {
		this.context = context;
		this.list = list;
		this.commentDialog = commentDialog;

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
	 * Built once for each inflated row and stored as its tag, so a recycled row skips the
	 * findViewById lookups.
	 */
	public final class ViewHolder {
		public TextView name;
		public TextView time;
		public LinearLayout fromContainer;
		public RelativeLayout toContainer;
		public TextView fromContent;
		public TextView toContent;
		public ImageView fromAvatar;
		public ImageView toAvatar;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (this.getCount() == 0) {
			return null;
		}

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(this.context, R.layout.item_chat, null);

			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.chat_time);
			holder.fromContainer = (LinearLayout) convertView.findViewById(R.id.chart_from_container);
			holder.toContainer = (RelativeLayout) convertView.findViewById(R.id.chart_to_container);

			holder.fromContent = (TextView) convertView.findViewById(R.id.chatfrom_content);
			holder.toContent = (TextView) convertView.findViewById(R.id.chatto_content);

			holder.fromAvatar = (ImageView) convertView.findViewById(R.id.chatfrom_icon);
			holder.toAvatar = (ImageView) convertView.findViewById(R.id.chatto_icon);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Both bubbles are hidden before binding because a recycled row may still show the side
		// from its previous position. Exactly one side is shown again below.
		holder.fromContainer.setVisibility(View.GONE);
		holder.toContainer.setVisibility(View.GONE);

		Map<String, Object> comment = this.list.get(position);

		// Each field is cast to String, so a map value of any other type fails here with
		// ClassCastException.
		String addTime = ParamUtil.parseString((String) comment.get("addTime"));
		String type = ParamUtil.parseString((String) comment.get("type"));
		String content = ParamUtil.parseString((String) comment.get("content"));
		String filePath = ParamUtil.parseString((String) comment.get("pic"));

		holder.time.setText(addTime);

		System.out.println("filePath: " + filePath);

		SpannableStringBuilder sb;
		// Both bubbles use rounded avatar options of 40.
		DisplayImageOptions options = AppContext.getRoundOptions(40);

		// Only the exact value "from" uses the incoming side. Any other value, including an empty
		// one, falls to the outgoing side.
		if ("from".equals(type)) {
			sb = commentDialog.handler(holder.fromContent, content);
			holder.fromContainer.setVisibility(View.VISIBLE);
			holder.fromContent.setText(sb);
			AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, holder.fromAvatar, options);
		} else {
			sb = commentDialog.handler(holder.toContent, content);
			holder.toContainer.setVisibility(View.VISIBLE);
			holder.toContent.setText(sb);

			// The avatar path comes from the comment's own "pic" field, joined to the server base
			// URL.
			AppContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, holder.toAvatar, options);
		}

		return convertView;
	}
}
