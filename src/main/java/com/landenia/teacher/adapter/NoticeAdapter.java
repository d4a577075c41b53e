/*
 * Shows notice records (each a map) as swipeable list rows, each with a full-width content pane
 * and an action pane whose width comes from AppContext. getView fills in the title, the time and
 * an optional first image, and sets up a row tap that opens the detail screen and edit and remove
 * buttons. Remove asks for confirmation and then calls removeMethod, which runs the server call on
 * a new thread and sends the result to dataHandler. dataHandler drops the row if the call
 * succeeded. commonId and positionId carry the chosen row from the button tap to that background
 * call and its reply, and isOperation lets only one removal run at a time.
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

import com.landenia.teacher.activity.EditNoticeActivity;
import com.landenia.teacher.activity.NoticeDetailActivity;
import com.landenia.teacher.activity.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TNotice;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NoticeAdapter extends BaseAdapter {
	
	/**
	 * The constructor replaces this empty list with the caller's list, so rows removed after a
	 * successful delete also disappear from the caller's list.
	 */
	private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
	/**
	 * Every row shares this pair: the left pane fills the row, and the right pane is as wide as
	 * the slider width AppContext reports.
	 */
	private LayoutParams leftLayoutParams;
	private LayoutParams rightLayoutParams;
	private Context context;
	private SliderView sliderView;
	private AppContext appContext;
	/**
	 * The id of the notice chosen for removal, set by the remove button and read by the background
	 * thread in removeMethod.
	 */
	private String commonId;
	/**
	 * The position of that row. dataHandler reads it to drop the row, so another remove tap before
	 * the reply comes back changes which row goes.
	 */
	private Integer positionId;
	/**
	 * Set to false when a removal starts and back to true when dataHandler gets its reply, so
	 * repeated confirmations cannot start requests in parallel.
	 */
	private boolean isOperation = true;
	private CustomProgressDialog progressDialog;
	
	public NoticeAdapter(Context context, List<Map<String, Object>> list, SliderView sliderView) {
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
		// The id is the position itself, so ids shift after a row above is removed.
		return position;
	}
	
	/**
	 * Kept as the row view's tag so that a recycled row skips the findViewById lookups.
	 */
	public final class ViewHolder {
		public ImageView image;
		public TextView title;
		public TextView content;
		public TextView editBtn;
		public TextView removeBtn;
		private LinearLayout itemLeft;
		private LinearLayout itemRight;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The listeners look up the map by this index when they are clicked, not when the row is
		// bound, so they read whatever map is at that index at click time.
		final int currentPosition = position;
		View itemView = null;
		ViewHolder holder = null;
		// If the list is empty, no row is built and null is returned.
		if (getCount() != 0) {
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.item_notice, null);
				holder = new ViewHolder();  
				holder.image = (ImageView)convertView.findViewById(R.id.item_notice_image);
				holder.title = (TextView)convertView.findViewById(R.id.item_notice_title);
				holder.content = (TextView)convertView.findViewById(R.id.item_notice_content);
				holder.editBtn = (TextView)convertView.findViewById(R.id.item_notice_edit);
				holder.removeBtn = (TextView)convertView.findViewById(R.id.item_notice_remove);
				holder.itemLeft = (LinearLayout)convertView.findViewById(R.id.item_left);
				holder.itemRight = (LinearLayout)convertView.findViewById(R.id.item_right);
				convertView.setTag(holder);  
			}
			else {
				holder = (ViewHolder)convertView.getTag(); 
			}
			Map<String, Object> map = list.get(position);
            holder.title.setText(ParamUtil.parseString((String)map.get("title")));
            holder.content.setText(ParamUtil.parseString((String)map.get("addTime")));
            // filePath stays empty unless the map has a non-empty imageList, and only the first
            // image's path is used.
            String filePath = "";
            List<Map<String, Object>> imageList = (List<Map<String, Object>>)map.get("imageList");
            if(imageList != null && imageList.size() > 0) {
            	filePath = ParamUtil.parseString((String)imageList.get(0).get("filePath"));
            }  
            // The image view is shown or hidden on every bind because a recycled row still has the
            // previous row's visibility. For example, a row with no images reused for one with
            // images has to become visible again.
            if(!"".equals(filePath)) {
            	DisplayImageOptions options = AppContext.getOptions();
        		String url = "http://203.0.113.10/";
        		// The stored path is relative and is appended to the fixed server base.
        		AppContext.imageLoader.displayImage(url + filePath, holder.image, options);
            	holder.image.setVisibility(View.VISIBLE);
            }
            else {
            	holder.image.setVisibility(View.GONE);
            }
            
            // Passes classNoticeId to the detail screen under the extra "noticeId".
            convertView.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Map<String, Object> map = list.get(currentPosition);
            		String noticeId = ParamUtil.parseString((String)map.get("classNoticeId"));
         	    	Intent intent = new Intent((Activity)context, NoticeDetailActivity.class);
         	    	intent.putExtra("noticeId", noticeId);
         	    	context.startActivity(intent);
            	}
            });
            holder.editBtn.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Map<String, Object> map = list.get(currentPosition);
            		String noticeId = ParamUtil.parseString((String)map.get("classNoticeId"));
         	    	Intent intent = new Intent((Activity)context, EditNoticeActivity.class);
         	    	intent.putExtra("noticeId", noticeId);
         	    	context.startActivity(intent);
         	    	// Closes the slider after starting the edit screen.
         	    	sliderView.hiddenView();
            	}
            });
            holder.removeBtn.setOnClickListener(new OnClickListener() {
            	@Override
            	public void onClick(View v) {
            		Map<String, Object> map = list.get(currentPosition);
            		// The index and id are stored in fields because the confirmation callback and
            		// the background thread run later and read them from there.
            		positionId = currentPosition;
            		commonId = ParamUtil.parseString((String)map.get("classNoticeId"));
            		sliderView.hiddenView();
            		UIHelper.getInstance().showDialog(context, "确定要删除吗?", new DialogCallBack() {
						@Override
						public void method(View view) {
							removeMethod();
						}
					});
            	}
            });
			// Applied on every bind so that recycled rows get the same pane widths too.
			holder.itemLeft.setLayoutParams(leftLayoutParams);
			holder.itemRight.setLayoutParams(rightLayoutParams);
			itemView = convertView;
		}
		return itemView;
	}
	
	/**
	 * Does nothing while a removal is already running. Otherwise it shows a progress dialog, calls
	 * removeNotice with commonId on a new thread, and sends the result as a message with what 1.
	 */
	public void removeMethod() {
		if(isOperation) {
			isOperation = false;
			progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
			new Thread() {
				public void run() {
					TNotice data = appContext.removeNotice((Activity)context, commonId);
					dataHandler.sendMessage(dataHandler.obtainMessage(1, data)); 
				}
			}.start();
		}
	}
	
	/**
	 * Runs on the looper of the thread that created the adapter. The handler closes the progress
	 * dialog and decides success by the reply code.
	 */
	public Handler dataHandler = new Handler() {
  		public void handleMessage(Message msg) {
  			switch (msg.what) {
			case 1:
				progressDialog.dismiss();
				TNotice data = (TNotice)msg.obj;
				// The code is turned into text and parsed with 0 as the default, so only an exact
				// 200 counts as success.
				int code = ParamUtil.parseInteger(data.getCode() + "", 0);
				if(code == 200) {
					// The map at positionId is passed to remove(Object), which takes out the first
					// entry equal to it.
					list.remove(list.get(positionId));
					notifyDataSetChanged();
					UIHelper.getInstance().showToast(context, "删除成功");
				}
				else {
					UIHelper.getInstance().showToast(context, "提交失败");
				}
				// Reset in both branches so that a later removal can start.
				isOperation = true;
				break;
			}
  		}
  	};
}
