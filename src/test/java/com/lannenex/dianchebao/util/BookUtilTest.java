package com.lannenex.dianchebao.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.lannenex.dianchebao.AppTestBase;

import java.text.SimpleDateFormat;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** After-sale booking rule: a new booking's two reminders (21:00 the day before, 08:00 on the day) name its own date. */
public class BookUtilTest extends AppTestBase {

    private static Set<String> alarms(String bookDate) {
        Context app = RuntimeEnvironment.getApplication();
        BookUtil.book(app, bookDate, "上午");
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Set<String> set = new TreeSet<>();
        for (ShadowAlarmManager.ScheduledAlarm a
                : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
            set.add(f.format(a.triggerAtTime) + " " + shadowOf(a.operation).getSavedIntent().getStringExtra("book_date"));
        }
        return set;
    }

    @Test
    public void aNewBookingReplacesTheRemindersAndTheyNameItsDate() {
        alarms("2027-01-01");
        assertEquals(Set.of("2027-02-28 21:00 2027-03-01", "2027-03-01 08:00 2027-03-01"), alarms("2027-03-01"));
    }
}
