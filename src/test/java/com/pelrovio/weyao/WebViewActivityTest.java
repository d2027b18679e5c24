/*
 * Starts WebViewActivity with intents from page(), which carry "title" and "url" extras and
 * optionally "postData" or "fromNotify". A WebView shadow installed through @Config records
 * postUrl calls so the tests can check the posted URL and body. Other checks use ShadowWebView's
 * last loaded URL, the chrome client's file chooser, and what the back arrow and system back
 * start.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.TextView;

import com.pelrovio.weyao.activity.LauncherActivity;
import com.pelrovio.weyao.activity.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/** Job 11: web pages. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewActivityTest.PostRecordingWebView.class)
public class WebViewActivityTest {
    /** Robolectric's WebView drops postUrl: this one keeps what was posted. */
    @Implements(WebView.class)
    public static class PostRecordingWebView extends ShadowWebView {
        /**
         * These fields stay null until postUrl is called, and a later call overwrites them.
         */
        String postedUrl;
        byte[] postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = postData;
        }
    }

    private static final String SYLLABUS = "http://api.campus-portal.example:7047/appserver/user/syllabusContent_query";

    private WebViewActivity open(Intent intent) {
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static Intent page(String title, String url) {
        return new Intent(Intent.ACTION_VIEW).putExtra("title", title).putExtra("url", url);
    }

    @Test
    public void showsTheTitleAndLoadsOrPostsThePage() {
        String about = "http://server.campus-app.example:7047/appweb/aboutus/";
        WebViewActivity activity = open(page("关于我们", about));
        assertEquals("关于我们", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // Without a "postData" extra, the URL is loaded directly.
        assertEquals(about, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // With a "postData" extra, the page is posted instead of loaded, and the body must match
        // the extra's bytes.
        activity = open(page("课程表总览", SYLLABUS).putExtra("postData", "className=药学2013(1)班"));
        PostRecordingWebView web = Shadow.extract(activity.findViewById(R.id.webView));
        assertEquals(SYLLABUS, web.postedUrl);
        assertArrayEquals("className=药学2013(1)班".getBytes(), web.postedData);
    }

    @Test
    public void aFilePickedInTheChooserReachesThePage() {
        WebViewActivity activity = open(page("工具", "http://server.app.example:7047/appserver/util.jsp"));
        WebView web = activity.findViewById(R.id.webView);
        Uri[][] received = new Uri[1][];
        // The callback stores the delivered array in received[0]. The chooser is started for a
        // result, and returning RESULT_OK with a data Uri must deliver an array holding exactly
        // that Uri.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, value -> received[0] = value, null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

        Uri file = Uri.parse("content://files/report.pdf");
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, received[0]);
    }

    @Test
    public void leavingAPushedPageOpensTheAppOtherwiseJustCloses() {
        // With "fromNotify" set to true, the back arrow finishes the screen and starts
        // LauncherActivity. Without it, system back only finishes and starts nothing.
        WebViewActivity activity = open(page("推送", SYLLABUS).putExtra("fromNotify", true));
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LauncherActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity = open(page("关于我们", SYLLABUS));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
