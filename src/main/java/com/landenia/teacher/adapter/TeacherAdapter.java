/*
 * Lays out teacher avatars with names, with each avatar a square sized so three fit across the
 * given width. The constructor works out the side length once. getView applies that size to new
 * rows and also passes it to the image loader's round options. Tapping a row opens
 * TeacherDetailActivity with that teacher's id.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.DisplayUtil;
import android.frame.util.ParamUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.activity.TeacherDetailActivity;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherAdapter extends BaseAdapter{
	private Context context;
	private AppContext appContext;
	
	private Integer avatarSize;
	
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

	/**
	 * width is in pixels and is unboxed, so passing null throws NullPointerException.
	 */
	public TeacherAdapter(Context context, List<Map<String,Object>> list,Integer width) {
		this.context = context;
		this.list = list;
		
		// Subtracts 80 dp, converted to pixels, for margins and splits the rest three ways. With
		// width 1080 at density 3, 80 dp is 240 px, so the side is (1080 - 240) / 3 = 280 px.
		// Integer division drops any remainder.
		int marginWidth = DisplayUtil.dip2px(context, 40 + 40);
		this.avatarSize = (width - marginWidth)/3;
		System.out.println("screenWidth: "+this.avatarSize);
		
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
				convertView = LayoutInflater.from(context).inflate(R.layout.item_teacher, null);
				holder = new ViewHolder();
				
				holder.avatar = (ImageView) convertView.findViewById(R.id.item_teacher_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.item_teacher_name);
				
				// 设置图片宽高
				LinearLayout.LayoutParams para = (LinearLayout.LayoutParams) holder.avatar.getLayoutParams();
				para.height = this.avatarSize;
				para.width = this.avatarSize;
				holder.avatar.setLayoutParams(para);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Map<String,Object> teacherMap = this.list.get(position);
			
			ParamUtil.parseString((String)teacherMap.get("nickName"));
			String trueName = ParamUtil.parseString((String)teacherMap.get("trueName"));
			ParamUtil.parseString((String)teacherMap.get("lastLoginTime"));
			ParamUtil.parseString((String)teacherMap.get("phone"));
			ParamUtil.parseString((String)teacherMap.get("email"));
			String filePath = ParamUtil.parseString((String)teacherMap.get("teacherPic"));
			
			holder.name.setText(trueName);
			
			// Set again on every bind so a recycled row opens the teacher now at its position; the
			// id is read from the list at click time.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Map<String,Object> map = list.get(currentPosition);
					String teacherId = ParamUtil.parseString((String)map.get("teacherId"));
					
					// A Context that is not an Activity throws ClassCastException on this cast.
					Intent intent = new Intent((Activity)context,TeacherDetailActivity.class);
					intent.putExtra("teacherId", teacherId);
					context.startActivity(intent);
				}
			});
			System.out.println("filePath: " + filePath);
			// 显示图像
			DisplayImageOptions mDisplayImageOptions = AppContext.getRoundOptions(avatarSize); 
			AppContext.imageLoader.displayImage(Config.SYSTEM_HTTP + filePath, holder.avatar,mDisplayImageOptions);
		}
		return convertView;
	}
	
	public final class ViewHolder{
		public ImageView avatar;
		public TextView name;
	}

}
