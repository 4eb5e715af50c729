/*
 * Posts local notifications through one process-wide instance. Each call creates or reuses the
 * notification channel and takes a fresh id from the shared counter. That id serves both as the
 * notification id and as the PendingIntent request code. Calls are synchronized, so two threads
 * never get the same id.
 */
package cn.cydavex.blackbirdinternational.util;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.message.MessageConstant;
import cn.cydavex.blackbirdinternational.module.message.bean.LinkParam;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentInfoActivity;

/**
 * 本地通知：每条通知用新的 id，多条同时存在不互相覆盖。
 */
public class LocalNotificationHelper {

    private static LocalNotificationHelper instance;

    private final Context context;
    private int notificationId = 0;

    private LocalNotificationHelper(Context context) {
        // The application context is kept, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized LocalNotificationHelper getInstance() {
        if (instance == null) {
            instance = new LocalNotificationHelper(AppApplication.getContext());
        }
        return instance;
    }

    /**
     * 发送一条通知。linkParam 的 action 为 "segment" 且 id 是数字时，点通知打开该路段的详情页；其他情况点了只关闭通知。
     */
    public synchronized void sentNotification(String title, String content, LinkParam linkParam) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelId = context.getString(R.string.default_notification_channel_id);
        // Channels exist only from Android O. Creating a channel with an id that already exists
        // changes nothing, so repeating this on each call keeps a single channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "Message", NotificationManager.IMPORTANCE_DEFAULT);
            manager.createNotificationChannel(channel);
        }
        // The counter is incremented before use, so the first id is 1. A new id keeps earlier
        // notifications on screen instead of replacing them.
        notificationId++;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(content))
                .setSmallIcon(R.drawable.icon_app_logo)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true);
        // isNumber guarantees digits only before parseLong. Any other link gets no content intent,
        // and setAutoCancel makes a tap simply dismiss the notification.
        if (linkParam != null && MessageConstant.PARAM_SEGMENT.equals(linkParam.getAction())
                && StringUtil.isNumber(linkParam.getId())) {
            Intent intent = new Intent(context, SegmentInfoActivity.class);
            // The activity is started from the application context rather than an Activity, and
            // that requires a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("segmentId", Long.parseLong(linkParam.getId()));
            // From Android S a PendingIntent must declare its mutability, so FLAG_IMMUTABLE is
            // added there.
            int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                    ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                    : PendingIntent.FLAG_UPDATE_CURRENT;
            // The distinct request code keeps each pending intent separate, so FLAG_UPDATE_CURRENT
            // does not rewrite the segmentId of an older notification.
            builder.setContentIntent(PendingIntent.getActivity(context, notificationId, intent, flags));
        }
        manager.notify(notificationId, builder.build());
    }
}
