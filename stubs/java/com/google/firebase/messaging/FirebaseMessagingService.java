// Stand-in for Firebase Cloud Messaging com.google.firebase.messaging.FirebaseMessagingService (not
// served by Maven Central): the service that FCM would hand pushes and new tokens to. Nothing pushes
// here; a test delivers a RemoteMessage by calling onMessageReceived on the app's subclass.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    public void onDeletedMessages() {
    }
}
