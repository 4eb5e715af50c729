/*
 * Checks the totals a RecordComputer builds up from a simulated one-minute ride of GPS fixes. The
 * ride helper makes a fresh computer for each test and starts a record on a file in the app's
 * files directory. It then feeds 61 fixes one second apart through computeRecord. The tests read
 * the distance, speed, sport-time and ramp getters, or pause the record and feed one more fix to
 * see that nothing more is added.
 */
package cn.cydavex.blackbirdinternational.module.ride.helper;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.location.LocationManager;

import cn.cydavex.blackbirdinternational.app.AppApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;

/** Distance, speed, sport time and climb of a ride computed from GPS fixes. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class RecordComputerTest {

    /** Metres per degree of latitude in PublicUtils.distance. */
    private static final double M_PER_DEG = 60 * 1.1515 * 1.609344 * 1000;

    /** One fix a second for 60 s, riding north at 5 m/s and climbing 0.25 m/s from baseAltitude. */
    private RecordComputer ride(double baseAltitude) {
        RecordComputer rc = new RecordComputer(1, 70, "0", 7L);
        // The file name includes baseAltitude, so the two rides made in one test write to
        // different files.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "rc" + baseAltitude + ".xml");
        rc.startRecord("local-1", file.getPath());
        long t0 = 1700000000000L;
        for (int t = 0; t <= 60; t++) {
            Location loc = new Location(LocationManager.GPS_PROVIDER);
            // Each second adds 5 m of latitude, so the 61 fixes span 60 steps and 300 m, which is
            // the distance the tests expect.
            loc.setLatitude(30.0 + 5.0 * t / M_PER_DEG);
            loc.setLongitude(120.0);
            // Altitude rises 15 m over the minute. With baseAltitude -100 the whole ride stays
            // below sea level, which the second climb check relies on.
            loc.setAltitude(baseAltitude + 0.25 * t);
            loc.setTime(t0 + t * 1000L);
            rc.computeRecord(loc, 0, 0, 0, true);
        }
        return rc;
    }

    @Test
    public void distanceSpeedAndSportTimeComeFromTheFixes() {
        RecordComputer rc = ride(100);
        assertEquals(300, rc.getTotalDistance(), 3);
        // The first fix is at 0 s and the last at 60 s, so the sport time is 60 s when no pause is
        // detected.
        assertEquals(60, rc.getTotalSportDuration(), 0.001);
        assertEquals(5, rc.getMCurrentSpeed(), 0.05);
        assertEquals(0, rc.getIsPausing());
    }

    @Test
    public void climbOfAMinuteIsTheTrimmedMeanRiseAboveSeaLevelAndBelowIt() {
        // Fixes 2..59 enter the ramp; without the highest and lowest the mean rise is 0.25 * 30.5 m.
        RecordComputer above = ride(100);
        assertEquals(7.625, above.getRampHeight(), 0.01);
        // The ramp covers the same minute as the totals, so its distance and time match them.
        assertEquals(300, above.getRampDistance(), 3);
        assertEquals(60, above.getRampTime(), 0.001);
        RecordComputer below = ride(-100);
        assertEquals(7.625, below.getRampHeight(), 0.01);
    }

    @Test
    public void manualPauseStopsTheDistance() {
        RecordComputer rc = ride(100);
        rc.pauseRecord(null);
        Location later = new Location(LocationManager.GPS_PROVIDER);
        later.setLatitude(30.0 + 400 / M_PER_DEG);
        later.setLongitude(120.0);
        later.setTime(1700000000000L + 80_000L);
        // This fix comes 20 s after the last one and 100 m further north. It arrives while the
        // record is paused.
        rc.computeRecord(later, 0, 0, 0, true);
        // The distance stays at 300 m instead of reaching 400 m, and the speed drops to zero.
        assertEquals(300, rc.getTotalDistance(), 3);
        assertEquals(0, rc.getMCurrentSpeed(), 0);
    }
}
