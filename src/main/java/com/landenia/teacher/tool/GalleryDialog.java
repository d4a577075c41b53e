/*
 * Full-width dialog that pages through image paths with a ViewPager and shows a "current/total"
 * counter in its title. The image list, start index and activity are set only by the
 * three-argument constructor, and onCreate inflates through that activity. onCreate sets up the
 * window and finds the title and pager, then switchImageMethod binds the adapter and page
 * listener, after which the listener keeps the counter in step with swipes. The back image
 * dismisses the dialog.
 */
package com.landenia.teacher.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.frame.view.ViewPagerView;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.activity.R;
import com.landenia.teacher.adapter.GalleryAdapter;

import java.util.ArrayList;
import java.util.List;

/**查看大图**/
public class GalleryDialog extends AlertDialog {
	private Window window;
	private ViewPagerView imageViewPager;
	private GalleryAdapter imageAdapter;
	private TextView systemTitle;
	/**
	 * Starts as an empty list; the three-argument constructor replaces it with the caller's own
	 * list rather than a copy.
	 */
	private List<String> imageList = new ArrayList<String>();//图片数组
	private Activity activity;
	/**
	 * Zero-based index of the first page shown; the title displays it plus one.
	 */
	private int currentItem = 0; //表示当前所在页面
	
	
	public GalleryDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public GalleryDialog(Context context) {
		super(context);
	}
	
	public GalleryDialog(Context context,List<String> imageList,Integer currentItem) {
		super(context);
		this.imageList = imageList;
		this.currentItem=currentItem;
		// The cast throws ClassCastException unless the context is an Activity.
		this.activity = (Activity)context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.alert_dialog_gallery, null);
		// Clearing these flags lets the dialog window take focus and use the input method; the
		// keyboard starts hidden and the window resizes around it.
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE|WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);  
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN|WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setView(view);
		setCancelable(true);
		setCanceledOnTouchOutside(true);
		
		window = getWindow();
		window.setGravity(Gravity.CENTER);
		// Full screen width, height fitted to the content, centred.
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		window.setContentView(R.layout.alert_dialog_gallery);
		this.setContentView(R.layout.alert_dialog_gallery);
		
		// Views are looked up in the window, so these ids must exist in alert_dialog_gallery.
		systemTitle = (TextView)(window.findViewById(R.id.system_text_title));
		imageViewPager = (ViewPagerView)(window.findViewById(R.id.gallery_image_page));
		// Must run after both lookups above, since it uses the title and the pager.
		switchImageMethod();
		
		ImageView galleryImageBtn = (ImageView)window.findViewById(R.id.system_btn_back);		
		galleryImageBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				GalleryDialog.this.dismiss();
			}
		});
	}

	/**设置图片**/
	private void switchImageMethod() {
		//设置图片
		imageAdapter = new GalleryAdapter(activity, imageList);
		imageViewPager.setAdapter(imageAdapter);
		imageViewPager.setOnPageChangeListener(new SwtichImageChangeListener());
		imageViewPager.setCurrentItem(currentItem);
		// For example, start index 2 with 5 images shows "3/5".
		systemTitle.setText((currentItem + 1) + "/" + imageList.size());
	}
	
	private class SwtichImageChangeListener implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Position is zero-based, so swiping to the last of 5 images shows "5/5".
			systemTitle.setText((position + 1) + "/" + imageList.size());
		}
		
	}
	
	
}
