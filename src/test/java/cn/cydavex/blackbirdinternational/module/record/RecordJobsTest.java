/*
 * Covers the ride record screens: detail, watermark, comments and kudos, monthly and yearly lists,
 * deletion, the track view, uploading rides left behind, and sending a FIT file to Strava. Before
 * each test a StubServer is started and RideJobsTest.freshStart is called, in that order. Rides
 * are not recorded live. ride feeds RecordComputer one GPS fix a second, and stores the result
 * through LitePal with record id 0. rideAndUpload then has RecordUploader send it until the
 * server's id is stored. Screens are opened the way the app opens them: the detail screen by the
 * stream id found on the server, and lists from the more tab or by intent. Screen text is then
 * checked against numbers worked out from the ride's length.
 */
package cn.cydavex.blackbirdinternational.module.record;

import static cn.cydavex.blackbirdinternational.AppRobot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RecordStatActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RetrieveRecordActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordPersonActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.TrackDetailActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.UnUploadRecordListActivity;
import cn.cydavex.blackbirdinternational.module.record.fragment.RecordDataFragment;
import cn.cydavex.blackbirdinternational.module.record.fragment.RecordTrackFragment;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.ride.RideJobsTest;
import cn.cydavex.blackbirdinternational.module.ride.helper.RecordComputer;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.FileUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The record jobs, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RecordJobsTest {

    /** Metres per degree of latitude in PublicUtils.distance. */
    private static final double M_PER_DEG = 60 * 1.1515 * 1.609344 * 1000;

    /**
     * The Robolectric application, used to resolve expected strings and to build intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        RideJobsTest.freshStart();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void recordDetailShowsTheUploadedRide() throws Exception {
        signIn("ursula@example.com", "pass123", "Ursula");
        // 120 one-second steps of 5 m make 600 m, shown as "0.6", and 120 s shown as 02'00".
        Record record = rideAndUpload("r1", 120);
        Activity detail = openDetail(record);
        // The detail loads from the server after opening, so the distance is polled before the
        // other fields are read.
        waitFor(() -> "0.6".equals(text(detail, R.id.tv_record_distance)));
        assertEquals("02'00\"", text(detail, R.id.tv_record_time));
        // Climb and points are compared with the saved record's own values rather than fixed
        // numbers.
        assertEquals(String.valueOf(record.getSumHeight()), text(detail, R.id.tv_record_climb));
        assertEquals(String.valueOf(record.getScore()), text(detail, R.id.tv_record_integral));

        // The chart page draws speed with altitude from the track; the data page lists the sums.
        ViewPager pager = detail.findViewById(R.id.viewPager);
        pager.setCurrentItem(1, false);
        // Idling after each page switch lets the page's fragment be created before its views are
        // looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        LineChart speedHeight = detail.findViewById(R.id.chart_record_chart_speed_height);
        waitFor(() -> speedHeight.getData() != null && speedHeight.getData().getEntryCount() > 0);
        pager.setCurrentItem(2, false);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // fragment searches nested fragment managers as well, since the data page's fragment can
        // sit inside another.
        RecyclerView data = fragment(detail, RecordDataFragment.class).getView().findViewById(R.id.rv_list);
        waitFor(() -> {
            // idleFor moves the main looper's clock 50 ms on each poll, so delayed posts get to
            // run while the test waits.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return data.getAdapter() != null && data.getAdapter().getItemCount() > 0 && data.getChildCount() > 0;
        });
        // On the data page, the distance label's row must read "0.6" as its value.
        assertTrue(AppRobot.screen(detail).contains(app.getString(R.string.record_data_distance) + "\n0.6\n"));
    }

    /** The watermark from the record page's menu dates the photo with the ride's end, on a UTC machine too. */
    @Test
    public void theWatermarkShowsTheRidesEndInTheLocalZone() throws Exception {
        // The JVM's default zone is set to UTC. The expected date below is formatted in that same
        // default zone.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        signIn("tom@example.com", "pass123", "Tom");
        Record record = rideAndUpload("r9", 60);
        Activity detail = openDetail(record);
        waitFor(() -> "0.3".equals(text(detail, R.id.tv_record_distance)));
        AppRobot.click(detail, R.id.img_btn_more);
        // tapInDialog picks the watermark entry from the menu dialog by its text.
        AppRobot.tapInDialog(app.getString(R.string.record_detail_water_mark_record));
        File photo = new File(app.getCacheDir(), "mark.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
        // The menu entry starts a picker for a result. Answering it with a JPEG's Uri makes the
        // detail screen start the watermark screen.
        Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Activity mark = AppRobot.follow(detail);
        // The watermark must show the record's end time as "yyyy-MM-dd HH:mm" in the default zone.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(record.getEndTime())),
                text(mark, R.id.tv_water_mark_record_dateTime));
    }

    @Test
    public void commentAndKudosOnARecord() throws Exception {
        signIn("vera@example.com", "pass123", "Vera");
        Activity detail = openDetail(rideAndUpload("r2", 60));
        // A 60 s ride is 300 m, shown as "0.3".
        waitFor(() -> "0.3".equals(text(detail, R.id.tv_record_distance)));

        // Kudos: the stream is read again and shows one.
        AppRobot.click(detail, R.id.ll_record_map_kudos);
        // One tap gives one kudos, both in the count view and in the stream text "1 " followed by
        // the like word.
        waitFor(() -> "1".equals(text(detail, R.id.kudos_num)));
        assertTrue(AppRobot.screen(detail).contains("1 " + app.getString(R.string.moment_item_like)));

        // A comment: sent, then the list is read again and shows it.
        AppRobot.type(detail, R.id.et_send_message, "Nice climb");
        AppRobot.click(detail, R.id.btn_send);
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // A sent comment shows as the author's name, a newline, then its text.
            return AppRobot.screen(detail).contains("Vera\nNice climb");
        });
        // The input box is emptied after a successful send.
        assertEquals("", text(detail, R.id.et_send_message));

        // after the chart and data pages the track page still lists the comment
        ViewPager pager = detail.findViewById(R.id.viewPager);
        // Visits the chart page, then the data page, then returns to the track page, idling after
        // each switch so each page settles.
        for (int page : new int[] {1, 2, 0}) {
            pager.setCurrentItem(page, false);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
        }
        RecyclerView comments = fragment(detail, RecordTrackFragment.class).getView().findViewById(R.id.rv_list);
        waitFor(() -> comments.getAdapter() != null && AppRobot.withText(comments, "Nice climb") != null);
    }

    /** The record's page opens with the comments already on its stream. */
    @Test
    public void theRecordPageOpensWithItsComments() throws Exception {
        signIn("cal@example.com", "pass123", "Cal");
        Record record = rideAndUpload("r9", 60);
        // The comment is posted straight to the server's bk_sendComment, against the record's
        // stream, before the screen opens. The screen must therefore load it on opening, not only
        // after a send.
        AppRobot.call("bk_sendComment", "ton", LitePal.findFirst(User.class).getToken(), "streamId", String.valueOf(streamOf(record)),
                "comment", "Windy");
        Activity detail = openDetail(record);
        waitFor(() -> AppRobot.screen(detail).contains("Cal\nWindy"));
    }

    /** A month's records leave out the rides of other months. */
    @Test
    public void aMonthsRecordsLeaveOtherMonthsOut() throws Exception {
        signIn("dan@example.com", "pass123", "Dan");
        User user = LitePal.findFirst(User.class);
        rideAndUpload("r10", 60);
        // 400 days back is over a year ago, so this ride cannot fall in the current month.
        long start = System.currentTimeMillis() - 400L * 24 * 3600 * 1000;
        // The old ride is posted as a RecordFile under local id "old": 1800_000 ms (30 min) and
        // 7700 m, which would show as "7.7".
        cn.cydavex.blackbirdinternational.module.segment.SegmentJobsTest.post(user.getToken(), "bk_uploadRecord?localRecordId=old&", "RecordFile",
                "old.xml", "<record><start><time>" + start + "</time></start><end><time>" + (start + 1800_000) + "</time></end>"
                        + "<duration>1800</duration><distance>7700</distance></record>");
        // The first day of the current month at the +8 offset. The start and end extras span that
        // whole month as "yyyy-MM-dd 00:00:00" strings.
        java.time.LocalDate month = java.time.LocalDate.now(java.time.ZoneOffset.ofHours(8)).withDayOfMonth(1);
        Intent intent = new Intent(app, RecordPersonActivity.class).putExtra("friendId", user.getAccountid())
                .putExtra("startTime", month + " 00:00:00").putExtra("endTime", month.plusMonths(1) + " 00:00:00");
        Activity records = AppRobot.start(intent);
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The current month's 60 s ride, 01'00" and 0.3 km, must be listed.
            return AppRobot.screen(records).contains("01'00\"\n0.3\n");
        });
        assertTrue(!AppRobot.screen(records).contains("7.7"));
    }

    /** A record deleted from its page leaves the list of records that opened it. */
    @Test
    public void aRecordDeletedFromItsPageLeavesTheList() throws Exception {
        signIn("eve@example.com", "pass123", "Eve");
        User user = LitePal.findFirst(User.class);
        rideAndUpload("r11", 60);
        // Two rides: 60 s gives 0.3 km and 120 s gives 0.6 km.
        rideAndUpload("r12", 120);
        java.time.LocalDate month = java.time.LocalDate.now(java.time.ZoneOffset.ofHours(8)).withDayOfMonth(1);
        Intent intent = new Intent(app, RecordPersonActivity.class).putExtra("friendId", user.getAccountid())
                .putExtra("startTime", month + " 00:00:00").putExtra("endTime", month.plusMonths(1) + " 00:00:00");
        Activity records = AppRobot.start(intent);
        RecyclerView list = records.findViewById(R.id.rv_record_person);
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Waits until both rows are in the adapter's data and the 2-minute ride is shown.
            return AppRobot.screen(records).contains("02'00\"\n0.6\n") && data(list).size() == 2;
        });
        // Row 0 is expected to be the 0.6 km ride, which the distance wait on the detail screen
        // confirms.
        list.getLayoutManager().findViewByPosition(0).findViewById(R.id.ll_record_item).performClick();
        Activity detail = AppRobot.follow(records);
        waitFor(() -> "0.6".equals(text(detail, R.id.tv_record_distance)));
        AppRobot.click(detail, R.id.img_btn_more);
        AppRobot.tapInDialog(app.getString(R.string.record_detail_delete_record));
        AppRobot.tapInDialog(app.getString(R.string.app_confirm));
        waitFor(detail::isFinishing);
        // Idling lets the list screen act on the deletion before its data is counted.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, data(list).size());
        assertTrue(AppRobot.screen(records).contains("01'00\"\n0.3\n"));
        assertTrue(!AppRobot.screen(records).contains("02'00\"\n0.6\n"));
    }

    @Test
    public void anEmptyCommentIsNotSent() throws Exception {
        signIn("wes@example.com", "pass123", "Wes");
        Activity detail = openDetail(rideAndUpload("r3", 30));
        // A comment of only spaces is refused with the empty-comment toast.
        AppRobot.type(detail, R.id.et_send_message, "   ");
        AppRobot.click(detail, R.id.btn_send);
        assertEquals(app.getString(R.string.record_detail_comment_is_empty), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aTapOnTheTrackOpensTheTrackDetail() throws Exception {
        signIn("xena@example.com", "pass123", "Xena");
        Record record = rideAndUpload("r4", 90);
        Activity detail = openDetail(record);
        // A 90 s ride is 450 m, shown as "0.45".
        waitFor(() -> "0.45".equals(text(detail, R.id.tv_record_distance)));
        // The map comes from the track page's child map fragment. A click anywhere on it opens the
        // track detail.
        GoogleMap map = mapOf(fragment(detail, RecordTrackFragment.class), R.id.map);
        map.performMapClick(new LatLng(30.0, 120.0));
        Activity track = AppRobot.follow(detail);
        assertTrue(track instanceof TrackDetailActivity);
        // The track's data: its distance, and the polyline with start and end markers on the map.
        waitFor(() -> AppRobot.screen(track).startsWith("0.45"));
        GoogleMap trackMap = mapOf(track, R.id.map_record_track);
        assertEquals(1, trackMap.getPolylines().size());
        // The polyline must hold one point for each ';'-separated entry in the record's track
        // string.
        assertEquals(record.getTrack().split(";").length, trackMap.getPolylines().get(0).getPoints().size());
        // At least two markers, for the start and the end.
        assertTrue(trackMap.getMarkers().size() >= 2);
    }

    @Test
    public void yearlyStatsAndTheMonthsRecords() throws Exception {
        MainActivity main = signIn("yuri@example.com", "pass123", "Yuri");
        rideAndUpload("r5", 120);
        // 120 s plus 60 s: two rides, 600 + 300 m = 0.9 km, and 03'00" in all.
        rideAndUpload("r6", 60);
        Activity stat = fromMore(main, R.id.ll_statistic);
        assertTrue(stat instanceof RecordStatActivity);
        // The year: two rides, 0.9 km; then this month with the same sums.
        int month = java.time.ZonedDateTime.now(java.time.ZoneOffset.ofHours(8)).getMonthValue();
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return AppRobot.screen(stat).contains(month + app.getString(R.string.app_month) + "\n2\n0.9\n03'00\"");
        });
        assertTrue(AppRobot.screen(stat).contains(app.getString(R.string.record_stat_item_year) + "\n2\n0.9\n"));

        // The month's row opens that month's records.
        RecyclerView list = stat.findViewById(R.id.rv_list);
        // Row 1 is tapped as this month's row.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity records = AppRobot.follow(stat);
        assertTrue(records instanceof RecordPersonActivity);
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The rides ended just now, so each row reads "0 minutes ago".
            return AppRobot.screen(records).contains("Yuri\n0 minutes ago");
        });
        // The newest ride first: one minute, 0.3 km.
        assertTrue(AppRobot.screen(records).contains("01'00\"\n0.3\n"));
    }

    @Test
    public void aRideLeftUnuploadedIsUploadedFromTheList() throws Exception {
        MainActivity main = signIn("abe@example.com", "pass123", "Abe");
        rideAndUpload("r7", 60);
        // r8 is only saved, so its record id stays 0 and it counts as not uploaded.
        ride("r8", 100);
        Activity stat = fromMore(main, R.id.ll_statistic);
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The stat list fills after loading, so holder 1 is polled before it is tapped.
            return ((RecyclerView) stat.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(1) != null;
        });
        ((RecyclerView) stat.findViewById(R.id.rv_list)).findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity records = AppRobot.follow(stat);
        AppRobot.click(records, R.id.tv_un_load_record);
        Activity unUploaded = AppRobot.follow(records);
        assertTrue(unUploaded instanceof UnUploadRecordListActivity);
        // The ride left behind is listed: 0.5 km in 1'40", not uploaded.
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // One ride not uploaded: 100 s × 5 m = 500 m, shown as "0.5", and 01'40".
            return AppRobot.screen(unUploaded).contains(app.getString(R.string.record_un_upload_no_upload) + "\n1\n0.5\n01'40\"");
        });
        AppRobot.click(unUploaded, R.id.tv_record_upload);
        // The upload is done once the stored row for r8 has a server record id above 0.
        waitFor(() -> LitePal.where("localrecordid = ?", "r8").findFirst(Record.class).getRecordId() > 0);
        waitFor(() -> (app.getString(R.string.record_un_upload) + "r8" + app.getString(R.string.record_un_upload_success))
                .equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        String ton = LitePal.findFirst(User.class).getToken();
        // The server's year stats must now count both rides.
        assertEquals(2, AppRobot.call("user_getUserStatByYear", "ton", ton).getJSONObject("yearStat").getInt("sportTimes"));
    }

    @Test
    public void retrieveRecordsOpensFromMore() throws Exception {
        MainActivity main = signIn("zoe@example.com", "pass123", "Zoe");
        assertTrue(fromMore(main, R.id.ll_retrieve_record) instanceof RetrieveRecordActivity);
    }

    /**
     * Strava is connected from the bike computer page (Strava's authorization page sends the
     * user to the server's redirect address); the page then saves the connection's token, with which a
     * FIT file is uploaded. A file that is not FIT or a wrong token is refused: the failure toast shows.
     */
    @Test
    public void aFitFileIsUploadedToStravaWithTheSavedToken() throws Exception {
        MainActivity main = signIn("bo@example.com", "pass123", "Bo");
        // FakePeripheral.radioOn is called before the device tab is opened.
        cn.cydavex.blackbirdinternational.module.device.FakePeripheral.radioOn();
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_device);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        AppRobot.click(main, R.id.ll_bike_computer);
        cn.cydavex.blackbirdinternational.module.device.activity.DeviceBikeComputerActivity page = AppRobot.follow(main);
        // stravaConnect is called with a null view. Confirming its dialog starts an activity whose
        // data is the authorization address.
        page.stravaConnect(null);
        AppRobot.tapInDialog(app.getString(R.string.app_connect));
        android.net.Uri auth = Shadows.shadowOf(page).getNextStartedActivity().getData();
        // the user allows the app on Strava's page, which sends the browser to the redirect address
        AppRobot.call(auth.getQueryParameter("redirect_uri").replaceAll(".*/", ""), "state", auth.getQueryParameter("state"), "code", "c1");
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(page);
        // A pause then a resume is what makes the page read the connection. The wait below holds
        // until the saved token is non-empty.
        i.callActivityOnResume(page);
        waitFor(() -> !ShareUtil.getAccessToken(app).isEmpty());

        // A FIT file: 14-byte header with ".FIT" at bytes 8-11, then its data.
        byte[] fit = new byte[32];
        fit[0] = 14;
        fit[8] = '.';
        fit[9] = 'F';
        fit[10] = 'I';
        fit[11] = 'T';
        fit[20] = 42;
        File file = new File(app.getFilesDir(), "ride1.fit");
        java.nio.file.Files.write(file.toPath(), fit);
        // Resetting toasts makes the null check below refer only to this upload.
        ShadowToast.reset();
        FileUtil.uploadStrava(file.getPath());
        String url = System.getProperty("easyhttp.host") + "/strava/ride1.fit";
        // The server exposes the received file under /strava/ with its file name. Polling until
        // the bytes match shows the whole file arrived.
        waitFor(() -> java.util.Arrays.equals(fit, get(url)));
        assertNull(ShadowToast.getTextOfLatestToast());

        File text = new File(app.getFilesDir(), "ride2.fit");
        // Thirty-two zero bytes lack the ".FIT" marker at bytes 8-11, so the upload must fail with
        // a 400.
        java.nio.file.Files.write(text.toPath(), new byte[32]);
        FileUtil.uploadStrava(text.getPath());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("HTTP 400 Bad Request"));
        // With a replaced token, a valid file must be refused with a 401.
        ShareUtil.setAccessToken(app, "guessed");
        FileUtil.uploadStrava(file.getPath());
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).endsWith("HTTP 401 Unauthorized"));
    }

    private static byte[] get(String url) {
        try (okhttp3.Response r = new okhttp3.OkHttpClient().newCall(new okhttp3.Request.Builder().url(url).build()).execute()) {
            // Returns null for any answer other than 200, so a waitFor comparing bytes keeps
            // polling. Network errors fail the test at once.
            return r.code() == 200 ? r.body().bytes() : null;
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the More tab and follows one of its entries. */
    static Activity fromMore(MainActivity main, int entry) throws Exception {
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_more);
        // Idling lays out the tab's content before the entry is looked up and clicked.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(entry).performClick();
        return AppRobot.follow(main);
    }

    /** The map the screen or fragment shows. */
    private static GoogleMap mapOf(Object host, int id) {
        // host must be a FragmentActivity or a Fragment. Anything else fails the cast.
        FragmentManager fm = host instanceof FragmentActivity ? ((FragmentActivity) host).getSupportFragmentManager()
                : ((Fragment) host).getChildFragmentManager();
        SupportMapFragment mapFragment = (SupportMapFragment) fm.findFragmentById(id);
        GoogleMap[] map = new GoogleMap[1];
        // getMapAsync delivers the map through the main looper. The idle call makes it run, and
        // null comes back if it never did.
        mapFragment.getMapAsync(m -> map[0] = m);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** The fragment of the type anywhere in the screen. */
    private static <T extends Fragment> T fragment(Activity activity, Class<T> type) {
        return find(((FragmentActivity) activity).getSupportFragmentManager(), type);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> type) {
        // Depth-first over the fragments and their child managers. The first instance of the type
        // is returned, or null when none is found.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            T inner = find(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    /**
     * Signs in through the screens, then lets the home page's own check for records left to upload
     * (3 s after it opens) pass, so the rides a test saves afterwards are uploaded by the test's path.
     */
    private static MainActivity signIn(String email, String password, String nickname) throws Exception {
        MainActivity main = AppRobot.signIn(email, password, nickname);
        // 3500 ms leaves 500 ms beyond the home page's 3 s check. Real time passes in 50 ms sleeps
        // while the looper is idled, so the check runs and ends before any ride is saved.
        long homeCheck = System.currentTimeMillis() + 3500;
        while (System.currentTimeMillis() < homeCheck) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return main;
    }

    /** The record detail as the moments list opens it: by the ride's stream. */
    private Activity openDetail(Record record) throws Exception {
        String ton = LitePal.findFirst(User.class).getToken();
        // Confirms that the server knows the uploaded record. The detail is then opened by stream
        // id, with type 5, as the moments list opens it.
        JSONObject one = AppRobot.call("bk_getOneRecord", "ton", ton, "recordId", String.valueOf(record.getRecordId()));
        assertEquals("ok", one.getString("status"));
        Intent intent = new Intent(app, RecordDetailActivity.class);
        intent.putExtra("streamId", streamOf(record));
        intent.putExtra("type", 5);
        return AppRobot.start(intent);
    }

    private long streamOf(Record record) throws Exception {
        String ton = LitePal.findFirst(User.class).getToken();
        // Only page 0 of the account's streams is searched. A record not on it ends in the
        // AssertionError below.
        JSONObject streams = AppRobot.call("stream_getStreamsOfAccount", "ton", ton,
                "accountId", String.valueOf(LitePal.findFirst(User.class).getAccountid()), "page", "0");
        for (int i = 0; i < streams.getJSONArray("streams").length(); i++) {
            JSONObject st = streams.getJSONArray("streams").getJSONObject(i);
            if (st.getJSONObject("record").getLong("recordId") == record.getRecordId()) {
                return st.getLong("streamId");
            }
        }
        throw new AssertionError("no stream of record " + record.getRecordId());
    }

    /**
     * A ride of the signed-in user, recorded by RecordComputer from one fix a second riding north
     * at 5 m/s and climbing 0.25 m/s, saved as the ride screen saves it and uploaded by RecordUploader.
     */
    private Record rideAndUpload(String localId, int seconds) {
        ride(localId, seconds);
        RecordUploader uploader = RecordUploader.getInstance(app);
        // The listener is cleared, pending records are checked, and then this one record is sent.
        // The row is read again from LitePal because the uploader writes the server id into the
        // stored copy.
        uploader.setRecordUploadListener(null);
        uploader.checkUploadRecord();
        uploader.startUploadingOneRecord(localId);
        waitFor(() -> LitePal.where("localrecordid = ?", localId).findFirst(Record.class).getRecordId() > 0);
        return LitePal.where("localrecordid = ?", localId).findFirst(Record.class);
    }

    /** The ride saved as the ride screen saves it, not uploaded (record id 0). */
    private Record ride(String localId, int seconds) {
        User user = LitePal.findFirst(User.class);
        RecordComputer rc = new RecordComputer(1, 70, "0", user.getAccountid());
        File file = new File(app.getFilesDir(), "sportRecord_" + localId + ".xml");
        rc.startRecord(localId, file.getPath());
        // t0 lies `seconds` in the past, so the ride ends now. The inclusive loop gives seconds +
        // 1 fixes and `seconds` one-second steps; for example, 60 gives 61 fixes and 300 m.
        long t0 = System.currentTimeMillis() - seconds * 1000L;
        for (int t = 0; t <= seconds; t++) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            // Each second adds 5 / M_PER_DEG degrees of latitude, which M_PER_DEG's scale counts
            // as exactly 5 m.
            loc.setLatitude(30.0 + 5.0 * t / M_PER_DEG);
            loc.setLongitude(120.0);
            // Altitude starts at 100 m and rises 0.25 m each second, so 60 s gives 115 m.
            loc.setAltitude(100 + 0.25 * t);
            loc.setTime(t0 + t * 1000L);
            rc.computeRecord(loc, 0, 0, 0, true);
        }
        rc.stopRecord();
        // The record is read back from the XML the computer wrote. Local id, file name, empty
        // photos and record id 0 are then set before saving.
        Record record = SportRecord.readRecordFromFile(file.getPath(), true);
        record.setLocalRecordId(localId);
        record.setRecordFileName(file.getPath());
        record.setPhotos("");
        record.setRecordId(0L);
        record.save();
        return record;
    }

    private static java.util.List<?> data(RecyclerView list) {
        // The list's adapter is cast to BaseQuickAdapter. Any other adapter type fails the cast.
        return ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
