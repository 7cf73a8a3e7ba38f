/*
 * Opens a page in a WebView with JavaScript on and puts the page's title in the action bar once
 * the WebView reports it. launch stores the url as an extra, and onCreate passes it through
 * NetworkRequest.serverUrl before loading.
 */
package com.android.pwel.pwel.nutritional;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.pwel.pwel.R;
import com.android.pwel.pwel.base.BaseActivity;
import com.android.pwel.pwel.util.NetworkRequest;

/**
 * 网页: 菜谱、讲堂和专题的链接在这里打开, 标题取网页的标题
 */
public class JsWebviewActivity extends BaseActivity {

    private static final String URL_KEY = "url_key";

    public static void launch(Context context, String url, String img) {
        Intent intent = new Intent();
        intent.setClass(context, JsWebviewActivity.class);
        intent.putExtra(URL_KEY, url);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_js_webview_layout);
        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps followed links inside this WebView instead of handing them
        // to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                setActionBarTitle(title);
            }
        });
        webView.loadUrl(NetworkRequest.serverUrl(getIntent().getStringExtra(URL_KEY)));
    }
}
