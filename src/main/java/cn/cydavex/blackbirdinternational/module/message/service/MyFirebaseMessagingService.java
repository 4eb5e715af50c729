/*
 * Handles Firebase Cloud Messaging callbacks. It saves each refreshed registration token locally
 * and turns incoming notification messages into an in-app event plus a system notification.
 * onMessageReceived posts a MessageUpdateEvent of type 1 on the default EventBus, then
 * sendNotification builds a notification that opens MessageActivity; three ShareUtil preferences
 * shape that notification. sendTokenToServer and handleCallback form a separate path: they
 * register the token using the stored user's session token, and clear the saved token when the
 * server answers ret 0.
 */
package cn.cydavex.blackbirdinternational.module.message.service;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.event.message.MessageUpdateEvent;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.CallBack;
import com.zhouyou.http.exception.ApiException;
import com.zhouyou.http.request.GetRequest;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMessagingService";


    /**
     * Firebase calls this when the registration token is created or rotated, and the new value
     * replaces whatever token was saved before.
     */
    @Override
    public void onNewToken(String token) {
        LogUtil.e(TAG, "------" + token);
        ShareUtil.saveFcmToken(this, token);
    }


    /**
     * Does nothing when LitePal holds no User row. Otherwise it sends a GET to bk_setDeviceToken
     * with the user's session token as "ton" and the FCM token as "code". Only a successful
     * response is acted on, because the start, completion and error callbacks are empty, so a
     * failed request leaves the saved token as it was.
     */
    private void sendTokenToServer(String token) {
        User user = LitePal.findFirst(User.class);
        if (user != null) {
            GetRequest request = EasyHttp.get("bk_setDeviceToken")
                    .params("ton", user.getToken())
                    .params("code", token);
            request.execute(new CallBack<String>() {
                @Override
                public void onStart() {

                }

                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(ApiException e) {

                }

                @Override
                public void onSuccess(String s) {
                    handleCallback(s);
                }
            });
        }
    }

    /**
     * Expects a JSON body with an integer "ret". A ret of 0 resets the saved FCM token to an empty
     * string, and any other value keeps it. An empty body returns early, and a body that is not
     * JSON or lacks "ret" throws JSONException, which is only printed.
     */
    private void handleCallback(String response) {
        if (StringUtil.isEmpty(response)) {
            return;
        }
        try {
            JSONObject jsonObject = new JSONObject(response);
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                ShareUtil.saveFcmToken(this, "");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Only messages with a notification payload and a non-empty body are handled. The event is
     * posted before sendNotification, so EventBus subscribers hear of the message even when the
     * preference below suppresses the system notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        if (remoteMessage.getNotification() != null && !StringUtil.isEmpty(remoteMessage.getNotification().getBody())) {
            LogUtil.e(TAG, remoteMessage.getNotification().getBody().toString());
            MessageUpdateEvent event = new MessageUpdateEvent();
            event.setType(1);
            EventBus.getDefault().post(event);
            sendNotification(remoteMessage);
        }
    }


    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }


    private void sendNotification(RemoteMessage remoteMessage) {
        if (remoteMessage != null && remoteMessage.getNotification() != null) {

            // Master switch: when "private_message" is off, no notification is built at all.
            boolean isPrivateMessageOpen = ShareUtil.getNotificationPreference("private_message");
            if (isPrivateMessageOpen) {
                LogUtil.e(TAG, "发送出去了～～～～" + remoteMessage.toString());
                boolean isSound = ShareUtil.getNotificationPreference("private_message_sound");
                boolean isVibrate = ShareUtil.getNotificationPreference("private_message_vibrate");
                Intent intent = new Intent(this, MessageActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // From Android 12 (API 31) a PendingIntent must declare its mutability, so that
                // branch adds FLAG_IMMUTABLE. The older branch uses FLAG_ONE_SHOT, so its intent
                // can be sent only once.
                PendingIntent contentPI;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    contentPI = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                } else {
                    contentPI = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                }
                String channelId = this.getString(R.string.default_notification_channel_id);
                NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                        .setContentTitle(remoteMessage.getNotification().getTitle())
                        .setContentText(remoteMessage.getNotification().getBody())
                        .setSmallIcon(R.drawable.icon_app_logo)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setWhen(System.currentTimeMillis())
                        .setContentIntent(contentPI)
                        .setAutoCancel(true);
                if (isSound) {
                    LogUtil.e(TAG, "isSound--true");
                    Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    notificationBuilder.setSound(soundUri);


                } else {
                    LogUtil.e(TAG, "isSound--false");
                }
                if (isVibrate) {
                    LogUtil.e(TAG, "isVibrate--true");
                    // Values are in milliseconds: wait 200, vibrate 300, pause 400, vibrate 500,
                    // played once.
                    long[] pattern = {200, 300, 400, 500};
                    notificationBuilder.setVibrate(pattern);
                } else {
                    LogUtil.e(TAG, "isVibrate--false");
                }
                NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
                // From Android 8 (API 26) notifications need a channel. Creating one with an
                // existing id does not change its importance, and on these versions the channel,
                // not the builder's sound, vibration and priority, decides how the notification
                // alerts.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel channel = new NotificationChannel(channelId, "Message", NotificationManager.IMPORTANCE_DEFAULT);
                    if (null != notificationManager) {
                        notificationManager.createNotificationChannel(channel);
                    }
                }
                if (null != notificationManager) {
                    // The fixed id 0 makes each new notification replace the previous one instead
                    // of stacking.
                    notificationManager.notify(0, notificationBuilder.build());
                }
            }
        }

    }
}
