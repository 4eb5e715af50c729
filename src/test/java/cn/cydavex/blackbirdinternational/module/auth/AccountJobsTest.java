/*
 * Robolectric tests that drive the app screen by screen from launch, typing, clicking and
 * following each next activity through the AppRobot helpers. StubServer runs for each test and is
 * stopped after it. Each test checks what a user would see, mostly the latest toast and the next
 * activity's class name. It also checks what is left stored: the LitePal User row and, in one
 * test, the account as the server returns it. Wherever a step depends on a reply, waitFor comes
 * before the assertion.
 */
package cn.cydavex.blackbirdinternational.module.auth;

import static cn.cydavex.blackbirdinternational.AppRobot.click;
import static cn.cydavex.blackbirdinternational.AppRobot.follow;
import static cn.cydavex.blackbirdinternational.AppRobot.launch;
import static cn.cydavex.blackbirdinternational.AppRobot.nextScreen;
import static cn.cydavex.blackbirdinternational.AppRobot.type;
import static cn.cydavex.blackbirdinternational.AppRobot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.EditText;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.ExitActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RidePermissionSetActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The account jobs, run from the launcher against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Application context, used for resource strings and shared preferences.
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
    public void launchOpensMainForAStoredSessionAndTheRideForAnUnfinishedOne() throws Exception {
        // The first launch has only a saved User row. The second adds a localRecordId to
        // RideConfig while the row stays, and must open the ride instead.
        User user = new User();
        user.setAccountid(7);
        user.save();
        assertEquals(MainActivity.class.getName(), nextScreen(launch()));

        // commit writes synchronously, so the value is stored before launch reads it.
        app.getSharedPreferences("RideConfig", Context.MODE_PRIVATE).edit().putString("localRecordId", "12").commit();
        assertEquals(RideActivity.class.getName(), nextScreen(launch()));
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() throws Exception {
        Activity login = follow(launch());
        // Only the address is typed, so the empty password must be refused with a toast; the
        // missing User row shows that no login completed.
        type(login, R.id.et_email, "ann@example.com");
        click(login, R.id.btn_login);
        assertEquals(app.getString(R.string.login_password_is_empty), ShadowToast.getTextOfLatestToast());
        assertNull(LitePal.findFirst(User.class));
    }

    @Test
    public void facebookSignInMakesTheAccountThenItsProfileIsCompleted() throws Exception {
        Activity login = follow(launch());
        click(login, R.id.btn_facebook);
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        // The fields are found in view-tree order, so the first is filled as the address and the
        // second as the nickname.
        EditText[] fields = findEditTexts(form);
        fields[0].setText("carl@example.com");
        fields[1].setText("Carl");
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A new account has no city yet, so its profile is completed first.
        Activity profile = followWhenStarted(login);
        assertTrue(profile instanceof RegisterDetailCompleteActivity);
        User user = LitePal.findFirst(User.class);
        // A positive account id shows the server created the account and the app stored it with
        // the dialog's nickname.
        assertTrue(user.getAccountid() > 0);
        assertEquals("Carl", user.getNickname());
        type(profile, R.id.et_age, "44");
        // The confirm button shows its word.
        assertEquals(profile.findViewById(R.id.btn_confirm), AppRobot.withText(profile.getWindow().getDecorView(), app.getString(R.string.app_confirm)));
        click(profile, R.id.btn_confirm);
        assertEquals(MainActivity.class.getName(), waitForNext(profile));
        // Confirming with only the age typed still opens the main screen, and the city id is
        // stored as 2.
        assertEquals(2, LitePal.findFirst(User.class).getCityId());
    }

    @Test
    public void registerThenCompleteTheProfile() throws Exception {
        Activity login = follow(launch());
        click(login, R.id.tv_register);
        Activity register = follow(login);
        type(register, R.id.et_account, "dora@example.com");
        type(register, R.id.et_psw, "pass123");
        type(register, R.id.et_psw_again, "pass123");
        click(register, R.id.btn_get_code);
        String sent = app.getString(R.string.register_email_has_send);
        // The code is read from the server only after the sent toast, so it exists by the time it
        // is typed.
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        type(register, R.id.et_code, StubServer.mailedCode("dora@example.com"));
        click(register, R.id.btn_register);

        // The profile screen finds the city from the first location fix.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Permissions are granted before the profile screen starts, so it can ask for location as
        // it opens; the fix is then simulated on its LocationManager.
        Activity profile = follow(register);
        assertTrue(profile instanceof RegisterDetailCompleteActivity);
        Location shanghai = new Location(LocationManager.GPS_PROVIDER);
        shanghai.setLatitude(31.23);
        shanghai.setLongitude(121.47);
        Shadows.shadowOf((LocationManager) profile.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(shanghai);

        // Head picture through the picture stand-in: the picked image comes back to the screen.
        click(profile, R.id.img_user_portrait);
        // receiveResult answers the exact intent the screen started, with RESULT_OK and the
        // generated file's Uri as data.
        Intent pick = Shadows.shadowOf(profile).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        waitFor(() -> app.getString(R.string.person_info_set_portrait_success).equals(ShadowToast.getTextOfLatestToast()));

        type(profile, R.id.et_nickname, "Dora");
        type(profile, R.id.et_age, "31");
        type(profile, R.id.et_weight, "58");
        click(profile, R.id.btn_confirm);

        assertEquals(MainActivity.class.getName(), waitForNext(profile));
        User user = LitePal.findFirst(User.class);
        assertTrue(user.getAccountid() > 0);
        // The city id stored after the simulated fix is 3.
        assertEquals(3, user.getCityId());
        // The account is read back by logging in with a fresh client token, so nickname, age and
        // portrait are checked as the server holds them.
        JSONObject account = AppRobot.call("bk_login", "ton", AppRobot.call("bk_setClient").getJSONObject("token").getString("token"),
                "userId", "dora@example.com", "password", "pass123").getJSONObject("user");
        assertEquals("Dora", account.getString("nickname"));
        assertEquals(31, account.getInt("age"));
        // The stored portrait string must equal the server's, which contains /portrait/ once
        // uploaded.
        assertEquals(user.getPortrait(), account.getString("portrait"));
        assertTrue(account.getString("portrait").contains("/portrait/"));
    }

    @Test
    public void signUpChecksTheFieldsThenTheServerRefusesATakenAddressOrAWrongCode() throws Exception {
        AppRobot.register("gus@example.com", "pass123", "Gus");
        Activity login = follow(launch());
        click(login, R.id.tv_register);
        Activity register = follow(login);
        // Each case fails one local check: the address format, the password rule, then the
        // repeated password. Each toast is checked right after the click with no wait, since no
        // request is made.
        String[][] cases = {
                {"gus.example.com", "pass123", "pass123", app.getString(R.string.register_email_is_not_legal)},
                {"hal@example.com", "abc", "abc", app.getString(R.string.register_psw_is_not_legal)},
                {"hal@example.com", "pass123", "pass124", app.getString(R.string.register_psw_is_not_correct)}};
        for (String[] c : cases) {
            type(register, R.id.et_account, c[0]);
            type(register, R.id.et_psw, c[1]);
            type(register, R.id.et_psw_again, c[2]);
            click(register, R.id.btn_get_code);
            assertEquals(c[3], ShadowToast.getTextOfLatestToast());
        }
        // No code was mailed to the second address, so none of the three clicks reached the
        // server.
        assertNull(StubServer.mailedCode("hal@example.com"));

        String taken = app.getString(R.string.register_email_has_register);
        // Server cases: the address registered above with any code, and an address never sent a
        // code; both are expected to show the same toast.
        for (String[] c : new String[][]{{"gus@example.com", "1234"}, {"hal@example.com", "0000"}}) {
            // Clearing toasts keeps waitFor from matching the previous case's toast.
            ShadowToast.reset();
            type(register, R.id.et_account, c[0]);
            type(register, R.id.et_psw, "pass123");
            type(register, R.id.et_psw_again, "pass123");
            type(register, R.id.et_code, c[1]);
            click(register, R.id.btn_register);
            waitFor(() -> taken.equals(ShadowToast.getTextOfLatestToast()));
            // No next screen means the registration did not go through.
            assertNull(nextScreen(register));
        }
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        AppRobot.register("eve@example.com", "old123", "Eve");
        Activity login = follow(launch());
        click(login, R.id.tv_forget_psw);
        Activity reset = follow(login);
        type(reset, R.id.et_account, "eve@example.com");
        click(reset, R.id.btn_get_code);
        String sent = app.getString(R.string.register_email_has_send);
        waitFor(() -> sent.equals(ShadowToast.getTextOfLatestToast()));
        type(reset, R.id.et_code, StubServer.mailedCode("eve@example.com"));
        type(reset, R.id.et_psw, "new456");
        type(reset, R.id.et_psw_again, "new456");
        click(reset, R.id.btn_reset_psw);
        // The reset screen finishes itself on success; the login screen below it is then used
        // again.
        waitFor(reset::isFinishing);
        assertEquals(app.getString(R.string.register_re_set_psw_success), ShadowToast.getTextOfLatestToast());

        type(login, R.id.et_email, "eve@example.com");
        type(login, R.id.et_psw, "new456");
        click(login, R.id.btn_login);
        assertEquals(MainActivity.class.getName(), waitForNext(login));
        // the password is not kept on the phone
        assertEquals("", LitePal.findFirst(User.class).getPassword());
    }

    @Test
    public void mainScreenTabsRideButtonAndLogOut() throws Exception {
        MainActivity main = AppRobot.signIn("finn@example.com", "pass123", "Finn");
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        // The bar has four entries; choosing main_menu_more shows the log-out button once its page
        // is displayed.
        assertEquals(4, bar.getMenu().size());
        bar.setSelectedItemId(R.id.main_menu_more);
        waitFor(() -> main.findViewById(R.id.btn_logout) != null && main.findViewById(R.id.btn_logout).isShown());

        // The first ride: the location notice, then the note on background permissions, then the ride.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        click(main, R.id.btn_ride);
        // Each dialog is answered by tapping the button with the given text; the second dialog's
        // button leads to the permission screen, not to the ride.
        AppRobot.tapInDialog(app.getString(R.string.app_accept));
        AppRobot.tapInDialog(app.getString(R.string.ride_to_set));
        assertEquals(RidePermissionSetActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // The second click goes straight to RideActivity, so neither dialog is shown again.
        click(main, R.id.btn_ride);
        assertEquals(RideActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        click(main, R.id.btn_logout);
        Activity exit = follow(main);
        assertTrue(exit instanceof ExitActivity);
        click(exit, R.id.btn_logout);
        assertEquals(StartActivity.class.getName(), waitForNext(exit));
        // Logging out from ExitActivity returns to StartActivity and deletes the stored User.
        assertNull(LitePal.findFirst(User.class));
    }

    /**
     * Waits until the activity has started another, then returns that new activity.
     */
    private static Activity followWhenStarted(Activity activity) throws Exception {
        waitForNext(activity);
        return follow(activity);
    }

    /**
     * Waits until a next screen is recorded and returns its class name.
     */
    private static String waitForNext(Activity activity) {
        waitFor(() -> nextScreen(activity) != null);
        return nextScreen(activity);
    }

    private static EditText[] findEditTexts(AlertDialog dialog) {
        java.util.List<EditText> found = new java.util.ArrayList<>();
        collect(dialog.getWindow().getDecorView(), found);
        return found.toArray(new EditText[0]);
    }

    /**
     * Walks depth-first in child order, so EditTexts come out as they sit in the view tree; an
     * EditText's own children are not searched.
     */
    private static void collect(android.view.View view, java.util.List<EditText> found) {
        if (view instanceof EditText) {
            found.add((EditText) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    private File picture() throws Exception {
        File file = new File(app.getCacheDir(), "face.png");
        // A 64 by 64 bitmap of one colour, saved as PNG in the cache directory; PNG ignores the
        // quality value 100.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
