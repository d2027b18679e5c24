/*
 * Opens MainActivity as the bound user and checks two of its tabs. The tool tab's WebView loads
 * nothing until the tab is shown, keeps the refresh spinner on until progress reaches 100, and
 * hands other links to WebViewActivity. The message tab fills its list with the college's messages
 * only when it is first shown. The last test counts Volley NetworkDispatcher threads across a
 * screen's life and expects them to return to their earlier count once the screen is destroyed.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.android.volley.NetworkDispatcher;
import com.pelrovio.weyao.activity.MainActivity;
import com.pelrovio.weyao.activity.WebViewActivity;
import com.pelrovio.weyao.fragment.MessageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

/** Jobs 8 and 9: the tool tab and the message tab. */
@RunWith(RobolectricTestRunner.class)
public class ToolAndMessageFragmentTest {
    private static final String TOOL_URL = "http://server.app.example:7047/appserver/util.jsp";

    private MainActivity open() throws Exception {
        TestSupport.logIn(TestSupport.BOUND_PHONE);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The refresh layout that holds the given view. */
    private static SwipeRefreshLayout refreshOf(View view) {
        // Both the WebView and the ListView are expected to be direct children of their
        // SwipeRefreshLayout, otherwise the cast fails.
        return (SwipeRefreshLayout) view.getParent();
    }

    @Test
    public void toolPageLoadsWhenShownOtherLinksOpenWebViewAndSpinnerStopsAt100() throws Exception {
        MainActivity activity = open();
        WebView web = activity.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(web);
        // The WebView loads nothing while the tool tab is hidden, and the spinner starts with the
        // load.
        assertEquals(null, shadow.getLastLoadedUrl());
        activity.findViewById(R.id.ll_tab_tool).performClick();
        assertEquals(TOOL_URL, shadow.getLastLoadedUrl());
        assertTrue(refreshOf(web).isRefreshing());

        // Progress at 60 keeps the spinner running, and only 100 stops it.
        shadow.getWebChromeClient().onProgressChanged(web, 60);
        assertTrue(refreshOf(web).isRefreshing());
        shadow.getWebChromeClient().onProgressChanged(web, 100);
        assertFalse(refreshOf(web).isRefreshing());

        String other = "http://server.campus-app.example:7047/appweb/aboutus/";
        // A link other than the tool page is taken over and opened in WebViewActivity with the
        // "url" extra. The tool URL itself starts no activity.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, other));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(other, opened.getStringExtra("url"));
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, TOOL_URL);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void messagesOfTheStudentsCollegeAreListedWhenTheTabIsFirstShown() throws Exception {
        MainActivity activity = open();
        ListView list = activity.findViewById(R.id.lv_message);
        // The test waits until the student's college has been stored, then checks that the list
        // still has no adapter because the tab has not been shown.
        TestSupport.waitFor(() -> "药学院".equals(com.pelrovio.weyao.util.WeyaoProfile.getStudent(activity).getCollege()));
        assertEquals(null, list.getAdapter());
        activity.findViewById(R.id.ll_tab_message).performClick();
        TestSupport.waitFor(() -> list.getAdapter() != null);
        assertFalse(refreshOf(list).isRefreshing());
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second of the two messages, and its title is passed on as the "title"
        // extra.
        list.performItemClick(null, 1, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("药学院实验室安全培训", opened.getStringExtra("title"));
    }

    private static long liveDispatchers() {
        // Counts every live thread in the JVM that is a NetworkDispatcher.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    @Test
    public void closingTheMainScreenStopsTheRequestThreadsOfItsTabs() throws Exception {
        TestSupport.logIn(TestSupport.BOUND_PHONE);
        // The baseline is taken before the screen exists, so threads left by earlier code are not
        // counted against it.
        long before = liveDispatchers();
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentManager fragments = main.get().getSupportFragmentManager();
        // Detaching and reattaching the message fragment makes its view a second time, and
        // destroying the screen must still bring the thread count back to the baseline.
        for (Fragment tab : fragments.getFragments()) {
            if (tab instanceof MessageFragment) {
                // Its view is made again, as when the pager takes it out of range and back.
                fragments.beginTransaction().detach(tab).commitNow();
                fragments.beginTransaction().attach(tab).commitNow();
            }
        }
        main.pause().stop().destroy();
        TestSupport.waitFor(() -> liveDispatchers() == before);
    }
}
