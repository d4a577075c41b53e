/*
 * Shows one notice whose id comes from the intent extra "newsId". A worker thread fetches it with
 * AppContext.queryNews, and dataHandler fills in the title, content, time and an image grid on the
 * main thread. Tapping a grid image opens a GalleryDialog over all of the notice's images,
 * starting at the image that was tapped.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.NoScrollGridView;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.adapter.ImageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TNews;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 园务公告详情页面
 * 
 *
 */
public class NewsDetailActivity extends BaseActivity implements OnClickListener {

	
	//控件
	private ImageView backBtn;
	private TextView titleView, newsTitleView, contentView, timeView;
	private NoScrollGridView gridView;
	//数据
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	private String newsId;
	private CustomProgressDialog progressDialog;
	private Context context;
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_detail);

		context = this;
		activity = this;

		initViews();
		bindEvents();
		
		// When ParamUtil.parseString yields an empty id, a toast is shown and the screen closes;
		// the return stops loadData from running after finish.
		newsId = ParamUtil.parseString(getIntent().getStringExtra("newsId"));
		if ("".equals(newsId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
			return;
		}

		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView) this.findViewById(R.id.system_btn_back);
		titleView = (TextView) this.findViewById(R.id.system_text_title);
		newsTitleView = (TextView) this.findViewById(R.id.news_detail_title);
		contentView = (TextView) this.findViewById(R.id.news_detail_content);
		timeView = (TextView) this.findViewById(R.id.news_detail_time);
		gridView = (NoScrollGridView) this.findViewById(R.id.news_detail_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.system_btn_back:
			this.finish();
			break;
		default:
			break;
		}
	}


	public void loadData() {
		// The dialog is shown before the thread starts and dismissed first thing in the handler,
		// whatever the result code.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");

		new Thread() {
			public void run() {
				AppContext appContext = AppContext.getInstance();
				TNews currentData = appContext.queryNews(activity, newsId);
				// The result goes back as message 0 with the TNews object attached.
				dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
			}
		}.start();
	}

	private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				progressDialog.dismiss();
				TNews currentData = (TNews) msg.obj;
				Integer code = ParamUtil.parseInteger("" + currentData.getCode(), 0);
				// A non-200 code leaves the text views empty and shows no message.
				if (code.equals(200)) {
					// Detail fields are read from getMap and cast to String before
					// ParamUtil.parseString.
					Map<String, Object> map = currentData.getMap();
					String title = ParamUtil.parseString((String)map.get("title"));
					String content = ParamUtil.parseString((String)map.get("content"));
					String addTime = ParamUtil.parseString((String)map.get("addTime"));
					
					newsTitleView.setText(title);
					contentView.setText(content);
					timeView.setText(addTime);
					
					// The field is replaced with the server's list; when the key is missing it
					// becomes null and the grid gets no adapter.
					imageList = (List<Map<String, Object>>) map.get("imageList");
					if(imageList != null){
                        ImageAdapter adapter=new ImageAdapter(context, imageList);
                        gridView.setAdapter(adapter); 
                        gridView.setOnItemClickListener(new OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								List<String> imageArray = new ArrayList<String>();
								// Full URLs are built on each tap by putting the same fixed server
								// prefix that ImageAdapter uses in front of every filePath, so
								// gallery page n shows the same image as grid cell n.
								for(Map<String, Object> map : imageList){  
						    		String filePath = ParamUtil.parseString((String)map.get("filePath"));
						    		imageArray.add("http://203.0.113.10/" + filePath);
						    	}
								// The tapped position is passed as the gallery's starting page.
								GalleryDialog galleryDialog = new GalleryDialog(context, imageArray, position);
								galleryDialog.show();
							} 
                        });
					}
				}
			}

		}
	};

}
