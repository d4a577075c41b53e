/*
 * Shows one recipe entry whose id comes in the launching intent under "recipesId". onCreate wires
 * the views, checks the id and calls loadData. loadData opens a progress dialog and fetches the
 * entry through AppContext on a worker thread. The result comes back as a what-0 message to
 * dataHandler, which closes the dialog and, on code 200, fills the title, time and content views
 * and the image grid. Tapping a grid cell opens a GalleryDialog over every image, starting at the
 * tapped position.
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
import com.landenia.teacher.vo.TRecipes;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RecipesDetailActivity extends BaseActivity implements View.OnClickListener{

	private Context context;
    private Activity activity;
    /**
     * Replaced by the list from the response; the grid click listener reads this field when a cell
     * is tapped, not when the listener is set.
     */
    private List<Map<String, Object>> imageList = new ArrayList<Map<String, Object>>();
	private ImageView backBtn;
    private TextView titleView;
    private TextView recipesTitleView;
    private TextView contentView;
    private TextView timeView;
	private NoScrollGridView gridView;
	
	private CustomProgressDialog progressDialog;
	
	private String recipesId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipes_detail);
		this.context = this;
        this.activity = this;
        initViews();
        bindEvents();
        recipesId = ParamUtil.parseString(getIntent().getStringExtra("recipesId"));
        // An empty id ends the page before any request is sent; the return keeps loadData from
        // running after finish.
        if ("".equals(recipesId)) {
        	UIHelper.getInstance().showToast(activity, "信息读取失败,关闭该页面");
            finish();
            return;
        }
		loadData();
	}

	@Override
	protected void initViews() {
        this.backBtn = (ImageView)this.findViewById(R.id.system_btn_back);
        this.titleView = (TextView)this.findViewById(R.id.system_text_title);
        this.recipesTitleView = (TextView)this.findViewById(R.id.recipes_detail_title);
        this.contentView = (TextView)this.findViewById(R.id.recipes_detail_content);
        this.timeView = (TextView)this.findViewById(R.id.recipes_detail_time);
        this.gridView = (NoScrollGridView) findViewById(R.id.recipes_detail_grid_view);
	}

	@Override
	protected void bindEvents() {
		this.backBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	        case R.id.system_btn_back:
	            this.finish();
	        break;
        }
	}
	
    /**
     * The dialog opened here stays up until dataHandler gets the result, whatever its response
     * code.
     */
    public void loadData() {
    	// 显示进度条
        progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
        
        new Thread() {
            public void run() {
            	AppContext application = AppContext.getInstance();
            	// The query runs off the main thread, and its result, whatever its code, goes back
            	// as msg.obj with what set to 0.
            	TRecipes recipes = application.queryRecipes(activity, recipesId);
            	dataHandler.sendMessage(dataHandler.obtainMessage(0, recipes));
            }
        }.start();
    }
    
    /**
     * Built while the activity is constructed on the main thread, so handleMessage runs there and
     * may update views the worker thread must not touch.
     */
    private Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				// Dismissed before the code is checked, so a failed load also closes the dialog.
				progressDialog.dismiss();
				
                TRecipes recipes = (TRecipes) msg.obj;
                // Only code 200 fills the views; any other code leaves the layout as inflated.
                Integer code = ParamUtil.parseInteger(recipes.getCode() + "", 0);
                if (code.equals(200)) {
                	Map<String, Object> recipesMap = recipes.getMap();
                	// The same title goes into both the header bar and the body title.
                	String title = ParamUtil.parseString((String)recipesMap.get("title"));
                	String time = ParamUtil.parseString((String)recipesMap.get("addTime"));
                	String content = ParamUtil.parseString((String)recipesMap.get("content"));
                	titleView.setText(title);
                	recipesTitleView.setText(title);
                	timeView.setText(time);
                	contentView.setText(content);
                	// A response without an "imageList" entry leaves the grid with no adapter, so
                	// no images show.
                	imageList = (List<Map<String, Object>>) recipesMap.get("imageList");
                	
                	if (imageList != null) {
                		System.out.println(imageList.size());
                		ImageAdapter imageAdapter = new ImageAdapter(context, imageList);
                		gridView.setAdapter(imageAdapter);
                		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                            	// Full URLs are rebuilt on each tap from every entry's filePath,
                            	// each prefixed with a fixed host. This keeps position pointing
                            	// into the same list the grid shows.
                            	List<String> urlList = new ArrayList<String>();                            	
                            	for(Map<String, Object> imageMap: imageList) {
                            		String filePath = ParamUtil.parseString((String) imageMap.get("filePath"));
                            		urlList.add("http://203.0.113.10/"+filePath);
                            	}
                            	GalleryDialog galleryDialog = new GalleryDialog(context, urlList, position);
                            	galleryDialog.show();
                            }
                        });
                	}
                }
			}
		}
    };
}
