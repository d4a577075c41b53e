/*
 * Pager adapter that shows one full-size image per page from a list of image URLs. Each page is a
 * new ImageView filled by the shared AppContext image loader and added to the pager's container,
 * then removed when the pager drops the page.
 */
package com.landenia.teacher.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.landenia.teacher.http.AppContext;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看大图的翻页适配器，每页一张图片
 */
public class GalleryAdapter extends PagerAdapter {

	private List<String> imageList = new ArrayList<String>();// 图片地址
	private Activity activity;

	public GalleryAdapter(Activity activity, List<String> imageList) {
		this.activity = activity;
		this.imageList = imageList;
	}

	@Override
	public int getCount() {
		return imageList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the ImageView itself, so identity is the match
		// test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// The image is loaded by the shared loader with AppContext's shared display options.
		AppContext.imageLoader.displayImage(imageList.get(position), imageView,
				AppContext.getOptions());
		container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Pages dropped by the pager are removed from the container; they are not reused.
		container.removeView((View) object);
	}
}
