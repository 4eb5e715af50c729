package cn.cydavex.blackbirdinternational;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The app's start (README "Start"): starts the server stand-in, boots the app from its manifest
 * (AppApplication, then the launcher activity through its launch intent) and prints what each screen
 * it reaches shows. Not part of the test run: started with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Prints the address StubServer.start returns.
        System.out.println("server stand-in at " + StubServer.start());
        try {
            Activity screen = AppRobot.launch();
            // At most five screens. The loop stops at the first screen that starts nothing.
            for (int i = 0; i < 5 && screen != null; i++) {
                System.out.println("== " + screen.getClass().getSimpleName() + " ==");
                System.out.println(AppRobot.screen(screen));
                // nextScreen is checked first, because follow would wait 30 s and fail when no
                // screen was started.
                screen = AppRobot.nextScreen(screen) == null ? null : AppRobot.follow(screen);
            }
        } finally {
            StubServer.stop();
        }
    }
}
