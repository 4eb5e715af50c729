// Stand-in for the Umeng push SDK's com.umeng.message.PushAgent (not served by Maven Central). There is
// no Umeng service here; starting the app's push statistics does nothing.
package com.umeng.message;

import android.content.Context;

public class PushAgent {
    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    /** Marks an app start for Umeng's statistics; there is no Umeng service here. */
    public void onAppStart() {
    }
}
