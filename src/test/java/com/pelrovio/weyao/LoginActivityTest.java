/*
 * Drives LoginActivity under Robolectric against the CampusServer from TestSupport.server(). Each
 * test fills the phone and password fields through login(), clicks a button, and then checks
 * toasts, the data saved in WeyaoProfile, MiPushClient log lines and the next started activity.
 * Server answers arrive asynchronously, so checks that need one spin the main looper with
 * TestSupport.waitFor. Checks refused on the client read the toast right after the click. setUp
 * builds a fresh activity for every test, and the field lookups are bound to that instance.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.pelrovio.weyao.activity.LoginActivity;
import com.pelrovio.weyao.activity.MainActivity;
import com.pelrovio.weyao.activity.RegisterActivity;
import com.pelrovio.weyao.util.WeyaoProfile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Job 2: log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity activity;
    private EditText phone;
    private EditText password;

    @Before
    public void setUp() {
        // The server is started before the activity is built, so every request a test makes has a
        // server to answer it.
        TestSupport.server();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        phone = activity.findViewById(R.id.login_activity_et_useraccount);
        password = activity.findViewById(R.id.login_activity_et_userpassword);
    }

    /**
     * Both fields are set before the click, so the click handler reads these values. Empty strings
     * are passed as they are, which is how the empty-field refusal is tested.
     */
    private void login(String phoneText, String passwordText) {
        phone.setText(phoneText);
        password.setText(passwordText);
        activity.findViewById(R.id.login_activity_btn_login).performClick();
    }

    @Test
    public void goodPasswordSavesTheUserSetsThePushAccountAndOpensMain() {
        login(TestSupport.UNBOUND_PHONE, TestSupport.PASSWORD);
        // The activity finishing shows that the server's answer arrived and was handled, so the
        // assertions below only run after that.
        TestSupport.waitFor(() -> activity.isFinishing());
        assertEquals(TestSupport.UNBOUND_PHONE, WeyaoProfile.getUserPhone(activity));
        assertNotNull(WeyaoProfile.getCheckCode(activity));
        // Only the first MiPushClient log entry is checked, and it must mention the phone that
        // logged in.
        assertTrue(ShadowLog.getLogsForTag("MiPushClient").get(0).msg.contains(TestSupport.UNBOUND_PHONE));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void wrongPasswordAndUnknownPhoneShowTheServerAnswer() {
        login(TestSupport.UNBOUND_PHONE, "wrong");
        // The second attempt starts only after the first answer's toast has appeared, so the two
        // server messages cannot be confused on the shared activity.
        TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        login("13912345678", TestSupport.PASSWORD);
        TestSupport.waitFor(() -> "没有该帐号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.isFinishing());
        // A refused login must leave no phone saved in the profile.
        assertEquals(null, WeyaoProfile.getUserPhone(activity));
    }

    @Test
    public void emptyFieldsAndBadPhoneAreRefusedBeforeAnyRequest() {
        // There is no waitFor here, because these refusals are expected before any request, so
        // each toast exists as soon as the click returns.
        login("", "");
        String empty = ShadowToast.getTextOfLatestToast();
        login("12345", TestSupport.PASSWORD);
        String bad = ShadowToast.getTextOfLatestToast();
        // A count of 2 proves that each refused attempt showed exactly one toast, and the
        // differing texts separate the empty-field message from the bad-phone message.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(empty.equals(bad));
        // A ten-digit number, one short of the eleven digits in TestSupport's phones, gets the
        // same bad-phone message as the five-digit one. This is the third toast.
        login("1380000000", TestSupport.PASSWORD);
        assertEquals(3, ShadowToast.shownToastCount());
        assertEquals(bad, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearAndShowPasswordButtons() {
        View clearPhone = activity.findViewById(R.id.login_activity_iv_useraccount_textcancle);
        // Typing text makes the clear icon visible. Clicking it empties the field and sets the
        // icon to INVISIBLE, not GONE.
        phone.setText("138");
        assertEquals(View.VISIBLE, clearPhone.getVisibility());
        clearPhone.performClick();
        assertEquals("", phone.getText().toString());
        assertEquals(View.INVISIBLE, clearPhone.getVisibility());

        password.setText("secret");
        View show = activity.findViewById(R.id.login_activity_iv_userpassword_textvisible);
        // The show button toggles the input type: the first click switches to plain
        // TYPE_CLASS_TEXT, and the second click restores the password variation bit.
        show.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        show.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        activity.findViewById(R.id.login_activity_iv_userpassword_textcancle).performClick();
        assertEquals("", password.getText().toString());
    }

    @Test
    public void registerLinkOpensRegisterActivity() {
        // The register link both starts RegisterActivity and finishes the login screen.
        activity.findViewById(R.id.login_activity_tv_register).performClick();
        assertEquals(RegisterActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
