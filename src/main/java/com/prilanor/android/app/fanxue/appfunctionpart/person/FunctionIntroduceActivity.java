/*
 * Shows a function introduction page in a WebView. It first fetches the page address from the
 * server, then loads that address. The loading bar starts before the request and stops when the
 * page finishes loading, when the WebView reports an error, or when the address request fails.
 */
package com.prilanor.android.app.fanxue.appfunctionpart.person;

import android.content.Intent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.prilanor.android.app.fanxue.R;
import com.prilanor.android.app.fanxue.base.BaseAppCompatActivity;
import com.prilanor.android.app.fanxue.model.AppIntroduceModel;
import com.prilanor.android.app.fanxue.network.HttpRequestUtil;
import com.prilanor.android.app.fanxue.network.NetworkCallBack;
import com.prilanor.android.app.fanxue.widget.other.OnLoadingBar;

/**
 * 功能介绍页面
 */
public class FunctionIntroduceActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private WebView mWebView;

    private OnLoadingBar onLoadingBar;

    /**
     * Stopping the bar both on finish and on error keeps it from spinning after a failed page
     * load.
     */
    private WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            onLoadingBar.stopLoadLoad();
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            onLoadingBar.stopLoadLoad();
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.activity_function_introduce;
    }

    @Override
    public void initIntentData(Intent intent) {
    }

    @Override
    public void initViewsWhenOnCreate() {
        findViewById(R.id.ibtn_left).setOnClickListener(this);
        onLoadingBar = findViewById(R.id.load_bar);
        mWebView = findViewById(R.id.function_introduce_webView);
        mWebView.setWebViewClient(mWebViewClient);

        // The bar starts before the request, so it covers both the address fetch and the page
        // load.
        onLoadingBar.startLoad();
        getWebUrl();

        TextView tvTitle = findViewById(R.id.tv_center);
        tvTitle.setText(getResources().getString(R.string.function_intro));
    }

    private void getWebUrl() {
        StringBuilder sb = new StringBuilder("https://api.studyapp.example/");
        sb.append("index.php/")
                .append("index/app_intro?");
        HttpRequestUtil.doHttpGet(sb.toString(), AppIntroduceModel.class, new NetworkCallBack<AppIntroduceModel>() {
            @Override
            public void onSuccess(AppIntroduceModel result) {
                // This path does not stop the bar itself; onPageFinished or onReceivedError does
                // that once the page load ends.
                mWebView.loadUrl(result.result.intro_url);
            }

            @Override
            public void onFailed(Object object) {
                // No page will load on this path, so the bar has to be stopped here.
                onLoadingBar.stopLoadLoad();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_left:
                finish();
                break;
            default:
                break;
        }
    }
}
