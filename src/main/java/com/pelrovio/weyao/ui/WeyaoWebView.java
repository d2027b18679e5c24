/*
 * Forwards page-load progress, from 0 to 100, to one optional listener through a WebChromeClient
 * installed by both constructors.
 */
package com.pelrovio.weyao.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 把页面加载进度通知给OnLoadListener的WebView
 */
public class WeyaoWebView extends WebView {
    private OnLoadListener onLoadListener;

    public WeyaoWebView(Context context) {
        super(context);
        init();
    }

    public WeyaoWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // Calling setWebChromeClient again on this view replaces this client, and the listener
        // then stops receiving progress.
        setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Progress that arrives before a listener is set is dropped.
                if (onLoadListener != null) {
                    onLoadListener.onLoad(newProgress);
                }
            }
        });
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        this.onLoadListener = onLoadListener;
    }

    public interface OnLoadListener {
        void onLoad(int newProgress);
    }
}
