/*
 * Shows a paged list of child works. loadData fetches one page on a background thread and posts it
 * to dataHandler, which fills dataList and redraws the adapter. onCreate, the footer button and
 * scrolling to the bottom ask for the next page and show a dialog. onResume and pull-to-refresh go
 * through querySearch, which asks for page 1 with no dialog. The fields isLoad, hasMore, isRefresh
 * and currentPage are shared by all these paths: isLoad allows one request at a time, and
 * currentPage moves forward only after a successful page that reports more data.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.ChildWorksAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TChildWorks;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 宝贝作品
 */
public class ChildWorksActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

    private Context context;

    private Activity activity;

    private Integer screenWidth;

    private ListView listView;
    private ChildWorksAdapter adapter;
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    /**
     * Built in initViews, one for each activity.
     */
    private LinearLayout footerLayout;
    private Button loadMoreButton;

    private ImageView backBtn;
    private ImageView addChildWorksBtn;

    private PullRefreshView pullView;

    private CustomProgressDialog progressDialog;
    private boolean isLoad = true;           // 防止多次重复加载数据
    /**
     * Set from each successful reply; once it is false, loadData does nothing until querySearch
     * sets it back to true.
     */
    private boolean hasMore = true;
    /**
     * True for a first-page reload, which shows no dialog; the handler clears dataList before
     * adding a page 1 result instead of appending.
     */
    private boolean isRefresh = false;       // 判断是否是刷新数据，若是刷新数据，则覆盖集合之前的数据
    /**
     * Starts at 1 and rises by one after each successful reply whose hasMore is true, so after
     * pages 1 and 2 have loaded it is 3.
     */
    private int currentPage = 1;             // 加载更多时的页码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_child_works);

        context = this;
        activity = this;

        DisplayMetrics dm = ActivityTool.displayMetrics(activity);
        // Must be set before initViews, because the adapter is built there with this width.
        screenWidth = dm.widthPixels;

        initViews();
        bindEvents();

        loadData();
    }

    @Override
    protected void onResume() {
        // Also runs right after onCreate; if that first load has not returned yet, isLoad is still
        // false and this reload does nothing.
        querySearch();
        super.onResume();
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.child_works_list_view);

        backBtn = (ImageView) findViewById(R.id.system_btn_back);
        addChildWorksBtn = (ImageView) findViewById(R.id.child_works_add_child_works_btn);

        //设置加载更多效果
        footerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param.setMargins(10, 10, 10, 10);
        loadMoreButton = new Button(context);
        loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
        loadMoreButton.setTextSize(12);
        loadMoreButton.setTextColor(Color.GRAY);
        footerLayout.addView(loadMoreButton, param);
        // Added before setAdapter below; on older Android versions a footer can only be added
        // before an adapter is set.
        listView.addFooterView(footerLayout);

        pullView = (PullRefreshView) findViewById(R.id.pull_view_child_works);

        adapter = new ChildWorksAdapter(ChildWorksActivity.this, dataList, screenWidth);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindEvents() {
        backBtn.setOnClickListener(this);
        addChildWorksBtn.setOnClickListener(this);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false isRefresh makes loadData show the dialog and put back the footer if it
                // was removed.
                isRefresh = false;
                loadData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // getCount includes the footer, so while the footer is attached this fires
                        // when the footer row becomes visible at the bottom.
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
                            isRefresh = false;
                            loadData();
                        }

                        listView.getFirstVisiblePosition();// 这句话好像没什么用
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        // A pull-down gesture calls onRefresh below.
        pullView.setRefreshListener(this, Config.animationDrawableArray(context));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.system_btn_back:
                finish();
                break;
            case R.id.child_works_add_child_works_btn:
                // 跳转到新增宝贝作品界面
                ActivityTool.indent(ChildWorksActivity.this, AddChildWorksActivity.class);
                break;
        }
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        querySearch();
    }

    /**
     * 查询宝贝作品
     */
    public void querySearch() {
        // isRefresh stays true until the button or a scroll sets it to false, so the handler's
        // reload after a page mismatch also runs without a dialog.
        isRefresh = true;
        hasMore = true;
        currentPage = 1;
        loadData();
    }

    public void loadData() {
        // 判断是否还有数据加载 以及是否已经加载完
        if (hasMore && isLoad) {
            if (!isRefresh) {
                // Only next-page loads build a dialog; the handler dismisses progressDialog on
                // every reply.
                progressDialog = CustomProgressDialogTool.getInstance().builder(context, "");
                loadMoreButton.setText(R.string.message_loading);
                // The footer is removed once the last page has loaded with rows, so a later
                // next-page load puts it back here.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerLayout);
                    adapter.notifyDataSetChanged();
                }
            }

            // Cleared before the thread starts and set back to true only in the handler, so a
            // second scroll or button press in the meantime is ignored.
            isLoad = false;
            // The reply carries this page: page 1 replaces the rows, a later page is appended.
            final int page = currentPage;
            new Thread() {
                public void run() {
                    AppContext appContext = AppContext.getInstance();
                    TChildWorks currentData = appContext.queryChildWorksList(ChildWorksActivity.this.activity, page);
                    // dataHandler was created on the main thread, so its handleMessage runs there
                    // and may touch views. arg1 carries the requested page.
                    dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
                }
            }.start();
        }
    }

    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Example: page 2 is in flight when a pull-down sets currentPage to 1, and
                    // that reload is blocked by isLoad. The page 2 reply then has arg1 = 2, which
                    // is not 1, so it takes this branch.
                    if (msg.arg1 != currentPage) {
                        // A reload from page 1 started while this later page was loading: the
                        // page is dropped and page 1 is loaded instead.
                        progressDialog.dismiss();
                        isLoad = true;
                        loadData();
                        return;
                    }
                    TChildWorks currentData = (TChildWorks)msg.obj;

                    // 如果是刷新数据(和加载更多做区别)，则数据从新定义
                    if (msg.arg1 == 1) {
                        // Runs before the code check, so a failed page 1 reply leaves an empty
                        // list that shows the failure text.
                        dataList.clear();
                    }

                    // The code is turned into a string and parsed with a default of 0, so only 200
                    // counts as success. Any other code leaves hasMore and currentPage unchanged.
                    if ((ParamUtil.parseInteger(currentData.getCode() + "", 0)).equals(200)) {
                        List<Map<String, Object>> dataListArray = currentData.getData();
                        for (Map<String, Object> map : dataListArray) {
                            dataList.add(map);
                        }

                        hasMore = currentData.isHasMore();
                        if (hasMore) {
                            currentPage = (currentPage + 1);
                        }else {
                            // 当数据加载完毕，将footer布局隐藏
                            if(listView.getFooterViewsCount() > 0){
                                // When rows are present the footer is removed. When there are
                                // none, the footer stays and shows the no-data text.
                                if (dataList.size() > 0) {
                                    listView.removeFooterView(footerLayout);
                                }else {
                                    loadMoreButton.setText(R.string.message_no_data);
                                }
                            }
                        }
                    }else {
                        loadMoreButton.setText(R.string.message_load_failure);
                    }

                    // Runs for success and failure alike. finishRefresh ends the pull-down
                    // animation, and resetting isLoad lets loadData accept the next request.
                    adapter.notifyDataSetChanged();
                    progressDialog.dismiss();
                    pullView.finishRefresh();

                    isLoad = true;
                    break;
            }
        }
    };
}
