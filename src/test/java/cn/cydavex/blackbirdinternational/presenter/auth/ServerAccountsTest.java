package cn.cydavex.blackbirdinternational.presenter.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.auth.LoginActivity;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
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

    private final OkHttpClient http = new OkHttpClient();
    private String host;

    @Before
    public void startServer() throws Exception {
        host = StubServer.start();
        // An account made the way the sign-up screens make it: client, mailed code, registerEmail.
        String ton = call("bk_setClient").getJSONObject("token").getString("token");
        call("user_sendVerifyCodeMail", "ton", ton, "email", "ann@example.com");
        call("bk_registerEmail", "ton", ton, "email", "ann@example.com", "verifyCode", StubServer.mailedCode("ann@example.com"),
                "password", "secret1", "nickname", "Ann", "gender", "1", "age", "30", "weight", "55", "cityId", "2");
        call("bk_logOff", "ton", ton);
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void loginStoresTheUserAndOpensMain() {
        LoginActivity activity = loginWith("ann@example.com", "secret1");
        waitFor(() -> Shadows.shadowOf(activity).peekNextStartedActivity() != null);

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
        for (String[] login : new String[][]{{"ann@example.com", "wrong"}, {"bob@example.com", "secret1"}}) {
            ShadowToast.reset();
            LoginActivity activity = loginWith(login[0], login[1]);
            waitFor(() -> fail.equals(ShadowToast.getTextOfLatestToast()));

            assertNull(Shadows.shadowOf(activity).getNextStartedActivity());
            User user = LitePal.findFirst(User.class);
            assertEquals(0, user.getAccountid());
        }
    }

    private LoginActivity loginWith(String email, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_psw)).setText(password);
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** Runs the main looper (where the app's replies arrive) until the condition holds. */
    private static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    private JSONObject call(String function, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        Request request = new Request.Builder().url(HttpUrl.get(host + "/" + function)).post(form.build()).build();
        try (Response response = http.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
