/*
 * Shows one child work and lets the user delete it. onCreate reads the id from the "childWorksId"
 * intent extra, closes the screen if it is empty, and otherwise starts loadData. The detail query
 * and the delete each run on a background thread and report to the single dataHandler: what 0 is
 * the detail reply and what 1 is the delete reply. filePath, set from the detail reply, is shared
 * by the displayed image and the gallery opened on tap. isOperation allows one delete request at a
 * time.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.widget.DialogCallBack;
import android.frame.widget.UIHelper;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.R;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.tool.GalleryDialog;
import com.landenia.teacher.vo.TChildWorks;
import com.landenia.teacher.widget.CustomProgressDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 宝贝作品详情
 */
public class ChildWorksDetailActivity extends BaseActivity implements View.OnClickListener {

    private Context context;

    private Activity activity;

    private String childWorksId;
    private ImageView imageView;
    private TextView titleView;
    private TextView contentView;
    private ImageView backBtn;
    private TextView removeBtn;

    private CustomProgressDialog progressDialog;

    /**
     * Empty until a successful detail reply. The displayed image and the gallery both append it to
     * the same host prefix.
     */
    private String filePath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_works_detail);

        context = this;
        activity = this;

        initViews();
        bindEvents();

        // 只有详情id可以进入此界面
        childWorksId = ParamUtil.parseString(getIntent().getStringExtra("childWorksId"));
        // Without an id nothing can be queried, so the screen shows a toast and closes before any
        // load starts.
        if ("".equals(childWorksId)) {
            UIHelper.getInstance().showToast(ChildWorksDetailActivity.this, "信息读取失败,关闭该页面");
            finish();
            return;
        }

        loadData();
    }

    @Override
    protected void initViews() {
        backBtn = (ImageView) findViewById(R.id.system_btn_back);
        imageView = (ImageView) findViewById(R.id.child_works_detail_image);
        titleView = (TextView) findViewById(R.id.system_text_title);
        contentView = (TextView) findViewById(R.id.child_works_detail_content);
        removeBtn = (TextView) findViewById(R.id.child_works_detail_remove);
    }

    @Override
    protected void bindEvents() {
        backBtn.setOnClickListener(this);
        imageView.setOnClickListener(this);
        removeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_btn_back:
                finish();
                break;
            case R.id.child_works_detail_remove:
                // 删除宝贝作品
                UIHelper.getInstance().showDialog(context, "确定要删除吗?", new DialogCallBack() {
                    @Override
                    public void method(View view) {
                        removeMethod();
                    }
                });
                break;
            case R.id.child_works_detail_image:
                // 查看大图
                List<String> imageArray = new ArrayList<String>();
                imageArray.add("http://203.0.113.10/" + filePath);
                // Opens a list of one image at index 0.
                GalleryDialog galleryDialog=new GalleryDialog(context, imageArray, 0);
                galleryDialog.show();
                break;
        }
    }

    public void loadData() {
        // The handler's what 0 branch dismisses this dialog.
        progressDialog = CustomProgressDialogTool.getInstance().builder(ChildWorksDetailActivity.this, "");
        new Thread() {
            public void run() {
                AppContext appContext = AppContext.getInstance();
                TChildWorks currentData = appContext.queryChildWorks(ChildWorksDetailActivity.this.activity, childWorksId);
                // This two-argument obtainMessage sets what to 0, which the handler treats as the
                // detail reply.
                dataHandler.sendMessage(dataHandler.obtainMessage(0, currentData));
            }
        }.start();
    }

    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog.dismiss();
                    TChildWorks currentData = (TChildWorks)msg.obj;

                    // Only a code of 200 fills the views. Any other code just closes the dialog
                    // and leaves title, content and image as the layout set them.
                    if ((ParamUtil.parseInteger(currentData.getCode() + "", 0)).equals(200)) {
                        Map<String, Object> map = currentData.getMap();

                        String title = ParamUtil.parseString((String) map.get("title"));
                        String content = ParamUtil.parseString((String) map.get("content"));
                        filePath = ParamUtil.parseString((String) map.get("filePath"));

                        AppContext appContext = AppContext.getInstance();
                        DisplayImageOptions options = appContext.getLoadingOptions();
                        // The image loader fetches and shows the image on its own, using the
                        // app-wide loading options.
                        appContext.imageLoader.displayImage("http://203.0.113.10/" + filePath, imageView, options);

                        titleView.setText(title);
                        contentView.setText(content);
                    }

                    break;
                case 1:
                    progressDialog.dismiss();
                    TChildWorks removeResult = (TChildWorks)msg.obj;

                    // On success the screen closes. On failure a toast is shown, and isOperation
                    // is reset below in both cases so a delete can be tried again.
                    if((ParamUtil.parseInteger(removeResult.getCode() + "", 0)).equals(200)){
                        // 刷新返回界面
                        finish();
                        UIHelper.getInstance().showToast(context, "删除成功");
                    }else{
                        UIHelper.getInstance().showToast(context, "提交失败");
                    }
                    isOperation = true;
                    break;
            }
        }
    };

    /**
     * Guards removeMethod: it is false from the start of a delete until that delete's reply has
     * been handled.
     */
    boolean isOperation = true;

    /**
     * 删除宝贝作品
     */
    public void removeMethod() {
        if (isOperation) {
            isOperation = false;
            // The handler's what 1 branch dismisses this dialog.
            progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
            new Thread() {
                public void run() {
                    AppContext appContext = AppContext.getInstance();
                    TChildWorks currentData = appContext.removeChildWorks(ChildWorksDetailActivity.this.activity, childWorksId);
                    // what 1 sends the reply to the delete branch of the handler.
                    dataHandler.sendMessage(dataHandler.obtainMessage(1, currentData));
                }
            }.start();
        }
    }
}
