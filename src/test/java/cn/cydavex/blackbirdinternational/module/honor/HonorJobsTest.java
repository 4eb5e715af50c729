/*
 * Drives the honour screens end to end: tests sign in through AppRobot, open the medal list, medal
 * detail, level list and grant screens from the main screen, and check them against replies from
 * StubServer, which each test starts fresh and stops afterwards. rideAndUpload builds a real ride
 * file from synthetic GPS fixes, saves it to LitePal and waits for the uploader to give it a
 * server id, so medal and level checks have a ride to judge. The medal, levelColor and text
 * helpers read back what the adapters and views hold.
 */
package cn.cydavex.blackbirdinternational.module.honor;

import static cn.cydavex.blackbirdinternational.AppRobot.click;
import static cn.cydavex.blackbirdinternational.AppRobot.follow;
import static cn.cydavex.blackbirdinternational.AppRobot.screen;
import static cn.cydavex.blackbirdinternational.AppRobot.signIn;
import static cn.cydavex.blackbirdinternational.AppRobot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.honor.activity.HonorGrantActivity;
import cn.cydavex.blackbirdinternational.module.honor.bean.Honor;
import cn.cydavex.blackbirdinternational.module.honor.level.HonorLevelActivity;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.MedalDetailActivity;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.MedalListActivity;
import cn.cydavex.blackbirdinternational.module.honor.medal.activity.PersonMedalActivity;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.bean.SportInfo;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.module.ride.helper.RecordComputer;
import cn.cydavex.blackbirdinternational.module.ride.helper.RequestMedalUtil;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.HttpCache;
import cn.cydavex.blackbirdinternational.util.ShareUtil;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qmuiteam.qmui.widget.pullRefreshLayout.QMUIPullRefreshLayout;

import java.io.File;
import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The honor jobs, run from the main screen against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HonorJobsTest {

    /** Metres per degree of latitude in PublicUtils.distance. */
    private static final double M_PER_DEG = 60 * 1.1515 * 1.609344 * 1000;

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
    public void allMedalsThenTheDetailOfOne() throws Exception {
        MainActivity main = signIn("hana@example.com", "pass123", "Hana");
        waitFor(() -> main.findViewById(R.id.ll_home_user_medal) != null);
        click(main, R.id.ll_home_user_medal);
        Activity list = follow(main);
        assertTrue(list instanceof MedalListActivity);
        RecyclerView grid = list.findViewById(R.id.rv_list);
        // 4 distance and 3 climbing medals, padded to full rows of 3
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        String shown = screen(list);
        assertTrue(shown, shown.contains("20 km") && shown.contains("500 m climb"));
        // a medal not won yet shows its grey icon, not the coloured one of a won medal
        Honor notWon = medal(grid, 1);
        // Reads the top-left pixel of the coloured English icon, to compare against each dark icon
        // below.
        int won = javax.imageio.ImageIO.read(new java.net.URL(notWon.getMedalIconEn())).getRGB(0, 0);
        for (String dark : new String[]{notWon.getMedalIconDark(), notWon.getMedalIconDarkEn()}) {
            int rgb = javax.imageio.ImageIO.read(new java.net.URL(dark)).getRGB(0, 0);
            // A grey pixel has equal red, green and blue bytes (low byte, bits 8 to 15 and bits 16
            // to 23 all match), and it must also differ from the coloured pixel read above.
            assertTrue(rgb != won && (rgb & 0xff) == (rgb >> 8 & 0xff) && (rgb & 0xff) == (rgb >> 16 & 0xff));
        }

        // Position 1 is the medal whose dark icons were just checked; its item view must already
        // be bound for findViewHolderForAdapterPosition to return non-null.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Activity detail = follow(list);
        assertTrue(detail instanceof MedalDetailActivity);
        // The five grades of the 50 km medal: average speeds 15 to 35 km/h
        String speed = app.getString(R.string.medal_detail_avg_speed);
        assertEquals(speed + "15", text(detail, R.id.tv_medal_detail_one_value));
        assertEquals(speed + "35", text(detail, R.id.tv_medal_detail_five_value));
        // the icon addresses the screen loads serve an image
        for (String icon : new String[]{"icon", "iconEn"}) {
            // The icon and iconEn extras are the addresses the detail screen was started with; a
            // positive width shows ImageIO actually decoded an image from each.
            assertTrue(javax.imageio.ImageIO.read(new java.net.URL(detail.getIntent().getStringExtra(icon))).getWidth() > 0);
        }
    }

    @Test
    public void levelsWithMineMarked() throws Exception {
        MainActivity main = signIn("ivo@example.com", "pass123", "Ivo");
        // the main screen stores the level the server gives the new account: 0
        waitFor(() -> ShareUtil.getLevel(app) == 0);
        // after a ride, a pull on the home screen keeps the history score the level grant reads
        rideAndUpload(app, "l1", 5, 600);
        ((QMUIPullRefreshLayout) main.findViewById(R.id.pull_to_refresh)).setToRefreshDirectly();
        waitFor(() -> {
            SportInfo first = LitePal.findFirst(SportInfo.class);
            return first != null && first.getHistoryScore() > 0;
        });
        click(main, R.id.ll_home_user_level);
        Activity levels = follow(main);
        assertTrue(levels instanceof HonorLevelActivity);
        RecyclerView rows = levels.findViewById(R.id.rv_list);
        // Waiting for row 1 rather than row 0 makes sure at least the first two rows are bound
        // before their text colours are read.
        waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
        assertEquals(13, rows.getAdapter().getItemCount());
        // Row 0 is level 0, the account's own level, so it is the one drawn in level_text; other
        // rows such as row 1 stay white.
        assertEquals(app.getColor(R.color.level_text), levelColor(rows, 0));
        assertEquals(app.getColor(R.color.white), levelColor(rows, 1));
    }

    @Test
    public void aRideWinsAMedalThatShowsAsMine() throws Exception {
        signIn("jo@example.com", "pass123", "Jo");
        // the main screen keeps the medal table
        waitFor(() -> HttpCache.getMedalsUrlCache("allMedals") != null);

        // 21 km at 27 km/h: the 20 km medal, grade 3 (25 km/h; grade 4 needs 30)
        Record record = rideAndUpload(app, "m1", 7.5, 2800);
        new RequestMedalUtil(app, record.getRecordId(), SportRecord.readRecordFromFile(record.getRecordFileName(), false))
                .toCheckGetMedalNew();
        // Grant info for type 1 becomes non-empty once the medal check has stored an award to show
        // later.
        waitFor(() -> !ShareUtil.getGrantInfo(app, 1).isEmpty());
        JSONObject mine = AppRobot.call("achieve_getMyMedals", "ton", LitePal.findFirst(User.class).getToken())
                .getJSONArray("medals").getJSONObject(0);
        assertEquals("20 km", mine.getString("medalName"));
        assertEquals(3, mine.getInt("diffi"));
        // The medal must point back to the same server record id the uploader assigned to this
        // ride.
        assertEquals((long) record.getRecordId(), mine.getLong("recordId"));

        // Opening the app again shows the award, once
        Activity main = follow(AppRobot.launch());
        // The relaunched main screen must choose the grant screen as its next activity on its own,
        // before anything is clicked.
        waitFor(() -> HonorGrantActivity.class.getName().equals(AppRobot.nextScreen(main)));
        Activity grant = follow(main);
        assertTrue(screen(grant).contains(app.getString(R.string.honor_grant_medal)));
        // Showing the grant screen empties the stored grant info, which is why the award appears
        // only once.
        assertTrue(ShareUtil.getGrantInfo(app, 1).isEmpty());

        // The medal list, pulled to refresh, marks it won at its grade
        click(main, R.id.ll_home_user_medal);
        Activity list = follow(main);
        RecyclerView grid = list.findViewById(R.id.rv_list);
        waitFor(() -> grid.getAdapter().getItemCount() == 9);
        ((QMUIPullRefreshLayout) list.findViewById(R.id.pull_to_refresh)).setToRefreshDirectly();
        // The pull refresh reloads the list from the server, so medal 0 turns won only after that
        // reply arrives.
        waitFor(() -> medal(grid, 0).isHasGet());
        assertEquals(3, medal(grid, 0).getDiffi());
        assertFalse(medal(grid, 1).isHasGet());
        // its detail leads to the ride that won it, by the ride's stream
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        MedalDetailActivity detail = (MedalDetailActivity) follow(list);
        click(detail, R.id.goToRecord);
        // Clicking goToRecord finishes the detail screen and starts the ride screen; its streamId
        // extra must equal the first stream the server lists for this account.
        waitFor(detail::isFinishing);
        assertEquals(AppRobot.call("stream_getStreamsOfAccount", "ton", LitePal.findFirst(User.class).getToken()).getJSONArray("streams")
                .getJSONObject(0).getLong("streamId"), follow(detail).getIntent().getLongExtra("streamId", 0));

        // My page lists it among my medals
        BottomNavigationView bar = main.findViewById(R.id.bottom_bar);
        bar.setSelectedItemId(R.id.main_menu_more);
        // The user info row exists before it is visible, so both conditions are needed before
        // clicking it.
        waitFor(() -> main.findViewById(R.id.ll_user_info) != null && main.findViewById(R.id.ll_user_info).isShown());
        click(main, R.id.ll_user_info);
        Activity me = follow(main);
        click(me, R.id.rl_person_medal);
        Activity medals = follow(me);
        assertTrue(medals instanceof PersonMedalActivity);
        waitFor(() -> screen(medals).contains("20 km"));
    }

    @Test
    public void aRideBelowEveryRuleWinsNothing() throws Exception {
        signIn("kim@example.com", "pass123", "Kim");
        // 5 m/s for 120 s is a 600 m ride at 18 km/h.
        Record record = rideAndUpload(app, "m2", 5, 120);
        // the grade asked for by hand: the server checks the ride against it
        JSONObject reply = AppRobot.call("achieve_requestMedal", "ton", LitePal.findFirst(User.class).getToken(),
                "recordId", String.valueOf(record.getRecordId()), "medalId", "1", "diffi", "1");
        // A medalId of "0" in the reply means no medal was granted, and the account's medal list
        // stays empty.
        assertEquals("0", reply.getString("medalId"));
        assertEquals(0, AppRobot.call("achieve_getMyMedals", "ton", LitePal.findFirst(User.class).getToken())
                .getJSONArray("medals").length());
    }

    /**
     * A ride of the signed-in user, recorded by RecordComputer from one fix a second riding north at the
     * speed, saved as the ride screen saves it and uploaded by RecordUploader; the stored row.
     */
    public static Record rideAndUpload(Context app, String localId, double metresPerSecond, int seconds) throws Exception {
        // Clears RecordUploader's static instance field before getInstance below, so the uploader
        // used here is not one kept from an earlier test.
        Field instance = RecordUploader.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        User user = LitePal.findFirst(User.class);
        // Only the account id comes from the signed-in user; the other constructor arguments are
        // passed as they stand.
        RecordComputer rc = new RecordComputer(1, 70, "0", user.getAccountid());
        File file = new File(app.getFilesDir(), "sportRecord_" + localId + ".xml");
        rc.startRecord(localId, file.getPath());
        // The ride is back-dated so that the last fix, at t = seconds, lands at the current time.
        long t0 = System.currentTimeMillis() - seconds * 1000L;
        // The loop runs seconds + 1 times with an inclusive bound, giving exactly seconds
        // one-second intervals. With 7.5 m/s and 2800 s, the last latitude is 30 + 21000 /
        // M_PER_DEG, about 30.189 degrees.
        for (int t = 0; t <= seconds; t++) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            // M_PER_DEG works out to about 111190 m, so each second moves metresPerSecond metres
            // north at a fixed longitude and altitude.
            loc.setLatitude(30.0 + metresPerSecond * t / M_PER_DEG);
            loc.setLongitude(120.0);
            loc.setAltitude(100);
            loc.setTime(t0 + t * 1000L);
            rc.computeRecord(loc, 0, 0, 0, true);
        }
        rc.stopRecord();
        Record record = SportRecord.readRecordFromFile(file.getPath(), true);
        record.setLocalRecordId(localId);
        record.setRecordFileName(file.getPath());
        record.setPhotos("");
        // A record id of 0 marks the row as not yet uploaded; the wait below ends only when the
        // upload writes a positive server id back into it.
        record.setRecordId(0L);
        record.save();
        RecordUploader uploader = RecordUploader.getInstance(app);
        // The listener is cleared, so the upload's only visible effect is the updated LitePal row.
        uploader.setRecordUploadListener(null);
        uploader.checkUploadRecord();
        uploader.startUploadingOneRecord(localId);
        waitFor(() -> LitePal.where("localrecordid = ?", localId).findFirst(Record.class).getRecordId() > 0);
        // The row is read again instead of returning the saved object, because the upload changed
        // it in the database.
        return LitePal.where("localrecordid = ?", localId).findFirst(Record.class);
    }

    private static Honor medal(RecyclerView grid, int position) {
        // The adapter's data list holds Honor objects, in the same order as the grid positions.
        return (Honor) ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().get(position);
    }

    private static int levelColor(RecyclerView rows, int position) {
        // The item at this position must be bound to a view holder, or
        // findViewHolderForAdapterPosition returns null.
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_level)).getCurrentTextColor();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
