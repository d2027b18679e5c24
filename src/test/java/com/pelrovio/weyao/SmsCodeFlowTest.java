/*
 * Runs RegisterActivity and ForgetPasswodActivity against the server. askCode types a phone number
 * and asks for an SMS code, and sentCode reads that code back from the newest "SMSSDK" log line.
 * submit fills in the code and both passwords and clicks the title bar's right button.
 * assertLoggedInAs waits for the screen to finish into MainActivity with the phone saved. Each
 * test opens exactly one screen through open(), which keeps the controller for tearDown to
 * destroy. Steps that reach the server wait for their toast, while client-side form refusals read
 * the toast at once.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.pelrovio.weyao.activity.ForgetPasswodActivity;
import com.pelrovio.weyao.activity.LoginActivity;
import com.pelrovio.weyao.activity.MainActivity;
import com.pelrovio.weyao.activity.RegisterActivity;
import com.pelrovio.weyao.util.WeyaoProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Jobs 3 and 4: register, and reset a password, with the code that the SMS stand-in sent. */
@RunWith(RobolectricTestRunner.class)
public class SmsCodeFlowTest {
    private ActivityController<? extends Activity> controller;
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.server();
    }

    private void open(Class<? extends Activity> type) {
        controller = Robolectric.buildActivity(type).setup();
        activity = controller.get();
    }

    /** Closes the screen, so its SMS handler is unregistered as onDestroy does. */
    @After
    public void tearDown() {
        // Every test here calls open() first, which sets the controller this method uses.
        controller.pause().stop().destroy();
    }

    private void askCode(String phone) {
        ((EditText) activity.findViewById(R.id.ed_user_phone)).setText(phone);
        activity.findViewById(R.id.btn_get_sms_code).performClick();
    }

    private void waitForToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The text message: the stand-in logs the code under the tag "SMSSDK". */
    private String sentCode() {
        // The code is the last four characters of the newest SMSSDK line, so a line ending in
        // "…4821" yields "4821". At least one such line must exist.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("SMSSDK");
        String last = logs.get(logs.size() - 1).msg;
        return last.substring(last.length() - 4);
    }

    private void submit(String code, String password, String confirm) {
        ((EditText) activity.findViewById(R.id.et_sms_code)).setText(code);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((EditText) activity.findViewById(R.id.et_password_confirm)).setText(confirm);
        activity.findViewById(R.id.tv_right).performClick();
    }

    private void assertLoggedInAs(String phone) {
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(phone, WeyaoProfile.getUserPhone(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void newPhoneRegistersWithTheSentCodeAndLandsInMain() {
        open(RegisterActivity.class);
        assertEquals("注册", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        askCode("13700000001");
        waitForToast("验证码已发送");
        // Once a code has been sent, the phone field is disabled. In the refused case below it
        // stays enabled.
        assertFalse(activity.findViewById(R.id.ed_user_phone).isEnabled());
        submit(sentCode(), "pass01", "pass01");
        assertLoggedInAs("13700000001");
    }

    @Test
    public void registeredPhoneIsRefusedAndGetsNoCode() {
        open(RegisterActivity.class);
        // The SMSSDK lines are counted before asking, so an equal count afterwards shows that no
        // code was sent to an already registered phone.
        int sent = ShadowLog.getLogsForTag("SMSSDK").size();
        askCode(TestSupport.UNBOUND_PHONE);
        waitForToast("改手机号已存在，请直接登陆");
        assertEquals(sent, ShadowLog.getLogsForTag("SMSSDK").size());
        assertTrue(activity.findViewById(R.id.ed_user_phone).isEnabled());
    }

    @Test
    public void forgottenPasswordIsResetAfterAWrongCodeThenTheRightOne() {
        open(ForgetPasswodActivity.class);
        askCode("13800000003");
        waitForToast("验证码已发送");
        String code = sentCode();
        // This picks a code that is certain to differ from the real one: "1111" if the sent code
        // was "0000", and "0000" otherwise.
        submit(code.equals("0000") ? "1111" : "0000", "newpass", "newpass");
        waitForToast("验证码错误");
        submit(code, "newpass", "newpass");
        assertLoggedInAs("13800000003");
    }

    @Test
    public void resetRefusesAnUnknownPhone() {
        open(ForgetPasswodActivity.class);
        askCode("13612345678");
        waitForToast("手机号不存在");
    }

    @Test
    public void formIsCheckedBeforeTheCodeIsSubmitted() {
        open(ForgetPasswodActivity.class);
        // Submitting before any code is requested is refused at once. After a code is sent, a
        // two-digit code, an empty password and mismatched passwords are each refused on the
        // client, so "1234" need not match the sent code.
        submit("1234", "a", "a");
        assertEquals("请先获取验证码", ShadowToast.getTextOfLatestToast());
        askCode(TestSupport.UNBOUND_PHONE);
        waitForToast("验证码已发送");
        submit("12", "a", "a");
        assertEquals("验证码有误", ShadowToast.getTextOfLatestToast());
        submit("1234", "", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        submit("1234", "a", "b");
        assertEquals("两次密码输入不一致", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void backReturnsToLogin() {
        open(RegisterActivity.class);
        // The back arrow finishes the screen and starts LoginActivity.
        activity.findViewById(R.id.iv_left).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
