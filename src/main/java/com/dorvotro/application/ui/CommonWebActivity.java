/*
 * Shows one web page in a WebView, with the address and an optional title resource taken from the
 * launching intent. setUpContentView reads the extras and chooses the layout mode. setUpView
 * enables JavaScript and DOM storage, loads the page and picks a client from the url prefix.
 * MyWebViewClient decides which links may load, keeps a progress dialog up while a page loads, and
 * hides the view when loading fails. The dialog field is nulled after each finish so that it can
 * be reused across loads.
 */
package com.dorvotro.application.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dorvotro.application.R;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.utils.StringUtils;

public class CommonWebActivity extends BaseActivity {

    /**
     * Resource id from extra "key_id", or -1 when the intent lacks it.
     */
    private int titleResId;
    private String url;
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void setUpContentView() {
        titleResId = getIntent().getIntExtra("key_id", -1);
        url = getIntent().getStringExtra("key_url");
        // Any id of 0 or below, including the default -1, selects MODE_NONE instead of MODE_BACK.
        if (titleResId > 0) {
            setContentView(R.layout.activity_webview, titleResId, MODE_BACK);
        } else {
            setContentView(R.layout.activity_webview, titleResId, MODE_NONE);
        }
    }

    @Override
    protected void setUpView() {
        webView = findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
        // url comes from setUpContentView, which must have run already; with no url the WebView is
        // hidden and never loads.
        if (!StringUtils.isNullOrEmpty(url)) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
            // Only this literal prefix uses a bare WebViewClient; any other url uses
            // MyWebViewClient and its dialog.
            if (url.startsWith("file;///")){
                webView.setWebViewClient(new WebViewClient());
            }else {
                webView.setWebViewClient(new MyWebViewClient());
            }
        } else {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {

    }

    @Override
    protected void onDestroy() {
        if(webView!=null){
            webView= null;
        }
        super.onDestroy();
    }

    private class MyWebViewClient extends WebViewClient {

        public MyWebViewClient() {}

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            final boolean isOverrideLoading;
            // Links with these prefixes are loaded in the same view and return false; any other,
            // such as "mailto:x", returns true and is dropped.
            if (url.startsWith("http:")||url.startsWith("https:")||url.startsWith("file;///")) {
                view.loadUrl(url);
                isOverrideLoading = false;
            } else {
                isOverrideLoading = true;
            }
            return isOverrideLoading;
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            //在开始加载网页时会回调
            if (progressDialog == null) {
                // Created only while the field is null, so a redirect's second start does not open
                // another dialog; input is disabled meanwhile.
                progressDialog = new ProgressDialog(CommonWebActivity.this);
                progressDialog.setMessage(getResources().getString(R.string.data_loading));
                progressDialog.show();
                view.setEnabled(false);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //加载完成的回调
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                // Cleared so the following page start can show a dialog again.
                progressDialog = null;
                view.setVisibility(View.VISIBLE);
                view.setEnabled(true);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            //加载失败的回调
            super.onReceivedError(view, errorCode, description, failingUrl);
            view.setVisibility(View.GONE);
        }
    }
}
