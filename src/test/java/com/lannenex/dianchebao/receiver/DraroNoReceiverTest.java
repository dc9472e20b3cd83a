package com.lannenex.dianchebao.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lannenex.dianchebao.AppTestBase;
import com.lannenex.dianchebao.activity.HomeActivity;
import com.lannenex.dianchebao.util.BookUtil;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The booking reminder's broadcast posts a notification that opens the home screen. */
public class DraroNoReceiverTest extends AppTestBase {

    @Test
    public void firedReminderPostsANotificationOpeningHome() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        BookUtil.book(app, "2027-03-10", "下午");
        shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().get(0).operation.send();
        idle();
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("电车宝提醒", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("您于2027-03-10提交了销售预约，请按时到店办理哦", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.FLAG_AUTO_CANCEL, n.flags & Notification.FLAG_AUTO_CANCEL);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(HomeActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP, open.getFlags());
    }
}
