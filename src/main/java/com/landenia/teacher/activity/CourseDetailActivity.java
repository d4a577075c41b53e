/*
 * Shows one course's details. onCreate reads a course id from the launching intent, and loadData
 * fetches that course on a background thread. The result goes to a main-thread Handler, which
 * fills the text views and the image grid. The worker thread only queries, and every view change
 * happens in handleMessage, because Android views may only be touched on the thread that created
 * them. The progress dialog is built in loadData and dismissed when the reply arrives. Tapping a
 * grid image opens a gallery that starts at that image.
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.adapter.ImageAdapter;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TCourse;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** 课程详情界面 */
public class CourseDetailActivity extends BaseActivity implements View.OnClickListener {
	private Context context;// 上下文
	private Activity activity;// 上下文
	private CustomProgressDialog progressDialog;
	private String courseId;// Id
	private ImageView backBtn;// 返回按钮
	private TextView titleView;// 标题
	private TextView nameView;// 标题
	private TextView timeView;// 时间
	private TextView startTimeView;// 时间
	private TextView endTimeView;// 时间
	private TextView contentView;// 内容
	private NoScrollGridView gridView;// 图片
	private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();// 列表数据
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course_detail);
		context = this;
		activity = this;
		initViews();
		bindEvents();
		
		// The id comes from the "courseId" intent extra, and an empty string after parsing is
		// treated as an unreadable request.
		courseId = ParamUtil.parseString(getIntent().getStringExtra("courseId"));
		if ("".equals(courseId)) {
			UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
			finish();
		}
		loadData();
	}

	@Override
	protected void initViews() {
		backBtn = (ImageView)findViewById(R.id.system_btn_back);
		nameView = (TextView)findViewById(R.id.system_text_title);
		
		titleView = (TextView)findViewById(R.id.course_detail_title);
		timeView = (TextView)findViewById(R.id.course_detail_time);
		startTimeView = (TextView)findViewById(R.id.course_detail_start_time);
		endTimeView = (TextView)findViewById(R.id.course_detail_end_time);
		contentView = (TextView)findViewById(R.id.course_detail_content);
		gridView = (NoScrollGridView)findViewById(R.id.course_detail_grid_view);
	}

	@Override
	protected void bindEvents() {
		backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.system_btn_back:// 返回
				finish();
				break;
			default:
				break;
		}
	}
	
	/**
	 * 加载数据
	 * */
	public void loadData(){
		// The dialog is kept in a field so handleMessage can dismiss it when the worker's reply
		// arrives.
		progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
		new Thread() {
			@Override
			public void run() {
				AppContext appContext = AppContext.getInstance();
				// The query blocks, so it runs off the main thread, and its result is posted back
				// as message what 0 with the course as obj.
				TCourse courseObj = appContext.queryCourse(activity, courseId);
				// 跟新界面
				dataHandler.sendMessage(dataHandler.obtainMessage(0, courseObj));
			}
		}.start();
	}
	
	/** 设置数据 */
    private Handler dataHandler = new Handler(){
		// The Handler is created in a field initializer during construction on the main thread, so
		// handleMessage runs there and may update views.
		@SuppressWarnings("unchecked")
		@Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
            	progressDialog.dismiss();
            	TCourse courseObj = (TCourse)msg.obj;
            	// The response code is turned into text and parsed with 0 as the fallback, so only
            	// a code equal to 200 fills the screen and any other leaves the views as laid out.
            	Integer code = ParamUtil.parseInteger("" + courseObj.getCode(), 0);
    			if (code.equals(200)) {// 成功
    				Map<String, Object> map = courseObj.getMap();
    				String name = ParamUtil.parseString((String) map.get("title"));
    				String time = ParamUtil.parseString((String) map.get("addTime"));
    				String content = ParamUtil.parseString((String) map.get("content"));
    				// The course title fills both the toolbar title and the heading in the body.
    				nameView.setText(name);
    				titleView.setText(name);
    				timeView.setText(time);
    				contentView.setText(content);
    				startTimeView.setText("开始时间："+ParamUtil.parseString((String) map.get("startTime")));
    				endTimeView.setText("结束时间："+ParamUtil.parseString((String) map.get("endTime")));
					// Reassigning the field lets the click listener below read the same list the
					// adapter shows, and a missing "imageList" entry leaves the grid without an
					// adapter.
					imageList = (List<Map<String, Object>>) map.get("imageList");
					if (imageList != null) {
						System.out.println(imageList.size());
						ImageAdapter imageAdapter = new ImageAdapter(context, imageList);
						gridView.setAdapter(imageAdapter);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Image URLs are rebuilt on each tap by prefixing a fixed server
								// base to every item's filePath, in list order, so the tapped
								// position selects the same image in the gallery.
								List<String> images = new ArrayList<String>();
								for (Map<String,Object> map : imageList) {
									String filePath = ParamUtil.parseString((String)map.get("filePath"));
									images.add("http://203.0.113.10/"+filePath);
								}
								GalleryDialog imageDialog = new GalleryDialog(context, images, position);
								imageDialog.show();
							}
						});
					}
				}
            }
        }
    };
}
