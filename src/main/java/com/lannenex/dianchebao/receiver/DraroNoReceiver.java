/*
 * Turns the booking broadcast that BookUtil schedules with AlarmManager into a status-bar
 * reminder. onReceive filters on Constants.BOOK_ACTION and hands the intent to notificationBook.
 * notificationBook puts the book_date extra into the message text and opens HomeActivity when the
 * reminder is tapped.
 */
package com.lannenex.dianchebao.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lannenex.dianchebao.R;
import com.lannenex.dianchebao.activity.HomeActivity;
import com.lannenex.dianchebao.util.Constants;
import com.lannenex.dianchebao.util.LogUtil;

public class DraroNoReceiver extends BroadcastReceiver {

    /**
     * Broadcasts with any other action are ignored and not logged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Constants.BOOK_ACTION.equals(intent.getAction())) {
            LogUtil.debug("DraroNoReceiver.onReceive()," + Constants.BOOK_ACTION);
            notificationBook(context, intent);
        }
    }

    /**
     * 预约通知
     *
     * @param context 应用管理context
     */
    private void notificationBook(Context context, Intent intent) {
        // 获得notification管理
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification
        Notification notification = new Notification(R.drawable.ic_launcher, context.getString(R.string.app_name)
                + "提醒", System.currentTimeMillis());
        // 自动取消
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        // 点击通知后打开首页
        Intent intentItem = new Intent(context, HomeActivity.class);
        // NEW_TASK is required because a receiver context has no activity task; CLEAR_TOP clears
        // any activities above an existing HomeActivity.
        intentItem.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using app_name as the request code means every reminder reuses one PendingIntent, which
        // FLAG_UPDATE_CURRENT updates in place.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, R.string.app_name, intentItem, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置消息标题，消息内容
        notification.setLatestEventInfo(context, context.getString(R.string.app_name) + "提醒", String.format(
                "您于%s提交了销售预约，请按时到店办理哦", intent.getStringExtra("book_date")), pendingIntent);
        // 创建新的通知信息。notificationId是唯一的，如果下次发出的通知id和这次一样则会覆盖这个notification
        notificationManager.notify(R.string.app_name, notification);
    }

}
