/*
 * Checks that a synthetic FIT activity is replayed into a ride record XML file, with progress
 * reported through RxJava. Two tests each build a FIT file and run the conversion through a
 * TestObserver. In the full ride, the record's distance, duration and ascent must come from the
 * session message rather than the per-record samples. In the short ride, a session total below 100
 * m must stop the stream with status 7 and write no file.
 */
package cn.cydavex.blackbirdinternational.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.device.inbike.three.bean.DeviceThreeParseStatus;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import com.garmin.fit.DateTime;
import com.garmin.fit.FileEncoder;
import com.garmin.fit.FileIdMesg;
import com.garmin.fit.Fit;
import com.garmin.fit.RecordMesg;
import com.garmin.fit.SessionMesg;

import io.reactivex.observers.TestObserver;

import org.dom4j.Document;
import org.dom4j.io.SAXReader;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

/** A FIT activity synced from a bike computer is replayed into a ride record file. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class ConvertFitFileToRecordFileTest {

    /** FIT seconds of the first record (2023-05-01 08:00:00 UTC). */
    private static final long T0 = (1682928000000L - 631065600000L) / 1000L;

    /** Ten records 5 s apart, riding north at 5 m/s, and a session with the device's totals. */
    private File fitFile(float sessionDistance) throws Exception {
        // The encoder writes straight into the app's files directory, and every call overwrites
        // the same ride.fit, so each test gets a fresh file.
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), "ride.fit");
        FileEncoder encoder = new FileEncoder(f, Fit.ProtocolVersion.V1_0);
        FileIdMesg id = new FileIdMesg();
        id.setType(com.garmin.fit.File.ACTIVITY);
        id.setTimeCreated(new DateTime(T0));
        encoder.write(id);
        for (int i = 0; i < 10; i++) {
            RecordMesg r = new RecordMesg();
            r.setTimestamp(new DateTime(T0 + i * 5));
            // Each step adds 0.000225° of latitude, about 25 m, which matches the 25 m distance
            // step and 5 m/s over 5 s.
            double lat = 39.9 + i * 0.000225;
            // FIT stores positions as semicircles (degrees × 2^31 / 180), so the degree value is
            // scaled and truncated to int.
            r.setPositionLat((int) (lat * 2147483648D / 180D));
            r.setPositionLong((int) (116.4 * 2147483648D / 180D));
            r.setAltitude(50f + i);
            // Cumulative distance runs 0, 25, …, 225 m, so the last record already shows 225 m
            // whatever session total is passed in.
            r.setDistance(i * 25f);
            r.setSpeed(5f);
            r.setHeartRate((short) 130);
            r.setCadence((short) 85);
            encoder.write(r);
        }
        SessionMesg s = new SessionMesg();
        s.setTimestamp(new DateTime(T0 + 45));
        s.setStartTime(new DateTime(T0));
        s.setTotalDistance(sessionDistance);
        // Moving and timer time are 45 s but elapsed time is 50 s, so the expected duration of 45
        // shows which field the converter reads.
        s.setTotalMovingTime(45f);
        s.setTotalTimerTime(45f);
        s.setTotalElapsedTime(50f);
        s.setTotalAscent(9);
        encoder.write(s);
        encoder.close();
        return f;
    }

    /**
     * Weight, gender and account id are all the conversion receives about the rider.
     */
    private User user() {
        User u = new User();
        u.setWeight(70);
        u.setGender("1");
        u.setAccountid(42);
        return u;
    }

    @Test
    public void aRideBecomesARecordWithTheDeviceTotals() throws Exception {
        File fit = fitFile(225f);
        File xml = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sportRecord_20230501080000.xml");

        TestObserver<DeviceThreeParseStatus> t = new ConvertFitFileToRecordFile()
                .convertFitFileToRecordFileObservable(user(), fit.getPath(), 0L, xml.getPath(), "20230501080000", "BB16")
                .test();

        t.assertComplete();
        List<DeviceThreeParseStatus> values = t.values();
        // Ten records give eleven emissions, and percent climbs 10 per step: index 5 gives 50 and
        // index 10 gives 100.
        assertEquals(11, values.size());
        for (DeviceThreeParseStatus s : values) {
            assertEquals(3, s.getStatus());
        }
        assertEquals(0, values.get(0).getPercent(), 1e-9);
        assertEquals(50, values.get(5).getPercent(), 1e-9);
        assertEquals(100, values.get(10).getPercent(), 1e-9);

        assertTrue(xml.isFile());
        Document doc = new SAXReader().read(xml);
        // Distance "225" comes from the session total passed to fitFile; the short-ride test
        // changes only that value and gets rejected.
        assertEquals("225", doc.valueOf("record/distance"));
        assertEquals("45", doc.valueOf("record/duration"));
        assertEquals("9", doc.valueOf("record/sumHeight"));
        assertEquals("BB16", doc.valueOf("record/source"));
        // Start time is T0 converted back to Unix milliseconds, and end time is start plus the 45
        // s duration.
        assertEquals(String.valueOf(1682928000000L), doc.valueOf("record/start/time"));
        assertEquals(String.valueOf(1682928000000L + 45000L), doc.valueOf("record/end/time"));
        // Ten track points are expected to yield nine pieces when the string is split on ";".
        assertEquals(9, doc.valueOf("record/track").split(";").length);
    }

    @Test
    public void aRideUnder100MetresIsRejectedWithStatus7() throws Exception {
        // The records still climb to 225 m, so the rejection here can only come from the 80 m
        // session total.
        File fit = fitFile(80f);
        File xml = new File(RuntimeEnvironment.getApplication().getFilesDir(), "sportRecord_short.xml");

        TestObserver<DeviceThreeParseStatus> t = new ConvertFitFileToRecordFile()
                .convertFitFileToRecordFileObservable(user(), fit.getPath(), 0L, xml.getPath(), "20230501080000", "BB16")
                .test();

        // The stream emits one status-7 value and then neither completes nor errors, and no XML
        // file is created.
        t.assertNotComplete();
        t.assertNoErrors();
        t.assertValueCount(1);
        assertEquals(7, t.values().get(0).getStatus());
        assertTrue(!xml.exists());
    }
}
