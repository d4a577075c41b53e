/*
 * Shows a list of teacher maps as rows with the teacher's real name and a round avatar, for a
 * screen where the user picks a teacher. Tapping a row hands that teacher's id and name back to
 * the calling screen as an activity result and closes the current screen. The mode string passed
 * in picks the result code: "addClass" gives 5 and "editClass" gives 4. Any other mode leaves taps
 * without effect. The Context must be the hosting Activity, because the click handler casts it to
 * one.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.activity.AddClassActivity;
import com.landenia.teacher.activity.EditClassActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectTeacherAdapter extends BaseAdapter{
	private Context context;
	private AppContext appContext;
	
	
	// 点击跳转至添加班级、编辑班级
	private String actionActivity;
	
	private List<Map<String,Object>> list = new ArrayList<Map<String,Object>>();

	/**
	 * The caller's list reference is kept, so rows reflect later changes to that list once the
	 * adapter is told the data changed.
	 */
	public SelectTeacherAdapter(Context context, List<Map<String,Object>> list,String actionActivity) {
		this.context = context;
		this.list = list;
		this.actionActivity = actionActivity;
		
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
		// Copied into a final local for the click listener, which reads the list again at click
		// time rather than keeping the bound map.
		final int currentPosition = position;
		if (getCount() == 0) {
			convertView = null;
		} else {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; the holder kept in the
			// tag spares later rows the findViewById lookups.
			if (convertView == null){
				convertView = LayoutInflater.from(context).inflate(R.layout.item_select_teacher, null);
				holder = new ViewHolder();
				
				holder.avatar = (ImageView) convertView.findViewById(R.id.item_teacher_avatar);
				holder.name = (TextView) convertView.findViewById(R.id.item_teacher_name);
				
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Each value is cast to String, so a map entry of another type throws
			// ClassCastException here.
			Map<String,Object> teacherMap = this.list.get(position);
			
			ParamUtil.parseString((String)teacherMap.get("nickName"));
			String trueName = ParamUtil.parseString((String)teacherMap.get("trueName"));
			ParamUtil.parseString((String)teacherMap.get("lastLoginTime"));
			ParamUtil.parseString((String)teacherMap.get("phone"));
			ParamUtil.parseString((String)teacherMap.get("email"));
			String filePath = ParamUtil.parseString((String)teacherMap.get("teacherPic"));
			
			holder.name.setText(trueName);
			
			// Set again on every bind, so a recycled row always acts for the position it now
			// shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Map<String,Object> map = list.get(currentPosition);
					String teacherId = ParamUtil.parseString((String)map.get("teacherId"));
					String teacherName = ParamUtil.parseString((String)map.get("trueName"));
					
					System.out.println("actionActivity: "+actionActivity);
					// A Context that is not an Activity throws ClassCastException here.
					Activity activity = (Activity) context;
					if ("addClass".equals(actionActivity)) {
						Intent mIntent = new Intent(activity,AddClassActivity.class);
						mIntent.putExtra("teacherId", teacherId);
						mIntent.putExtra("teacherName", teacherName);
						// The Intent only carries extras back to the caller, whose
						// onActivityResult sees result code 5 with "teacherId" and "teacherName";
						// finish() then returns control to it.
						activity.setResult(5, mIntent);
						activity.finish();
					}
					// This check is separate from the one above, but a single mode string can
					// match only one of the two.
					if ("editClass".equals(actionActivity)) {
						Intent mIntent = new Intent(activity,EditClassActivity.class);
						mIntent.putExtra("teacherId", teacherId);
						mIntent.putExtra("teacherName", teacherName);
						activity.setResult(4, mIntent);
						activity.finish();
					}
					
				}
			});
			
			System.out.println("filePath: " + filePath);
			// 显示图像
			DisplayImageOptions mDisplayImageOptions = AppContext.getRoundOptions(25); 
			// Builds the image URL by appending the stored relative path to Config.SYSTEM_HTTP,
			// which ends in "/". For example, "upload/t.jpg" becomes SYSTEM_HTTP + "upload/t.jpg".
			AppContext.imageLoader.displayImage(Config.SYSTEM_HTTP + filePath, holder.avatar,mDisplayImageOptions);
		}
		return convertView;
	}
	/**
	 * Caches a row's child views so rebinding skips the lookups.
	 */
	public final class ViewHolder{
		public ImageView avatar;
		public TextView name;
	}

}
