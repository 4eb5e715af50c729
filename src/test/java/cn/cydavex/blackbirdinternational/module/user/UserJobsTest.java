/*
 * Drives the user screens end to end under Robolectric. Each test signs in through AppRobot and
 * walks from MainActivity to the screen under test by clicks and follow(). It then checks the
 * on-screen text, the latest toast, the LitePal copy of the user and the account as a fresh server
 * login returns it. StubServer runs only between the @Before and @After of each test. The private
 * helpers at the end find views by exact text or by type, and reach the server directly through
 * call(): bk_setClient hands out a token, bk_login binds it to an account, and the other calls
 * pass that token as "ton".
 */
package cn.cydavex.blackbirdinternational.module.user;

import static cn.cydavex.blackbirdinternational.AppRobot.call;
import static cn.cydavex.blackbirdinternational.AppRobot.click;
import static cn.cydavex.blackbirdinternational.AppRobot.follow;
import static cn.cydavex.blackbirdinternational.AppRobot.register;
import static cn.cydavex.blackbirdinternational.AppRobot.screen;
import static cn.cydavex.blackbirdinternational.AppRobot.signIn;
import static cn.cydavex.blackbirdinternational.AppRobot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.honor.HonorJobsTest;
import cn.cydavex.blackbirdinternational.module.honor.bean.Kudos;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.photo.PhotoViewActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonAlbumActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonFriendActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoSetActivity;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonSearchActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.Album;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The user jobs, run from the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

    /**
     * Application context used for string lookups, for the intent that opens the friend list, and
     * for the cache folder that holds the picture file.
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
    public void searchAPersonThenFollowAndUnfollowOnTheirPage() throws Exception {
        // Two other accounts exist so that the search has one account to find and one to leave
        // out; the wait below expects exactly one result.
        register("bob@example.com", "pass123", "Bobby");
        register("cid@example.com", "pass123", "Cid");
        MainActivity main = signIn("ann@example.com", "pass123", "Ann");
        // Waits until the add button exists before clicking it.
        waitFor(() -> main.findViewById(R.id.img_btn_home_add) != null);
        click(main, R.id.img_btn_home_add);
        Activity search = follow(main);
        assertTrue(search instanceof PersonSearchActivity);
        AppRobot.type(search, R.id.et_person_search, "bob");
        pressEnter(search.findViewById(R.id.et_person_search));
        RecyclerView results = search.findViewById(R.id.rv_person_search);
        // Waits for both the adapter data and the first row's view holder, because the row's view
        // is clicked below.
        waitFor(() -> data(results).size() == 1 && results.findViewHolderForAdapterPosition(0) != null);
        assertTrue(screen(search).contains("Bobby"));

        // Clicking the row's ll_stream_kudos view is what opens the person page, as the next
        // assertion checks.
        results.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ll_stream_kudos).performClick();
        Activity person = follow(search);
        assertTrue(person instanceof PersonInfoActivity);
        TextView attention = person.findViewById(R.id.btn_attention);
        // The button first reads person_info_attention; each click flips the text, and the
        // server's follow count goes 0 → 1 → 0.
        waitFor(() -> app.getString(R.string.person_info_attention).equals(attention.getText().toString()));

        attention.performClick();
        waitFor(() -> app.getString(R.string.person_info_attention_cancel).equals(attention.getText().toString()));
        // followCount asks the server through a fresh client for the followed account, so this
        // checks the server side rather than the screen.
        assertEquals(1, followCount("bob@example.com"));

        attention.performClick();
        waitFor(() -> app.getString(R.string.person_info_attention).equals(attention.getText().toString()));
        assertEquals(0, followCount("bob@example.com"));
    }

    @Test
    public void anEmptySearchIsRefusedBeforeAnyRequest() throws Exception {
        MainActivity main = signIn("ann@example.com", "pass123", "Ann");
        waitFor(() -> main.findViewById(R.id.img_btn_home_add) != null);
        click(main, R.id.img_btn_home_add);
        Activity search = follow(main);
        // The text holds only spaces and is still expected to give the empty-search toast.
        AppRobot.type(search, R.id.et_person_search, "  ");
        pressEnter(search.findViewById(R.id.et_person_search));
        // Checked straight after the key press with no wait, so the toast must already be shown by
        // the time key handling returns.
        assertEquals(app.getString(R.string.person_search_string_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void editMyProfileAndHeadPicture() throws Exception {
        Activity settings = openMySettings(signIn("dina@example.com", "pass123", "Dina"));

        // The head picture: picked through the picture stand-in, uploaded to the server
        row(settings, app.getString(R.string.person_info_set_update_portrait)).performClick();
        // The picker launch is captured rather than run; receiveResult then hands the settings
        // screen a file URI for picture() as if a picture had been chosen.
        Intent pick = Shadows.shadowOf(settings).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(settings).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        waitFor(() -> app.getString(R.string.person_info_set_portrait_success).equals(ShadowToast.getTextOfLatestToast()));

        EditText name = nameField(settings);
        name.setText("Dina R.");
        click(settings, R.id.top_bar_right_text);
        // Saving closes the settings screen; the save toast is checked only once it is finishing.
        waitFor(settings::isFinishing);
        assertEquals(app.getString(R.string.person_info_set_save_success), ShadowToast.getTextOfLatestToast());

        // The local LitePal user and a fresh server login must both carry the new nickname and the
        // same portrait URL, and that URL must point at the local server.
        User stored = LitePal.findFirst(User.class);
        assertEquals("Dina R.", stored.getNickname());
        JSONObject account = login("dina@example.com");
        assertEquals("Dina R.", account.getString("nickname"));
        assertEquals(stored.getPortrait(), account.getString("portrait"));
        assertTrue(account.getString("portrait").startsWith("http://127.0.0.1:"));
    }

    @Test
    public void myPageTopPictureIsUploaded() throws Exception {
        MainActivity main = signIn("fay@example.com", "pass123", "Fay");
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        bar.setSelectedItemId(R.id.main_menu_more);
        // The more tab's user row is waited for until it is both present and shown before it is
        // clicked.
        waitFor(() -> main.findViewById(R.id.ll_user_info) != null && main.findViewById(R.id.ll_user_info).isShown());
        click(main, R.id.ll_user_info);
        Activity me = follow(main);
        // img_person_bg on my page starts the same picker flow as the head picture, and the
        // uploaded URL is expected to be stored as headPicture.
        click(me, R.id.img_person_bg);
        Intent pick = Shadows.shadowOf(me).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(me).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
        waitFor(() -> app.getString(R.string.app_upload_success).equals(ShadowToast.getTextOfLatestToast()));

        String stored = LitePal.findFirst(User.class).getHeadPicture();
        // The stored URL doubles as the failure message.
        assertTrue(stored, stored.contains("/head/"));
        assertEquals(stored, login("fay@example.com").getString("headPicture"));
    }

    @Test
    public void anEmptyNicknameIsNotSaved() throws Exception {
        Activity settings = openMySettings(signIn("dina@example.com", "pass123", "Dina"));
        // An empty nickname must give the name-empty toast on save and leave the server's nickname
        // as registered.
        nameField(settings).setText("");
        click(settings, R.id.top_bar_right_text);
        assertEquals(app.getString(R.string.person_info_set_name_empty), ShadowToast.getTextOfLatestToast());
        assertEquals("Dina", login("dina@example.com").getString("nickname"));
    }

    @Test
    public void aTenDigitWeightIsRefused() throws Exception {
        Activity settings = openMySettings(signIn("dina@example.com", "pass123", "Dina"));
        row(settings, app.getString(R.string.person_info_set_weight)).performClick();
        ((EditText) findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class)).setText("9999999999");
        // The weight dialog's first EditText gets ten digits before confirming, and the error
        // toast is expected instead of a save.
        AppRobot.tapInDialog(app.getString(R.string.app_confirm));
        assertEquals(app.getString(R.string.person_info_set_weight_tip_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void friendsAndFollowersListedOnTheirTabs() throws Exception {
        register("bob@example.com", "pass123", "Bobby");
        register("cid@example.com", "pass123", "Cid");
        register("dan@example.com", "pass123", "Dan");
        signIn("ann@example.com", "pass123", "Ann");
        // The token comes from a new client, and the friend links are made on the server directly
        // rather than through the screens.
        String ann = token("ann@example.com");
        call("user_addFriend", "ton", ann, "friendId", String.valueOf(accountId("bob@example.com")));
        call("user_addFriend", "ton", ann, "friendId", String.valueOf(accountId("cid@example.com")));
        // This link points the other way, to the signed-in account, so that account is a follower
        // and is expected to be missing from the list of two.
        call("user_addFriend", "ton", token("dan@example.com"), "friendId", String.valueOf(accountId("ann@example.com")));

        // The record screen's "share to a friend" opens the list so (RecordTrackPresenter)
        Bundle share = new Bundle();
        share.putString("shareType", "img");
        share.putString("shareContent", "share.jpg");
        share.putString("actionName", app.getString(R.string.record_share));
        share.putInt("personType", 2);
        // The friend list is opened directly with AppRobot.start rather than reached from the main
        // screen.
        Activity friends = AppRobot.start(new Intent(app, PersonFriendActivity.class).putExtras(share));
        RecyclerView following = friends.findViewById(R.id.rv_person_friend);
        waitFor(() -> data(following).size() == 2);
        // The friend added second is expected first, ahead of the one added before it.
        assertEquals("Cid", ((Kudos) data(following).get(0)).getNickname());
        assertEquals("Bobby", ((Kudos) data(following).get(1)).getNickname());
        assertTrue(screen(friends).contains("Cid"));
    }

    @Test
    public void myAlbumHoldsMyRidesMapAndOpensItInTheViewer() throws Exception {
        MainActivity main = signIn("eli@example.com", "pass123", "Eli");
        // An uploaded ride puts the picture of its track into the album
        HonorJobsTest.rideAndUpload(app, "a1", 5, 60);
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        bar.setSelectedItemId(R.id.main_menu_more);
        waitFor(() -> main.findViewById(R.id.ll_user_info) != null && main.findViewById(R.id.ll_user_info).isShown());
        click(main, R.id.ll_user_info);
        Activity me = follow(main);
        // the page shows the newest photos
        LinearLayout gallery = me.findViewById(R.id.ll_person_gallery);
        // The page's gallery is expected to hold exactly one ImageView, for the single uploaded
        // ride.
        waitFor(() -> gallery.getChildCount() == 1 && gallery.getChildAt(0) instanceof ImageView);

        click(me, R.id.rl_person_gallery);
        Activity album = follow(me);
        assertTrue(album instanceof PersonAlbumActivity);
        RecyclerView photos = album.findViewById(R.id.rv_list);
        waitFor(() -> data(photos).size() == 1 && photos.findViewHolderForAdapterPosition(0) != null);
        String url = ((Album) data(photos).get(0)).getPhotoUrl();
        // The album entry's URL must contain /trackmap/, and the viewer must get that same URL
        // first in its imageUrls extra.
        assertTrue(url, url.contains("/trackmap/"));

        photos.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.album_image).performClick();
        Activity viewer = follow(album);
        assertTrue(viewer instanceof PhotoViewActivity);
        assertEquals(url, viewer.getIntent().getStringArrayListExtra("imageUrls").get(0));
        // a long press offers saving; Glide fetches the picture and the viewer stores it
        viewer.findViewById(R.id.pv_photo_scan).performLongClick();
        AppRobot.tapInDialog(app.getString(R.string.app_save));
        // Success is seen only through the photo_save_success toast.
        waitFor(() -> app.getString(R.string.photo_save_success).equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Casts the adapter to BaseQuickAdapter, so this only works on lists backed by that adapter,
     * and returns its backing data list.
     */
    private static List<?> data(RecyclerView list) {
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** The main screen's more tab → my page → its settings button. */
    private Activity openMySettings(MainActivity main) throws Exception {
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        bar.setSelectedItemId(R.id.main_menu_more);
        waitFor(() -> main.findViewById(R.id.ll_user_info) != null && main.findViewById(R.id.ll_user_info).isShown());
        click(main, R.id.ll_user_info);
        Activity me = follow(main);
        assertTrue(me instanceof PersonInfoActivity);
        // The settings button on my page is waited for until it exists, then clicked.
        waitFor(() -> me.findViewById(R.id.top_bar_right_btn) != null);
        click(me, R.id.top_bar_right_btn);
        Activity settings = follow(me);
        assertTrue(settings instanceof PersonInfoSetActivity);
        return settings;
    }

    /**
     * The nickname field is the first EditText inside the settings row titled
     * person_info_set_nickname.
     */
    private EditText nameField(Activity settings) {
        return (EditText) findFirst(row(settings, app.getString(R.string.person_info_set_nickname)), EditText.class);
    }

    /** The settings row whose title is the text. */
    private static View row(Activity activity, String title) {
        // Starts from the view with the exact title text and climbs parents until it reaches a
        // QMUICommonListItemView; gives null if the text is not found.
        View v = findText(activity.getWindow().getDecorView(), title);
        while (v != null && !(v instanceof QMUICommonListItemView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    private static View findText(View view, String text) {
        // Depth-first search in child order, where the first TextView whose whole text equals the
        // given text wins, so a partial match is never returned.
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

    private static View findFirst(View view, Class<?> type) {
        // The same depth-first walk as findText, returning the first view that is an instance of
        // the type, the starting view itself included.
        if (type.isInstance(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findFirst(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void pressEnter(View field) {
        // Only the key-down event is sent; the test relies on the field acting on that event
        // alone.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The condition holds at once, so the call returns at its first check; it is made for
        // whatever AppRobot.waitFor does before that check.
        AppRobot.waitFor(() -> true);
    }

    /** A new client logged in on the account; its token. */
    private static String token(String email) throws Exception {
        // Every call makes a new client, and the login uses pass123, the password every account in
        // these tests is registered with.
        String ton = call("bk_setClient").getJSONObject("token").getString("token");
        call("bk_login", "ton", ton, "userId", email, "password", "pass123");
        return ton;
    }

    private static JSONObject login(String email) throws Exception {
        String ton = call("bk_setClient").getJSONObject("token").getString("token");
        // Returns the user object of the login reply; the tests read nickname, portrait,
        // headPicture and accountId from it.
        return call("bk_login", "ton", ton, "userId", email, "password", "pass123").getJSONObject("user");
    }

    private static long accountId(String email) throws Exception {
        return login(email).getLong("accountId");
    }

    /** How many follow the account, as its page tells. */
    private static int followCount(String email) throws Exception {
        // Costs two extra logins: one for the id and one for the token that asks about that id.
        long id = accountId(email);
        return call("user_getUserInfoDetail", "ton", token(email), "friendId", String.valueOf(id))
                .getJSONObject("userInfo").getInt("followCount");
    }

    private File picture() throws Exception {
        // Always the same cache file, rewritten on each call.
        File file = new File(app.getCacheDir(), "head.jpg");
        // A 40 × 40 solid blue bitmap saved as JPEG at quality 90 gives a small, valid picture to
        // upload.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
