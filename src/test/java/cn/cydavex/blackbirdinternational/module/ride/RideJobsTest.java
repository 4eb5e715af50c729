/*
 * Runs whole ride flows through the real screens. Each test signs in, reaches the ride screen
 * through the permission and GPS dialogs, feeds GPS fixes into the shadow LocationManager, and
 * advances the main looper so the record service, screens and uploads react. Results are read from
 * view texts, from the LitePal store and from StubServer calls. openRide creates a RecordService
 * and registers its binder for bindService, so the ride screen binds the service the test built.
 * Every test starts StubServer and a fresh app state first, and stops the server afterwards.
 */
package cn.cydavex.blackbirdinternational.module.ride;

import static cn.cydavex.blackbirdinternational.AppRobot.follow;
import static cn.cydavex.blackbirdinternational.AppRobot.signIn;
import static cn.cydavex.blackbirdinternational.AppRobot.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.test.platform.app.InstrumentationRegistry;

import cn.cydavex.blackbirdinternational.AppRobot;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.main.MainActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RidePermissionSetActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.RideSetActivity;
import cn.cydavex.blackbirdinternational.module.more.activity.TrackWatchActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordWaterMarkActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RideRecordActivity;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideScreenActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideTrackMapActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.TimeMaskActivity;
import cn.cydavex.blackbirdinternational.module.ride.fragment.RideDataDeviceFragment;
import cn.cydavex.blackbirdinternational.module.ride.service.RecordService;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.compat.Place;
import com.google.android.libraries.places.compat.ui.PlaceAutocomplete;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The ride jobs (with the upload and result page and the ride's
 * watermark photo), run from the main screen against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RideJobsTest {

    /** Metres per degree of latitude in PublicUtils.distance. */
    private static final double M_PER_DEG = 60 * 1.1515 * 1.609344 * 1000;
    /**
     * Base wall-clock time of the generated fixes. fix adds whole seconds to it, so consecutive
     * fixes are exactly one second apart.
     */
    private static final long T0 = 1_700_000_000_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by openRide to the service whose binder bindService hands to the ride screen.
     */
    private ServiceController<RecordService> service;

    @Before
    public void startServer() throws Exception {
        StubServer.start();
        freshStart();
    }

    /**
     * Each test is a fresh start of the app: the uploader singleton and the record service's
     * recording flag of an earlier test's app go.
     */
    public static void freshStart() throws Exception {
        // Delegates to AppRobot.freshStart. It is public and static so that other tests can reset
        // the app the same way.
        AppRobot.freshStart();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void recordARideStartPauseResumeStop() throws Exception {
        RideActivity ride = openRide(signIn("rita@example.com", "pass123", "Rita"));

        // The count-down over the new ride: 3 ... Go, then it closes.
        TimeMaskActivity mask = follow(ride);
        assertEquals("3", text(mask, R.id.tv_time_mask));
        // 3100 ms covers three one-second steps plus some slack, which moves the count from 3 to
        // Go.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(app.getString(R.string.ride_time_mask_go), text(mask, R.id.tv_time_mask));

        // 61 fixes a second apart, riding north at 5 m/s and climbing 0.25 m/s: the first fix only
        // sets the clock, the second starts the record; distance and time grow by whole speed windows.
        for (int t = 0; t <= 60; t++) {
            // Worked numbers: the north offset grows 5 m each second and the altitude is 100 +
            // 0.25 t. At t = 60 the altitude reads 100 + 15 = 115, and 5 m/s × 3.6 gives the speed
            // shown, 18.0 km/h.
            fix(5.0 * t, 100 + 0.25 * t, t);
        }
        // Distance shows in km with two decimals. Waiting for 0.27 ensures the fixes have been
        // handled before the other fields are read.
        waitFor(() -> "0.27".equals(text(ride, R.id.tv_ride_distance)));
        assertEquals("115", text(ride, R.id.tv_altitude));
        assertEquals("18.0", text(ride, R.id.tv_ride_speed));
        // Once the record has started, the status text reads riding.
        assertEquals(app.getString(R.string.ride_data_base_riding), text(ride, R.id.tv_ride_status));
        // The device page shows the same ride, and no sensor values without sensors.
        View devicePage = devicePage(ride);
        // The device fragment shows the same ride figures. Heart rate shows -- because no sensor
        // is connected.
        assertEquals("0.27", ((TextView) devicePage.findViewById(R.id.tv_ride_distance)).getText().toString());
        assertEquals("--", ((TextView) devicePage.findViewById(R.id.tv_ride_heart_rate)).getText().toString());

        // Pause: the 200 m ridden while paused do not count.
        tap(ride.findViewById(R.id.fab_ride_riding_or_pause));
        waitFor(() -> app.getString(R.string.ride_data_base_pause_by_hand).equals(text(ride, R.id.tv_ride_status)));
        // The stop view becomes visible only while the ride is paused.
        assertEquals(View.VISIBLE, ride.findViewById(R.id.view_ride_stop).getVisibility());
        for (int t = 61; t <= 100; t++) {
            // While paused, the fixes run from 305 to 500 m north at a flat 115 m, so neither
            // distance nor climb may grow.
            fix(300 + 5.0 * (t - 60), 115, t);
        }

        // Resume: the next 20 s count again from where the pause ended.
        tap(ride.findViewById(R.id.fab_ride_riding_or_pause));
        for (int t = 101; t <= 120; t++) {
            // From 505 to 600 m north. The jump from 300 to 500 m made during the pause is not
            // added; only these steps add distance, bringing the total to 0.38 km.
            fix(500 + 5.0 * (t - 100), 115, t);
        }
        waitFor(() -> "0.38".equals(text(ride, R.id.tv_ride_distance)));
        // The climb of the first minute (0.25 m/s, trimmed mean) is counted when the ride paused.
        assertEquals("8", text(ride, R.id.tv_ride_climb));
        // After the resume, the stop view is hidden again.
        assertEquals(View.GONE, ride.findViewById(R.id.view_ride_stop).getVisibility());

        // Stop: a pause, then holding the stop button. The ride is kept as a local record and
        // uploaded, then its result page opens with the server's record id.
        tap(ride.findViewById(R.id.fab_ride_riding_or_pause));
        // Stopping needs a hold on the stop view, which shows only while paused, so the tap above
        // must come first.
        hold(ride.findViewById(R.id.view_ride_stop));
        // peek leaves the intent queued, so getNextStartedActivity below still finds it.
        waitFor(() -> RideRecordActivity.class.getName().equals(next(ride)));
        Record record = LitePal.findFirst(Record.class);
        // 375 m and 75 s sum the riding time only. 375 m shows as 0.38 km and 75 s as 01'15".
        assertEquals(375, (int) record.getDistance());
        assertEquals(75, record.getDuration());
        assertEquals(8, record.getSumHeight());
        // A positive recordId means the upload finished and the server's id was written back into
        // the local row.
        assertTrue(record.getRecordId() > 0);
        Intent result = Shadows.shadowOf(ride).getNextStartedActivity();
        assertEquals(record.getRecordId().longValue(), result.getLongExtra("recordId", 0));
        assertTrue(ride.isFinishing());

        // The result page shows the ride's sums and its speed/altitude chart.
        Activity page = AppRobot.start(result);
        waitFor(() -> "0.38".equals(text(page, R.id.ride_record_distance_value)));
        assertEquals("01'15\"", text(page, R.id.ride_record_duration_value));
        assertEquals("8", text(page, R.id.ride_record_height_value));
        LineChart speedHeight = page.findViewById(R.id.record_chart_SpeedHeight);
        // The chart fills asynchronously, so the test waits for any entry rather than for a set
        // count.
        waitFor(() -> speedHeight.getData() != null && speedHeight.getData().getEntryCount() > 0);
        // The server keeps the ride: the year's sums count it.
        String ton = LitePal.findFirst(User.class).getToken();
        // Queried with the signed-in token. One ride and its 375 m in the year's sums show that
        // the server stored the upload.
        JSONObject stat = AppRobot.call("user_getUserStatByYear", "ton", ton).getJSONObject("yearStat");
        assertEquals(1, stat.getInt("sportTimes"));
        assertEquals(375, stat.getInt("distance"));
        // The ride is over: the next start opens the main screen, not the ride again.
        assertTrue(follow(AppRobot.launch()) instanceof MainActivity);
    }

    @Test
    public void aRideOfAFewMetresIsNotKept() throws Exception {
        MainActivity main = signIn("kim@example.com", "pass123", "Kim");
        RideActivity ride = openRide(main);
        follow(ride);
        // Only 16 fixes, 75 m at most, is too short to keep. Stopping therefore shows the
        // not-finished toast, stores no Record and returns to the main screen.
        for (int t = 0; t <= 15; t++) {
            fix(5.0 * t, 100, t);
        }
        tap(ride.findViewById(R.id.fab_ride_riding_or_pause));
        hold(ride.findViewById(R.id.view_ride_stop));
        waitFor(() -> MainActivity.class.getName().equals(next(ride)));
        assertEquals(app.getString(R.string.ride_data_is_not_finish), ShadowToast.getTextOfLatestToast());
        // No local Record row exists at all.
        assertNull(LitePal.findFirst(Record.class));
        assertTrue(ride.isFinishing());
    }

    @Test
    public void theScreenGoingOffShowsTheRideLockScreen() throws Exception {
        MainActivity main = signIn("lea@example.com", "pass123", "Lea");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        RideActivity ride = openRide(main);
        follow(ride);
        for (int t = 0; t <= 60; t++) {
            fix(5.0 * t, 100, t);
        }
        waitFor(() -> "0.27".equals(text(ride, R.id.tv_ride_distance)));
        // Screen-off is broadcast to the application. Idling lets the ride's receiver run and
        // start the lock screen.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The lock screen is started through the application, so its intent is read from the
        // application's shadow and not from the ride activity's.
        Intent lock = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(RideScreenActivity.class.getName(), lock.getComponent().getClassName());
        Activity screen = AppRobot.start(lock);
        // The lock screen shows the same distance and speed as the ride screen.
        waitFor(() -> "0.27".equals(text(screen, R.id.tv_ride_screen_distance)));
        assertEquals("18.0", text(screen, R.id.tv_ride_screen_speed));
    }

    @Test
    public void aPhotoTakenDuringTheRideGetsTheRidesWatermark() throws Exception {
        RideActivity ride = openRide(signIn("ivy@example.com", "pass123", "Ivy"));
        follow(ride);
        for (int t = 0; t <= 60; t++) {
            fix(5.0 * t, 100 + 0.25 * t, t);
        }
        waitFor(() -> "0.27".equals(text(ride, R.id.tv_ride_distance)));

        // The camera takes the photo into the file the ride screen names.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        tap(ride.findViewById(R.id.fab_ride_camera));
        // The capture intent is started for a result, and the test plays the camera's part.
        ShadowActivity.IntentForResult camera = Shadows.shadowOf(ride).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The ride screen expects the photo at this path in the share directory. Writing a real
        // JPEG there gives the watermark screen an image it can decode.
        File photo = new File(Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "waterMarkImage.jpg");
        Bitmap shot = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        shot.eraseColor(Color.rgb(30, 120, 200));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The result is RESULT_OK with no data, so the photo can only be read from the file and
        // not from the result intent.
        Shadows.shadowOf(ride).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Activity mark = follow(ride);
        assertTrue(mark instanceof RecordWaterMarkActivity);
        assertEquals("0.27", text(mark, R.id.tv_water_mark_record_mileage));
        // The watermark screen carries the ride's distance and altitude at the moment the photo
        // was taken.
        assertEquals("115", text(mark, R.id.tv_water_mark_record_altitude));
        // The photo, the ride's figures, the logo and the track are composed off the main thread
        // into the picture the screen shows (and saves to the album).
        ImageView picture = mark.findViewById(R.id.img_water_mark);
        waitFor(() -> {
            // Each poll advances the main looper by 50 ms, so results posted back from the
            // background composition get delivered.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return picture.getDrawable() != null;
        });
    }

    @Test
    public void liveMapPlaceSearchAndSharedLocation() throws Exception {
        RideActivity ride = openRide(signIn("jo@example.com", "pass123", "Jo"));
        follow(ride);
        for (int t = 0; t <= 60; t++) {
            fix(5.0 * t, 100, t);
        }
        waitFor(() -> "0.27".equals(text(ride, R.id.tv_ride_distance)));
        // The location button opens the live map screen.
        tap(ride.findViewById(R.id.fab_ride_location));
        Activity live = follow(ride);
        assertTrue(live instanceof RideTrackMapActivity);
        // The live map: the track so far with its start marker, and the ride's figures.
        GoogleMap map = mapOf((FragmentActivity) live);
        waitFor(() -> {
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return !map.getPolylines().isEmpty() && "0.27".equals(text(live, R.id.tv_ride_track_distance));
        });
        // There is one marker so far: the start of the track.
        assertEquals(1, map.getMarkers().size());

        // Place search: the chosen place is marked.
        AppRobot.click(live, R.id.ll_ride_poi_search);
        ShadowActivity.IntentForResult search = Shadows.shadowOf(live).getNextStartedActivityForResult();
        // The place picker's result is delivered by hand as a Place with a name, an address and a
        // position.
        Intent chosen = new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE, new Place("Cafe", "1 Lake Road", new LatLng(30.01, 120.01)));
        Shadows.shadowOf(live).receiveResult(search.intent, Activity.RESULT_OK, chosen);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, map.getMarkers().size());
        // The chosen place adds a second marker, at the place's latitude.
        assertEquals(30.01, map.getMarkers().get(1).getPosition().latitude, 1e-9);

        // Shared live location: the team key makes this rider visible to the team.
        AppRobot.click(live, R.id.img_btn_team_location);
        // The team-key dialog. Confirming it starts sharing this rider's location under TEAM9.
        typeInDialog("TEAM9");
        clickDialogAction(app.getString(R.string.app_confirm));
        String ton = LitePal.findFirst(User.class).getToken();
        // A one-element array lets the lambda keep the last server reply.
        JSONObject[] team = new JSONObject[1];
        waitFor(() -> {
            try {
                // Polled, because the location is shared asynchronously; the reply lists the
                // riders under the team key.
                team[0] = AppRobot.call("tl_checkUserLocation", "ton", ton, "teamKey", "TEAM9");
                return team[0].getJSONArray("locations").length() == 1;
            } catch (Exception e) {
                // The lambda cannot throw the checked exception, so a failed call becomes an
                // AssertionError and fails the test.
                throw new AssertionError(e);
            }
        });
        JSONObject me = team[0].getJSONArray("locations").getJSONObject(0);
        assertEquals("Jo", me.getString("nickname"));
        // 274 m is the distance the ride screen shows as 0.27 km, rounded to two decimals.
        assertEquals(274, me.getInt("distance"));
        assertEquals(18000, me.getInt("speed"));
    }

    @Test
    public void theLiveMapKeepsShowingTheRideAfterAPauseAndResume() throws Exception {
        RideActivity ride = openRide(signIn("max@example.com", "pass123", "Max"));
        follow(ride);
        for (int t = 0; t <= 60; t++) {
            fix(5.0 * t, 100, t);
        }
        waitFor(() -> "0.27".equals(text(ride, R.id.tv_ride_distance)));
        tap(ride.findViewById(R.id.fab_ride_location));
        Activity live = follow(ride);
        waitFor(() -> "0.27".equals(text(live, R.id.tv_ride_track_distance)));
        // The screen goes off and on again, then the ride goes on.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(live);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(live);
        for (int t = 61; t <= 120; t++) {
            // Another minute northward at 5 m/s, so the ride's distance grows past 0.27.
            fix(5.0 * t, 100, t);
        }
        waitFor(() -> !"0.27".equals(text(ride, R.id.tv_ride_distance)));
        // The live map's distance must then catch up to the exact text on the ride screen.
        waitFor(() -> text(ride, R.id.tv_ride_distance).equals(text(live, R.id.tv_ride_track_distance)));
    }

    @Test
    public void watchAFriendsLiveTrack() throws Exception {
        // Fay rides with team key TEAM7 and her app reports where she is.
        AppRobot.register("fay@example.com", "pass123", "Fay");
        String fay = AppRobot.call("bk_setClient").getJSONObject("token").getString("token");
        AppRobot.call("bk_login", "ton", fay, "userId", "fay@example.com", "password", "pass123");
        AppRobot.call("tl_updateUserLocation2", "ton", fay, "teamKey", "TEAM7", "lat", "30.01", "lng", "120.02",
                "distance", "1500", "speed", "18000");

        MainActivity main = signIn("gil@example.com", "pass123", "Gil");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_more);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_team_position).performClick();
        Activity watch = follow(main);
        assertTrue(watch instanceof TrackWatchActivity);

        // A code of the wrong length is refused; the team's key shows Fay on the map.
        typeInDialog("T7");
        clickDialogAction(app.getString(R.string.app_confirm));
        assertEquals(app.getString(R.string.track_watch_dialog_length_error), ShadowToast.getTextOfLatestToast());
        // The lower-case team7 still finds the position reported under TEAM7.
        typeInDialog("team7");
        clickDialogAction(app.getString(R.string.app_confirm));
        GoogleMap map = mapOf((FragmentActivity) watch);
        // The friend's marker appears after an asynchronous query, at the position reported above.
        waitFor(() -> !map.getMarkers().isEmpty());
        assertEquals(1, map.getMarkers().size());
        assertEquals(30.01, map.getMarkers().get(0).getPosition().latitude, 1e-9);
        // Latitude and longitude match the reported position to within 1e-9.
        assertEquals(120.02, map.getMarkers().get(0).getPosition().longitude, 1e-9);
    }

    @Test
    public void theRidingModeSetIsTheModeTheNextRideRunsIn() throws Exception {
        MainActivity main = signIn("hal@example.com", "pass123", "Hal");
        ((BottomNavigationView) main.findViewById(R.id.bottom_bar)).setSelectedItemId(R.id.main_menu_more);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.ll_set).performClick();
        Activity set = follow(main);
        assertTrue(set instanceof RideSetActivity);
        // Tapping the current mode's label opens a list dialog. Item 0 picks the
        // electricity-saving mode, as the screen's new label shows.
        clickText(set.getWindow().getDecorView(), app.getString(R.string.ride_set_mode_default));
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppRobot.screen(set).contains(app.getString(R.string.ride_set_mode_electricity)));

        // The electricity-saving mode starts the ride in running mode 2 (a fix every 5 s).
        RideActivity ride = openRide(main);
        // With a default of 1 in getIntExtra, a missing extra would fail this check.
        assertEquals(2, ride.getIntent().getIntExtra("runningMode", 1));
    }

    @Test
    public void comingBackFromLocationSettingsWithGpsOffStartsNoRide() throws Exception {
        MainActivity main = signIn("ida@example.com", "pass123", "Ida");
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        // GPS is switched off on the shadow LocationManager before the ride button is tapped.
        Shadows.shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.findViewById(R.id.btn_ride).performClick();
        // Accepting the first dialog leads to the GPS dialog instead of the ride screen.
        clickDialogAction(app.getString(R.string.app_accept));
        // GPS is off: the dialog opens the location settings, and the user comes back without it.
        clickDialogAction(app.getString(R.string.app_confirm));
        Intent settings = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        // The GPS dialog is kept so the test can check later that no new dialog replaced it.
        Dialog gpsDialog = ShadowDialog.getLatestDialog();
        // The user returns from the settings cancelled, with GPS still off.
        Shadows.shadowOf(main).receiveResult(settings, Activity.RESULT_CANCELED, null);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertSame(gpsDialog, ShadowDialog.getLatestDialog());
        // Neither the ride screen nor any other activity was started.
        assertNull(Shadows.shadowOf(main).getNextStartedActivity());
    }

    /**
     * Searches two levels, the activity's fragments and each one's child fragments, where the ride
     * pages sit. Fails the test if no device page is found.
     */
    private static View devicePage(RideActivity ride) {
        for (Fragment root : ride.getSupportFragmentManager().getFragments()) {
            for (Fragment page : root.getChildFragmentManager().getFragments()) {
                if (page instanceof RideDataDeviceFragment) {
                    return page.getView();
                }
            }
        }
        throw new AssertionError("no device page");
    }

    /** The map the screen shows. */
    private static GoogleMap mapOf(FragmentActivity activity) {
        // The map arrives through a callback on the main looper, so idling before the return fills
        // the holder. The result is null if the callback never ran.
        SupportMapFragment mapFragment = (SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map);
        GoogleMap[] map = new GoogleMap[1];
        mapFragment.getMapAsync(m -> map[0] = m);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    /** Types into the edit field of the latest dialog. */
    private static void typeInDialog(String text) {
        // Only the first EditText found is used; if there is none, the get throws.
        List<View> found = new ArrayList<>();
        collectEdits(ShadowDialog.getLatestDialog().getWindow().getDecorView(), found);
        ((EditText) found.get(0)).setText(text);
    }

    /**
     * A depth-first walk that adds every EditText under the view, in child order.
     */
    private static void collectEdits(View view, List<View> found) {
        if (view instanceof EditText) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectEdits(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** From the main screen's ride button to the ride screen, as a first-time user goes. */
    private RideActivity openRide(MainActivity main) throws Exception {
        // Location permissions and an enabled GPS let the ride button skip the dialogs for them.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The system runs the record service the ride screen starts and binds.
        service = Robolectric.buildService(RecordService.class).create();
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, RecordService.class), service.get().onBind(new Intent()));

        // First tap: accept the opening dialog, then the one-time background settings dialog,
        // which starts RidePermissionSetActivity.
        main.findViewById(R.id.btn_ride).performClick();
        clickDialogAction(app.getString(R.string.app_accept));
        // The first start explains the background settings once and opens them.
        clickDialogAction(app.getString(R.string.ride_to_set));
        assertEquals(RidePermissionSetActivity.class.getName(), next(main));
        // That intent is consumed so that follow below picks up the ride screen rather than the
        // settings page.
        Shadows.shadowOf(main).getNextStartedActivity();

        // On the second tap the settings note is not shown again, and the ride screen starts.
        main.findViewById(R.id.btn_ride).performClick();
        return follow(main);
    }

    private String next(Activity from) {
        // Only peeks, so the intent stays queued for a later getNextStartedActivity or follow.
        // Returns null when nothing was started.
        Intent next = Shadows.shadowOf(from).peekNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    private void fix(double north, double altitude, int second) {
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        // The north offset in metres becomes degrees through M_PER_DEG, so the app's distance
        // between fixes comes back out in the same metres.
        loc.setLatitude(30.0 + north / M_PER_DEG);
        loc.setLongitude(120.0);
        loc.setAltitude(altitude);
        loc.setAccuracy(5);
        loc.setTime(T0 + second * 1000L);
        // Wall time and elapsed time both move by the same whole seconds, which keeps the two
        // clocks consistent between fixes.
        loc.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos() + second * 1_000_000_000L);
        Shadows.shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
        // Idling delivers each fix to its listeners before the next one is sent.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void tap(View view) {
        // A down event and an up event 50 ms apart make a real tap, for views that act on touch
        // events rather than on performClick.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the view down until its hold completes. */
    private static void hold(View view) {
        long now = SystemClock.uptimeMillis();
        // Sends only a down event, then advances 1600 ms of looper time so the hold completes; no
        // up event is ever sent.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    }

    /** Clicks the action of the latest dialog that shows the text. */
    static void clickDialogAction(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        clickText(dialog.getWindow().getDecorView(), label);
    }

    /** Clicks the view (or its nearest clickable parent) under root that shows the text. */
    static void clickText(View root, String label) {
        List<View> found = new ArrayList<>();
        find(root, label, found);
        assertTrue("no action " + label, !found.isEmpty());
        View v = found.get(0);
        // Labels are often plain TextViews inside a clickable container. The loop climbs to the
        // nearest clickable ancestor, or to the topmost view if none is clickable.
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        // Idling lets the click's effects run before this returns.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    private static void find(View view, String label, List<View> found) {
        // Matches the whole text exactly. The list fills in depth-first tree order, so the first
        // match is the earliest in that order.
        if (view instanceof TextView && label.equals(((TextView) view).getText().toString())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), label, found);
            }
        }
    }
}
