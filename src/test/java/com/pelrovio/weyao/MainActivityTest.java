/*
 * Exercises MainActivity after TestSupport.logIn has saved a user returned by the server. open()
 * logs in first and then builds the screen; the tests then read tab icons, the slide menu's scroll
 * offset, the bind prompt, dialogs, the DownloadManager queue, the app's database and MiPushClient
 * logs. Answers from the server are asynchronous, so checks that depend on them loop through
 * TestSupport.waitFor. Dialog buttons are clicked through clickPositive, which idles the main
 * looper so the click's posted work runs before the assertions. BOUND_PHONE comes back already
 * bound to a student, UNBOUND_PHONE does not, and 13800000004 starts unbound and is bound during a
 * test.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrovio.weyao.activity.FeedbackActivity;
import com.pelrovio.weyao.activity.LoginActivity;
import com.pelrovio.weyao.activity.MainActivity;
import com.pelrovio.weyao.activity.WebViewActivity;
import com.pelrovio.weyao.ui.WeyaoSlideLayout;
import com.pelrovio.weyao.util.WeyaoDatabase;
import com.pelrovio.weyao.util.WeyaoProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/** Jobs 5, 6, 12 and 13: the main screen, binding, the update check and logging out. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    /**
     * The user is saved before the activity is built, so the screen starts out as that user.
     */
    private void open(String phone) throws Exception {
        TestSupport.logIn(phone);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private TextView bindPrompt() {
        return activity.findViewById(R.id.tv_bind_prompt);
    }

    /**
     * Returns the drawable resource id the tab's ImageView was created from, so icons are compared
     * as R.drawable ids rather than as pixels.
     */
    private int tabIcon(int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Draws the whole window into an off-screen 480×800 bitmap. View.draw calls computeScroll,
     * which gives the slide layout's scroller a chance to move.
     */
    private void draw() {
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        activity.getWindow().getDecorView().draw(new Canvas(bitmap));
    }

    /**
     * Advances the main looper by 600 ms of animation time and then draws twice before reading
     * scrollX. The tests expect the slide to have settled by then.
     */
    private int slideAfterAnimation() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        draw();
        draw();
        return activity.<WeyaoSlideLayout>findViewById(R.id.slide_layout).getScrollX();
    }

    @Test
    public void tabsFollowThePagerAndTheMenuSlidesAndShowsTheBoundStudent() throws Exception {
        open(TestSupport.BOUND_PHONE);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        // The plain drawable marks the selected tab and the "_pressed" drawable marks the others.
        // Clicking the tool tab moves the pager to item 1 and swaps the icons. Setting item 2
        // directly on the pager, with no click, must update the icons too.
        assertEquals(R.drawable.main_tab_home, tabIcon(R.id.iv_tab_main));
        activity.findViewById(R.id.ll_tab_tool).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.drawable.main_tab_tool, tabIcon(R.id.iv_tab_tool));
        assertEquals(R.drawable.main_tab_home_pressed, tabIcon(R.id.iv_tab_main));
        pager.setCurrentItem(2, false);
        assertEquals(R.drawable.main_tab_message, tabIcon(R.id.iv_tab_message));
        assertEquals(R.drawable.main_tab_tool_pressed, tabIcon(R.id.iv_tab_tool));

        activity.findViewById(R.id.img_left).performClick();
        // Child 0 of the slide layout is the menu. Opening the menu scrolls by its full width, so
        // scrollX becomes -menuWidth, and closing returns it to 0. Checking that menuWidth is
        // greater than 0 rules out a match where -0 equals 0.
        int menuWidth = activity.<WeyaoSlideLayout>findViewById(R.id.slide_layout).getChildAt(0).getMeasuredWidth();
        assertTrue(menuWidth > 0);
        assertEquals(-menuWidth, slideAfterAnimation());
        activity.findViewById(R.id.img_left).performClick();
        assertEquals(0, slideAfterAnimation());

        // The bind status comes from the server. After it arrives, the prompt shows the bound
        // student's name, the push client subscribes to the class topic, and the student is stored
        // in the profile.
        TestSupport.waitFor(() -> "李明".equals(bindPrompt().getText().toString()));
        assertTrue(ShadowLog.getLogsForTag("MiPushClient").stream().anyMatch(l -> l.msg.equals("subscribe 药学2013(1)班")));
        assertEquals("李明", WeyaoProfile.getStudent(activity).getStuName());
    }

    @Test
    public void bindingChecksTheFormThenBindsAndShowsTheStudent() throws Exception {
        open("13800000004");
        TestSupport.waitFor(() -> "点击绑定教务处".equals(bindPrompt().getText().toString()));
        // btn_logo opens the bind dialog. The form is checked in order: a nine-digit student id is
        // refused, then a ten-digit id with no password is refused, both without a request. A
        // wrong password goes to the server, and its refusal leaves the dialog open.
        activity.findViewById(R.id.btn_logo).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText id = dialog.findViewById(R.id.et_stu_id);
        EditText password = dialog.findViewById(R.id.et_stu_pwd);

        id.setText("201320020");
        dialog.findViewById(R.id.btn_bind).performClick();
        assertEquals("学号不正确", ShadowToast.getTextOfLatestToast());
        id.setText("2013200202");
        dialog.findViewById(R.id.btn_bind).performClick();
        assertEquals("请填写密码", ShadowToast.getTextOfLatestToast());
        password.setText("wrong");
        dialog.findViewById(R.id.btn_bind).performClick();
        TestSupport.waitFor(() -> "教务处用户名或密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(dialog.isShowing());

        // The right password binds the account: the dialog closes, the prompt shows the student's
        // name, the profile holds the college, and the push client subscribes to the college
        // topic.
        password.setText("jwc456");
        dialog.findViewById(R.id.btn_bind).performClick();
        TestSupport.waitFor(() -> "陈静".equals(bindPrompt().getText().toString()));
        assertFalse(dialog.isShowing());
        assertEquals("护理学院", WeyaoProfile.getStudent(activity).getCollege());
        assertTrue(ShadowLog.getLogsForTag("MiPushClient").stream().anyMatch(l -> l.msg.equals("subscribe 护理学院")));
    }

    @Test
    public void newerVersionIsDownloadedAndAForeignPackageIsDeleted() throws Exception {
        open(TestSupport.UNBOUND_PHONE);
        // The external storage state is set to MEDIA_MOUNTED before the update check is triggered.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        activity.findViewById(R.id.ll_setting3).performClick();
        // A ProgressDialog can be the latest dialog while the check is running, so the wait
        // continues until a non-progress alert with the release notes appears.
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().contains("新增课程表总览"));
        // Confirming the alert queues one download. Its id and URI are read from the first row of
        // the DownloadManager query.
        clickPositive(dialog);
        assertEquals("正在下载新版本...", ShadowToast.getTextOfLatestToast());
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        long id;
        try (Cursor download = manager.query(new DownloadManager.Query())) {
            assertTrue(download.moveToFirst());
            id = download.getLong(download.getColumnIndex(DownloadManager.COLUMN_ID));
            assertEquals("http://server.app.example:7047/download/weyao.apk",
                    download.getString(download.getColumnIndex(DownloadManager.COLUMN_URI)));
        }

        // A file that is not an APK is written under the app's package file name in the public
        // Downloads directory. The completion broadcast below carries the queued id, and after the
        // looper idles, the app must report the failed check and delete the file.
        File apk = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "微广药.apk");
        apk.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write("not a package".getBytes());
        }
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("安装包校验失败", ShadowToast.getTextOfLatestToast());
        assertFalse(apk.exists());
    }

    @Test
    public void logOutDropsPushAccountProfileAndTheUsersRows() throws Exception {
        open(TestSupport.BOUND_PHONE);
        WeyaoDatabase database = new WeyaoDatabase(activity);
        String[] phone = {TestSupport.BOUND_PHONE};
        // 7 is the combined row count in syllabus and syllabus_detail for the bound phone. Waiting
        // for it ensures the rows are written before logout, so the 0 afterwards means they were
        // deleted rather than not yet stored.
        TestSupport.waitFor(() -> count(database, phone) == 7);
        activity.findViewById(R.id.tv_exit_login).performClick();
        clickPositive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(0, count(database, phone));
        assertNull(WeyaoProfile.getUserPhone(activity));
        // After logout, getStudent still returns an object, but its class field is null.
        assertNull(WeyaoProfile.getStudent(activity).getStuClass());
        assertTrue(ShadowLog.getLogsForTag("MiPushClient").stream().anyMatch(l -> l.msg.equals("unsetUserAccount " + TestSupport.BOUND_PHONE)));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Idling after the click runs whatever the click posted to the main looper before the caller
     * asserts.
     */
    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A single query adds the counts from both tables, and phone[0] is bound to both placeholders.
     */
    private static int count(WeyaoDatabase database, String[] phone) {
        try (Cursor c = database.getReadableDatabase().rawQuery(
                "select (select count(*) from syllabus where user_phone=?) + (select count(*) from syllabus_detail where user_phone=?)",
                new String[]{phone[0], phone[0]})) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void answersArrivingAfterBackIsPressedAreDropped() throws Exception {
        TestSupport.logIn(TestSupport.BOUND_PHONE);
        ActivityController<MainActivity> controller;
        // The screen is built, backed out of and destroyed while this thread holds the server
        // object's monitor, so the whole life of the screen ends before the looper runs below.
        synchronized (TestSupport.server()) {
            controller = Robolectric.buildActivity(MainActivity.class).setup();
            controller.get().onBackPressed();
            controller.pause().stop().destroy();
        }
        // About a second of 20 ms sleeps with looper idles gives any late answer time to be
        // delivered. The prompt must still show its initial loading text.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("正在获取绑定状态...", controller.get().<TextView>findViewById(R.id.tv_bind_prompt).getText().toString());
    }

    @Test
    public void menuOpensFeedbackUpdateLogAndAboutUs() throws Exception {
        open(TestSupport.UNBOUND_PHONE);
        // ll_setting1 opens feedback, ll_setting2 opens the update log in WebViewActivity with its
        // title, and ll_setting4 opens the about-us page by URL. ll_setting3 is the update check
        // tested above.
        activity.findViewById(R.id.ll_setting1).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.ll_setting2).performClick();
        Intent log = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), log.getComponent().getClassName());
        assertEquals("更新日志", log.getStringExtra("title"));
        activity.findViewById(R.id.ll_setting4).performClick();
        assertEquals("http://server.campus-app.example:7047/appweb/aboutus/", shadowOf(activity).getNextStartedActivity().getStringExtra("url"));
    }
}
