package com.baidu.multiaccount.home;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.baidu.multiaccount.R;
import com.baidu.multiaccount.widgets.CommonTitleBar;
import com.baidu.multiaccount.widgets.OnBackStackListener;

import app.net.IntentExtras;

/**
 * A web page under a title bar: the title and the URL come in the extras "webview_title" and
 * "webview_url". Links open in the same view.
 */
public class WebBrowserActivity extends Activity implements OnBackStackListener {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser);
        CommonTitleBar titlebar = (CommonTitleBar) findViewById(R.id.titlebar);
        titlebar.setTitle(IntentExtras.getString(getIntent(), "webview_title"));
        titlebar.setBackListener(this);
        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.setWebViewClient(new WebViewClient());
        String url = IntentExtras.getString(getIntent(), "webview_url");
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (isFinishing()) {
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
        }
    }

    @Override
    public void onBackStack() {
        finish();
    }
}
