/*
 * Starts LauncherActivity and advances the main looper's clock to see which screen it opens and
 * when. It opens login when no phone is saved, and MainActivity with three tabs after a login.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.pelrovio.weyao.activity.LauncherActivity;
import com.pelrovio.weyao.activity.LoginActivity;
import com.pelrovio.weyao.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Job 1, and the README's start: the splash hands over after 2 s. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    private Intent startAndWait() {
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        // Nothing has started after 1.9 s, but 0.2 s more, 2.1 s in all, must bring the next
        // screen. So the handover falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(null, shadowOf(launcher.get()).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        System.out.println("LauncherActivity -> " + next.getComponent().getShortClassName());
        return next;
    }

    @Test
    public void opensLoginWhenNoPhoneIsSaved() {
        assertEquals(LoginActivity.class.getName(), startAndWait().getComponent().getClassName());
    }

    @Test
    public void opensMainScreenWithItsThreeTabsWhenAPhoneIsSaved() throws Exception {
        TestSupport.logIn(TestSupport.BOUND_PHONE);
        Intent next = startAndWait();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // MainActivity is built from the launcher's own intent, so the check covers the screen it
        // actually starts, and its pager must hold three pages.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        android.support.v4.view.ViewPager pager = main.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
    }
}
