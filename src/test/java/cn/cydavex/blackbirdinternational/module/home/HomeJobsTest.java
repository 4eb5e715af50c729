/*
 * Exercises the home screen's tabs against the server that StubServer starts for each test: the
 * recommended feed, the friends' moments tab, my moments, the collections page, kudos, comments,
 * deletion, photo posting and the system-message alert. Each test signs in through AppRobot and
 * prepares data by calling server actions directly, with AppRobot.call or ride. It then drives the
 * views and polls with AppRobot.waitFor until the screen or the server shows the expected state.
 * Fragments are found by walking the fragment managers (fragment, search), and views by walking
 * the view tree (find, withText). account, ride and openFirstMoment are public static, so other
 * tests can reuse them.
 */
package cn.cydavex.blackbirdinternational.module.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.home.bean.HomeEvent;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeMineFragment;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeMomentsFragment;
import cn.cydavex.blackbirdinternational.module.home.fragment.HomeRecommendFragment;
import cn.cydavex.blackbirdinternational.module.home.moment.MomentCircleActivity;
import cn.cydavex.blackbirdinternational.module.message.service.MyFirebaseMessagingService;
import cn.cydavex.blackbirdinternational.module.more.collection.RecordSubActivity;
import cn.cydavex.blackbirdinternational.module.more.fragment.MoreFragment;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentListActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.firebase.messaging.RemoteMessage;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.luck.picture.lib.entity.LocalMedia;
import com.zhouyou.http.EasyHttp;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Home jobs: the feeds and moments, through the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
    }

    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The recommended feed shows the city's moments after the server's banner; the banner opens its link. */
    @Test
    public void recommendedFeedShowsBannerAndMomentsOfTheCity() throws Exception {
        String bob = account("bob@example.com", "Bob");
        // Another account posts a plain text moment before sign-in, so the feed loaded at sign-in
        // already holds it.
        AppRobot.call("stream_updateStreamContent", "ton", bob, "streamId", "0", "body", "Morning ride by the lake", "photos", "");

        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        HomeRecommendFragment feed = fragment(main, HomeRecommendFragment.class);
        AppRobot.waitFor(() -> AppRobot.screen(main).contains("Morning ride by the lake"));
        assertTrue(AppRobot.screen(main).contains("Bob"));

        // find returns the first visible view with the banner id, skipping hidden copies.
        View banner = find(feed.getView(), R.id.banner);
        banner.performClick();
        // The server's banner link leads to the segment list screen.
        assertEquals(SegmentListActivity.class.getName(), AppRobot.nextScreen(main));
    }

    /** On a UTC machine: a moment posted just now (the server's times are UTC+8) shows minutes ago. */
    @Test
    public void recommendedFeedShowsTheMomentsAgeInTheLocalZone() throws Exception {
        // The JVM's default zone becomes UTC, so the server's UTC+8 times must be converted.
        // Without the conversion the age would come out about eight hours off instead of 0
        // minutes.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        String bob = account("bob@example.com", "Bob");
        AppRobot.call("stream_updateStreamContent", "ton", bob, "streamId", "0", "body", "Morning ride by the lake", "photos", "");
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        fragment(main, HomeRecommendFragment.class);
        AppRobot.waitFor(() -> AppRobot.screen(main).contains("Morning ride by the lake"));
        assertTrue(AppRobot.screen(main).contains("0 " + main.getString(R.string.moment_item_time_minutes)));
    }

    /**
     * The system-message alert: the home page's unread check (here after a push) shows the unread system
     * message; a link in its params gets the read button, which opens the link and marks the message read.
     */
    @Test
    public void systemMessageAlertOpensItsLinkAndReadsTheMessage() throws Exception {
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        User ann = LitePal.findFirst(User.class);
        // Waits three seconds after sign-in before sending, so the message arrives after any
        // unread check run when the home page first showed, and only the push below can bring the
        // alert up.
        long settled = System.currentTimeMillis() + 3000;
        AppRobot.waitFor(() -> System.currentTimeMillis() > settled);
        // The param holds a key part and a url part; the read button is expected to open only the
        // url part.
        AppRobot.call("message_sendSystemMessage", "toAccountId", String.valueOf(ann.getAccountid()), "content", "Route of the week",
                "param", "key=http://pics.sport.example/week.jpg,url=https://www.sport.example/week");
        // The messaging service is created and handed a push carrying the message text, as a
        // received push would arrive.
        Robolectric.setupService(MyFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(new RemoteMessage.Notification("", "Route of the week")));
        // Polls for a dialog whose views contain the message text, since another dialog may be the
        // latest for a while.
        AppRobot.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Route of the week") != null);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        View read = withText(alert.getWindow().getDecorView(), main.getString(R.string.message_system_read));
        read.performClick();
        // The read button started an ACTION_VIEW intent whose data is the url from the param, not
        // the key.
        Intent opened = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://www.sport.example/week", opened.getDataString());
        // The read is confirmed on the server: the unread count falls to 0, and the alert is
        // dismissed.
        AppRobot.waitFor(() -> unread(ann.getToken()) == 0);
        assertFalse(alert.isShowing());
    }

    private static int unread(String ton) {
        try {
            // Checked exceptions become AssertionError, so this can be called from the waitFor
            // lambdas.
            return AppRobot.call("message_getUnreadMessageSimple", "ton", ton).getInt("messageNumber");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly. contentEquals
     * works on any CharSequence, so styled text matches too. Unlike find, it ignores visibility,
     * and it returns null when nothing under root matches.
     */
    private static View withText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = withText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** Friends' moments page by page, kudos given and taken back from the list. */
    @Test
    public void friendsMomentsLoadMoreAndKudosOnOff() throws Exception {
        String bob = account("bob@example.com", "Bob");
        // Twelve moments, more than the first page of ten, so a second page has to be loaded.
        for (int i = 1; i <= 12; i++) {
            AppRobot.call("stream_updateStreamContent", "ton", bob, "streamId", "0", "body", "Bob moment " + i, "photos", "");
        }
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        User ann = LitePal.findFirst(User.class);
        // The other account's accountId comes from the server and is added as the signed-in user's
        // friend, so its moments reach the friends' moments tab.
        long bobId = AppRobot.call("bk_getUserInfo", "ton", bob).getJSONObject("userInfo").getLong("accountId");
        AppRobot.call("user_addFriend", "ton", ann.getToken(), "friendId", String.valueOf(bobId));

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        HomeMomentsFragment moments = fragment(main, HomeMomentsFragment.class);
        AppRobot.waitFor(() -> AppRobot.screen(main).contains("Bob moment 12"));
        RecyclerView list = moments.getView().findViewById(R.id.rv_list);
        // the first page holds ten moments; scrolling to its end loads the rest
        AppRobot.waitFor(() -> {
            // Each poll scrolls to the current last row, which loads the next page. Moment 1 must
            // be followed by a newline or end the screen text, because moments 10 to 12 start with
            // the same words.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            return AppRobot.screen(main).contains("Bob moment 1\n") || AppRobot.screen(main).endsWith("Bob moment 1");
        });

        AppRobot.waitFor(() -> {
            // Row 0 is scrolled back into view, because findViewByPosition returns null for rows
            // that are not laid out.
            list.scrollToPosition(0);
            return list.getLayoutManager().findViewByPosition(0) != null;
        });
        // The first stream the server lists for the other account is taken as the one shown in row
        // 0.
        long newest = AppRobot.call("stream_getStreamsOfAccount", "ton", bob, "accountId", String.valueOf(bobId))
                .getJSONArray("streams").getJSONObject(0).getLong("streamId");
        // The first tap gives kudos: the server count becomes 1 and the row's counter shows 1. The
        // second tap on the same row takes it back, to 0.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_record_item_kudos).performClick();
        AppRobot.waitFor(() -> kudosOf(bob, newest) == 1);
        AppRobot.waitFor(() -> "1".contentEquals(((TextView) list.getLayoutManager().findViewByPosition(0)
                .findViewById(R.id.tv_record_item_kudos_number)).getText()));

        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.img_record_item_kudos).performClick();
        AppRobot.waitFor(() -> kudosOf(bob, newest) == 0);
    }

    /** A kudos the server refuses (given already, from another client) leaves the row as it was and says so. */
    @Test
    public void aRefusedKudosIsReported() throws Exception {
        // The answer's stream object carries the new moment's id.
        String bob = account("bob@example.com", "Bob");
        long streamId = AppRobot.call("stream_updateStreamContent", "ton", bob, "streamId", "0", "body", "Morning ride by the lake", "photos", "")
                .getJSONObject("stream").getLong("streamId");
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        HomeRecommendFragment feed = fragment(main, HomeRecommendFragment.class);
        RecyclerView list = feed.getView().findViewById(R.id.rv_list);
        // row 0 is the banner, row 1 Bob's moment
        AppRobot.waitFor(() -> list.getLayoutManager().findViewByPosition(1) != null);
        // The kudos is given on the server directly, so the list still shows the row without kudos
        // and the tap below is refused.
        AppRobot.call("stream_addStreamKudos", "ton", LitePal.findFirst(User.class).getToken(), "streamId", String.valueOf(streamId));

        list.getLayoutManager().findViewByPosition(1).findViewById(R.id.img_record_item_kudos).performClick();
        AppRobot.waitFor(() -> main.getString(R.string.home_moments_kudos_fail).equals(ShadowToast.getTextOfLatestToast()));
        // The refused tap leaves the counter invisible and the server count at 1, so it neither
        // added nor removed a kudos.
        assertEquals(View.INVISIBLE, list.getLayoutManager().findViewByPosition(1).findViewById(R.id.tv_record_item_kudos_number).getVisibility());
        assertEquals(1, kudosOf(bob, streamId));
    }

    /** From my ride in the moments list, a comment is sent on its page, then the ride is deleted and leaves the list. */
    @Test
    public void commentOnAndDeleteMyOwnMoment() throws Exception {
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        String ann = LitePal.findFirst(User.class).getToken();
        // ride uploads a record, so the signed-in user has a moment of their own in row 0 of the
        // moments tab.
        long streamId = ride(ann, "evening-1");
        Activity detail = openFirstMoment(main);
        RecyclerView list = fragment(main, HomeMomentsFragment.class).getView().findViewById(R.id.rv_list);

        AppRobot.type(detail, R.id.et_send_message, "Lovely evening");
        AppRobot.click(detail, R.id.btn_send);
        // The comment is checked on the server's first page of comments, not on the screen.
        AppRobot.waitFor(() -> commentsOf(ann, streamId).contains("Lovely evening"));

        AppRobot.click(detail, R.id.img_btn_more);
        // The more button opens a dialog; the test waits until it shows the delete entry before
        // tapping it, and then waits for the confirm button of the next dialog.
        AppRobot.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.record_detail_delete_record)) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.record_detail_delete_record)).performClick();
        AppRobot.waitFor(() -> withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.app_confirm)) != null);
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), detail.getString(R.string.app_confirm)).performClick();
        // After confirming, the detail screen finishes, the server answers "error" for the deleted
        // stream, and the list empties because that ride was its only row.
        AppRobot.waitFor(detail::isFinishing);
        assertEquals("error", AppRobot.call("bk_getOneStream", "ton", ann, "streamId", String.valueOf(streamId)).getString("status"));
        AppRobot.waitFor(() -> ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData().isEmpty());
    }

    /** Opens the moments tab and, from its first row, the moment's page (the record detail). */
    public static Activity openFirstMoment(FragmentActivity main) throws Exception {
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        RecyclerView list = fragment(main, HomeMomentsFragment.class).getView().findViewById(R.id.rv_list);
        // Waits for row 0 and its ll_record_item container, the part tapped to open the moment;
        // AppRobot.follow must then yield a RecordDetailActivity.
        AppRobot.waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null
                && list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_record_item) != null);
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_record_item).performClick();
        Activity detail = AppRobot.follow(main);
        assertTrue(detail instanceof RecordDetailActivity);
        return detail;
    }

    private static String commentsOf(String ton, long streamId) {
        try {
            // Returns page 0 of comments as raw JSON text, so callers test for a comment with
            // contains.
            return AppRobot.call("bk_getCommentsMore", "ton", ton, "streamId", String.valueOf(streamId), "page", "0").getJSONArray("comments").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Uploads a ten-minute ride's record file for the account, as the app's uploader does; returns its stream. */
    public static long ride(String ton, String localRecordId) throws Exception {
        long end = System.currentTimeMillis();
        // The XML record starts 600,000 ms (ten minutes) before end, with duration 600, distance
        // 3000 and three track points.
        String xml = "<record><start><time>" + (end - 600_000) + "</time><lat>39.9</lat><lng>116.4</lng></start>"
                + "<end><time>" + end + "</time><lat>39.92</lat><lng>116.4</lng></end>"
                + "<duration>600</duration><distance>3000</distance><avgSpeed>18000</avgSpeed><score>30</score>"
                + "<track>39.9,116.4;39.91,116.4;39.92,116.4;</track></record>";
        // The XML goes as the RecordFile part of a multipart form, posted with OkHttp straight to
        // bk_uploadRecord on the host from the easyhttp.host system property.
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("RecordFile", "record.xml", RequestBody.create(MediaType.parse("text/xml"), xml)).build();
        String url = System.getProperty("easyhttp.host") + "/bk_uploadRecord?ton=" + ton + "&localRecordId=" + localRecordId;
        // try-with-resources closes the response after the streamId is read from its JSON body.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(url).post(body).build()).execute()) {
            return new JSONObject(r.body().string()).getLong("streamId");
        }
    }

    private static int kudosOf(String ton, long streamId) {
        try {
            // Counts the kudos entries the server lists for the stream.
            return AppRobot.call("stream_getStreamKudos", "ton", ton, "streamId", String.valueOf(streamId)).getJSONArray("kudos").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * From my ride in the moments list, photos are added with text: the picture is picked, put into the
     * object storage, and the ride's row shows the posted text.
     */
    @Test
    public void postMomentWithTextAndPhoto() throws Exception {
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        String ann = LitePal.findFirst(User.class).getToken();
        long streamId = ride(ann, "hills-1");
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        HomeMomentsFragment moments = fragment(main, HomeMomentsFragment.class);
        RecyclerView list = moments.getView().findViewById(R.id.rv_list);
        // Waits for a visible add-photo button in row 0, since find skips hidden copies.
        AppRobot.waitFor(() -> list.getLayoutManager().findViewByPosition(0) != null
                && find(list.getLayoutManager().findViewByPosition(0), R.id.img_record_item_add) != null);
        find(list.getLayoutManager().findViewByPosition(0), R.id.img_record_item_add).performClick();

        // the picker's answer: one picture of the device
        File picture = new File(main.getCacheDir(), "hills.jpg");
        // A real 8x8 JPEG is written to the cache, so the picked file can be read and uploaded.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The add button starts a picker for a result. Its request is taken and answered with
        // RESULT_OK and the file's uri, which leads to MomentCircleActivity.
        AppRobot.waitFor(() -> Shadows.shadowOf(main).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = Shadows.shadowOf(main).getNextStartedActivityForResult();
        Shadows.shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity circle = AppRobot.follow(main);
        assertTrue(circle instanceof MomentCircleActivity);

        AppRobot.type(circle, R.id.et_input, "Great views today");
        // tv_right sends the moment; the screen finishing and the main screen showing the text
        // mean it was posted.
        AppRobot.click(circle, R.id.tv_right);
        AppRobot.waitFor(circle::isFinishing);
        AppRobot.waitFor(() -> AppRobot.screen(main).contains("Great views today"));

        JSONObject stream = AppRobot.call("bk_getOneStream", "ton", ann, "streamId", String.valueOf(streamId)).getJSONObject("stream");
        assertEquals("Great views today", stream.getString("content"));
        // the ride's track picture, then the posted photo, served back from the storage
        assertEquals(2, stream.getJSONArray("albums").length());
        String photoUrl = stream.getJSONArray("albums").getJSONObject(1).getString("photoUrl");
        // The photo url, resolved with EasyHttp.resolve, is fetched. A 200 with a non-empty body
        // shows the upload reached the storage.
        try (Response r = new OkHttpClient().newCall(new Request.Builder().url(EasyHttp.resolve(photoUrl)).build()).execute()) {
            assertEquals(200, r.code());
            assertTrue(r.body().bytes().length > 0);
        }
    }

    /** My moments list only mine; the collections page (from the more page) lists what I collected. */
    @Test
    public void myMomentsAndMyCollections() throws Exception {
        String bob = account("bob@example.com", "Bob");
        // The other account posts one moment; the signed-in user posts one and collects the
        // other's with stream_addSubStream.
        long bobStream = AppRobot.call("stream_updateStreamContent", "ton", bob, "streamId", "0", "body", "Bob climbs the pass", "photos", "")
                .getJSONObject("stream").getLong("streamId");
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        String ann = LitePal.findFirst(User.class).getToken();
        AppRobot.call("stream_updateStreamContent", "ton", ann, "streamId", "0", "body", "Ann rides along the river", "photos", "");
        AppRobot.call("stream_addSubStream", "ton", ann, "streamId", String.valueOf(bobStream));

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        View mine = fragment(main, HomeMineFragment.class).getView();
        AppRobot.waitFor(() -> AppRobot.withText(mine, "Ann rides along the river") != null);
        // The collected moment must not appear among my own.
        assertEquals(null, AppRobot.withText(mine, "Bob climbs the pass"));
        // back on the recommended tab, the feed is shown again
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(0, false);
        HomeRecommendFragment feed = fragment(main, HomeRecommendFragment.class);
        // Polls the adapter's data, not the screen, since the fragment's view or adapter can be
        // null for a while after switching back.
        AppRobot.waitFor(() -> {
            RecyclerView list = feed.getView() == null ? null : feed.getView().findViewById(R.id.rv_list);
            return list != null && list.getAdapter() != null && ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData()
                    .stream().anyMatch(item -> "Bob climbs the pass".equals(((Stream) item).getContent()));
        });

        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_more);
        MoreFragment more = fragment(main, MoreFragment.class);
        AppRobot.waitFor(() -> more.getView() != null && more.getView().findViewById(R.id.ll_collection) != null);
        // The collections entry is reached through the more tab's ll_collection row.
        more.getView().findViewById(R.id.ll_collection).performClick();
        Activity collections = AppRobot.follow(main);
        assertTrue(collections instanceof RecordSubActivity);
        AppRobot.waitFor(() -> AppRobot.screen(collections).contains("Bob climbs the pass"));
        assertFalse(AppRobot.screen(collections).contains("Ann rides along the river"));
    }

    /** Records uploaded in the background (HomeEvent 5) before my moments tab was ever shown: the tab still lists mine. */
    @Test
    public void uploadsFinishedBeforeMyMomentsTabIsShown() throws Exception {
        Throwable[] crash = new Throwable[1];
        // Records exceptions from any thread with no handler of its own. A crash in a background
        // handler of the event then fails the test at the end instead of passing unnoticed.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        String ann = LitePal.findFirst(User.class).getToken();
        AppRobot.call("stream_updateStreamContent", "ton", ann, "streamId", "0", "body", "Ann rides along the river", "photos", "");
        // on the moments tab, the pager has made my moments tab beside it without showing it
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        fragment(main, HomeMineFragment.class);
        HomeEvent uploaded = new HomeEvent();
        // Type 5 is posted on the default EventBus while my moments tab exists but has never been
        // shown.
        uploaded.setType(5);
        EventBus.getDefault().post(uploaded);
        // Two seconds give the event's handlers time to run before the tab is shown.
        long settled = System.currentTimeMillis() + 2000;
        AppRobot.waitFor(() -> System.currentTimeMillis() > settled);

        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2, false);
        View mine = fragment(main, HomeMineFragment.class).getView();
        AppRobot.waitFor(() -> AppRobot.withText(mine, "Ann rides along the river") != null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Checked only after the tab lists the moment, so a crash from the event or from the first
        // showing is caught.
        assertNull(crash[0]);
    }

    /** A moment with neither text nor photo is not posted: the screen asks for input and the stream stays as it was. */
    @Test
    public void anEmptyMomentIsNotPosted() throws Exception {
        FragmentActivity main = AppRobot.signIn("ann@example.com", "secret12", "Ann");
        String ann = LitePal.findFirst(User.class).getToken();
        long streamId = AppRobot.call("stream_updateStreamContent", "ton", ann, "streamId", "0", "body", "Ride to the hills", "photos", "")
                .getJSONObject("stream").getLong("streamId");
        // MomentCircleActivity is started directly with an empty selectList and the stream's id,
        // as the picker path would be with no picture chosen.
        Intent intent = new Intent(main, MomentCircleActivity.class);
        intent.putParcelableArrayListExtra("selectList", new ArrayList<LocalMedia>());
        intent.putExtra("streamId", streamId);
        MomentCircleActivity circle = AppRobot.start(intent);
        // Three spaces count as no text.
        AppRobot.type(circle, R.id.et_input, "   ");
        AppRobot.click(circle, R.id.tv_right);
        assertEquals(circle.getString(R.string.moment_circle_please_input), ShadowToast.getTextOfLatestToast());
        // The server still holds the moment's first text, so nothing was sent.
        assertEquals("Ride to the hills", AppRobot.call("bk_getOneStream", "ton", ann, "streamId", String.valueOf(streamId))
                .getJSONObject("stream").getString("content"));
    }

    /* ------------------------------------------------------------------------------------- */

    /** Registers an account (city 2, as the sign-up does) and logs a client in on it; returns its token. */
    public static String account(String email, String nickname) throws Exception {
        // Registers with the password secret12 and asks bk_setClient for a new client token. That
        // token is logged in and returned as the ton that server calls take.
        AppRobot.register(email, "secret12", nickname);
        String ton = AppRobot.call("bk_setClient").getJSONObject("token").getString("token");
        JSONObject login = AppRobot.call("bk_login", "ton", ton, "userId", email, "password", "secret12");
        assertEquals("ok", login.getString("status"));
        return ton;
    }

    @SuppressWarnings("unchecked")
    static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        // Waits until a fragment of the type exists anywhere in the activity's fragment tree, then
        // searches once more to return it; the first match in depth-first order wins.
        AppRobot.waitFor(() -> search(activity.getSupportFragmentManager(), type) != null);
        return (T) search(activity.getSupportFragmentManager(), type);
    }

    private static Fragment search(FragmentManager fm, Class<?> type) {
        // Each fragment's child manager is searched before the next sibling; null when no fragment
        // is an instance of type.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
            Fragment inner = search(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /** The first shown view with the id under root. */
    static View find(View root, int id) {
        // Only the view's own visibility is checked, not its parents'. A visible child of a hidden
        // parent can still match, and null comes back when nothing matches.
        if (root.getId() == id && root.getVisibility() == View.VISIBLE) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }
}
