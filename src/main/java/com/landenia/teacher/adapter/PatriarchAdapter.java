/*
 * Shows parent account records (each a map) as swipeable rows, with a name, a second name line and
 * a round avatar, edit and remove buttons, and a row tap that opens the detail screen. The layout
 * params come from AppContext: the left pane fills the row and the right pane takes the slider
 * width. Remove stores the chosen id and position and asks for confirmation before it calls
 * removeMethod. removeMethod sends the delete from a background thread and posts the result to
 * dataHandler, which removes the row on success. isOperation keeps a second delete from starting
 * until the first reply is handled.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.frame.util.ParamUtil;
import android.frame.view.SliderView;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.landenia.teacher.activity.EditPatriarchActivity;
import com.landenia.teacher.activity.PatriarchDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TPatriarch;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatriarchAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this with the caller's list, so rows removed here also disappear
	 * from the caller's list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	private LayoutParams leftLayoutParams;
	private LayoutParams rightLayoutParams;
	private Context context;
	private SliderView sliderView;
	private AppContext appContext;
	/**
	 * The patriarchId waiting to be deleted. It is written by the remove button and read on the
	 * background thread.
	 */
	private String commonId;
	/**
	 * The index of the row to drop once the delete succeeds, read in dataHandler.
	 */
	private Integer positionId;
	/**
	 * Stays false from the moment a delete starts until its reply is handled.
	 */
	private boolean isOperation = true;
	private CustomProgressDialog progressDialog;
	
	public PatriarchAdapter(Context context, List<Map<String, Object>> list, SliderView sliderView) {
		this.context = context;
		this.list = list;
		this.sliderView = sliderView;
		this.appContext = AppContext.getInstance();
		this.leftLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.rightLayoutParams = new LayoutParams(appContext.getSliderViewWidth(), LayoutParams.MATCH_PARENT);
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
		// Positions are used as ids, so they change after removals.
		return position;
	}
	
	/**
	 * Stored as the row's tag so that recycled rows can reuse their looked-up views.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView name;
		public TextView info;
		public TextView editBtn;
		public TextView removeBtn;
		private LinearLayout itemLeft;
		private LinearLayout itemRight;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final int currentPosition = position;
		View itemView = null;
		ViewHolder holder = null;
		// An empty list returns null instead of a row.
		if (getCount() != 0) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_patriarch, null);
				holder = new ViewHolder();
				holder.image = (ImageView)convertView.findViewById(R.id.item_patriarch_image);
				holder.name = (TextView)convertView.findViewById(R.id.item_patriarch_name);
				holder.info = (TextView)convertView.findViewById(R.id.item_patriarch_info);
				holder.editBtn = (TextView)convertView.findViewById(R.id.item_patriarch_edit);
                holder.removeBtn = (TextView)convertView.findViewById(R.id.item_patriarch_remove);
				holder.itemLeft = (LinearLayout)convertView.findViewById(R.id.item_left);
				holder.itemRight = (LinearLayout)convertView.findViewById(R.id.item_right);
				convertView.setTag(holder);
			}
			else {
				holder = (ViewHolder)convertView.getTag(); 
			}
			// This map is final because the row-tap listener further down uses this captured map,
			// while the edit and remove buttons look up the list again by position when they are
			// clicked.
			final Map<String, Object> map = list.get(position);
            holder.name.setText(ParamUtil.parseString((String)map.get("patriarchName")));
            holder.info.setText(ParamUtil.parseString((String)map.get("trueName")));
            // Unlike the notice and recipe rows, the avatar is always loaded and never hidden,
            // even when the path is empty.
            String filePath = ParamUtil.parseString((String)map.get("patriarchPic"));
            System.out.println("filePath: " + filePath);
    		// Loaded with rounded display options, using 50 as the argument.
    		DisplayImageOptions options = AppContext.getRoundOptions(50);
    		String url = "http://203.0.113.10/";
    		AppContext.imageLoader.displayImage(url + filePath, holder.image, options);
            holder.editBtn.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		// Gets the row again at click time by its bound index.
            		Map<String, Object> map = list.get(currentPosition);
            		String patriarchId = ParamUtil.parseString((String)map.get("patriarchId"));
            		String patriarchName = ParamUtil.parseString((String)map.get("patriarchName"));
            		String trueName = ParamUtil.parseString((String)map.get("trueName"));
            		// The edit screen receives the id, both names and the password as intent
            		// extras, so it can open already filled in.
            		String password = ParamUtil.parseString((String)map.get("password"));
         	    	Intent intent = new Intent((Activity)context, EditPatriarchActivity.class);
         	    	intent.putExtra("patriarchId", patriarchId);
         	    	intent.putExtra("patriarchName", patriarchName);
         	    	intent.putExtra("trueName", trueName);
         	    	intent.putExtra("password", password);
         	    	context.startActivity(intent);
         	    	// Closes the slider once the edit screen has started.
         	    	sliderView.hiddenView();
            	}
            });
            holder.removeBtn.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Map<String, Object> map = list.get(currentPosition);
            		// Stored in fields because the confirmation callback and the delete thread run
            		// after this listener returns.
            		positionId = currentPosition;
            		commonId = ParamUtil.parseString((String)map.get("patriarchId"));
            		sliderView.hiddenView();
            		UIHelper.getInstance().showDialog(context, "确定要删除吗?", new DialogCallBack() {
						@Override
						public void method(View view) {
							removeMethod();
						}
					});
            	}
            });
            // Uses the map captured at bind time, so it opens the patriarchId the row showed when
            // it was last bound.
            convertView.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Intent intent = new Intent((Activity)context, PatriarchDetailActivity.class);
            		intent.putExtra("patriarchId", ParamUtil.parseString((String)map.get("patriarchId")));
            		context.startActivity(intent);
            	}
            });
            // Applied on every bind so that reused rows keep the same pane widths.
            holder.itemLeft.setLayoutParams(leftLayoutParams);
			holder.itemRight.setLayoutParams(rightLayoutParams);
			itemView = convertView;
		}
		return itemView;
	}
	
	/**
	 * Skips the call while a delete is already running. Otherwise it shows a progress dialog,
	 * calls removePatriarch with commonId on a new thread, and posts the reply with what 1.
	 */
	public void removeMethod() {
		if(isOperation) {
			isOperation = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				public void run() {
					TPatriarch data = appContext.removePatriarch((Activity)context, commonId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, data)); 
				}
			}.start();
		}
	}
	
	/**
	 * Handles messages with what 1 on the looper of the thread that built the adapter. It closes
	 * the progress dialog and treats a parsed code of 200 as success.
	 */
	public Handler dataHandler = new Handler() {
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				TPatriarch data = (TPatriarch)msg.obj;
				// The code is turned into text and parsed with 0 as the default, so only exactly
				// 200 leads to removing the row.
				int code = ParamUtil.parseInteger(data.getCode() + "", 0);
				if(code == 200) {
					// Passing the map to remove(Object) drops the first entry equal to the one at
					// positionId.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				}
				else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Cleared in both outcomes so that the next delete can run.
				isOperation = true;
				break;
			}
  		}
  	};
}
