/*
 * Shows one news item or notice fetched from the server. key_type picks both the title and the
 * endpoint (1 for news, any other value for notices), and key_id picks the item. The response
 * fills the title, the date and a WebView with the HTML content. The request is tagged with the
 * activity so onDestroy can cancel it.
 */
package com.dorvotro.application.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Html;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Response;
import com.dorvotro.application.R;
import com.dorvotro.application.callback.JsonCallback;
import com.dorvotro.application.constant.Api;
import com.dorvotro.application.core.BaseActivity;
import com.dorvotro.application.model.BaseBean;
import com.dorvotro.application.model.NewsBean;
import com.dorvotro.application.utils.StringUtils;

public class MessageDetailActivity extends BaseActivity {
    private int id;
    private int type;

    private TextView tvTitle;
    private TextView tvCreateTime;
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    protected void setUpContentView() {
        // Defaults to 1, so a missing key_type opens the news variant. The value is kept for
        // setUpData, which chooses the URL from it.
        type = getIntent().getIntExtra("key_type", 1);
        setContentView(R.layout.activity_message_detail, type == 1 ? R.string.title_news_detail : R.string.title_message_detail, MODE_BACK);
    }

    @Override
    protected void setUpView() {
        tvTitle = findViewById(R.id.tvTitle);
        tvCreateTime = findViewById(R.id.tvCreateTime);
        webView = findViewById(R.id.webView);

        // JavaScript and DOM storage are enabled so scripts inside the loaded content can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setDomStorageEnabled(true);
    }

    @Override
    protected void setUpData(Bundle savedInstanceState) {
        // Defaults to 0 when the extra is absent, and is sent as the id query parameter.
        id = getIntent().getIntExtra("key_id", 0);
        String url;
        if (type == 1) {
            url= Api.URL_MINE_NEWSDETAIL;
        }else{
            url= Api.URL_MINE_NOTICEDETAIL;
        }
        OkGo.<BaseBean<NewsBean>>get(url)
                .params("id", id)
                .tag(this)
                .execute(new JsonCallback<BaseBean<NewsBean>>(this) {
                    @Override
                    public void onSuccess(Response<BaseBean<NewsBean>> response) {
                        NewsBean bean = response.body().data;
                        // A null data field leaves the title, date and page as the layout set
                        // them.
                        if (bean != null) {
                            tvTitle.setText(bean.getTitle());
                            tvCreateTime.setText(bean.getDate());
                            if (!StringUtils.isNullOrEmpty(bean.getContent())) {
                                // fromHtml(...).toString() turns entity-escaped content back into
                                // markup text, e.g. "&lt;p&gt;" becomes "<p>", which the WebView
                                // then renders. Empty content leaves the page blank.
                                webView.loadData(Html.fromHtml(bean.getContent()).toString(), "text/html", "UTF-8");

                            }

                        }
                    }

                    @Override
                    public void onError(Response<BaseBean<NewsBean>> response) {
                        super.onError(response);
                    }
                });
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any request still running under this activity's tag.
        OkGo.getInstance().cancelTag(this);
    }
}
