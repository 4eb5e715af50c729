package cn.cydavex.blackbirdinternational.module.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBook;
import cn.cydavex.blackbirdinternational.module.device.activity.DeviceBikeComputerActivity;
import cn.cydavex.blackbirdinternational.module.device.activity.DeviceCadenceActivity;
import cn.cydavex.blackbirdinternational.module.device.activity.DeviceHeartRateActivity;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector.BBXConnector;
import cn.cydavex.blackbirdinternational.module.device.inbike.bb16.BB16BindInActivity;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXBindInActivity;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.ShareUtil;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;

import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Device jobs through the device tab, with the devices standing in at the radio's edge. */
@RunWith(RobolectricTestRunner.class)
public class DeviceJobsTest {

    static final UUID HR_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    static final UUID HR_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_SERVICE = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID BATTERY_LEVEL = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        // a phone's storage, where ride files are kept
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() throws Exception {
        StubServer.stop();
        // the next test is a new process: no bike computer connector from this one
        java.lang.reflect.Field connector = BBXConnector.class.getDeclaredField("instance");
        connector.setAccessible(true);
        connector.set(null, null);
        java.lang.reflect.Field bb16 = cn.cydavex.blackbirdinternational.module.device.deviceConnector.bb16Connector.BB16Connector.class.getDeclaredField("instance");
        bb16.setAccessible(true);
        bb16.set(null, null);
    }

    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** The main screen the last sign-in opened. */
    static MainActivity lastMain;

    /** Signs in and opens the device tab of the main screen. */
    static MainActivity deviceTab(String email) throws Exception {
        MainActivity main = AppRobot.signIn(email, "secret12", "Rider");
        lastMain = main;
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_device);
        idle();
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The device page opens the bike computer screen, which shows the bike computer bound before. */
    @Test
    public void devicePageShowsTheBoundBikeComputer() throws Exception {
        FakePeripheral.radioOn();
        MainActivity main = deviceTab("bound@example.com");
        // what binding a bike computer left behind
        ShareUtil.saveGPSDeviceInfo(main, 7, "SN0007");
        ShareUtil.saveGpsDeviceType(main, "BB18_3");
        ShareUtil.saveGpsDeviceName(main, "BB18_3 0007");
        ShareUtil.saveGpsDeviceMac(main, "C0:00:00:00:00:07");

        AppRobot.click(main, R.id.ll_bike_computer);
        Activity bike = AppRobot.follow(main);

        assertTrue(bike instanceof DeviceBikeComputerActivity);
        assertEquals(View.VISIBLE, bike.findViewById(R.id.scan_mydevice_layout).getVisibility());
        assertEquals("BB18_3 0007", text(bike, R.id.scan_in_bike_name));
        assertEquals("C0:00:00:00:00:07", text(bike, R.id.scan_in_bike_mac));
        // the Strava row offers the connection
        AppRobot.click(bike, R.id.strava_sync);
        AppRobot.tapInDialog(bike.getString(R.string.app_connect));
        assertEquals("www.strava.com", Shadows.shadowOf(bike).getNextStartedActivity().getData().getHost());
        // tapping the bound computer opens its bind screen again
        AppRobot.click(bike, R.id.scan_mydevice_layout);
        assertEquals(BBXBindInActivity.class.getName(), AppRobot.nextScreen(bike));
    }

    /** The mistake the page checks for: without the Bluetooth permissions a tile only says so. */
    @Test
    public void withoutBluetoothPermissionATileOpensNothing() throws Exception {
        MainActivity main = deviceTab("noperm@example.com");

        AppRobot.click(main, R.id.ll_heart_rate);

        assertEquals(main.getString(R.string.device_open_gps), ShadowToast.getTextOfLatestToast());
        assertEquals(null, AppRobot.nextScreen(main));
    }

    /** Opens the heart-rate screen from the device tab, finds the sensor and connects to it from the list. */
    static DeviceHeartRateActivity connectHeartRate(FakePeripheral sensor, String email) throws Exception {
        MainActivity main = deviceTab(email);
        AppRobot.click(main, R.id.ll_heart_rate);
        DeviceHeartRateActivity hr = AppRobot.follow(main);

        sensor.advertise(-58);
        idle();
        ListView list = hr.findViewById(R.id.ble_heart_device_list);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        return hr;
    }

    /** Scan, connect and the live heart rate (and the battery level read once a value comes). */
    @Test
    public void heartRateSensorIsFoundConnectedAndShowsTheLiveValue() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral sensor = new FakePeripheral("C0:11:22:33:44:55", "Polar H10")
                .service(HR_SERVICE, HR_MEASUREMENT)
                .service(BATTERY_SERVICE, BATTERY_LEVEL)
                .value(BATTERY_LEVEL, new byte[]{85});
        DeviceHeartRateActivity hr = connectHeartRate(sensor, "heart@example.com");

        assertTrue(sensor.connected());
        assertEquals(View.VISIBLE, hr.findViewById(R.id.sv_heart).getVisibility());
        assertEquals(hr.getString(R.string.device_heart_rate_connect_device), text(hr, R.id.ble_heart_rate_info));

        sensor.notify(HR_MEASUREMENT, new byte[]{0x00, 72});
        idle();
        assertEquals("72", text(hr, R.id.ble_heart_rate_data));
        assertEquals(hr.getString(R.string.device_cadence_battery) + "85%", text(hr, R.id.ble_heart_rate_battery));

        sensor.notify(HR_MEASUREMENT, new byte[]{0x00, (byte) 131});
        idle();
        assertEquals("131", text(hr, R.id.ble_heart_rate_data));
    }

    /** Rule: the app's own sensors send the rate XORed with a key made from their MAC address. */
    @Test
    public void blackbirdHeartRateSensorValuesAreDecodedWithTheMacKey() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral sensor = new FakePeripheral("C0:11:22:33:44:55", "Blackbird HR Sensor")
                .service(HR_SERVICE, HR_MEASUREMENT);
        DeviceHeartRateActivity hr = connectHeartRate(sensor, "bbhr@example.com");

        // key: 0xC0 + 0x11 - 0x22 + 0x33 + 0x44 - 0x55 + 0xA1 = 370, low byte 114; 72 ^ 114 = 58
        sensor.notify(HR_MEASUREMENT, new byte[]{0x00, 58});
        idle();
        assertEquals("72", text(hr, R.id.ble_heart_rate_data));
    }

    /** The mistake the screen checks for: a maximum heart rate outside 100-220 is refused and not kept. */
    @Test
    public void maxHeartRateOutsideTheRangeIsRefused() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral sensor = new FakePeripheral("C0:11:22:33:44:56", "Polar H10").service(HR_SERVICE, HR_MEASUREMENT);
        DeviceHeartRateActivity hr = connectHeartRate(sensor, "maxhr@example.com");

        AppRobot.type(hr, R.id.et_heart, "230");
        AppRobot.click(hr, R.id.btn_heart_set);
        assertEquals(hr.getString(R.string.device_heart_rate_max_tip), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ShareUtil.getUserMaxHeart(hr));

        AppRobot.type(hr, R.id.et_heart, "185");
        AppRobot.click(hr, R.id.btn_heart_set);
        assertEquals(185, ShareUtil.getUserMaxHeart(hr));
    }

    static final UUID CSC_SERVICE = UUID.fromString("00001816-0000-1000-8000-00805f9b34fb");
    static final UUID CSC_MEASUREMENT = UUID.fromString("00002a5b-0000-1000-8000-00805f9b34fb");

    /** A CSC measurement with wheel and crank data (flags 0x03): revolutions and event times in 1/1024 s. */
    static byte[] csc(int wheelRevs, int wheelTime, int crankRevs, int crankTime) {
        return new byte[]{0x03,
                (byte) wheelRevs, (byte) (wheelRevs >> 8), (byte) (wheelRevs >> 16), (byte) (wheelRevs >> 24),
                (byte) wheelTime, (byte) (wheelTime >> 8),
                (byte) crankRevs, (byte) (crankRevs >> 8),
                (byte) crankTime, (byte) (crankTime >> 8)};
    }

    /** The first view under root of the type whose text is the given one. */
    static <T extends View> T find(View root, Class<T> type, String text) {
        if (type.isInstance(root)) {
            CharSequence t = root instanceof TextView ? ((TextView) root).getText()
                    : root instanceof QMUICommonListItemView ? ((QMUICommonListItemView) root).getText() : null;
            if (t != null && text.equals(t.toString())) {
                return type.cast(root);
            }
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                T found = find(g.getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From the device tab: the cadence tile, the kind of sensor, the scan; connects to the sensor from the list. */
    static DeviceCadenceActivity connectCadence(FakePeripheral sensor, String email, int kind) throws Exception {
        MainActivity main = deviceTab(email);
        AppRobot.click(main, R.id.ll_cadence);
        Activity select = AppRobot.follow(main);
        find(select.getWindow().getDecorView(), QMUICommonListItemView.class, select.getString(kind)).performClick();
        DeviceCadenceActivity cadence = AppRobot.follow(select);

        sensor.advertise(-61);
        idle();
        RecyclerView list = cadence.findViewById(R.id.rv_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        idle();
        return cadence;
    }

    /** A speed and cadence sensor is found, connected, and its readings become cadence, speed and distance. */
    @Test
    public void cadenceSpeedSensorIsSelectedConnectedAndShowsItsReadings() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral sensor = new FakePeripheral("C0:22:33:44:55:66", "Wahoo CSC").service(CSC_SERVICE, CSC_MEASUREMENT);
        DeviceCadenceActivity cadence = connectCadence(sensor, "csc@example.com", R.string.device_cadence_speed_item);
        assertTrue(sensor.connected());
        assertEquals(View.GONE, cadence.findViewById(R.id.rv_list).getVisibility());

        sensor.notify(CSC_MEASUREMENT, csc(65535, 1024, 50, 1024));
        // one second later: 3 wheel turns of 2070 mm (the wheel kept when none is set), past 65535 as
        // the count is 32 bits, and one crank turn
        sensor.notify(CSC_MEASUREMENT, csc(65538, 2048, 51, 2048));
        idle();
        assertEquals("60", text(cadence, R.id.tv_cadence_cadence));
        assertEquals("22.36 km/h", text(cadence, R.id.tv_cadence_data_speed));
        assertEquals("6 m", text(cadence, R.id.tv_cadence_distance));
    }

    /** The mistake the screen checks for: a preferred speed sensor needs a wheel size of 0-2400 mm. */
    @Test
    public void preferredSpeedSensorNeedsAWheelSizeInRange() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral sensor = new FakePeripheral("C0:22:33:44:55:67", "Wahoo CSC").service(CSC_SERVICE, CSC_MEASUREMENT);
        DeviceCadenceActivity cadence = connectCadence(sensor, "wheel@example.com", R.string.device_speed_item);
        android.content.SharedPreferences prefs = cadence.getSharedPreferences("bluetooth_devices", 0);

        AppRobot.type(cadence, R.id.et_circumference, "2500");
        AppRobot.click(cadence, R.id.btn_set_default);
        assertEquals(cadence.getString(R.string.device_cadence_is_error), ShadowToast.getTextOfLatestToast());
        assertEquals("", prefs.getString("cadence2", ""));

        AppRobot.type(cadence, R.id.et_circumference, "2096");
        AppRobot.click(cadence, R.id.btn_set_default);
        assertEquals(cadence.getString(R.string.device_cadence_has_set_speed), ShadowToast.getTextOfLatestToast());
        assertEquals("C0:22:33:44:55:67", prefs.getString("cadence2", ""));
        assertEquals(2096, prefs.getInt("circumference", 0));
    }

    static final UUID POWER_SERVICE = UUID.fromString("00001818-0000-1000-8000-00805f9b34fb");
    static final UUID POWER_MEASUREMENT = UUID.fromString("00002a63-0000-1000-8000-00805f9b34fb");

    /** The scan lists only power meters; the chosen one connects and its power readings show. */
    @Test
    public void powerMeterIsFoundConnectedAndShowsThePower() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral meter = new FakePeripheral("C0:33:44:55:66:77", "Assioma").service(POWER_SERVICE, POWER_MEASUREMENT);
        FakePeripheral other = new FakePeripheral("C0:33:44:55:66:78", "Polar H10").service(HR_SERVICE, HR_MEASUREMENT);
        MainActivity main = deviceTab("power@example.com");
        AppRobot.click(main, R.id.ll_power);
        Activity power = AppRobot.follow(main);

        meter.advertise(-55);
        other.advertise(-50);
        idle();
        ListView list = power.findViewById(R.id.lv_device_power);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        idle();
        Activity operate = AppRobot.follow(power);
        idle();

        assertTrue(meter.connected());
        assertEquals(operate.getString(R.string.device_power_status_connect), text(operate, R.id.tv_power_status));
        meter.notify(POWER_MEASUREMENT, new byte[]{0x00, 0x00, 0x2C, 0x01});
        idle();
        assertEquals("300", text(operate, R.id.tv_power_value));
        // no power (coasting) is shown as no value
        meter.notify(POWER_MEASUREMENT, new byte[]{0x00, 0x00, 0x00, 0x00});
        idle();
        assertEquals(operate.getString(R.string.value_null_long), text(operate, R.id.tv_power_value));

        AppRobot.click(operate, R.id.btn_power_mac_save);
        assertEquals("C0:33:44:55:66:77", ShareUtil.getDevicePowerMac(operate));
    }

    /** From the device tab: the bike computer tile, the scan, the found device; returns the bind screen it opens. */
    static BBXBindInActivity openBikeComputer(FakeBikeComputer bike, String email) throws Exception {
        MainActivity main = deviceTab(email);
        AppRobot.click(main, R.id.ll_bike_computer);
        Activity scan = AppRobot.follow(main);
        bike.radio.advertise(-50);
        idle();
        ListView list = scan.findViewById(R.id.scan_in_bike_listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        BBXBindInActivity bind = AppRobot.follow(scan);
        AppRobot.waitFor(() -> bind.findViewById(R.id.bind_in_bike_layout).getVisibility() == View.VISIBLE
                || bind.findViewById(R.id.id_isbinding_layout).getVisibility() == View.VISIBLE);
        return bind;
    }

    /** Binds the bike computer through its screen and waits until the screen shows it bound. */
    static BBXBindInActivity bindBikeComputer(FakeBikeComputer bike, String email) throws Exception {
        BBXBindInActivity bind = openBikeComputer(bike, email);
        // the screen has settled once the firmware check is shown
        AppRobot.waitFor(() -> !text(bind, R.id.bind_in_bike_update_tips).isEmpty());
        AppRobot.click(bind, R.id.btn_bind_device);
        AppRobot.waitFor(() -> bind.findViewById(R.id.id_isbinding_layout).getVisibility() == View.VISIBLE);
        return bind;
    }

    /**
     * The scan finds the BB18, its screen connects and reads its serial number and firmware
     * (checked against the server's), and binding stores it as the user's bike computer.
     */
    @Test
    public void bikeComputerIsFoundConnectedAndBound() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:01", "BB18_3 A1", 305419896L);
        BBXBindInActivity bind = openBikeComputer(bike, "bind@example.com");

        assertTrue(bike.radio.connected());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_in_bike_layout).getVisibility());
        assertEquals(bind.getString(R.string.device_power_connected), text(bind, R.id.bind_in_bike_tips));
        // firmware 2.1.0 on the device, 2.3.0 on the server: an update is offered; 170 bpm alarm read
        AppRobot.waitFor(() -> text(bind, R.id.bind_in_bike_update_tips).endsWith("2.3.0")
                && "170".equals(text(bind, R.id.setting_heart_alarm_value)));
        assertEquals(bind.getString(R.string.inbike_upgrade_tip_is) + " 2.3.0", text(bind, R.id.bind_in_bike_update_tips));
        assertEquals(View.VISIBLE, bind.findViewById(R.id.setting_bb10s_bike_segment).getVisibility());

        AppRobot.click(bind, R.id.btn_bind_device);
        AppRobot.waitFor(() -> bind.findViewById(R.id.id_isbinding_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, bind.findViewById(R.id.bind_in_bike_layout).getVisibility());
        assertEquals("305419896", ShareUtil.getSnFromGPSDevice(bind));
        assertEquals("BB18_3 A1", ShareUtil.getGpsDeviceName(bind));
        assertEquals("C0:44:55:66:77:01", ShareUtil.getGpsDeviceMac(bind));
        assertEquals("BB18_3", ShareUtil.getGpsDeviceType(bind));
        assertTrue(ShareUtil.getSidFromGPSDevice(bind) > 0);
    }

    /** A FIT activity as the bike computer writes it: a point every 5 s riding north at 5 m/s, and the session. */
    static byte[] fitRide(long startMillis, int points) throws Exception {
        long t0 = startMillis / 1000 - FakeBikeComputer.DEVICE_EPOCH_SECONDS;
        java.io.File f = java.io.File.createTempFile("ride", ".fit");
        FileEncoder encoder = new FileEncoder(f, Fit.ProtocolVersion.V1_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.ACTIVITY);
        id.setTimeCreated(new DateTime(t0));
        encoder.write(id);
        for (int i = 0; i < points; i++) {
            RecordMesg r = new RecordMesg();
            r.setTimestamp(new DateTime(t0 + i * 5));
            r.setPositionLat((int) ((39.9 + i * 0.000225) * 2147483648D / 180D));
            r.setPositionLong((int) (116.4 * 2147483648D / 180D));
            r.setAltitude(50f + i);
            r.setDistance(i * 25f);
            r.setSpeed(5f);
            r.setHeartRate((short) 130);
            r.setCadence((short) 85);
            encoder.write(r);
        }
        SessionMesg session = new SessionMesg();
        session.setTimestamp(new DateTime(t0 + (points - 1) * 5));
        session.setStartTime(new DateTime(t0));
        session.setTotalDistance((points - 1) * 25f);
        session.setTotalMovingTime((points - 1) * 5f);
        session.setTotalTimerTime((points - 1) * 5f);
        session.setTotalElapsedTime((points - 1) * 5f);
        session.setTotalAscent(points - 1);
        encoder.write(session);
        encoder.close();
        byte[] bytes = java.nio.file.Files.readAllBytes(f.toPath());
        f.delete();
        return bytes;
    }

    /**
     * The bound bike computer's ride list is read, the chosen ride's FIT file is downloaded in
     * pieces, decoded into a ride record, stored and uploaded.
     */
    @Test
    public void ridesAreSyncedFromTheBikeComputer() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:02", "BB18_3 A2", 4242L);
        long start = 1682928000000L;
        byte[] fit = fitRide(start, 60);
        bike.rides.add(new FakeBikeComputer.Ride(start, fit));
        BBXBindInActivity bind = bindBikeComputer(bike, "sync@example.com");

        AppRobot.click(bind, R.id.btn_bike_record);
        Activity records = AppRobot.follow(bind);
        RecyclerView list = records.findViewById(R.id.rv_list);
        AppRobot.waitFor(() -> list.getAdapter().getItemCount() == 1 && layout(list).getChildCount() == 1);
        assertTrue(AppRobot.screen(records).contains(String.format(java.util.Locale.US, "%.2f Kb", fit.length / 1024.0)));

        layout(list).getChildAt(0).findViewById(R.id.item_record_sync_btn).performClick();
        AppRobot.waitFor(() -> {
            Record r = LitePal.findFirst(Record.class);
            return r != null && r.getRecordId() != null && r.getRecordId() > 0;
        });
        Record stored = LitePal.findFirst(Record.class);
        assertEquals("4242", stored.getSn());
        assertEquals("BB18", stored.getDeviceType());
        // the downloaded file is the device's FIT file, byte for byte
        assertTrue(java.util.Arrays.equals(fit, java.nio.file.Files.readAllBytes(new java.io.File(
                cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils.getRecordDevicePathFit("4242")
                        + "sportRecord_" + stored.getLocalRecordId() + ".fit").toPath())));
    }

    /** A device holding one ride more than a list page (50 rides) lists every ride. */
    @Test
    public void ridesBeyondTheLastFullListPageAreListed() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:0B", "BB18_3 AB", 4343L);
        long start = 1682928000000L;
        byte[] fit = fitRide(start, 2);
        for (int i = 0; i < 51; i++) {
            bike.rides.add(new FakeBikeComputer.Ride(start + i * 3600000L, fit));
        }
        BBXBindInActivity bind = bindBikeComputer(bike, "pages@example.com");

        AppRobot.click(bind, R.id.btn_bike_record);
        Activity records = AppRobot.follow(bind);
        RecyclerView list = records.findViewById(R.id.rv_list);
        AppRobot.waitFor(() -> list.getAdapter().getItemCount() >= 50);
        assertEquals(51, list.getAdapter().getItemCount());
    }

    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /**
     * The bound bike computer's system switches are read from it and a changed switch is written
     * back; its wheel size is read and a new one written.
     */
    @Test
    public void bikeComputerSettingsAreReadAndWritten() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:03", "BB18_3 A3", 5151L);
        BBXBindInActivity bind = bindBikeComputer(bike, "settings@example.com");

        AppRobot.click(bind, R.id.btn_bike_system_setting);
        Activity system = AppRobot.follow(bind);
        AppRobot.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog
                && !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // auto pause was read as on: one tap turns it off on the device
        AppRobot.click(system, R.id.togglebutton_pause);
        AppRobot.waitFor(() -> !bike.autoPause && system.getString(R.string.bb18_set_success).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bike.autoSleep);
        assertFalse(bike.autoRecord);

        AppRobot.click(bind, R.id.btn_bike_wheel);
        Activity wheel = AppRobot.follow(bind);
        AppRobot.waitFor(() -> "2096".equals(text(wheel, R.id.wheel_size_edit)));
        AppRobot.type(wheel, R.id.wheel_size_edit, "2105");
        AppRobot.click(wheel, R.id.set_bb10s_next);
        AppRobot.waitFor(() -> bike.wheel == 2105);
    }

    /**
     * Checks that the screen asked the system to download the firmware from the address, lets the
     * download finish as the system would, and returns the DFU service start that follows.
     */
    static android.content.Intent downloadAndStartDfu(Activity screen, String url) {
        android.app.DownloadManager downloads = (android.app.DownloadManager) screen.getSystemService(android.content.Context.DOWNLOAD_SERVICE);
        org.robolectric.shadows.ShadowDownloadManager shadowDownloads = Shadows.shadowOf(downloads);
        AppRobot.waitFor(() -> shadowDownloads.getRequestCount() == 1);
        long id = shadowDownloads.getRequest(1) != null ? 1 : 0;
        assertEquals(url, Shadows.shadowOf(shadowDownloads.getRequest(id)).getUri().toString());
        Shadows.shadowOf(shadowDownloads.getRequest(id)).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);

        screen.sendBroadcast(new android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        android.content.Intent dfu;
        do {
            dfu = Shadows.shadowOf(screen.getApplication()).getNextStartedService();
        } while (dfu != null && !cn.cydavex.blackbirdinternational.module.device.service.DfuService.class.getName()
                .equals(dfu.getComponent().getClassName()));
        assertNotNull("the DFU service is started", dfu);
        assertTrue(dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH").endsWith("bb18_current.zip"));
        return dfu;
    }

    /**
     * A bike computer with older firmware than the server's is updated: the firmware is
     * downloaded from the server's address and, once downloaded, handed to the DFU service for the device.
     */
    @Test
    public void outdatedFirmwareIsDownloadedAndSentToTheDfuService() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:04", "BB18_3 A4", 6161L);
        BBXBindInActivity bind = bindBikeComputer(bike, "dfu@example.com");

        AppRobot.click(bind, R.id.bind_update_layout);
        assertEquals(bind.getString(R.string.version_updating), text(bind, R.id.bind_in_bike_update_tips));
        android.content.Intent dfu = downloadAndStartDfu(bind, "http://files.api-host.example/firmware/bb18_3-2.3.0.zip");
        assertEquals("C0:44:55:66:77:04", dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
    }

    /** A firmware download that fails is not flashed; the update can be tried again. */
    @Test
    public void failedFirmwareDownloadIsNotFlashed() throws Exception {
        FakePeripheral.radioOn();
        BBXBindInActivity bind = bindBikeComputer(new FakeBikeComputer("C0:44:55:66:77:05", "BB18_3 A5", 6262L), "dfufail@example.com");

        AppRobot.click(bind, R.id.bind_update_layout);
        org.robolectric.shadows.ShadowDownloadManager downloads = Shadows.shadowOf((android.app.DownloadManager) bind.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        AppRobot.waitFor(() -> downloads.getRequestCount() == 1);
        long id = downloads.getRequest(1) != null ? 1 : 0;
        Shadows.shadowOf(downloads.getRequest(id)).setStatus(android.app.DownloadManager.STATUS_FAILED);
        bind.sendBroadcast(new android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, id));
        idle();
        for (android.content.Intent started; (started = Shadows.shadowOf(bind.getApplication()).getNextStartedService()) != null; ) {
            assertFalse(cn.cydavex.blackbirdinternational.module.device.service.DfuService.class.getName().equals(started.getComponent().getClassName()));
        }
        assertEquals(bind.getString(R.string.version_update_retry), text(bind, R.id.bind_in_bike_update_tips));
    }

    /** The update notification opens the bike computer page when the app is not running. */
    @Test
    public void updateNotificationOpensTheBikeComputerPage() throws Exception {
        android.content.Intent tap = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(),
                cn.cydavex.blackbirdinternational.module.device.inbike.NotificationActivity.class).putExtra("syncBike", true);
        Activity n = org.robolectric.Robolectric.buildActivity(cn.cydavex.blackbirdinternational.module.device.inbike.NotificationActivity.class, tap).create().get();
        assertEquals(DeviceBikeComputerActivity.class.getName(), AppRobot.nextScreen(n));
        assertTrue(Shadows.shadowOf(n).getNextStartedActivity().getBooleanExtra("syncBike", false));
        assertTrue(n.isFinishing());
    }

    /** A logged-in client of another rider on the server. */
    static String rider(String email) throws Exception {
        AppRobot.register(email, "secret12", "Host");
        String ton = AppRobot.call("bk_setClient").getJSONObject("token").getString("token");
        AppRobot.call("bk_login", "ton", ton, "userId", email, "password", "secret12");
        return ton;
    }

    /** A public segment the rider makes of a 2.2 km route book north from the point, climbing 60 m; returns its id and its route book's id. */
    static long[] segment(String ton, String name, double lat, double lng) throws Exception {
        RouteBook book = new RouteBook();
        book.setName(name);
        book.setAlias(name);
        book.setVersion(3);
        book.setDistance(2224);
        book.setCodingType("WGS-84");
        book.setTracks(lat + "," + lng + ",10;" + (lat + 0.01) + "," + lng + ",40;" + (lat + 0.02) + "," + lng + ",70;");
        book.setRoutebookNodeList(new java.util.ArrayList<>());
        okhttp3.MultipartBody body = new okhttp3.MultipartBody.Builder().setType(okhttp3.MultipartBody.FORM)
                .addFormDataPart("RoutebookFile", name + ".rbx", okhttp3.RequestBody.create(
                        okhttp3.MediaType.parse("application/octet-stream"), book.toRbxString())).build();
        okhttp3.Request request = new okhttp3.Request.Builder()
                .url(System.getProperty("easyhttp.host") + "/upload_uploadRoutebook?ton=" + ton).post(body).build();
        String routebookId;
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            routebookId = new org.json.JSONObject(response.body().string()).getJSONObject("routebook").getString("routebookId");
        }
        long segmentId = AppRobot.call("segment_requestCreateSegment", "ton", ton, "routebookId", routebookId,
                "segmentName", name, "scope", "1").getJSONObject("segment").getLong("segmentId");
        return new long[]{segmentId, Long.parseLong(routebookId)};
    }

    /** Taps the list row that shows the text. */
    static void tapRow(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), TextView.class, text);
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        v.performClick();
        idle();
    }

    /** Opens the segment's choices from the list screen, taps one, and hands the choice back as the system does. */
    static void choose(Activity list, String segment, int button) throws Exception {
        tapRow(list, segment);
        android.content.Intent request = Shadows.shadowOf(list).peekNextStartedActivityForResult().intent;
        Activity dialog = AppRobot.follow(list);
        AppRobot.click(dialog, button);
        Shadows.shadowOf(list).receiveResult(request, Shadows.shadowOf(dialog).getResultCode(), Shadows.shadowOf(dialog).getResultIntent());
        idle();
    }

    /**
     * The segments on the bike computer are listed with their details from the server; a
     * segment is deleted from the device; a subscribed segment is encoded and sent to it.
     */
    @Test
    public void segmentsOnTheBikeComputerAreListedDeletedAndSent() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:05", "BB18_3 A5", 7171L);
        String host = rider("host@example.com");
        long[] river = segment(host, "River climb", 51.5, -0.12);
        long[] hill = segment(host, "Hill sprint", 51.6, -0.12);
        bike.segments.put(river[1], new java.io.ByteArrayOutputStream());
        BBXBindInActivity bind = bindBikeComputer(bike, "segments@example.com");
        AppRobot.call("segment_addSubSegment", "ton", LitePal.findFirst(User.class).getToken(), "segmentId", String.valueOf(hill[0]));

        // where the phone is: the segment screens look for segments near it
        android.location.LocationManager lm = (android.location.LocationManager) bind.getApplicationContext().getSystemService(android.content.Context.LOCATION_SERVICE);
        for (String provider : new String[]{android.location.LocationManager.GPS_PROVIDER, android.location.LocationManager.NETWORK_PROVIDER}) {
            Shadows.shadowOf(lm).setLocationEnabled(true);
            Shadows.shadowOf(lm).setProviderEnabled(provider, true);
            android.location.Location here = new android.location.Location(provider);
            here.setLatitude(51.49);
            here.setLongitude(-0.12);
            here.setTime(System.currentTimeMillis());
            Shadows.shadowOf(lm).simulateLocation(here);
        }

        AppRobot.click(bind, R.id.setting_bb10s_bike_segment);
        Activity list = AppRobot.follow(bind);
        AppRobot.waitFor(() -> AppRobot.screen(list).contains("River climb"));
        assertFalse(AppRobot.screen(list).contains("Hill sprint"));

        // deleting from the device
        choose(list, "River climb", R.id.fitSegmentDelete);
        AppRobot.waitFor(() -> !bike.segments.containsKey(river[1]));
        AppRobot.waitFor(() -> list.getString(R.string.record_comment_delete_success).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppRobot.screen(list).contains("River climb"));

        // the subscribed segments, one sent to the device
        AppRobot.click(list, R.id.btn_segment_search);
        Activity search = AppRobot.follow(list);
        AppRobot.waitFor(() -> AppRobot.screen(search).contains("Hill sprint"));
        choose(search, "Hill sprint", R.id.fitSegment);
        AppRobot.waitFor(() -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith(search.getString(R.string.bb18_segment_send_success)));
        assertTrue(bike.segments.containsKey(hill[1]));
        int sent = bike.segments.get(hill[1]).size();
        assertTrue(sent > 0);
        // the segment's FIT file climbs as its track does
        int[] ascent = {-1};
        com.garmin.fit.MesgBroadcaster fit = new com.garmin.fit.MesgBroadcaster(new com.garmin.fit.Decode());
        fit.addListener((com.garmin.fit.SegmentLapMesgListener) m -> ascent[0] = m.getTotalAscent());
        fit.run(new java.io.ByteArrayInputStream(bike.segments.get(hill[1]).toByteArray()));
        assertEquals(60, ascent[0]);

        // sending it again: the device already holds it and says so
        choose(search, "Hill sprint", R.id.fitSegment);
        AppRobot.waitFor(() -> search.getString(R.string.bb18_segment_send_faild_repeat).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(sent, bike.segments.get(hill[1]).size());
    }

    /** The user leaves the screen (back): it is paused, stopped and destroyed. */
    static void leave(Activity a) {
        android.app.Instrumentation i = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        a.finish();
        i.callActivityOnPause(a);
        i.callActivityOnStop(a);
        i.callActivityOnDestroy(a);
        idle();
    }

    /** Opens the BB16's screen from the device page's scan and waits until it is connected and its firmware checked. */
    static BB16BindInActivity openBB16(FakeBB16 bike, String email) throws Exception {
        MainActivity main = deviceTab(email);
        AppRobot.click(main, R.id.ll_bike_computer);
        Activity scan = AppRobot.follow(main);
        bike.radio.advertise(-50);
        idle();
        ListView list = scan.findViewById(R.id.scan_in_bike_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity bind = AppRobot.follow(scan);
        assertTrue(bind instanceof BB16BindInActivity);
        AppRobot.waitFor(() -> bind.findViewById(R.id.bind_in_bike_layout).getVisibility() == View.VISIBLE
                && text(bind, R.id.bind_in_bike_update_tips).endsWith("3.1.0"));
        return (BB16BindInActivity) bind;
    }

    /** For a BB16: its serial number and firmware are read from its device information and it is bound. */
    @Test
    public void bb16BikeComputerIsConnectedAndBound() throws Exception {
        FakePeripheral.radioOn();
        FakeBB16 bike = new FakeBB16("C0:16:00:00:00:01", "BB16_1 B1", "1600123 ", "V3.0.0");
        BB16BindInActivity bind = openBB16(bike, "bb16@example.com");
        assertTrue(bike.radio.connected());
        AppRobot.click(bind, R.id.btn_bind_device);
        AppRobot.waitFor(() -> bind.findViewById(R.id.id_isbinding_layout).getVisibility() == View.VISIBLE);
        assertEquals("1600123", ShareUtil.getSnFromGPSDevice(bind));
        assertEquals("BB16_1", ShareUtil.getGpsDeviceType(bind));
    }

    /**
     * For a BB16: the ride list is read from the device's file list, the chosen ride's FIT file
     * is downloaded in packets, decoded into a ride record, stored and uploaded (one ride at a time); a ride is deleted.
     */
    @Test
    public void bb16RidesAreSyncedFromItsFileList() throws Exception {
        FakePeripheral.radioOn();
        FakeBB16 bike = new FakeBB16("C0:16:00:00:00:02", "BB16_1 B2", "1600456", "V3.0.0");
        long start = 1682928000000L;
        byte[] fit = fitRide(start, 60);
        String id = new java.text.SimpleDateFormat("yyyyMMddHHmmss", java.util.Locale.getDefault()).format(new java.util.Date(start));
        bike.files.put(id + ".fit", fit);
        bike.files.put("20230502080000.fit", fitRide(start + 86400000L, 20));
        BB16BindInActivity bind = openBB16(bike, "bb16sync@example.com");
        AppRobot.click(bind, R.id.btn_bind_device);
        AppRobot.waitFor(() -> bind.findViewById(R.id.id_isbinding_layout).getVisibility() == View.VISIBLE);

        AppRobot.click(bind, R.id.btn_bike_record);
        Activity records = AppRobot.follow(bind);
        RecyclerView list = records.findViewById(R.id.rv_list);
        String size = String.format(java.util.Locale.US, "%.2f Kb", fit.length / 1024.0);
        AppRobot.waitFor(() -> layout(list).getChildCount() == 2 && AppRobot.screen(records).contains(size));

        // the list shows the device's files last first; one ride is synced at a time
        layout(list).getChildAt(1).findViewById(R.id.item_record_sync_btn).performClick();
        layout(list).getChildAt(0).findViewById(R.id.item_record_sync_btn).performClick();
        assertEquals(records.getString(R.string.record_un_upload_processing_message), ShadowToast.getTextOfLatestToast());
        String uploaded = records.getString(R.string.record_upload_has_upload);
        AppRobot.waitFor(() -> AppRobot.screen(records).contains(uploaded));
        Record stored = LitePal.findFirst(Record.class);
        assertTrue(stored.getRecordId() > 0);
        assertEquals(1, LitePal.where("sn = ?", "1600456").find(Record.class).size());
        assertEquals(id, stored.getLocalRecordId());
        assertEquals("1600456", stored.getSn());
        assertEquals("BB16", stored.getDeviceType());
        assertTrue(java.util.Arrays.equals(fit, java.nio.file.Files.readAllBytes(new java.io.File(
                cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils.getRecordDevicePathFit("1600456")
                        + "sportRecord_" + id + ".fit").toPath())));

        // the ride is then deleted from the device through its row's options
        layout(list).getChildAt(1).findViewById(R.id.item_record_line_content).performClick();
        idle();
        AppRobot.tapInDialog(records.getString(R.string.record_detail_delete_record));
        AppRobot.tapInDialog(records.getString(R.string.app_confirm));
        AppRobot.waitFor(() -> !bike.files.containsKey(id + ".fit")
                && ((cn.cydavex.blackbirdinternational.module.device.adapter.RecordListAdapter) list.getAdapter()).getData().size() == 1);
    }

    /** The screens: the device's screens are shown, an item is changed and written back. */
    @Test
    public void bikeComputerScreensAreReadChangedAndWritten() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:07", "BB18_3 A7", 9191L);
        int[][] options = cn.cydavex.blackbirdinternational.module.device.inbike.utils.PageConstant.bb18PageOptionItemCode;
        for (int page = 0; page < 5; page++) {
            for (int item = 0; item < 7; item++) {
                bike.pageItem(page, item, options[item][0]);
            }
        }
        BBXBindInActivity bind = bindBikeComputer(bike, "screens@example.com");

        AppRobot.click(bind, R.id.btn_bike_ui_setting);
        Activity screens = AppRobot.follow(bind);
        String[] slot0 = screens.getResources().getStringArray(R.array.bb18PageOptionItem0);
        AppRobot.waitFor(() -> slot0[0].equals(text(screens, R.id.set_bike_option_text1)));

        // the first item of the main screen becomes the second choice of its slot
        AppRobot.click(screens, R.id.set_bike_option_text1);
        android.content.Intent request = Shadows.shadowOf(screens).peekNextStartedActivityForResult().intent;
        Activity pick = AppRobot.follow(screens);
        ListView choices = pick.findViewById(R.id.set_item_list);
        choices.performItemClick(choices.getAdapter().getView(1, null, choices), 1, 1);
        Shadows.shadowOf(screens).receiveResult(request, Shadows.shadowOf(pick).getResultCode(), Shadows.shadowOf(pick).getResultIntent());
        assertEquals(slot0[1], text(screens, R.id.set_bike_option_text1));

        AppRobot.click(screens, R.id.set_bb20_next);
        AppRobot.waitFor(() -> bike.pageItem(0, 0) == options[0][1]);
        AppRobot.waitFor(() -> screens.getString(R.string.bb18_set_page_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(options[1][0], bike.pageItem(0, 1));
    }

    /** The mistake the bind screen checks for: binding without a network connection says so and binds nothing. */
    @Test
    public void bindingWithoutNetworkBindsNothing() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:08", "BB18_3 A8", 1212L);
        BBXBindInActivity bind = openBikeComputer(bike, "offline@example.com");
        AppRobot.waitFor(() -> !text(bind, R.id.bind_in_bike_update_tips).isEmpty());

        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) bind.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        AppRobot.click(bind, R.id.btn_bind_device);

        assertEquals(bind.getString(R.string.net_connect_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, bind.findViewById(R.id.bind_in_bike_layout).getVisibility());
        assertEquals("", ShareUtil.getSnFromGPSDevice(bind));
    }

    /** The heart-rate alarm: a value outside 30-220 is refused; one inside is written to the device. */
    @Test
    public void heartRateAlarmOutsideTheRangeIsRefused() throws Exception {
        FakePeripheral.radioOn();
        FakeBikeComputer bike = new FakeBikeComputer("C0:44:55:66:77:09", "BB18_3 A9", 1313L);
        BBXBindInActivity bind = bindBikeComputer(bike, "alarm@example.com");
        AppRobot.waitFor(() -> "170".equals(text(bind, R.id.setting_heart_alarm_value)));

        for (String value : new String[]{"250", "150"}) {
            AppRobot.click(bind, R.id.btn_bike_heart_alarm);
            android.app.AlertDialog dialog = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
            ((android.widget.EditText) Shadows.shadowOf(dialog).getView()).setText(value);
            dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            if (value.equals("250")) {
                assertTrue(AppRobot.screen(bind).contains(bind.getString(R.string.set_bike_heart)));
                assertEquals(170, bike.heartWarn);
            }
        }
        AppRobot.waitFor(() -> bike.heartWarn == 150 && "150".equals(text(bind, R.id.setting_heart_alarm_value)));
    }

    /**
     * A bike computer left in its firmware loader ("DfuTarg") is offered to finish the update;
     * the current firmware is fetched from the server and handed to the DFU service for it.
     */
    @Test
    public void bikeComputerLeftInItsLoaderFinishesTheUpdate() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral loader = new FakePeripheral("C0:44:55:66:77:10", "DfuTarg")
                .service(UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb"), UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50"));
        MainActivity main = deviceTab("loader@example.com");
        AppRobot.click(main, R.id.ll_bike_computer);
        Activity scan = AppRobot.follow(main);
        loader.advertise(-50);
        idle();
        ListView list = scan.findViewById(R.id.scan_in_bike_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        android.app.AlertDialog ask = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Activity bind = AppRobot.follow(scan);

        android.content.Intent dfu = downloadAndStartDfu(bind, "http://files.api-host.example/firmware/bb18_3-2.3.0.zip");
        assertEquals("C0:44:55:66:77:10", dfu.getStringExtra("no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS"));
    }

    /**
     * For a BB16: the downloaded firmware is flashed through the GR fast DFU once the device
     * shows up in its loader ("OTA"); the update finishes.
     */
    @Test
    public void bb16FirmwareUpdateFinishes() throws Exception {
        FakePeripheral.radioOn();
        BB16BindInActivity bind = openBB16(new FakeBB16("C0:16:00:00:00:04", "BB16_1 B4", "1600999", "V3.0.0"), "bb16dfu@example.com");
        AppRobot.click(bind, R.id.bind_update_layout);
        org.robolectric.shadows.ShadowDownloadManager downloads = Shadows.shadowOf((android.app.DownloadManager) bind.getSystemService(android.content.Context.DOWNLOAD_SERVICE));
        AppRobot.waitFor(() -> downloads.getRequestCount() == 1);
        // the system writes the download where the screen asked, then says it is complete
        java.nio.file.Files.write(java.nio.file.Paths.get(cn.cydavex.blackbirdinternational.constant.Constants.getBlackBirdDir(
                cn.cydavex.blackbirdinternational.constant.Constants.BlackBirdDirType.DEVICE_UPDATE), "bb16_current.bin"), new byte[5000]);
        Shadows.shadowOf(downloads.getRequest(downloads.getRequest(1) != null ? 1L : 0L)).setStatus(android.app.DownloadManager.STATUS_SUCCESSFUL);
        bind.sendBroadcast(new android.content.Intent(android.app.DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(android.app.DownloadManager.EXTRA_DOWNLOAD_ID, downloads.getRequest(1) != null ? 1L : 0L));
        FakePeripheral loader = new FakePeripheral("C0:16:00:00:00:05", "BB16 OTA");
        String done = bind.getString(R.string.version_update_success);
        AppRobot.waitFor(() -> {
            loader.advertise(-50);
            return done.equals(ShadowToast.getTextOfLatestToast());
        });
    }

    /** Rule: the crank's 16-bit event time wraps; the cadence across the wrap is still right. */
    @Test
    public void cadenceAcrossTheCrankTimeWrapIsRight() throws Exception {
        FakePeripheral.radioOn();
        FakePeripheral sensor = new FakePeripheral("C0:22:33:44:55:68", "Wahoo CSC").service(CSC_SERVICE, CSC_MEASUREMENT);
        DeviceCadenceActivity cadence = connectCadence(sensor, "wrap@example.com", R.string.device_cadence_item);

        sensor.notify(CSC_MEASUREMENT, csc(100, 65000, 50, 65000));
        // 1036 ticks later (500 + 65536 - 65000), two crank turns: round(2 * 60 / (1036 / 1024)) = 119
        sensor.notify(CSC_MEASUREMENT, csc(102, 500, 52, 500));
        idle();
        assertEquals("119", text(cadence, R.id.tv_cadence_cadence));
    }

    /**
     * Rule: the app's BB HR03 sensor is sent the maximum heart rate as 220 less it, in the frame
     * A2 05 08, value, checksum (the low byte of 175 + value).
     */
    @Test
    public void maxHeartRateIsWrittenToTheBlackbirdSensor() throws Exception {
        FakePeripheral.radioOn();
        UUID vendor = UUID.fromString("0000fd00-0000-1000-8000-00805f9b34fb");
        FakePeripheral sensor = new FakePeripheral("C0:11:22:33:44:57", "BB HR03 7")
                .service(HR_SERVICE, HR_MEASUREMENT)
                .service(vendor, UUID.fromString("0000fd09-0000-1000-8000-00805f9b34fb"), UUID.fromString("0000fd0a-0000-1000-8000-00805f9b34fb"));
        DeviceHeartRateActivity hr = connectHeartRate(sensor, "hr03@example.com");
        sensor.written.clear();

        AppRobot.type(hr, R.id.et_heart, "180");
        AppRobot.click(hr, R.id.btn_heart_set);

        // 220 - 180 = 40 = 0x28; 175 + 40 = 215 = 0xD7
        assertEquals(1, sensor.written.size());
        assertTrue(java.util.Arrays.equals(new byte[]{(byte) 0xA2, 0x05, 0x08, 0x28, (byte) 0xD7}, sensor.written.get(0)));
        assertEquals(hr.getString(R.string.device_heart_rate_set_success), ShadowToast.getTextOfLatestToast());
        assertEquals(180, ShareUtil.getUserMaxHeart(hr));
    }
}
