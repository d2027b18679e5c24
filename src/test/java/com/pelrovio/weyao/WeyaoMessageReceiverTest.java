/*
 * Delivers a clicked push notification as the push SDK's receiver expects it, a broadcast carrying
 * a MiPushMessage, then checks what the app does with it. Content holding a link starts the web
 * view with the message's title and link, while empty content shows a toast and starts nothing.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelrovio.weyao.activity.WebViewActivity;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Job 14: a clicked push notification. */
@RunWith(RobolectricTestRunner.class)
public class WeyaoMessageReceiverTest {

    private static void push(String title, String content) {
        MiPushMessage message = new MiPushMessage();
        message.setTitle(title);
        message.setContent(content);
        // The message rides under EXTRA_MESSAGE, which PushMessageReceiver.onReceive hands to
        // onNotificationMessageClicked.
        TestSupport.context().sendBroadcast(new Intent("com.xiaomi.mipush.NOTIFICATION_MESSAGE_CLICKED")
                .setPackage(TestSupport.context().getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_MESSAGE, message));
        // Broadcasts are delivered on the main looper, so it is drained here before any assertion
        // looks for a started activity or toast.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aLinkOpensWebViewActivityMarkedAsFromANotification() {
        push("停课通知", "http://server.campus-app.example:7047/appweb/aboutus/");
        Intent opened = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("cn.weyao.WEBVIEW", opened.getAction());
        assertEquals("停课通知", opened.getStringExtra("title"));
        assertEquals("http://server.campus-app.example:7047/appweb/aboutus/", opened.getStringExtra("url"));
        assertTrue(opened.getBooleanExtra("fromNotify", false));
        // The intent names an action rather than a class, so resolving it through the package
        // manager shows which activity the manifest maps it to.
        assertEquals(WebViewActivity.class.getName(), TestSupport.context().getPackageManager().resolveActivity(opened, 0).activityInfo.name);
    }

    @Test
    public void aMessageWithoutALinkShowsAToast() {
        push("通知", "");
        assertEquals("该条推送无相关链接！", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
