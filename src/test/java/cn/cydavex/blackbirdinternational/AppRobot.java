package cn.cydavex.blackbirdinternational;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import cn.cydavex.blackbirdinternational.module.auth.LoginActivity;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.ride.service.RecordService;
import cn.cydavex.blackbirdinternational.module.segment.service.RecordSegmentTopNotify;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.service.GoogleLocationService;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Drives the app as a user does, for the job tests and the start: launches it from the manifest,
 * follows the intents its screens start, types and waits for the server stand-in's replies, and reads
 * what a screen shows.
 */
public final class AppRobot {

    /**
     * A single client serves every call().
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    private AppRobot() {
    }

    /**
     * What a new process would start with: the tests share one JVM, so the singletons, the recording flag
     * and the file provider's roots of an earlier test's app go.
     */
    public static void freshStart() throws Exception {
        // The field is found by name. Renaming it makes getDeclaredField throw
        // NoSuchFieldException, and every test that launches fails.
        Field instance = RecordUploader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RecordService.isRecording = false;
        // the process-wide services are made again for this test's application, as its onCreate does
        for (Class<?> type : new Class<?>[]{GoogleLocationService.class, SegmentMatchService.class, RecordSegmentTopNotify.class}) {
            // GoogleLocationService keeps its singleton in "instance", the other two in
            // "mInstance".
            Field service = type.getDeclaredField(type == GoogleLocationService.class ? "instance" : "mInstance");
            service.setAccessible(true);
            service.set(null, null);
        }
        Application app = RuntimeEnvironment.getApplication();
        // This runs after the fields are cleared, so the services are built with this test's
        // application.
        GoogleLocationService.init(app);
        SegmentMatchService.getInstance(app);
        // FileProvider keeps each authority's roots, which are the earlier test's app folders
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    /** Starts the app's launcher activity through the launch intent of the manifest, as a new process. */
    public static Activity launch() throws Exception {
        // The previous test's singletons are cleared before the app starts.
        freshStart();
        Context app = RuntimeEnvironment.getApplication();
        // This is null when the manifest has no launcher activity. The next line then throws
        // NullPointerException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A device lists the caller's own task in getRunningTasks; the start screen reads its top activity.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = launch.getComponent();
        // setTasks replaces whatever list an earlier launch set.
        Shadows.shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        return start(launch);
    }

    /** Creates, starts and resumes the activity the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) throws Exception {
        // The intent must name a component. The unchecked cast surfaces as a ClassCastException at
        // the caller if T does not match.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through create, start, postCreate, resume and visible.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Opens the screen the activity started last (waiting for it), as the system would. */
    public static <T extends Activity> T follow(Activity from) throws Exception {
        // Waits with peek, then takes the intent with get, so the next follow waits for a newer
        // start.
        waitFor(() -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        return start(Shadows.shadowOf(from).getNextStartedActivity());
    }

    /** The class name of the next screen the activity started, or null. */
    public static String nextScreen(Activity from) {
        // Only peeks, so a later follow still opens this screen.
        Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
        return next == null || next.getComponent() == null ? null : next.getComponent().getClassName();
    }

    /** Runs the main looper (where the app's replies and delayed steps arrive) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) {
        // 1200 rounds of 25 ms of looper time plus a 25 ms sleep: 30 s of looper time and at least
        // 30 s of real time. The sleep lets background threads, such as HTTP calls, progress.
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more, so a condition reached in the last round still passes.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /**
     * The view must be an EditText. Another type throws ClassCastException, and an id not found
     * throws NullPointerException.
     */
    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Calls a function of the running server stand-in directly (for the state a test starts from). */
    public static JSONObject call(String function, String... params) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        // params are name, value pairs. An odd count throws ArrayIndexOutOfBoundsException on the
        // last name.
        for (int i = 0; i < params.length; i += 2) {
            form.add(params[i], params[i + 1]);
        }
        // Without the property, the URL begins with "null/" and HttpUrl.get throws
        // IllegalArgumentException.
        String host = System.getProperty("easyhttp.host");
        Request request = new Request.Builder().url(HttpUrl.get(host + "/" + function)).post(form.build()).build();
        // The reply must be a JSON object, or JSONException is thrown. The response is closed
        // either way.
        try (Response response = HTTP.newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }

    /** Makes an account on the server the way the sign-up screens do: client, mailed code, registerEmail. */
    public static void register(String email, String password, String nickname) throws Exception {
        // The token from bk_setClient is passed as "ton" to each of the calls that follow.
        String ton = call("bk_setClient").getJSONObject("token").getString("token");
        call("user_sendVerifyCodeMail", "ton", ton, "email", email);
        call("bk_registerEmail", "ton", ton, "email", email, "verifyCode", StubServer.mailedCode(email),
                "password", password, "nickname", nickname, "gender", "1", "age", "30", "weight", "60", "cityId", "2");
        call("bk_logOff", "ton", ton);
    }

    /**
     * Registers the account on the server, then logs in through the launcher and the login screen;
     * returns the main screen the login opens.
     */
    public static <T extends Activity> T signIn(String email, String password, String nickname) throws Exception {
        register(email, password, nickname);
        // The launcher must open LoginActivity for a user who is not logged in. Otherwise the
        // assertion fails.
        Activity login = follow(launch());
        assertTrue(login instanceof LoginActivity);
        type(login, R.id.et_email, email);
        type(login, R.id.et_psw, password);
        click(login, R.id.btn_login);
        // Waits for the screen the login starts after the server answers, for up to the 30 s of
        // waitFor.
        T main = follow(login);
        assertNotNull(main);
        return main;
    }

    /** Taps the action with the text in the last dialog shown that is still open. */
    public static void tapInDialog(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest first. A dismissed dialog stays in getShownDialogs, hence the isShowing test.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View action = withText(dialogs.get(i).getWindow().getDecorView(), text);
            if (dialogs.get(i).isShowing() && action != null) {
                action.performClick();
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no open dialog offers " + text);
    }

    /** The first view under view (itself included) that shows exactly the text, or null. */
    public static View withText(View view, String text) {
        // Exact match on the characters, so a styled text matches its plain form, but "Log in"
        // does not match "Log in now".
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first in child order. The first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = withText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** What the screen shows: the visible texts (an empty field shows its hint in brackets), one per line. */
    public static String screen(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return String.join("\n", texts);
    }

    private static void collect(View view, List<String> texts) {
        // A hidden or gone view skips its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText().length() > 0) {
                texts.add(tv.getText().toString());
            } else if (view instanceof EditText && tv.getHint() != null) {
                texts.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
