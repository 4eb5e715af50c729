/*
 * Drives a BB16 sync from start to finish. A FakeBB16 is loaded with three ride files, bound
 * through BB16BindInActivity, and then synced from the home page's sync button. The test then
 * checks the local LitePal records, the stored last-sync time and the server's copy of it. setUp
 * starts StubServer and marks external storage as mounted before each test, and tearDown stops the
 * server. The test relies on helpers and shared state in DeviceJobsTest, mainly lastMain, the main
 * screen it continues from after leaving the bind screen.
 */
package cn.cydavex.blackbirdinternational.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.device.inbike.bb16.BB16BindInActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.helper.RecordUploader;
import cn.cydavex.blackbirdinternational.util.ShareUtil;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The bike computer sync from the home screen, in a JVM of its own: the screens of earlier tests in a JVM
 * stay subscribed to the app's static event bus and answer the events this sync posts.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncJobsTest {

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // Robolectric's environment is told that external storage is mounted, so app code that
        // checks Environment's storage state finds it available.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        // The server is stopped after every test, and the next setUp starts it again.
        StubServer.stop();
    }

    /**
     * From the home screen's sync button: the bound BB16 is found and connected again, every ride
     * newer than the last sync and not ahead of now is downloaded and uploaded (oldest first), and the last
     * sync moves on.
     */
    @Test
    public void bb16RidesAreSyncedFromTheHomeScreen() throws Exception {
        FakePeripheral.radioOn();
        // The bike's serial, 1600789, is what the stored records are later queried by and what the
        // bind call sends.
        FakeBB16 bike = new FakeBB16("C0:16:00:00:00:03", "BB16_1 B3", "1600789", "V3.0.0");
        java.text.SimpleDateFormat names = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.getDefault());
        long first = 1682928000000L;
        long second = first + 86400000L;
        // Ride files are named with the yyyyMMddHHmmss pattern plus .fit. The second ride, one day
        // (86,400,000 ms) after the first, is added before it, yet the asserts below still expect
        // the first ride to be stored first.
        bike.files.put(names.format(new java.util.Date(second)) + ".fit", DeviceJobsTest.fitRide(second, 30));
        bike.files.put(names.format(new java.util.Date(first)) + ".fit", DeviceJobsTest.fitRide(first, 40));
        // a ride dated ahead of now (the device's clock runs ahead) is not synced
        long ahead = System.currentTimeMillis() + 2 * 86400000L;
        // Two days ahead of the clock, so it is still in the future when the sync runs, whatever
        // the test's duration.
        bike.files.put(names.format(new java.util.Date(ahead)) + ".fit", DeviceJobsTest.fitRide(ahead, 10));
        BB16BindInActivity bind = DeviceJobsTest.openBB16(bike, "bb16home@example.com");
        AppRobot.click(bind, R.id.btn_bind_device);
        // The binding layout turning visible marks the bind as finished before the screen is left.
        AppRobot.waitFor(() -> bind.findViewById(R.id.id_isbinding_layout).getVisibility() == View.VISIBLE);
        // After leaving, the test continues from DeviceJobsTest.lastMain as the main screen.
        DeviceJobsTest.leave(bind);

        ((BottomNavigationView) DeviceJobsTest.lastMain.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_home);
        DeviceJobsTest.idle();
        // the home page's own upload of what is left (3 s after it showed) has taken the uploader first
        java.lang.reflect.Field listener = RecordUploader.class.getDeclaredField("listener");
        listener.setAccessible(true);
        AppRobot.waitFor(() -> {
            try {
                return listener.get(RecordUploader.getInstance(DeviceJobsTest.lastMain)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        AppRobot.click(DeviceJobsTest.lastMain, R.id.img_btn_home_sync_record);
        Activity sync = AppRobot.follow(DeviceJobsTest.lastMain);
        assertTrue(sync instanceof cn.cydavex.blackbirdinternational.module.device.inbike.bb16.BB16SyncRecordActivity);
        // The bike only starts advertising once the sync screen is open, so that screen has to
        // find it and connect again by itself.
        bike.radio.advertise(-50);
        AppRobot.waitFor(bike.radio::connected);
        String done = sync.getString(R.string.sync_record_completed);
        AppRobot.waitFor(() -> AppRobot.screen(sync).contains(done));
        java.util.List<Record> stored = LitePal.where("sn = ?", "1600789").find(Record.class);
        // Exactly two records for the serial: the ride dated in the future was skipped.
        assertEquals(2, stored.size());
        // Row 0 has the first ride's file name as its local id, which shows the oldest ride was
        // stored first.
        assertEquals(names.format(new java.util.Date(first)), stored.get(0).getLocalRecordId());
        // A record id above zero shows the ride got an id from the server, that is, it was
        // uploaded.
        assertTrue(stored.get(1).getRecordId() > 0);
        // The last sync time moved to the newest synced ride, the second one, not the skipped
        // future ride.
        assertEquals(cn.cydavex.blackbirdinternational.util.DeviceThreeUtil.getFitTime(second), ShareUtil.getLastSyncTime(sync));
        // the server keeps it too: binding the device again (a new phone) starts after these rides
        String ton = LitePal.findFirst(cn.cydavex.blackbirdinternational.module.user.bean.User.class).getToken();
        // bbs_bindBBS answers with last_fittime, which must equal the locally stored last sync
        // time.
        assertEquals(ShareUtil.getLastSyncTime(sync), AppRobot.call("bbs_bindBBS", "ton", ton, "sn", "1600789", "type", "bb16_1").getLong("last_fittime"));
    }

}
