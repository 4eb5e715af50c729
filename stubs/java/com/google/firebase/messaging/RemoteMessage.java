// Stand-in for Firebase Cloud Messaging com.google.firebase.messaging.RemoteMessage (not served by
// Maven Central): a push message, with its notification part (title and body) when it has one.
package com.google.firebase.messaging;

public final class RemoteMessage {
    private final Notification notification;

    /** A message whose notification part is notification (null for a data-only message). */
    public RemoteMessage(Notification notification) {
        this.notification = notification;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {
        private final String title;
        private final String body;

        public Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
