/*
 * Signs in, moves the main screen's bottom bar to the more tab, and drives each screen reached
 * from it: the entry rows, the language choice, feedback with a photo, the version check and
 * update download, cache clearing, and the web page's native bridge. Every test runs against a
 * fresh StubServer started before it and stopped after it, so nothing the server stores carries
 * from one test to the next. openMore and openAbout build the navigation path that most tests
 * begin with. dialogText, texts and findText read view trees, and field reads private fields by
 * reflection. pageCalls plays the web page's side of the bridge, and publishRelease posts a
 * release the way a publisher would.
 */
package cn.cydavex.blackbirdinternational.module.more;

import static cn.cydavex.blackbirdinternational.AppRobot.click;
import static cn.cydavex.blackbirdinternational.AppRobot.follow;
import static cn.cydavex.blackbirdinternational.AppRobot.nextScreen;
import static cn.cydavex.blackbirdinternational.AppRobot.screen;
import static cn.cydavex.blackbirdinternational.AppRobot.signIn;
import static cn.cydavex.blackbirdinternational.AppRobot.type;
import static cn.cydavex.blackbirdinternational.AppRobot.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.PersonMedalActivity;
import cn.cydavex.blackbirdinternational.module.image.ImageUploadActivity;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.AboutActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.BlackListActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.LanguageActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.MoreFeedBackActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.web.WebActivity;
import cn.cydavex.sdk.helper.LanguageType;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zhouyou.http.EasyHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Locale;
import java.util.function.Predicate;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The more jobs, run from the main screen's more tab against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoreJobsTest {

    /**
     * The Robolectric application. Expected strings are read from its resources, so the assertions
     * follow whatever locale the app is in rather than fixed text.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void theMorePageOpensItsEntries() throws Exception {
        // openMore signs in and waits until the about row is visible, so every row clicked below
        // is already laid out.
        MainActivity main = openMore();
        // entries and screens are parallel arrays: clicking entries[i] must start screens[i], so a
        // new row has to be added to both at the same index.
        int[] entries = {R.id.ll_user_info, R.id.ll_language, R.id.ll_black_list, R.id.ll_feed_back, R.id.ll_about};
        Class<?>[] screens = {PersonInfoActivity.class, LanguageActivity.class, BlackListActivity.class,
                MoreFeedBackActivity.class, AboutActivity.class};
        for (int i = 0; i < entries.length; i++) {
            click(main, entries[i]);
            assertEquals(screens[i].getName(), nextScreen(main));
            // nextScreen reads the queue of started intents. Clearing it after each click means
            // the next check sees only the intent from its own click.
            Shadows.shadowOf(main).clearNextStartedActivities();
        }
        // The black list page is only its layout.
        click(main, R.id.ll_black_list);
        // This click goes one step further than the loop: follow builds the started activity, so
        // the black list screen must also be created, not just requested.
        assertTrue(follow(main) instanceof BlackListActivity);
    }

    @Test
    public void aChosenLanguageIsStoredAndTheScreensRestartInIt() throws Exception {
        MainActivity main = openMore();
        click(main, R.id.ll_language);
        Activity language = follow(main);
        RecyclerView rows = language.findViewById(R.id.rv_list);
        // Rows are bound after layout, so holder 0 can still be null just after the screen opens.
        // Waiting for it keeps the next line from failing on a null holder.
        waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        View chinese = rows.findViewHolderForAdapterPosition(0).itemView;
        // The label is checked before the tap, so a reordered list fails here instead of at the
        // locale check.
        assertEquals(app.getString(R.string.more_language_chinese), ((TextView) chinese.findViewById(R.id.tv_language)).getText().toString());
        chinese.performClick();
        try {
            // After the tap the language helper must hold type 2. The finally block resets the
            // helper even when one of these assertions fails.
            assertEquals(2, MultiLanguageUtil.getInstance().getLanguageType());
            assertTrue(language.isFinishing());
            Activity restarted = follow(language);
            assertTrue(restarted instanceof MainActivity);
            // The restarted main screen's configuration must list simplified Chinese as its first
            // locale.
            assertEquals(Locale.SIMPLIFIED_CHINESE, restarted.getResources().getConfiguration().getLocales().get(0));
        } finally {
            // the language helper outlives the test's app: the later tests get the system's language back
            MultiLanguageUtil.getInstance().updateLanguage(LanguageType.LANGUAGE_FOLLOW_SYSTEM);
        }
    }

    @Test
    public void feedbackWithAPhotoIsSent() throws Exception {
        MainActivity main = openMore();
        click(main, R.id.ll_feed_back);
        Activity feedback = follow(main);
        RecyclerView photos = feedback.findViewById(R.id.rv_circle);
        waitFor(() -> photos.findViewHolderForAdapterPosition(0) != null);
        // Tapping the first photo slot makes the feedback screen start a picker for a result. The
        // next lines answer that picker.
        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_moment_circle_image).performClick();
        // the picker's answer: one picture
        File picture = new File(app.getCacheDir(), "squeak.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // An 8x8 JPEG is enough for the picker's answer. Only its being a readable picture
            // file matters.
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(feedback).getNextStartedActivityForResult();
        // The picker request is answered with RESULT_OK and the file's Uri.
        Shadows.shadowOf(feedback).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // The list reaching two items shows the picture was taken in. Sending before that could
        // race the list update.
        waitFor(() -> photos.getAdapter().getItemCount() == 2);

        // The send waits until the presenter's ossService field, reached through field, is
        // non-null.
        waitFor(() -> field(field(feedback, "mPresenter"), "ossService") != null);
        type(feedback, R.id.et_input, "The brakes squeak on this one.");
        click(feedback, R.id.top_bar_right_text);
        // The screen finishing is the success signal. The toast text then confirms it was a
        // success, not a failure exit.
        waitFor(feedback::isFinishing);
        assertEquals(app.getString(R.string.more_feed_back_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyFeedbackIsRefusedBeforeAnyRequest() throws Exception {
        MainActivity main = openMore();
        click(main, R.id.ll_feed_back);
        Activity feedback = follow(main);
        // Text made only of spaces counts as empty. The screen shows the prompt toast and stays
        // open, with no request made.
        type(feedback, R.id.et_input, "   ");
        click(feedback, R.id.top_bar_right_text);
        assertEquals(app.getString(R.string.moment_circle_please_input), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }

    @Test
    public void aboutChecksTheVersionThenDownloadsTheUpdate() throws Exception {
        // The update is saved under external storage, so storage is reported as mounted before the
        // about screen opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Activity about = openAbout();

        click(about, R.id.ll_version);
        // With no release published yet, the check must report that the installed version is the
        // newest.
        waitFor(() -> dialogText().contains(app.getString(R.string.about_version_is_new)));

        byte[] apk = new byte[5000];
        // Each byte is i cut to 8 bits, which repeats 0..255. A truncated or shifted download
        // therefore fails the byte comparison below.
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        publishRelease("1.1.0", "Faster maps", apk);
        click(about, R.id.ll_version);
        // After the publish, the same check must show the new version and its feature text in the
        // dialog.
        waitFor(() -> dialogText().contains("1.1.0"));
        assertTrue(dialogText().contains("Faster maps"));

        // "start" downloads the package from the address the check gave
        File downloaded = new File(Environment.getExternalStorageDirectory(), "updateInternationalApkFile/BlackBirdApp.apk");
        // The start button is found by its exact text within the latest dialog's views.
        View start = findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), app.getString(R.string.version_update_start));
        start.performClick();
        // Polls at most 200 × 25 ms = 5 s, until the file reaches 5000 bytes. The extra 200 ms
        // afterwards lets the last write finish before the file is read.
        for (int i = 0; i < 200 && downloaded.length() < apk.length; i++) {
            Thread.sleep(25);
        }
        Thread.sleep(200);
        assertArrayEquals(apk, Files.readAllBytes(downloaded.toPath()));
        // Installing ends the process (System.exit), which a test can't take: the file goes first.
        assertTrue(downloaded.delete());
        // Running queued main-thread work here lets whatever follows the download happen inside
        // the test, after the file is gone.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aboutClearsTheCache() throws Exception {
        // A 4096-byte file in the caches directory makes the cache size non-zero, which the screen
        // shows in KB.
        File cached = new File(Constants.getBlackBirdDir(Constants.BlackBirdDirType.CACHES), "tile.bin");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }
        Activity about = openAbout();
        TextView size = about.findViewById(R.id.tv_cache_size);
        waitFor(() -> size.getText().toString().endsWith("KB"));
        click(about, R.id.ll_cache);
        // After clearing, the label must read exactly "0K" and the file must be gone.
        waitFor(() -> "0K".equals(size.getText().toString()));
        assertFalse(cached.exists());
    }

    @Test
    public void aWebPageOpensAPersonsMedalsThroughTheBridge() throws Exception {
        Activity about = openAbout();
        click(about, R.id.tv_privacy_content);
        Activity web = follow(about);
        assertTrue(web instanceof WebActivity);
        WebView page = web.findViewById(R.id.webView);
        // Robolectric's WebView runs no page, so only the loaded URL is checked.
        assertTrue(Shadows.shadowOf(page).getLastLoadedUrl().contains("privacy-policy"));

        // The account id comes from the server's bk_getUserInfo, called with the stored token, so
        // the page asks for the signed-in user's own medals.
        long me = cn.cydavex.blackbirdinternational.AppRobot.call("bk_getUserInfo", "ton", token()).getJSONObject("userInfo").getLong("accountId");
        pageCalls(page, "goToUserMedalView", new JSONObject().put("accountId", me).put("userName", "Gus").put("userLevel", 0));
        Activity medals = follow(web);
        assertTrue(medals instanceof PersonMedalActivity);
        // The id must pass through unchanged as the friendId extra. The default of 0 would mean
        // the extra was missing.
        assertEquals(me, medals.getIntent().getLongExtra("friendId", 0));
        // A freshly signed-up account has no medals, so the empty-medals text must appear.
        waitFor(() -> screen(medals).contains(app.getString(R.string.person_info_medal_empty)));
    }

    @Test
    public void aWebPageHasPicturesUploadedAndGetsTheirAddresses() throws Exception {
        Activity about = openAbout();
        click(about, R.id.tv_privacy_content);
        Activity web = follow(about);
        WebView page = web.findViewById(R.id.webView);
        // the page has loaded: the bridge's page side goes in
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());

        // The native handler first starts a picker with an implicit intent, which has no
        // component. Once a picture comes back, it starts ImageUploadActivity with an explicit
        // intent.
        pageCalls(page, "goToImageUploadView", new JSONObject().put("singleMaxImageSize", 1));
        File picture = new File(app.getCacheDir(), "receipt.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // startedForResult empties the started-for-result queue. The second call below therefore
        // sees only what was started after the picker's answer.
        ShadowActivity.IntentForResult picker = startedForResult(web, i -> i.getComponent() == null);
        Shadows.shadowOf(web).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        ShadowActivity.IntentForResult toUpload = startedForResult(web, i -> i.getComponent() != null);
        // The upload screen is built from the intent the web screen started, since Robolectric
        // does not launch it by itself.
        Activity upload = cn.cydavex.blackbirdinternational.AppRobot.start(toUpload.intent);
        assertTrue(upload instanceof ImageUploadActivity);
        // the storage client is made in the background when the screen opens
        waitFor(() -> field(field(upload, "mPresenter"), "ossService") != null);
        click(upload, R.id.btn_upload);
        waitFor(upload::isFinishing);
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(upload).getResultCode());
        // The images extra holds the address the upload returned. EasyHttp.resolve turns it into a
        // full URL so the stored file can be fetched.
        String images = Shadows.shadowOf(upload).getResultIntent().getStringExtra("images");
        // the picture is in the storage, under the address handed back
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(EasyHttp.resolve(images)).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().bytes().length > 0);
        }

        // Handing the upload's result back to the web screen makes it evaluate JavaScript in the
        // page. That script is the last evaluated one read below.
        Shadows.shadowOf(web).receiveResult(toUpload.intent, Activity.RESULT_OK, Shadows.shadowOf(upload).getResultIntent());
        String toPage = Shadows.shadowOf(page).getLastEvaluatedJavascript();
        assertTrue(toPage, toPage.contains("onImageUploadResult") && toPage.contains("onImageUploadResult:ok"));
        // Only the file-name part after the last '/' has to appear in the script, not the whole
        // address.
        assertTrue(toPage, toPage.contains(images.substring(images.lastIndexOf('/') + 1)));
    }

    /** The last screen the activity started for a result that the test takes (earlier ones skipped). */
    private static ShadowActivity.IntentForResult startedForResult(Activity activity, Predicate<Intent> test) {
        // Every queued intent is drained, even after a match, and the last matching one wins. If
        // none matches, the assertion fails instead of returning null.
        ShadowActivity.IntentForResult found = null;
        for (ShadowActivity.IntentForResult next; (next = Shadows.shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            if (test.test(next.intent)) {
                found = next;
            }
        }
        assertTrue(found != null);
        return found;
    }

    private static Object field(Object owner, String name) {
        // Walks from the runtime class up to Object. The first class declaring the name wins, so a
        // subclass field hides a same-named superclass field. When no class has it, an
        // AssertionError is thrown.
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // in a superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The page calls a native handler through the bridge's JavaScript interface. */
    private static void pageCalls(WebView page, String handler, JSONObject data) throws Exception {
        // The bridge message is a JSON string of the form {handlerName, data}.
        JSONObject message = new JSONObject().put("handlerName", handler).put("data", data);
        // The interface registered under "WVJBInterface" is found by reflection, and its
        // notice(String) method is called with the message.
        Object bridge = Shadows.shadowOf(page).getJavascriptInterface("WVJBInterface");
        Method notice = bridge.getClass().getMethod("notice", String.class);
        notice.setAccessible(true);
        notice.invoke(bridge, message.toString());
        // Idling the main looper runs the handler's main-thread work, such as starting an
        // activity, before returning, so follow(web) can see it.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private MainActivity openMore() throws Exception {
        MainActivity main = signIn("gus@example.com", "pass123", "Gus");
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        // Selecting the tab only posts the switch. The wait below holds until the about row exists
        // and is shown.
        bar.setSelectedItemId(R.id.main_menu_more);
        waitFor(() -> main.findViewById(R.id.ll_about) != null && main.findViewById(R.id.ll_about).isShown());
        return main;
    }

    private Activity openAbout() throws Exception {
        MainActivity main = openMore();
        click(main, R.id.ll_about);
        Activity about = follow(main);
        assertTrue(about instanceof AboutActivity);
        return about;
    }

    /** The token of the app's stored user. */
    private static String token() {
        // Takes the first stored User row, so a user must be signed in first.
        return org.litepal.LitePal.findFirst(cn.cydavex.blackbirdinternational.module.user.bean.User.class).getToken();
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns "" when there is no dialog or it is hidden. Conditions using contains then keep
        // polling instead of failing.
        return dialog == null || !dialog.isShowing() ? "" : texts(dialog.getWindow().getDecorView(), new StringBuilder()).toString();
    }

    /**
     * Depth-first and in child order. Each TextView's text is followed by a newline, so the text
     * of nested views comes out in screen order.
     */
    private static StringBuilder texts(View view, StringBuilder sb) {
        if (view instanceof TextView) {
            sb.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), sb);
            }
        }
        return sb;
    }

    private static View findText(View view, String text) {
        // Needs an exact match on the whole text. The first hit in depth-first order is returned,
        // or null when none matches.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The publisher puts a new version on the server. */
    private static void publishRelease(String version, String feature, byte[] apk) throws Exception {
        // A multipart form with the version, the feature text and the package bytes as a file part
        // named apk.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("version", version)
                .addFormDataPart("feature", feature)
                .addFormDataPart("apk", "app.apk", RequestBody.create(MediaType.parse("application/octet-stream"), apk))
                .build();
        // The server host comes from the easyhttp.host system property. The call must answer with
        // status "ok".
        Request request = new Request.Builder().url(HttpUrl.get(System.getProperty("easyhttp.host") + "/admin_publishRelease")).post(body).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals("ok", new JSONObject(response.body().string()).getString("status"));
        }
    }
}
