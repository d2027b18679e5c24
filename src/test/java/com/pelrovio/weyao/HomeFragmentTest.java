/*
 * Exercises MainActivity's home tab against the test server and a real local database. It covers
 * banner paging and clicks, the syllabus row for each weekday, bound and unbound users, the offer
 * of a newer syllabus version, refused details, pull-to-refresh over the banners, and ribbon
 * drawing. Helpers log in and build the activity, wait for the refresh indicator to go off, and
 * step the weekday arrow. The indicator going off is the tests' signal that loading has finished.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelrovio.weyao.activity.MainActivity;
import com.pelrovio.weyao.activity.WebViewActivity;
import com.pelrovio.weyao.bean.Student;
import com.pelrovio.weyao.bean.SyllabusDetail;
import com.pelrovio.weyao.fragment.HomeFragment;
import com.pelrovio.weyao.ui.RotateView;
import com.pelrovio.weyao.ui.WeyaoRefreshLayout;
import com.pelrovio.weyao.ui.DotIndicator;
import com.pelrovio.weyao.util.WeyaoDatabase;
import com.pelrovio.weyao.util.WeyaoDatabaseUtil;
import com.pelrovio.weyao.util.WeyaoProfile;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Job 7: the home tab's banners, syllabus row and notices. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Set by open or directly by a test, and every helper reads its views from it.
     */
    private MainActivity activity;

    private void open(String phone) throws Exception {
        TestSupport.logIn(phone);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void waitForRefreshEnd() {
        SwipeRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // Loading is asynchronous, so the helper polls until the indicator goes off.
        TestSupport.waitFor(() -> !refresh.isRefreshing());
    }

    private TextView prompt() {
        return activity.findViewById(R.id.tv_syllabus_prompt);
    }

    /** Presses the next arrow until the row shows the given weekday (1 = Monday). */
    private void showDay(String weekday) {
        TextView title = activity.findViewById(R.id.tv_syllabus_title);
        // Seven presses at most cover a full week; the title ends with the weekday, from "一" to
        // "六" or "天".
        for (int i = 0; i < 7 && !title.getText().toString().endsWith(weekday); i++) {
            activity.findViewById(R.id.iv_syllabus_next).performClick();
        }
        assertTrue(title.getText().toString().endsWith(weekday));
    }

    @Test
    public void bannersNoticesAndTheStoredSyllabusShowForTheChosenDay() throws Exception {
        open(TestSupport.BOUND_PHONE);
        waitForRefreshEnd();

        ViewPager banners = activity.findViewById(R.id.vp_banner);
        // Five pages for three dots means the three banners plus one copy at each end, with the
        // first real banner at index 1.
        assertEquals(5, banners.getAdapter().getCount());
        assertEquals(1, banners.getCurrentItem());
        assertEquals(3, activity.<DotIndicator>findViewById(R.id.banner_indicator).getChildCount());
        DotIndicator dots = activity.findViewById(R.id.banner_indicator);
        banners.setCurrentItem(2, false);
        // Page 2 is the second banner, so dot 1 is focused and dot 0 is normal.
        assertEquals(R.drawable.dot_focused, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.dot_normal, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
        // Landing on an end copy jumps to the matching real page: 4 goes to 1 and 0 goes to 3.
        banners.setCurrentItem(4, false);
        assertEquals(1, banners.getCurrentItem());
        banners.setCurrentItem(0, false);
        assertEquals(3, banners.getCurrentItem());
        banners.setCurrentItem(1, false);
        for (int i = 0; i < banners.getChildCount(); i++) {
            // Every page is clicked, but only the first started activity is checked: an implicit
            // intent that resolves to WebViewActivity.
            banners.getChildAt(i).performClick();
        }
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.weyao.WEBVIEW", opened.getAction());
        assertEquals(WebViewActivity.class.getName(), activity.getPackageManager().resolveActivity(opened, 0).activityInfo.name);

        // The bound student's arrival starts a second syllabus load, which may end after the refresh.
        WeyaoDatabaseUtil database = new WeyaoDatabaseUtil(new WeyaoDatabase(activity).getWritableDatabase());
        // The test server's syllabus has six details at version 3.
        TestSupport.waitFor(() -> database.getSyllabusDetails().size() == 6);
        assertEquals(3, database.getLocalSyllabusVersion());
        ListView syllabus = activity.findViewById(R.id.lv_syllabus);
        // Monday has two courses, while Saturday has none, so the list is hidden and the happy
        // prompt shows instead.
        showDay("一");
        assertEquals(View.VISIBLE, syllabus.getVisibility());
        assertEquals(2, syllabus.getAdapter().getCount());
        showDay("六");
        assertEquals(View.INVISIBLE, syllabus.getVisibility());
        assertEquals(R.drawable.happy, shadowOf(prompt().getBackground()).getCreatedFromResId());
        showDay("天");
        // From Sunday, the next arrow wraps round to Monday, which again shows two rows.
        activity.findViewById(R.id.iv_syllabus_next).performClick();
        assertEquals(2, syllabus.getAdapter().getCount());

        ListView home = activity.findViewById(R.id.lv_home);
        assertEquals(4, home.getAdapter().getCount());
        // Position 2 of the four notices is the one with this title, and it opens WebViewActivity
        // by class rather than by action.
        home.performItemClick(null, 2, 0);
        Intent notice = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), notice.getComponent().getClassName());
        assertEquals("关于期末考试安排的通知", notice.getStringExtra("title"));
    }

    @Test
    public void unboundUserIsAskedToBindInsteadOfASyllabus() throws Exception {
        open(TestSupport.UNBOUND_PHONE);
        waitForRefreshEnd();
        assertEquals("绑定教务处后可以智能匹配你的课表哦~", prompt().getText().toString());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.lv_syllabus).getVisibility());
    }

    /** A returning user: the student and syllabus version 1 are stored already. */
    private WeyaoDatabaseUtil storeStudentAndVersion1() throws Exception {
        TestSupport.logIn(TestSupport.BOUND_PHONE);
        Student student = new Student();
        student.setStuName("李明");
        student.setStuClass("药学2013(1)班");
        WeyaoProfile.saveStudent(TestSupport.context(), student);
        WeyaoDatabaseUtil database = new WeyaoDatabaseUtil(new WeyaoDatabase(TestSupport.context()).getWritableDatabase());
        // Version 1 is below the server's 3, so starting the activity brings up the update
        // question.
        database.saveOrUpdateSyllabusVersion(1);
        return database;
    }

    private void answerUpdateQuestion(int button) {
        // The question is an AlertDialog shown after a server reply, so the helper waits for it
        // before pressing a button.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling the main looper runs the click's handler before the wait for the refresh begins.
        shadowOf(Looper.getMainLooper()).idle();
        waitForRefreshEnd();
    }

    @Test
    public void newerSyllabusVersionIsOfferedAndTakenOnlyWhenAccepted() throws Exception {
        WeyaoDatabaseUtil database = storeStudentAndVersion1();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Accepting downloads all six details and raises the stored version to 3, with the
        // indicator off afterwards.
        answerUpdateQuestion(DialogInterface.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> database.getSyllabusDetails().size() == 6);
        assertEquals(3, database.getLocalSyllabusVersion());
        assertFalse(((SwipeRefreshLayout) activity.findViewById(R.id.refresh_layout)).isRefreshing());
    }

    @Test
    public void declinedUpdateShowsTheStoredSyllabusAndKeepsItsVersion() throws Exception {
        WeyaoDatabaseUtil database = storeStudentAndVersion1();
        // A single stored Monday course, running from 1 to 2, stands for the old syllabus.
        SyllabusDetail stored = new SyllabusDetail();
        stored.setCourseWeekDay(1);
        stored.setCourseFrom(1);
        stored.setCourseTo(2);
        database.saveOrUpdateSyllabusDetail(Collections.singletonList(stored));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        answerUpdateQuestion(DialogInterface.BUTTON_NEGATIVE);
        showDay("一");
        // Declining keeps the one stored row and version 1.
        assertEquals(1, activity.<ListView>findViewById(R.id.lv_syllabus).getAdapter().getCount());
        assertEquals(1, database.getLocalSyllabusVersion());
    }

    @Test
    public void refreshEndsWhenTheSyllabusDetailsAreRefused() throws Exception {
        storeStudentAndVersion1().saveOrUpdateSyllabusVersion(0);
        // The server's lock is held around the start and the code swap. The test passes only if
        // the refresh ends after the details are refused.
        synchronized (TestSupport.server()) {
            activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            // The version is asked with the current check code, the details after it with a stale one.
            TestSupport.saveUser(TestSupport.BOUND_PHONE, "stale");
        }
        waitForRefreshEnd();
    }

    @Test
    public void aBannerSwipeLeavesPullToRefreshOnAndARefreshReplacesThePages() throws Exception {
        open(TestSupport.BOUND_PHONE);
        waitForRefreshEnd();
        ViewPager banners = activity.findViewById(R.id.vp_banner);
        // The number of page views before the refresh, kept to compare with the count afterwards.
        int pages = banners.getChildCount();
        banners.setCurrentItem(2, false);
        WeyaoRefreshLayout refresh = activity.findViewById(R.id.refresh_layout);
        // A down at y 100 followed by a move to y 400, 300 px downwards, must still be taken by
        // the refresh layout after the banner has moved to page 2.
        refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        assertTrue(refresh.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 100, 400, 0)));
        // Starts the refresh by hand, as a pull would, then calls the fragment's onRefresh
        // directly.
        refresh.setRefreshing(true);
        ((HomeFragment) activity.getSupportFragmentManager().getFragments().get(0)).onRefresh();
        waitForRefreshEnd();
        // An equal count means the refresh replaced the banner pages instead of adding to them.
        assertEquals(pages, banners.getChildCount());
    }

    @Test
    public void noticeRibbonIsDrawnInsideItsOwnBounds() {
        RotateView ribbon = new RotateView(TestSupport.context());
        // Laid out with left 100 and top 50, the ribbon is 60 by 60.
        ribbon.layout(100, 50, 160, 110);
        Canvas canvas = new Canvas();
        ribbon.draw(canvas);
        RectF bounds = new RectF();
        shadowOf(canvas).getDrawnPath(0).computeBounds(bounds, true);
        // The first drawn path spans 0 to 60 on both axes. It is in the view's own coordinates,
        // not offset by 100 and 50.
        assertEquals(new RectF(0, 0, 60, 60), bounds);
    }
}
