/*
 * Shows the tool web page inside a pull-to-refresh layout and loads it lazily. onCreateView
 * configures the views and then sets isViewCreated; setUserVisibleHint starts the first load only
 * after that flag is set, and only the first time the fragment becomes visible. A pull-down calls
 * onRefresh, which reloads the same page. The spinner clears when WeyaoWebView reports progress
 * 100, and links to any other address open in WebViewActivity.
 */
package com.pelrovio.weyao.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pelrovio.weyao.R;
import com.pelrovio.weyao.activity.WebViewActivity;
import com.pelrovio.weyao.ui.WeyaoWebView;
import com.pelrovio.weyao.util.AppUtils;

public class ToolFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    // 工具页面Url
    private static final String TOOL_URL = "http://server.app.example:7047/appserver/util.jsp";
    /**
     * Cleared after the first load so later visible hints do not reload the page.
     */
    private boolean firstVisible = true; // 第一次可见
    /**
     * Guards setUserVisibleHint, which can run before onCreateView while the views are still null;
     * a visible hint that arrives before this is set starts no load.
     */
    private boolean isViewCreated = false; // 视图是否已经被创建

    private SwipeRefreshLayout swipeRefreshLayout;
    private WeyaoWebView weyaoWebView;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_tool, container, false);

        // 初始化控件
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh_layout);
        weyaoWebView = (WeyaoWebView) view.findViewById(R.id.webView);

        // 设置刷新方法
        swipeRefreshLayout.setOnRefreshListener(this);
        // 设置下拉刷新圆圈的颜色
        swipeRefreshLayout.setColorSchemeResources(R.color.base_system_blue_down);
        // 设置下拉刷新的距离
        swipeRefreshLayout.setDistanceToTriggerSync((int) AppUtils.dpToPx(getContext(), 80));
        // 背景色
        swipeRefreshLayout.setProgressBackgroundColorSchemeResource(R.color.white);
        // 设置小圈圈
        swipeRefreshLayout.setSize(SwipeRefreshLayout.DEFAULT);
        // 设置刷新后小圈圈的高度
        swipeRefreshLayout.setProgressViewOffset(false, 0, (int) AppUtils.dpToPx(getContext(), 80));

        // 支持WebView刷新
        weyaoWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        weyaoWebView.getSettings().setJavaScriptEnabled(true);
        weyaoWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only the exact tool URL stays in this WebView; any other link, even on the same
                // host, opens WebViewActivity titled "工具" with that URL. Returning true in both
                // branches stops the WebView from loading the URL itself.
                if (url.equals(TOOL_URL)) {
                    view.loadUrl(url);
                } else {
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", "工具");
                    intent.putExtra("url", url);
                    startActivity(intent);
                }
                return true;
            }
        });
        weyaoWebView.setOnLoadListener(new WeyaoWebView.OnLoadListener() {
            @Override
            public void onLoad(int newProgress) {
                // Only full progress ends the spinner, whether the load came from the first
                // visible hint or from a pull-down.
                if (newProgress == 100) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        isViewCreated = true;
        return view;
    }

    @Override
    public void onRefresh() {
        // SwipeRefreshLayout has already shown its spinner for the pull gesture, so this method
        // only has to reload the page.
        weyaoWebView.loadUrl(TOOL_URL);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && firstVisible && isViewCreated) {
            firstVisible = false;
            // 启动刷新效果
            swipeRefreshLayout.setRefreshing(true);
            // 加载工具页面
            weyaoWebView.loadUrl(TOOL_URL);
        }
    }
}
