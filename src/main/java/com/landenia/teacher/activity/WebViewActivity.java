/*
 * Shows a web page in an embedded web view, with the address and the header title taken from the
 * starting Intent's url and title extras. The on-screen back arrow and the device back key both
 * step back through the web history first. They close the screen only when there is no earlier
 * page.
 */
package com.landenia.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.frame.view.ProgressWebView;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.landenia.teacher.R;

public class WebViewActivity extends Activity {

    String url;
    String titleName;
    String params;
    ImageView backBtn;
    WebView mWebView;
    ProgressWebView mWebViewWithProgress;
    TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);

        Intent intent = getIntent();
        url = intent.getStringExtra("url");
        titleName = intent.getStringExtra("title");
        params = intent.getStringExtra("params");

        backBtn = (ImageView) findViewById(R.id.system_btn_back);
        titleTv = (TextView) findViewById(R.id.system_text_title);

        // A missing or empty title extra falls back to a fixed default header text.
        titleTv.setText(TextUtils.isEmpty(titleName) ? "网页" : titleName);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mWebView.canGoBack()) {
                    mWebView.goBack();
                } else {
                    finish();
                }
            }
        });

        mWebViewWithProgress = (ProgressWebView) findViewById(R.id.webview_ui);

        mWebViewWithProgress.setView(titleTv);

        // mWebView is the WebView inside the ProgressWebView. Loading and the history checks below
        // go through it.
        mWebView = mWebViewWithProgress.getWebView();

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean consume = false;

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                finish();
            }
            consume = true;
        }

        // Only the back key is reported as handled. Other keys return false without reaching the
        // superclass handler.
        return consume;
    }
}
