/*
 * Lists notices, showing a title, the time each was added and, when present, the first attached
 * image. A notice with no image path hides its image view. Tapping a row opens
 * LeaderNoticeDetailActivity with the notice's "classNoticeId" passed as the "noticeId" extra. The
 * Context must be an Activity for that cast to work.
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
import android.widget.TextView;

import com.landenia.teacher.activity.LeaderNoticeDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherNoticeAdapter extends BaseAdapter{
	private Context context;
	private AppContext appContext;
	
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

	public TeacherNoticeAdapter(Context context, List<Map<String,Object>> list) {
		this.context = context;
		this.list = list;
		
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int currentPosition = position;
		if (getCount() == 0) {
			convertView = null;
		} else {
			ViewHolder holder;
			if (convertView == null){
				// Inflates with no parent, so the row's root layout params from the XML are not
				// applied.
				convertView = View.inflate(context, R.layout.item_teacher_notice,null);
				holder = new ViewHolder();
				
				holder.image = (ImageView) convertView.findViewById(R.id.item_notice_image);
				holder.title = (TextView) convertView.findViewById(R.id.item_notice_title);
				holder.content = (TextView) convertView.findViewById(R.id.item_notice_content);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String,Object> noticeMap = this.list.get(position);
			
			String title = ParamUtil.parseString((String)noticeMap.get("title"));
			String addTime = ParamUtil.parseString((String)noticeMap.get("addTime"));
			String filePath = "";
			
			// Unchecked cast; a missing "imageList" gives null and leaves filePath empty.
			List<Map<String,Object>> imageList = (List<Map<String, Object>>) noticeMap.get("imageList");
			if (imageList != null && imageList.size() > 0) {
				// Only the first image's "filePath" is used; any others are ignored.
				filePath = ParamUtil.parseString((String) imageList.get(0).get("filePath"));
			}
			
			holder.title.setText(title);
			// The content view shows the add time, not a notice body.
			holder.content.setText(addTime); 
			
			// Visibility is set in both branches because a recycled row may still carry the state
			// of the notice it showed before.
			if (!"".equals(filePath)) {
				// 显示图像
				DisplayImageOptions mDisplayImageOptions = AppContext.getOptions(); 
				AppContext.imageLoader.displayImage(Config.SYSTEM_HTTP + filePath, holder.image,mDisplayImageOptions);
				holder.image.setVisibility(View.VISIBLE);
			}else {
				holder.image.setVisibility(View.GONE);
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String,Object> map = list.get(currentPosition);
					// The id is read under "classNoticeId" but sent as "noticeId".
					String noticeId = ParamUtil.parseString((String)map.get("classNoticeId"));
					
					Intent intent = new Intent((Activity)context,LeaderNoticeDetailActivity.class);
					intent.putExtra("noticeId", noticeId);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView image;
		public TextView title;
		public TextView content;
		
		public TextView editBtn;
	}

}
