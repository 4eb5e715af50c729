/*
 * Drives LoginActivity end to end against StubServer. Each test starts the stub, registers one
 * account, fills the email and password fields, clicks login and waits for the outcome, because
 * the answer arrives asynchronously. Success is checked through the MainActivity intent and the
 * User row stored with LitePal. Failure is checked through the login_fail toast, no started
 * activity and a User whose account id stays 0.
 */
package cn.cydavex.blackbirdinternational.presenter.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.auth.LoginActivity;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Logging in through the login screen and LoginPresenter against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerAccountsTest {

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        // Registered before every test so the logins have an account to match; the server is
        // stopped after each test.
        AppRobot.register("ann@example.com", "secret1", "Ann");
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void loginStoresTheUserAndOpensMain() {
        LoginActivity activity = loginWith("ann@example.com", "secret1");
        // waitFor polls until the activity has asked to start another, since the login answer
        // comes later.
        AppRobot.waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

        Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        User user = LitePal.findFirst(User.class);
        assertTrue(user.getAccountid() > 0);
        assertNotNull(user.getToken());
        assertEquals("Ann", user.getNickname());
        assertEquals("ann@example.com", user.getUsername());
        assertEquals("北京", user.getCityName());
    }

    @Test
    public void wrongPasswordOrUnknownUserFails() {
        String fail = RuntimeEnvironment.getApplication().getString(R.string.login_fail);
        // Covers both a known user with a wrong password and an unknown user; each must end in the
        // same toast.
        for (String[] login : new String[][]{{"ann@example.com", "wrong"}, {"bob@example.com", "secret1"}}) {
            // Toast history is cleared so waitFor only sees the toast from this attempt.
            ShadowToast.reset();
            LoginActivity activity = loginWith(login[0], login[1]);
            AppRobot.waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));

            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
            // A User row still exists after a failed login, but its account id is 0.
            User user = LitePal.findFirst(User.class);
            assertEquals(0, user.getAccountid());
        }
    }

    private LoginActivity loginWith(String email, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // typing.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRobot.type(activity, R.id.et_email, email);
        AppRobot.type(activity, R.id.et_psw, password);
        AppRobot.click(activity, R.id.btn_login);
        return activity;
    }
}
