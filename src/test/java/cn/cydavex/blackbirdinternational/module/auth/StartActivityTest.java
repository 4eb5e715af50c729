package cn.cydavex.blackbirdinternational.module.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app starts from its manifest: the launcher screen sends a user nobody has logged in as to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    @Test
    public void launcherOpensLoginWhenNobodyIsLoggedIn() throws Exception {
        // Confirms the test runs the manifest's application class, so startup code runs as on a
        // device.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        Activity activity = AppRobot.launch();

        assertTrue(activity instanceof StartActivity);
        // With no stored User, the launcher starts the login screen and finishes itself, so Back
        // does not return to it.
        assertEquals(LoginActivity.class.getName(), AppRobot.nextScreen(activity));
        assertTrue(activity.isFinishing());
    }
}
