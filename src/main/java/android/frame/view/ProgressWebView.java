/*
 * Stacks a full-size WebView with a horizontal ProgressBar pinned to the top. The bar is added
 * second, so it draws over the page. The chrome client set in the constructor feeds load progress
 * to the bar and page titles to the TextView given through setView.
 */
package android.frame.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 带加载进度条的网页控件：顶部的细进度条显示页面加载进度，加载完隐藏；
 * 页面的标题显示在setView传入的标题控件上
 */
public class ProgressWebView extends FrameLayout {

	private WebView webView;

	private ProgressBar progressBar;

	/**
	 * 显示页面标题的控件
	 */
	private TextView titleView;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new WebView(context);
		// With a client set, links open inside this view instead of in the browser.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// progressBar is assigned further down, but progress only arrives once a page is
				// loaded through getWebView, after construction.
				progressBar.setProgress(newProgress);
				// The bar hides at 100 and reappears when the next load reports less than 100.
				progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// A page without a <title> reports (part of) its address instead; the header then
				// keeps its text.
				String url = view.getUrl();
				// Until setView is called, titleView is null and titles are dropped.
				if (titleView != null && !TextUtils.isEmpty(title)
						&& (url == null || !url.contains(title))) {
					titleView.setText(title);
				}
			}
		});
		addView(webView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		// 3 dp in pixels: at density 2 the bar is 6 px tall.
		int barHeight = (int) (3 * getResources().getDisplayMetrics().density);
		addView(progressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				barHeight, Gravity.TOP));
	}

	/**
	 * 设置显示页面标题的控件
	 */
	public void setView(TextView titleView) {
		this.titleView = titleView;
	}

	/**
	 * Callers load pages and change settings through this view.
	 */
	public WebView getWebView() {
		return webView;
	}
}
