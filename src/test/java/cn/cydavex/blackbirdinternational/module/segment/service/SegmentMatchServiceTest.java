/*
 * Checks SegmentMatchService against tracks built along one north-south line. segment() lays a 2
 * km segment as 21 points, and ride(lng) lays 131 ride rows on the same meridian or a parallel
 * one, each carrying elapsed seconds i*4. The first test feeds both to compareTrackWithSegment and
 * checks the matched run's row numbers, point counts and duration. The second checks candidate
 * lookup by geohash cell and the round trip through hashSetToString and stringToHashSet.
 */
package cn.cydavex.blackbirdinternational.module.segment.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.module.segment.bean.RecordSegmentInfo;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentMatch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/** Which segments a ride's track runs through. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AppApplication.class)
public class SegmentMatchServiceTest {

    /** Degrees of latitude per metre in GeoLocation.distance. */
    private static final double DEG_PER_M = 1 / (60 * 1.1515 * 1.609344 * 1000);

    /** 2 km due north from (30, 120): 21 points "lat,lng,alt" 100 m apart. */
    private static SegmentMatch segment() {
        StringBuilder track = new StringBuilder();
        // j runs 0..20, so the last point lies 20 × 100 = 2000 m north, matching the segment
        // distance set below.
        for (int j = 0; j <= 20; j++) {
            track.append(30.0 + j * 100 * DEG_PER_M).append(",120.0,10;");
        }
        SegmentMatch s = new SegmentMatch();
        s.setSegmentId(5);
        s.setSegmentDistance(2000);
        s.setCodingType("GCJ-02");
        s.setTrack(track.toString());
        return s;
    }

    /** Ride track rows (9 fields, elapsed seconds at index 7) every 20 m from 300 m south to 300 m past the end. */
    private static String ride(double lng) {
        StringBuilder track = new StringBuilder();
        // i runs 0..130: row 0 lies at 0*20-300 = -300 m and row 130 at 2300 m, so rows 15 and 115
        // fall exactly on the segment's first and last points.
        for (int i = 0; i <= 130; i++) {
            // Fields per row: lat, lng, 10, 18000, four empty ones, then i*4 twice, so index 7
            // holds i*4 seconds.
            track.append(30.0 + (i * 20 - 300) * DEG_PER_M).append(',').append(lng)
                    .append(",10,18000,,,,").append(i * 4).append(',').append(i * 4).append(';');
        }
        return track.toString();
    }

    @Test
    public void rideThroughTheSegmentMatchesEveryPointFromStartToEnd() {
        SegmentMatchService service = SegmentMatchService.getInstance(RuntimeEnvironment.getApplication());
        List<RecordSegmentInfo> runs = service.compareTrackWithSegment(ride(120.0), segment());
        assertEquals(1, runs.size());
        RecordSegmentInfo run = runs.get(0);
        assertEquals(15, run.startNO);      // the row at the segment start
        assertEquals(113, run.endNO);       // nearest the end before a row comes within 30 m of it
        // All 21 segment points are reached, so the matched and total counts agree.
        assertEquals(21, run.matchTrackNumbers);
        assertEquals(21, run.totalSegmentTrackNumbers);
        // The elapsed time spans rows 15 to 113: (113 - 15) × 4 s = 392 s.
        assertEquals(392, run.endTimeStamp / 1000 - run.startTimeStamp / 1000);

        // 1 km east of the segment the ride never enters its start zone.
        assertTrue(service.compareTrackWithSegment(ride(120.0104), segment()).isEmpty());
    }

    @Test
    public void segmentsAreCandidatesWhenTheirGeohashCellLiesInACellOfTheRide() {
        Map<String, String> segmentCells = new HashMap<>();
        segmentCells.put("wtmk7q", "5,6");
        segmentCells.put("wtmk7r", "6");
        segmentCells.put("wtmk8a", "7");
        SegmentMatchService service = SegmentMatchService.getInstance(RuntimeEnvironment.getApplication());
        // Only the keys that begin with the ride cell "wtmk7" are expected to contribute. "5,6"
        // and "6" together give {5, 6}, with the repeated 6 kept once, while "7" under "wtmk8a" is
        // left out.
        assertEquals(new HashSet<>(Arrays.asList("5", "6")),
                service.intersectedSegmentIds(Arrays.asList("wtmk7"), segmentCells));
        // Turning the set into a string and back must give the same ids, whatever order
        // hashSetToString writes them in.
        assertEquals(new HashSet<>(Arrays.asList("5", "6")),
                SegmentMatchService.stringToHashSet(SegmentMatchService.hashSetToString(new HashSet<>(Arrays.asList("5", "6")))));
    }
}
