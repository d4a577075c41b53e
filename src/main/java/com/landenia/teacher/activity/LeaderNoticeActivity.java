/*
 * Shows a paged, pull-to-refresh list of notices, and has a button that opens the screen for
 * adding one. loadData fetches the page held in currentPage on a background thread and posts the
 * reply to dataHandler. dataHandler runs on the UI thread, merges the rows into dataList, which is
 * the list the adapter draws, and moves the paging state on. isLoad keeps at most one request in
 * flight, hasMore stops paging once a reply reports no more pages, and querySearch restarts from
 * page 1. Later pages are requested by the footer button or by scrolling to the bottom.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Context;
import android.frame.base.BaseActivity;
import android.frame.util.ParamUtil;
import android.frame.view.PullRefreshView;
import android.frame.view.SliderView;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landenia.teacher.adapter.LeaderNoticeAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.ActivityTool;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TTeacherNotice;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LeaderNoticeActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

    private Context context;

    private Activity activity;

    private ImageView addNoticeBtn;

    private ImageView backBtn;

    private Button loadMoreButton;

    /**
     * Built in initViews, one for each activity.
     */
    private LinearLayout footerLayout;

    private PullRefreshView pullView;

    private SliderView listView;

    private CustomProgressDialog progressDialog;

    /**
     * Rows drawn by the adapter; it is cleared only when a page-1 reply arrives, so the old rows
     * stay visible while a reload runs.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    private LeaderNoticeAdapter adapter;

    /**
     * False while a request is in flight; loadData does nothing until the handler sets it back.
     */
    private boolean isLoad = true;

    /**
     * Cleared only by a successful reply with no further pages; a failed reply leaves it as it
     * was, so the same page can be asked for again.
     */
    private boolean hasMore = true;

    /**
     * isRefresh marks a reload from page 1, which shows no dialog; the handler clears the list
     * when the reply is page 1.
     */
    private boolean isRefresh = false;

    /**
     * Next page to request; it moves on only after a successful reply that reports more pages.
     */
    private int currentPage = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leader_notice);
        context = this;
        activity = this;
        initViews();
        bindEvents();
        loadData();
    }

    @Override
    protected void onResume() {
        // Each return to this screen reloads from page 1, for example after coming back from the
        // add-notice screen.
        querySearch();
        super.onResume();
    }

    @Override
    protected void initViews() {
        listView = (SliderView) findViewById(R.id.notice_list_view);

        backBtn = (ImageView) findViewById(R.id.system_btn_back);

        addNoticeBtn = (ImageView) findViewById(R.id.notice_add_notice_btn);

        footerLayout = new LinearLayout(context);

        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        footerParams.setMargins(10, 10, 10, 10);

        loadMoreButton = new Button(context);

        loadMoreButton.setBackgroundColor(Color.TRANSPARENT);

        loadMoreButton.setTextSize(12f);

        loadMoreButton.setTextColor(Color.GRAY);

        footerLayout.addView(loadMoreButton, footerParams);

        // The footer with the load-more button starts in the list; the handler removes it once all
        // pages are in, and loadData adds it back.
        listView.addFooterView(footerLayout);

        listView.setRightViewWidth(AppContext.getInstance().getSliderViewWidth());

        pullView = (PullRefreshView) findViewById(R.id.pull_view_notice);

        adapter = new LeaderNoticeAdapter(this, dataList, listView);

        listView.setAdapter(adapter);
    }

    @Override
    protected void bindEvents() {
        backBtn.setOnClickListener(this);

        addNoticeBtn.setOnClickListener(this);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the footer asks for the next page with the loading dialog shown.
                isRefresh = false;
                loadData();
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        // 滚动到底部时加载下一页
                        if (listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
                            isRefresh = false;
                            loadData();
                        }
                        int position = listView.getFirstVisiblePosition();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        pullView.setRefreshListener(this, Config.animationDrawableArray(context));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.system_btn_back:// 返回
                finish();
                break;

            case R.id.notice_add_notice_btn:// 发布公告
                ActivityTool.indent(this, AddLeaderNoticeActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        querySearch();
    }

    public void querySearch() {
        // If a request is already in flight, the loadData call below does nothing; when that reply
        // arrives with a page other than 1, the handler sees the mismatch and loads page 1 then.
        // For example, with page 3 loading, a pull sets currentPage to 1, the page-3 reply is
        // thrown away and page 1 is fetched.
        isRefresh = true;
        hasMore = true;
        currentPage = 1;
        loadData();
    }

    public void loadData() {
        if (hasMore && isLoad) {
            // Only loads that are not refreshes show the dialog and the loading text, and put the
            // footer back if a finished list had removed it.
            if (!isRefresh) {
                progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
                loadMoreButton.setText(R.string.message_loading);
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerLayout);
                    adapter.notifyDataSetChanged();
                }
            }
            isLoad = false;
            // The reply carries this page: page 1 replaces the rows, a later page is appended.
            final int page = currentPage;
            new Thread() {
                @Override
                public void run() {
                    AppContext appContext = AppContext.getInstance();
                    TTeacherNotice currentData = appContext.queryTeacherNoticeList(activity, page);
                    // In the message, what 0 marks a notice reply, arg1 holds the requested page
                    // and obj holds the reply.
                    dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
                }
            }.start();
        }
    }

    /**
     * Created with the activity on the UI thread, so handleMessage runs there and may change the
     * list and the views.
     */
    private Handler dataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                if (msg.arg1 != currentPage) {
                    // A reload from page 1 started while this later page was loading: the
                    // page is dropped and page 1 is loaded instead.
                    progressDialog.dismiss();
                    isLoad = true;
                    loadData();
                    return;
                }
                if (msg.arg1 == 1) {
                    dataList.clear();
                }
                TTeacherNotice tTeacherNotice = (TTeacherNotice) msg.obj;
                // A missing or non-numeric code parses to 0 and counts as a failure, which leaves
                // hasMore and currentPage unchanged.
                Integer code = ParamUtil.parseInteger(tTeacherNotice.getCode() + "", 0);
                if (code.equals(200)) {
                    List<Map<String, Object>> pageList = tTeacherNotice.getData();
                    for (Map<String, Object> map : pageList) {
                        dataList.add(map);
                    }
                    hasMore = tTeacherNotice.isHasMore();
                    if (hasMore) {
                        currentPage++;
                    } else {
                        // Once the last page is in, the footer is removed if there are rows; with
                        // no rows it stays and shows the no-data text.
                        if (listView.getFooterViewsCount() > 0) {
                            if (dataList.size() > 0) {
                                listView.removeFooterView(footerLayout);
                            } else {
                                loadMoreButton.setText(R.string.message_no_data);
                            }
                        }
                    }
                } else {
                    loadMoreButton.setText(R.string.message_load_failure);
                }
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
                pullView.finishRefresh();
                // isLoad is set back only after the reply has been handled, so the next load, from
                // scrolling, the button or a refresh, can start.
                isLoad = true;
            }
        }
    };
}
