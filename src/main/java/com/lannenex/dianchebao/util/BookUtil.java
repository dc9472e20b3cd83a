/*
 * Schedules two booking reminders through AlarmManager: one at 21:00 on the day before the booked
 * date and one at 08:00 on the date itself. Both fire a broadcast with Constants.BOOK_ACTION and
 * the book_date and book_time extras, which DraroNoReceiver turns into a notification. parse
 * supplies the base day for each alarm.
 */
package com.lannenex.dianchebao.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class BookUtil {

    public static void book(Context context, String bookDate, String bookTime) {
        // 设置闹钟
        int requestCode = 100;
        Intent intent = new Intent();
        intent.setAction(Constants.BOOK_ACTION);
        intent.putExtra("book_date", bookDate);
        intent.putExtra("book_time", bookTime);
        // Request codes 100 and 101 keep the two PendingIntents distinct; with one shared code,
        // the second alarm would replace the first.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar nightTime = parse(bookDate);
        // Calendar.add rolls over the month and year, so a booked day 01 moves back to the last
        // day of the previous month.
        nightTime.add(Calendar.DATE, -1);
        nightTime.set(Calendar.HOUR_OF_DAY, 21);
        logTime(nightTime);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, nightTime.getTimeInMillis(), pendingIntent);

        pendingIntent = PendingIntent.getBroadcast(context, requestCode++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar morningTime = parse(bookDate);
        morningTime.set(Calendar.HOUR_OF_DAY, 8);
        logTime(morningTime);
        alarmManager.set(AlarmManager.RTC_WAKEUP, morningTime.getTimeInMillis(), pendingIntent);
    }

    private static void logTime(Calendar calendar) {
        // hh is the 12-hour field, so 21:00 prints as 09; the next line logs HOUR_OF_DAY, which
        // shows 21.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        LogUtil.debug("test---------" + format.format(calendar.getTime()));
        LogUtil.debug("test---------" + calendar.get(Calendar.HOUR_OF_DAY));
    }

    private static Calendar parse(String bookDate) {
        Calendar calendar = Calendar.getInstance();
        String pattern = "^(\\d{4})-(\\d{2})-(\\d{2})";
        Pattern pat = Pattern.compile(pattern);
        Matcher matcher = pat.matcher(bookDate);
        matcher.find();
        int count = matcher.groupCount();
        if (count == 3) {
            String yearS = matcher.group(1);
            String monthS = matcher.group(2);
            String dayS = matcher.group(3);
            int year = Integer.valueOf(yearS.trim());
            // Calendar months count from zero, so month digits 03 become 2.
            int month = Integer.valueOf(monthS.trim()) - 1;
            int day = Integer.valueOf(dayS.trim());
            // Hour and minute are set to 0, while seconds and milliseconds keep the values they
            // had from getInstance.
            calendar.set(year, month, day, 0, 0);
        }
        return calendar;
    }

}
