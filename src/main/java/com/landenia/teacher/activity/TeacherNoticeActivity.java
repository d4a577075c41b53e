/*
 * Shows a paged list of teacher notices with pull-to-refresh and load-more. loadData fetches the
 * page held in currentPage on a background thread through AppContext.queryTeacherNoticeList and
 * posts the reply to dataHandler. dataHandler runs on the main thread, adds the rows to dataList
 * and moves to the next page. isLoad allows one request at a time, hasMore stops paging after the
 * last page, and querySearch starts over from page 1 on resume and on pull. The footer button, and
 * a scroll that comes to rest at the list end, ask for the next page.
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
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.landenia.teacher.R;
import com.landenia.teacher.adapter.TeacherNoticeAdapter;
import com.landenia.teacher.config.Config;
import com.landenia.teacher.http.AppContext;
import com.landenia.teacher.tool.CustomProgressDialogTool;
import com.landenia.teacher.vo.TTeacherNotice;
import com.landenia.teacher.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherNoticeActivity extends BaseActivity implements PullRefreshView.RefreshListener, View.OnClickListener {

    private Context context;
    private Activity activity;

    private TeacherNoticeAdapter adapter;
    /**
     * This list is shared with the adapter. handleMessage adds and clears its rows, then calls
     * notifyDataSetChanged.
     */
    private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();

    private ImageView backBtn;
    private ListView listView;
    private LinearLayout footerLayout;
    private Button loadMoreButton;

    private CustomProgressDialog progressDialog;
    private PullRefreshView pullView;

    /**
     * isLoad is false while a request is running and blocks loadData until handleMessage sets it
     * back. hasMore turns false once a reply says no pages follow. isRefresh marks a page-1
     * reload, which skips the progress dialog and the footer text.
     */
    private boolean isLoad = true;
    private boolean hasMore = true;
    private boolean isRefresh = false;
    /**
     * The page to request next. It starts at 1 and goes up by one after each successful reply that
     * reports more pages.
     */
    private int currentPage = 1;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_teacher_notice);

        this.context = this;
        this.activity = this;

        initViews();
        bindEvents();
        loadData();
    }

    @Override
    protected void onResume() {
        // This runs on every resume, including right after onCreate. On that first call isLoad is
        // still false from the onCreate load, so it only resets the paging fields and one page-1
        // request goes out.
        querySearch();
        super.onResume();
    }

    @Override
    protected void initViews() {
        listView = (ListView) findViewById(R.id.notice_list_view);
        backBtn = (ImageView) findViewById(R.id.system_btn_back);

        // The footer is built in code: a transparent button whose text shows the loading, no-data
        // or failure state, and which loads the next page when tapped.
        footerLayout = new LinearLayout(context);
        LinearLayout.LayoutParams footerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        footerParams.setMargins(10, 10, 10, 10);

        loadMoreButton = new Button(context);
        loadMoreButton.setBackgroundColor(Color.TRANSPARENT);
        loadMoreButton.setTextSize(12);
        loadMoreButton.setTextColor(Color.GRAY);

        footerLayout.addView(loadMoreButton, footerParams);
        listView.addFooterView(footerLayout);

        pullView = (PullRefreshView) findViewById(R.id.pull_view_notice);

        adapter = new TeacherNoticeAdapter(this, dataList);
        listView.setAdapter(adapter);
    }

    @Override
    protected void bindEvents() {
        backBtn.setOnClickListener(this);
        loadMoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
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
                        // reached the end of the list: load the next page
                        if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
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

        // A pull calls onRefresh, which goes back to page 1.
        pullView.setRefreshListener(this, Config.animationDrawableArray(context));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.system_btn_back: {
                finish();
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public void onRefresh(PullRefreshView view) {
        querySearch();
    }

    /**
     * Resets paging to page 1; handleMessage clears the old rows before adding page 1.
     */
    public void querySearch() {
        isRefresh = true;
        // Setting hasMore again lets a list that had reached its last page be fetched again.
        hasMore = true;
        currentPage = 1;

        loadData();
    }

    public void loadData() {
        // This guard keeps the scroll listener, the footer button and refresh from sending
        // overlapping requests, or asking for pages after the last one.
        if (hasMore && isLoad) {
            if (!isRefresh) {
                // Only next-page loads show the dialog and the loading text. A page-1 reload shows
                // neither.
                progressDialog = CustomProgressDialogTool.getInstance().builder(this, "");
                loadMoreButton.setText(R.string.message_loading);

                // Puts the footer back if an earlier last-page reply removed it.
                if (listView.getFooterViewsCount() == 0) {
                    listView.addFooterView(footerLayout);
                    adapter.notifyDataSetChanged();
                }
            }

            isLoad = false;
            // The reply carries this page: page 1 replaces the rows, a later page is appended.
            final int page = currentPage;
            new Thread() {
                public void run() {
                    AppContext appContext = AppContext.getInstance();
                    TTeacherNotice currentData = appContext.queryTeacherNoticeList(activity, page);
                    // what 0 marks a page reply, arg1 carries the requested page and obj the
                    // reply.
                    dataHandler.sendMessage(dataHandler.obtainMessage(0, page, 0, currentData));
                }
            }.start();
        }
    }

    /**
     * The handler is created on the main thread, so handleMessage runs there and may touch views
     * and dataList.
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
                // Example: pages 1 and 2 are loaded and currentPage is 3. A pull sets currentPage
                // to 1, and the page-1 reply clears both pages before its own rows are added.
                if (msg.arg1 == 1) {
                    dataList.clear();
                }

                TTeacherNotice item = (TTeacherNotice) msg.obj;

                // The reply code is turned into text and parsed with a default of 0, so only a
                // code of 200 counts as success. Any other code leaves the rows and the page as
                // they are and shows the failure text.
                if (ParamUtil.parseInteger(item.getCode() + "", 0).equals(200)) {

                    List<Map<String, Object>> listData = item.getData();
                    for (Map<String, Object> map : listData) {
                        dataList.add(map);
                    }

                    hasMore = item.isHasMore();

                    // If more pages follow, the page moves on so the next loadData asks for the
                    // following one. On the last page the footer is dropped when there are rows;
                    // when the list is empty it stays and shows the no-data text.
                    if (hasMore) {
                        currentPage++;
                    } else {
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

                // These steps run on success and on failure. isLoad is reset last, which lets
                // loadData accept the next request.
                adapter.notifyDataSetChanged();
                progressDialog.dismiss();
                pullView.finishRefresh();
                isLoad = true;
            }
        }
    };

}
