/*
 * Drives FeedbackActivity against the test campus server. One test covers the refusal of empty
 * text, the remaining-character counter and a successful submit. The other shows that a check code
 * replaced by a newer login is rejected.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.pelrovio.weyao.activity.FeedbackActivity;
import com.pelrovio.weyao.util.WeyaoProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import campusserver.CampusServer;

/** Job 10: feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Test
    public void emptyTextIsRefusedThenTheSuggestionIsSentAndTheScreenCloses() throws Exception {
        CampusServer server = TestSupport.server();
        TestSupport.logIn(TestSupport.UNBOUND_PHONE);
        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // tv_right acts as submit, and an empty field is refused with a toast.
        activity.findViewById(R.id.tv_right).performClick();
        assertEquals("请输入内容再提交~", ShadowToast.getTextOfLatestToast());

        EditText content = activity.findViewById(R.id.feedback_activity_et_content);
        content.setText("课表能加上考试安排吗");
        // The 10 characters entered leave 110, so the counter counts down from 120.
        assertEquals("还可以发表110个字", ((TextView) activity.findViewById(R.id.feedback_activity_tv_remind)).getText().toString());
        activity.findViewById(R.id.tv_right).performClick();
        // Sending is asynchronous, so the test waits for the screen to finish before reading the
        // toast.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("提交成功！", ShadowToast.getTextOfLatestToast());
        // The server records each suggestion as the phone followed by the text.
        assertTrue(server.suggestions.stream().anyMatch(s -> s[0].equals(TestSupport.UNBOUND_PHONE) && s[1].equals("课表能加上考试安排吗")));
    }

    @Test
    public void aCheckCodeMadeStaleByALaterLoginIsRefused() throws Exception {
        TestSupport.logIn(TestSupport.UNBOUND_PHONE);
        String stale = WeyaoProfile.getCheckCode(TestSupport.context());
        // The second login issues a new code, and the first one is then written back, so the
        // activity sends the stale code.
        TestSupport.logIn(TestSupport.UNBOUND_PHONE);
        TestSupport.saveUser(TestSupport.UNBOUND_PHONE, stale);

        FeedbackActivity activity = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.feedback_activity_et_content)).setText("hello");
        activity.findViewById(R.id.tv_right).performClick();
        TestSupport.waitFor(() -> "用户请求不合法".equals(ShadowToast.getTextOfLatestToast()));
        // A refused submit leaves the screen open.
        assertFalse(activity.isFinishing());
    }
}
