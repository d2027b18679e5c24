/*
 * Shows one web page described by the launching intent's extras. onCreate reads the title, url,
 * optional postData and fromNotify flag, then loads the page by GET or POST. File requests from
 * the page go to a system chooser, with the callback handed to the base class through
 * setUploadMessage and the choice returned through onActivityResult. Leaving the screen, by the
 * title bar's left icon or the system back key, always finishes it, and for a page opened from a
 * notification it starts LauncherActivity first.
 */
package com.pelrovio.weyao.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pelrovio.weyao.R;

/**
 * 通用的网页页面：显示"title"，加载"url"，有"postData"时以POST方式提交到"url"。
 * 从推送通知打开（"fromNotify"）时，离开页面后进入应用。
 */
public class WebViewActivity extends BaseFileUploadWebViewActivity {
    /**
     * Set once from the intent and read only by onBackPressed.
     */
    private boolean fromNotify;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Intent intent = getIntent();
        fromNotify = intent.getBooleanExtra("fromNotify", false);
        ((TextView) findViewById(R.id.tv_title)).setText(intent.getStringExtra("title"));
        findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link clicks loading inside this WebView instead of handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            // 网页选择文件，选中的文件由onActivityResult交回网页
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                setUploadMessage(uploadMsg);
                Intent chooser = new Intent(Intent.ACTION_GET_CONTENT);
                chooser.addCategory(Intent.CATEGORY_OPENABLE);
                chooser.setType("*/*");
                startActivityForResult(Intent.createChooser(chooser, "选择文件"), 1);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                openFileChooser(new ValueCallback<Uri>() {
                    @Override
                    public void onReceiveValue(Uri value) {
                        // A cancelled choice arrives as null and is passed on as null rather than
                        // as a one-element array, so the page still gets an answer.
                        filePathCallback.onReceiveValue(value == null ? null : new Uri[]{value});
                    }
                }, null, null);
                // Returning true tells the WebView that the app has taken the request and will
                // call filePathCallback itself.
                return true;
            }
        });

        String url = intent.getStringExtra("url");
        String postData = intent.getStringExtra("postData");
        if (postData != null) {
            // The body is the string's bytes in the platform default charset.
            webView.postUrl(url, postData.getBytes());
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    public void onBackPressed() {
        if (fromNotify) {
            startActivity(new Intent(this, LauncherActivity.class));
        }
        finish();
    }
}
