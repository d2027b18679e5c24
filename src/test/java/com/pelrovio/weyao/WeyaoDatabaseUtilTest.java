/*
 * Runs WeyaoDatabaseUtil on a SQLite database opened through WeyaoDatabase, switching the
 * signed-in phone with TestSupport.saveUser between steps. One phone saves versions and syllabus
 * lists, a second phone saves and deletes its own, and switching back shows the first phone's
 * latest data untouched.
 */
package com.pelrovio.weyao;

import static org.junit.Assert.assertEquals;

import com.pelrovio.weyao.bean.SyllabusDetail;
import com.pelrovio.weyao.util.WeyaoDatabase;
import com.pelrovio.weyao.util.WeyaoDatabaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The syllabus rows that the home tab and logging out rest on are kept per phone. */
@RunWith(RobolectricTestRunner.class)
public class WeyaoDatabaseUtilTest {

    /**
     * Every course shares class and periods; only courseName (N0, N1, ...) and courseWeekDay
     * differ, so a row's weekday tells which call stored it.
     */
    private static List<SyllabusDetail> courses(int... weekDays) {
        Map<String, Object>[] rows = new Map[weekDays.length];
        for (int i = 0; i < weekDays.length; i++) {
            rows[i] = new HashMap<>();
            rows[i].put("className", "C");
            rows[i].put("courseName", "N" + i);
            for (String key : new String[]{"courseFrom", "courseTo", "courseWeekFrom", "courseWeekTo"}) rows[i].put(key, 1.0);
            rows[i].put("courseWeekDay", (double) weekDays[i]);
        }
        return new SyllabusDetail().parseMapList((List) Arrays.asList(rows));
    }

    @Test
    public void versionsAndDetailsArePerPhoneAndReplacedAndDeletedOnlyForTheCurrentOne() {
        WeyaoDatabaseUtil database = new WeyaoDatabaseUtil(new WeyaoDatabase(TestSupport.context()).getWritableDatabase());
        TestSupport.saveUser("13800000011", null);
        assertEquals(0, database.getLocalSyllabusVersion());
        database.saveOrUpdateSyllabusVersion(2);
        // Saving twice keeps only the later value: 3, not 2, is read back below.
        database.saveOrUpdateSyllabusVersion(3);
        assertEquals(1, database.saveOrUpdateSyllabusDetail(courses(1, 2, 5)));
        // This list replaces the first instead of adding to it: two rows come back below, not
        // five.
        assertEquals(1, database.saveOrUpdateSyllabusDetail(courses(3, 4)));

        TestSupport.saveUser("13800000012", null);
        assertEquals(0, database.getLocalSyllabusVersion());
        database.saveOrUpdateSyllabusVersion(7);
        database.saveOrUpdateSyllabusDetail(courses(1));
        database.deleteUserRelate();
        assertEquals(0, database.getSyllabusDetails().size());

        TestSupport.saveUser("13800000011", null);
        assertEquals(3, database.getLocalSyllabusVersion());
        List<SyllabusDetail> kept = database.getSyllabusDetails();
        assertEquals(2, kept.size());
        // Rows come back in saved order, so index 1 is the weekday-4 course of courses(3, 4).
        assertEquals(Integer.valueOf(4), kept.get(1).getCourseWeekDay());
    }
}
