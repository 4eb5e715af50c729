/*
 * Runs the app's segment screens end to end under Robolectric. Each test signs in through
 * AppRobot, creates other accounts, segments and rides on the server by direct HTTP calls, then
 * opens screens and waits for the expected lists, texts, toasts, dialogs or notifications. The
 * helpers at the bottom prepare the data: token() gives a logged-in client token, segment()
 * uploads a three-point route book and makes it a segment, and ride() uploads a record whose
 * track, built by track(), crosses that segment. The geometry is fixed so every speed, time and
 * climb can be worked out by hand. Screens are reached in order, each AppRobot.follow taking the
 * activity the previous screen started.
 */
package cn.cydavex.blackbirdinternational.module.segment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentCommentAction;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentCommentActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentInfoActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentListActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentOfRecordHistoryActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentSearchActivity;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentComment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentTop;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;
import cn.cydavex.blackbirdinternational.module.segment.fragment.SegmentRankFragment;
import cn.cydavex.blackbirdinternational.module.segment.service.RecordSegmentTopNotify;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.zhouyou.http.EasyHttp;

import java.util.ArrayList;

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
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Segment jobs through the app's screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SegmentJobsTest {

    /** Now, less a minute, in seconds: the rides of the tests start then. */
    private final long t0 = System.currentTimeMillis() / 1000 - 60;

    /**
     * Runs before every test: the server is started first, then AppRobot.freshStart() is called,
     * so sign-in and every later call have a server to reach.
     */
    @Before
    public void setUp() throws Exception {
        StubServer.start();
        AppRobot.freshStart();
    }

    /**
     * Stops the server after every test; unansweredListRequestEndsTheRefresh has already stopped
     * it by then, so stop is reached twice in that test.
     */
    @After
    public void tearDown() {
        StubServer.stop();
    }

    /** The segment list shows the segments near the phone; the search finds one by name. */
    @Test
    public void segmentListNearbyAndSearch() throws Exception {
        // The signed-in account is the app's own user; the second account exists only on the
        // server and is used through the token that token() returns.
        MainActivity main = AppRobot.signIn("ann@example.com", "secret1", "Ann");
        String bo = token("bo@example.com", "secret2", "Bo");
        // Only the first segment lies near the fix set below; the second is far away, so the
        // nearby page should list one row while search can still find the other by name.
        segment(bo, "Box Hill climb", 51.50, -0.12);
        segment(bo, "Fuji sprint", 35.36, 138.73);
        // The fix is about 0.001 degrees from the first segment's start at 51.50, -0.12; it must
        // be set before the list opens so its first load already knows the place.
        located(main, 51.501, -0.121);

        // A long click on this view starts the segment list screen, which follow() then picks up
        // as the next started activity.
        main.findViewById(R.id.btn_test).performLongClick();
        SegmentListActivity list = AppRobot.follow(main);
        // Page 0 of the pager holds the nearby list; items() unwraps any header adapter, so counts
        // and positions cover segments only.
        ListView near = page(list, 0).getView().findViewById(R.id.segment_xlistview);
        // The list fills asynchronously from the server, so the count is polled by waitFor rather
        // than read once.
        AppRobot.waitFor(() -> items(near).getCount() == 1);
        assertEquals("Box Hill climb", ((Segment) items(near).getItem(0)).getSegmentName());

        list.btnSearchClick(null);
        SegmentSearchActivity search = AppRobot.follow(list);
        ListView found = search.findViewById(R.id.search_segment_xlistview);
        // a blank search sends nothing
        enter(search, "   ");
        assertEquals(0, items(found).getCount());
        // The query is lowercase while the name is not; the test expects the search to match
        // regardless of case.
        enter(search, "fuji");
        AppRobot.waitFor(() -> items(found).getCount() == 1);
        assertEquals("Fuji sprint", ((Segment) items(found).getItem(0)).getSegmentName());
        // A query with no match leaves the list empty, and the wait is on the no-result tip
        // becoming visible instead of on a count.
        enter(search, "alps");
        AppRobot.waitFor(() -> search.findViewById(R.id.search_segment_no_tip_textview).getVisibility() == View.VISIBLE);
    }

    /** The segment's info and its month ranking from the riders' rides, fastest first. */
    @Test
    public void segmentInfoAndRanking() throws Exception {
        MainActivity main = AppRobot.signIn("cy@example.com", "secret3", "Cy");
        String dee = token("dee@example.com", "secret4", "Dee");
        // segment() returns the server's id, used below to tag each ride as matched to it and to
        // check the extra the info screen receives.
        long segmentId = segment(dee, "Box Hill climb", 51.50, -0.12);
        // The signed-in user's token is read from the local LitePal store, where the account was
        // kept at sign-in.
        String cy = LitePal.findFirst(User.class).getToken();
        String id = String.valueOf(segmentId);
        // The segment spans 10 track steps, so steps of 60, 50 and 45 s give efforts of 600, 500
        // and 450 s; the signed-in rider rides twice.
        ride(cy, "r1", 60, id);
        ride(dee, "r2", 50, id);
        ride(cy, "r3", 45, id);
        located(main, 51.501, -0.121);
        main.findViewById(R.id.btn_test).performLongClick();
        SegmentListActivity list = AppRobot.follow(main);
        ListView near = page(list, 0).getView().findViewById(R.id.segment_xlistview);
        AppRobot.waitFor(() -> items(near).getCount() == 1);
        // Tapping the row's view opens the info screen, carrying the segment's id in the segmentId
        // extra.
        items(near).getView(0, null, near).performClick();

        SegmentInfoActivity info = AppRobot.follow(list);
        assertEquals(segmentId, info.getIntent().getLongExtra("segmentId", 0));
        AppRobot.waitFor(() -> AppRobot.screen(info).contains("Box Hill climb"));
        SegmentRankFragment month = null;
        // The info screen holds several SegmentRankFragment pages; the loop keeps the one whose
        // "type" argument is the month type.
        for (Fragment f : info.getSupportFragmentManager().getFragments()) {
            if (f instanceof SegmentRankFragment && f.getArguments().getInt("type") == SegmentRankFragment.SEGMENT_TOP_TYPE_MONTH) {
                month = (SegmentRankFragment) f;
            }
        }
        ListView ranks = month.getView().findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Three rides give two rows: one row per rider with that rider's best, so the 600 s ride
        // is absent and 450 s ranks above 500 s.
        AppRobot.waitFor(() -> items(ranks).getCount() == 2);
        SegmentTop first = (SegmentTop) items(ranks).getItem(0);
        assertEquals(450, first.getDuration());
        assertEquals("Cy", first.getSegmentTopUser().getNickname());
        assertEquals(500, ((SegmentTop) items(ranks).getItem(1)).getDuration());
        // 2224 m in 450 s; the track climbs 60 m, 2.7 %
        assertEquals("17.79km/h", text(items(ranks).getView(0, null, ranks), R.id.segment_top_history_item_user_speed));
        assertEquals("60", text(info.getWindow().getDecorView(), R.id.segment_detail_sum_height));
        assertEquals("2.7%", text(info.getWindow().getDecorView(), R.id.segment_detail_avg_degree));
    }

    /** A comment sent from the segment's comment screen is listed there. */
    @Test
    public void segmentComments() throws Exception {
        MainActivity main = AppRobot.signIn("eve@example.com", "secret5", "Eve");
        long segmentId = segment(token("fay@example.com", "secret6", "Fay"), "Box Hill climb", 51.50, -0.12);
        // The info screen is opened straight from an intent with the id, skipping the list, so no
        // location setup is needed.
        SegmentInfoActivity info = AppRobot.start(new android.content.Intent(main, SegmentInfoActivity.class).putExtra("segmentId", segmentId));
        AppRobot.waitFor(() -> AppRobot.screen(info).contains("Box Hill climb"));

        AppRobot.click(info, R.id.ll_segment_info_comment);
        SegmentCommentActivity comments = AppRobot.follow(info);
        // an empty comment is not sent
        comments.sendComment(null);
        // The refusal shows only as a toast, read back through Robolectric's ShadowToast.
        assertEquals(comments.getString(R.string.record_detail_comment_is_empty), ShadowToast.getTextOfLatestToast());
        AppRobot.type(comments, R.id.comment_edittext, "Steep at the top");
        // The second send posts the typed text; the list then reloads with the new comment, its
        // body and its sender's nickname.
        comments.sendComment(null);
        ListView list = comments.findViewById(R.id.comment_xListView);
        AppRobot.waitFor(() -> items(list).getCount() == 1);
        SegmentComment sent = (SegmentComment) items(list).getItem(0);
        assertEquals("Steep at the top", sent.getCommentBody());
        assertEquals("Eve", sent.getSender().getNickname());
    }

    /** The segment's host pins a rider's comment from its action sheet, then deletes it. */
    @Test
    public void hostPinsAndDeletesComment() throws Exception {
        MainActivity main = AppRobot.signIn("ned@example.com", "secret14", "Ned");
        String ned = LitePal.findFirst(User.class).getToken();
        // The signed-in rider makes the segment and so is its host; the comment below comes from a
        // second account.
        long segmentId = segment(ned, "Box Hill climb", 51.50, -0.12);
        String oli = token("oli@example.com", "secret15", "Oli");
        // AppRobot.call takes the server function followed by key and value pairs: the commenter's
        // token, the segment id and the text.
        AppRobot.call("segment_sendSegmentComment", "ton", oli, "segmentId", String.valueOf(segmentId), "comment", "Windy today");
        SegmentInfoActivity info = AppRobot.start(new android.content.Intent(main, SegmentInfoActivity.class).putExtra("segmentId", segmentId));
        AppRobot.waitFor(() -> AppRobot.screen(info).contains("Box Hill climb"));
        AppRobot.click(info, R.id.ll_segment_info_comment);
        SegmentCommentActivity comments = AppRobot.follow(info);
        ListView list = comments.findViewById(R.id.comment_xListView);
        AppRobot.waitFor(() -> items(list).getCount() == 1);

        // the first row under the list's header
        list.performItemClick(null, 1, 0);
        SegmentCommentAction action = AppRobot.follow(comments);
        // addOrRemoveTop asks for confirmation; the dialog's positive button sends the pin, and
        // the sheet finishes once it is done.
        action.addOrRemoveTop(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRobot.waitFor(action::isFinishing);
        // The pin is checked on the server itself: the first comment's topLevel must be 1.
        JSONObject comment = AppRobot.call("segment_getSegmentCommentsMore", "ton", ned, "segmentId", String.valueOf(segmentId))
                .getJSONArray("comments").getJSONObject(0);
        assertEquals(1, comment.getInt("topLevel"));

        list.performItemClick(null, 1, 0);
        // The started intent is peeked before follow() takes it, because receiveResult below must
        // deliver the sheet's result against that same intent.
        android.content.Intent started = Shadows.shadowOf(comments).peekNextStartedActivity();
        SegmentCommentAction again = AppRobot.follow(comments);
        // On the host's sheet this leads to a confirm dialog; its positive button removes the
        // comment, which the server check below shows.
        again.ReportOrDelete(null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRobot.waitFor(again::isFinishing);
        assertEquals(0, AppRobot.call("segment_getSegmentCommentsMore", "ton", ned, "segmentId", String.valueOf(segmentId))
                .getJSONArray("comments").length());
        // the sheet's result has the list reloaded without the comment
        Shadows.shadowOf(comments).receiveResult(started, Shadows.shadowOf(again).getResultCode(), null);
        AppRobot.waitFor(() -> items(list).getCount() == 0);
    }

    /** My best effort on the segment opens the list of my efforts, fastest first. */
    @Test
    public void segmentHistoryOfMyRecords() throws Exception {
        MainActivity main = AppRobot.signIn("gus@example.com", "secret7", "Gus");
        long segmentId = segment(token("hal@example.com", "secret8", "Hal"), "Box Hill climb", 51.50, -0.12);
        String gus = LitePal.findFirst(User.class).getToken();
        // Steps of 70 and 55 s give efforts of 700 and 550 s over the segment's 10 steps.
        ride(gus, "g1", 70, String.valueOf(segmentId));
        ride(gus, "g2", 55, String.valueOf(segmentId));
        // a ride the app matched to no segment has no effort on it
        ride(gus, "g3", 45, "");
        SegmentInfoActivity info = AppRobot.start(new android.content.Intent(main, SegmentInfoActivity.class).putExtra("segmentId", segmentId));
        AppRobot.waitFor(() -> AppRobot.screen(info).contains("Box Hill climb"));

        AppRobot.click(info, R.id.segment_user_best_layout);
        SegmentOfRecordHistoryActivity history = AppRobot.follow(info);
        ListView list = history.findViewById(R.id.segment_record_history_list);
        // Two rows: the unmatched ride is left out, and the 550 s effort comes before the 700 s
        // one.
        AppRobot.waitFor(() -> items(list).getCount() == 2);
        assertEquals(550, ((UserRecordSegment) items(list).getItem(0)).getDuration());
        assertEquals(700, ((UserRecordSegment) items(list).getItem(1)).getDuration());
        // 2224 m in 550 s is 4.04 m/s, times 3.6 gives 14.557, shown rounded as 14.56km/h.
        assertEquals("14.56km/h", text(items(list).getView(0, null, list), R.id.segment_record_speed));
    }

    /**
     * A private segment I subscribe to is kept on the phone for matching; my ride over it is
     * matched, and once the ride is saved the segment's result comes as a notification.
     */
    @Test
    public void rideMatchedToSubscribedSegmentIsNotified() throws Exception {
        MainActivity main = AppRobot.signIn("ida@example.com", "secret9", "Ida");
        // Scope "0" makes the segment private, so it is reached only by its id and kept for
        // matching once subscribed.
        long segmentId = segment(token("jo@example.com", "secret10", "Jo"), "Box Hill climb", 51.50, -0.12, "0");
        SegmentInfoActivity info = AppRobot.start(new android.content.Intent(main, SegmentInfoActivity.class).putExtra("segmentId", segmentId));
        AppRobot.waitFor(() -> AppRobot.screen(info).contains("Box Hill climb"));
        // The favourite area subscribes after a confirm dialog; the matcher then should hold the
        // segment, which waitFor polls through getSegmentMatch.
        AppRobot.click(info, R.id.ll_segment_info_favorite);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SegmentMatchService matcher = SegmentMatchService.getInstance(main);
        AppRobot.waitFor(() -> matcher.getSegmentMatch(segmentId) != null);

        // a ride that passes the segment's start and end is matched; one that turns back is not
        assertEquals(String.valueOf(segmentId), matcher.checkSegmentMatch(track(60, 12)));
        // track(60, 6) stops at 51.510, short of the segment's end at 51.520, so no id is returned
        // and the result is the empty string.
        assertEquals("", matcher.checkSegmentMatch(track(60, 6)));

        String ida = LitePal.findFirst(User.class).getToken();
        // The ids the matcher returns are sent with the upload, as the app would after a ride.
        long recordId = ride(ida, "i1", 60, matcher.checkSegmentMatch(track(60, 12)));
        // Asks for the saved record's segment results to be turned into a notification; exactly
        // one is expected, naming the segment and the month text.
        RecordSegmentTopNotify.getInstance(main).getRecordSegmentInfoForNotify(recordId);
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Robolectric's notification manager shadow lists every notification posted, so the count
        // can be polled.
        AppRobot.waitFor(() -> Shadows.shadowOf(nm).getAllNotifications().size() == 1);
        Notification n = Shadows.shadowOf(nm).getAllNotifications().get(0);
        String text = n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        assertTrue(text, text.contains("Box Hill climb") && text.contains(main.getString(R.string.segment_notify_content_append_month)));
    }

    /** The record's page lists the segments ridden in it. */
    @Test
    public void recordPageListsItsSegments() throws Exception {
        MainActivity main = AppRobot.signIn("pia@example.com", "secret16", "Pia");
        long segmentId = segment(token("quin@example.com", "secret17", "Quin"), "Box Hill climb", 51.50, -0.12);
        String pia = LitePal.findFirst(User.class).getToken();
        ride(pia, "p1", 60, String.valueOf(segmentId));
        // The uploaded ride becomes the account's first stream on the server; its streamId opens
        // the record detail screen, here with type extra 5.
        long streamId = AppRobot.call("stream_getStreamsOfAccount", "ton", pia).getJSONArray("streams").getJSONObject(0).getLong("streamId");
        Activity detail = AppRobot.start(new android.content.Intent(main, RecordDetailActivity.class).putExtra("streamId", streamId).putExtra("type", 5));
        // its effort: 10 steps of 60 s
        AppRobot.waitFor(() -> AppRobot.screen(detail).contains("Box Hill climb\n00:10:00"));
    }

    /** The info of a segment the server no longer has shows the failure and closes the screen. */
    @Test
    public void infoOfMissingSegmentClosesWithMessage() throws Exception {
        MainActivity main = AppRobot.signIn("kim@example.com", "secret11", "Kim");
        // No segment with id 999 was made in this test, so the info request fails and the screen
        // is expected to finish.
        SegmentInfoActivity info = AppRobot.start(new android.content.Intent(main, SegmentInfoActivity.class).putExtra("segmentId", 999L));
        AppRobot.waitFor(info::isFinishing);
        assertEquals(info.getString(R.string.segment_get_info_faild), ShadowToast.getTextOfLatestToast());
    }

    /** Subscribing from the list counts the row up; its host is told it can't unsubscribe. */
    @Test
    public void subscribeFromListAndHostKeepsOwnSegment() throws Exception {
        MainActivity main = AppRobot.signIn("lea@example.com", "secret12", "Lea");
        segment(token("max@example.com", "secret13", "Max"), "Box Hill climb", 51.50, -0.12);
        // The second segment is made by the signed-in rider, who is therefore its host; it lies
        // farther from the fix, so it is expected as row 1.
        segment(LitePal.findFirst(User.class).getToken(), "Richmond loop", 51.44, -0.27);
        located(main, 51.501, -0.121);
        main.findViewById(R.id.btn_test).performLongClick();
        SegmentListActivity list = AppRobot.follow(main);
        ListView near = page(list, 0).getView().findViewById(R.id.segment_xlistview);
        AppRobot.waitFor(() -> items(near).getCount() == 2);

        Segment box = (Segment) items(near).getItem(0);
        assertEquals("Box Hill climb", box.getSegmentName());
        // The favourite area inside the row's view is tapped, and its confirm dialog is accepted
        // to subscribe.
        items(near).getView(0, null, near).findViewById(R.id.ll_segment_list_favorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // the list may be refilled meanwhile: read the row it shows now
        AppRobot.waitFor(() -> ((Segment) items(near).getItem(0)).getSubCount() == 2 && ((Segment) items(near).getItem(0)).isSubed());

        // Row 1 is the host's own segment: the tap shows the toast at once, with no dialog to
        // answer.
        items(near).getView(1, null, near).findViewById(R.id.ll_segment_list_favorite).performClick();
        assertEquals(list.getString(R.string.segment_host_remove_success), ShadowToast.getTextOfLatestToast());
    }

    /** The segment's route opens from its info on the map, also without location permission. */
    @Test
    public void segmentRouteOpensWithoutLocationPermission() throws Exception {
        MainActivity main = AppRobot.signIn("nia@example.com", "secret19", "Nia");
        segment(token("oz@example.com", "secret20", "Oz"), "Box Hill climb", 51.50, -0.12);
        // No located() call here, so no location permission is granted, yet the list is still
        // expected to show the segment.
        main.findViewById(R.id.btn_test).performLongClick();
        SegmentListActivity list = AppRobot.follow(main);
        ListView near = page(list, 0).getView().findViewById(R.id.segment_xlistview);
        AppRobot.waitFor(() -> items(near).getCount() == 1);
        items(near).getView(0, null, near).performClick();
        SegmentInfoActivity info = AppRobot.follow(list);
        AppRobot.waitFor(() -> AppRobot.screen(info).contains("Box Hill climb"));

        AppRobot.click(info, R.id.rl_segment_route_image);
        BookDetailActivity detail = AppRobot.follow(info);
        // A one-element array holds the map because the lambda may only assign into an effectively
        // final local.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) detail.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        AppRobot.waitFor(() -> map[0] != null && map[0].getPolylines().size() == 1);
        // The route is drawn as one polyline whose 3 points are the three track points segment()
        // wrote.
        assertEquals(3, map[0].getPolylines().get(0).getPoints().size());
    }

    /** Turning the phone makes the list screen again: its pages come back and list their segments. */
    @Test
    public void segmentListIsMadeAgainAfterARecreation() throws Exception {
        MainActivity main = AppRobot.signIn("ivy@example.com", "secret14", "Ivy");
        segment(token("jo@example.com", "secret15", "Jo"), "Box Hill climb", 51.50, -0.12);
        main.findViewById(R.id.btn_test).performLongClick();
        // Waits until the main screen has started the list screen, then builds that screen from
        // the same intent with an ActivityController, because recreate() is offered by the
        // controller.
        AppRobot.waitFor(() -> AppRobot.nextScreen(main) != null);
        ActivityController<SegmentListActivity> screen = Robolectric.buildActivity(SegmentListActivity.class,
                Shadows.shadowOf(main).getNextStartedActivity()).setup();
        // recreate() destroys the screen and builds a new one; screen.get() below returns the new
        // instance, whose pager must supply its pages again.
        screen.recreate();
        ListView near = page(screen.get(), 0).getView().findViewById(R.id.segment_xlistview);
        AppRobot.waitFor(() -> items(near).getCount() == 1);
        assertEquals("Box Hill climb", ((Segment) items(near).getItem(0)).getSegmentName());
    }

    /** Rule: the phone's place, known after the first page came, lists the segments near it from their first page. */
    @Test
    public void placeFoundAfterTheFirstPageListsFromTheFirstPageNearIt() throws Exception {
        MainActivity main = AppRobot.signIn("kim@example.com", "secret16", "Kim");
        String lu = token("lu@example.com", "secret17", "Lu");
        segment(lu, "Box Hill climb", 51.50, -0.12);
        // Twenty far segments fill a page of 20 rows before any fix is known; no permission is
        // granted here.
        for (int i = 0; i < 20; i++) {
            segment(lu, "Fuji sprint " + i, 35.36, 138.73);
        }
        main.findViewById(R.id.btn_test).performLongClick();
        SegmentListActivity list = AppRobot.follow(main);
        ListView near = page(list, 0).getView().findViewById(R.id.segment_xlistview);
        AppRobot.waitFor(() -> items(near).getCount() == 20);

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.501);
        here.setLongitude(-0.121);
        // The fix is handed straight to the screen; one row, not 21, shows that the list restarts
        // from its first page near the fix instead of adding to the rows it had.
        list.getGoogleLocation(here);
        AppRobot.waitFor(() -> items(near).getCount() == 1);
        assertEquals("Box Hill climb", ((Segment) items(near).getItem(0)).getSegmentName());
    }

    /** Rule: a list request that gets no answer still ends the refresh. */
    @Test
    public void unansweredListRequestEndsTheRefresh() throws Exception {
        MainActivity main = AppRobot.signIn("mo@example.com", "secret18", "Mo");
        // the server is gone: nothing listens where the app sends
        String host = System.getProperty(EasyHttp.HOST_PROPERTY);
        StubServer.stop();
        System.setProperty(EasyHttp.HOST_PROPERTY, host);
        main.findViewById(R.id.btn_test).performLongClick();
        SegmentListActivity list = AppRobot.follow(main);
        // The loading hint must show while the request is pending; its disappearance after the
        // failure is what the wait checks.
        assertTrue(AppRobot.screen(list).contains(list.getString(R.string.xlistview_header_hint_loading)));
        AppRobot.waitFor(() -> !AppRobot.screen(list).contains(list.getString(R.string.xlistview_header_hint_loading)));
    }

    // ---- helpers ----

    static String text(View view, int id) {
        // The view must be a TextView or a subclass; the text is returned as a plain String for
        // comparison.
        return ((android.widget.TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Lists with header views wrap their adapter in a HeaderViewListAdapter; unwrapping it makes
     * getItem(0) the first data row, not the header.
     */
    static Adapter items(ListView list) {
        Adapter a = list.getAdapter();
        return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
    }

    /**
     * Asks the pager's adapter for the page at index through instantiateItem, the call the pager
     * itself uses to get its pages, so the screen's own fragment instance is returned.
     */
    static Fragment page(SegmentListActivity activity, int index) {
        androidx.viewpager.widget.ViewPager pager = activity.findViewById(R.id.viewPager);
        return (Fragment) pager.getAdapter().instantiateItem(pager, index);
    }

    /**
     * Sets the search field's text and sends only an Enter key-down, then idles the main looper so
     * whatever the key posts runs before the caller asserts.
     */
    static void enter(Activity activity, String text) {
        EditText input = activity.findViewById(R.id.search_segment_input);
        input.setText(text);
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The phone's last fix is at the point. */
    static void located(Activity activity, double lat, double lng) {
        // Both location permissions are granted on the application's shadow, so any permission
        // check the app makes passes.
        Context context = activity.getApplication();
        Shadows.shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Shadows.shadowOf(lm).setLocationEnabled(true);
        // The same fix is simulated for the GPS and network providers, so whichever provider the
        // app asks has it as its last fix.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Shadows.shadowOf(lm).setProviderEnabled(provider, true);
            Location l = new Location(provider);
            l.setLatitude(lat);
            l.setLongitude(lng);
            // The fix is stamped with the current time, so it counts as recent rather than stale.
            l.setTime(System.currentTimeMillis());
            Shadows.shadowOf(lm).simulateLocation(l);
        }
    }

    /** A logged-in client of a new account on the server (another rider). */
    public static String token(String email, String password, String nickname) throws Exception {
        // Order matters: the account is registered, bk_setClient hands out a new client token, and
        // bk_login binds that token to the account; the token then authorises every later call as
        // that rider.
        AppRobot.register(email, password, nickname);
        String ton = AppRobot.call("bk_setClient").getJSONObject("token").getString("token");
        AppRobot.call("bk_login", "ton", ton, "userId", email, "password", password);
        return ton;
    }

    /** A public segment of a route book 2.2 km north from the point, climbing 60 m, made by the rider; returns its id. */
    static long segment(String ton, String name, double lat, double lng) throws Exception {
        return segment(ton, name, lat, lng, "1");
    }

    /** A segment of the given scope ("0" private, "1" public). */
    static long segment(String ton, String name, double lat, double lng, String scope) throws Exception {
        // The book is built locally and uploaded as an rbx file, then a segment is requested on
        // the uploaded book's routebookId.
        RouteBook book = new RouteBook();
        book.setName(name);
        book.setAlias(name);
        book.setVersion(3);
        // 0.02 degrees of latitude is about 2224 m, the distance every length, speed and gradient
        // in the tests is worked from.
        book.setDistance(2224);
        book.setCodingType("WGS-84");
        // Three points 0.01 degrees apart going north, heights 10, 40 and 70, so the climb is 60
        // m; each point ends with a semicolon, the last included.
        book.setTracks(lat + "," + lng + ",10;" + (lat + 0.01) + "," + lng + ",40;" + (lat + 0.02) + "," + lng + ",70;");
        book.setRoutebookNodeList(new ArrayList<>());
        JSONObject routebook = post(ton, "upload_uploadRoutebook", "RoutebookFile", name + ".rbx", book.toRbxString()).getJSONObject("routebook");
        return AppRobot.call("segment_requestCreateSegment", "ton", ton, "routebookId", routebook.getString("routebookId"),
                "segmentName", name, "scope", scope).getJSONObject("segment").getLong("segmentId");
    }

    /**
     * Saves a ride north along 0.12 W from 51.498 to 51.522 (a point every 0.002 degrees, step seconds
     * apart), over the test segment: 10 steps from its start to its end; the app matched the segments of the ids.
     */
    long ride(String ton, String localId, int step, String matchSegmentIds) throws Exception {
        // Twelve steps from 51.498 to 51.522: the segment's start at 51.500 is step 1 and its end
        // at 51.520 is step 11, so its effort is 10 times the step.
        String track = track(step, 12);
        // Times are written in milliseconds from t0, the duration in seconds; with step 45 the
        // record lasts 540 s and ends at t0 + 540.
        String xml = "<record><start><time>" + t0 * 1000 + "</time><lat>51.498</lat><lng>-0.12</lng></start><end><time>"
                + (t0 + 12L * step) * 1000 + "</time><lat>51.522</lat><lng>-0.12</lng></end><duration>" + 12 * step
                + "</duration><distance>2669</distance><track>" + track + "</track></record>";
        // The function already carries a query ending in "&", so post() appends "ton=" directly
        // without adding another "?".
        JSONObject reply = post(ton, "bk_uploadRecord?localRecordId=" + localId + "&matchSegmentIds=" + matchSegmentIds + "&",
                "RecordFile", localId + ".xml", xml);
        // The reply's full text is the failure message, so a rejected upload shows the server's
        // answer.
        assertEquals(reply.toString(), "ok", reply.getString("status"));
        return reply.getLong("recordId");
    }

    /** The rows of a ride north along 0.12 W from 51.498, a point every 0.002 degrees and step seconds (from the start), up to the last. */
    String track(int step, int last) {
        StringBuilder track = new StringBuilder();
        for (int i = 0; i <= last; i++) {
            // Each row holds the latitude, -0.12, 30, 1, three empty fields, then 222 per step
            // (about 222 m per 0.002 degrees) and the step's elapsed seconds; the long cast keeps
            // step times i in long arithmetic.
            track.append(51.498 + 0.002 * i).append(",-0.12,30,1,,,,").append(222 * i).append(',').append((long) step * i).append(';');
        }
        return track.toString();
    }

    /** Posts the content as a multipart file part to the server function (its query may follow "?"), as the caller. */
    public static JSONObject post(String ton, String function, String part, String fileName, String content) throws Exception {
        // The content goes as one file part of a multipart form, sent as application/octet-stream
        // under the given part and file name.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(part, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), content)).build();
        // A function that already has a query gets no second "?", so its parameters and the token
        // end up in one query string.
        String sep = function.contains("?") ? "" : "?";
        // The host comes from the easyhttp.host system property, so the upload goes to the same
        // server the app calls.
        Request request = new Request.Builder().url(System.getProperty("easyhttp.host") + "/" + function + sep + "ton=" + ton)
                .post(body).build();
        // try-with-resources closes the response after its body is read, and the body must be JSON
        // or JSONObject throws.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return new JSONObject(response.body().string());
        }
    }
}
