/*
 * Loads a page in a WebView with JavaScript on and shows load progress in a bar and the page title
 * in the header. initViewsWhenOnCreate reads targetUrl and isReadRule, which initIntentData fills
 * from the intent. The header back button and the system back key share one path that walks back
 * through the WebView history first.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.main;

import android.content.Intent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseActivity;

/**
 * 应用内网页：打开 targetUrl，或在 isReadRule 时打开用户协议
 */
public class BrowserActivity extends BaseActivity implements View.OnClickListener {
	private String targetUrl;
	private boolean isReadRule;
	private WebView mWebView;
	private TextView tvTitle;
	private ProgressBar mProgressBar;

	@Override
	public int getLayoutId() {
		return R.layout.activity_browser;
	}

	@Override
	public void initIntentData(Intent intent) {
		targetUrl = intent.getStringExtra("targetUrl");
		isReadRule = intent.getBooleanExtra("isReadRule", false);
	}

	@Override
	public void initViewsWhenOnCreate() {
		findViewById(R.id.ibtn_left).setOnClickListener(this);
		tvTitle = findViewById(R.id.tv_center);
		mProgressBar = findViewById(R.id.progressBar);
		mWebView = findViewById(R.id.webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// The bar hides once progress reaches 100 and shows again when a new load reports
				// less.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The rule page keeps its fixed title instead of the page's own.
				if (!isReadRule) {
					tvTitle.setText(title);
				}
			}
		});
		if (isReadRule) {
			tvTitle.setText(R.string.browse_rule_title);
			targetUrl = mResources.getString(R.string.browse_rule_url);
		}
		// Without a URL the WebView stays blank.
		if (targetUrl != null) {
			mWebView.loadUrl(targetUrl);
		}
	}

	@Override
	public void onClick(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		if (mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
