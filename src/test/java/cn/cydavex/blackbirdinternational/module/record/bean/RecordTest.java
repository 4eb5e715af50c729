/*
 * Checks that Record.parseFramJSON turns a server record object into a Record. It covers numbers,
 * the start time string, coordinates, temperatures and the nested segment list, and checks that an
 * empty segment list becomes null rather than an empty list.
 */
package cn.cydavex.blackbirdinternational.module.record.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

/** A record as the record detail reads it from the server. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void recordIsReadFromServerJson() throws Exception {
        // The JSON has no minTemperature, so the -100 asserted below is what parseFramJSON leaves
        // when that key is absent. The segment name key is spelled SegmentName, with a capital S.
        Record r = Record.parseFramJSON(new JSONObject("{\"recordId\":88,\"distance\":42195,\"duration\":5400,"
                + "\"startTime\":\"2024-05-01 08:30:00\",\"startLat\":30.25,\"track\":\"30.25,120.1,5\","
                + "\"maxTemperature\":31,\"recordSegments\":[{\"segmentId\":7,\"SegmentName\":\"Hill\",\"startNo\":3}]}"));
        assertEquals(Long.valueOf(88), r.getRecordId());
        assertEquals(42195, r.getDistance());
        Calendar start = Calendar.getInstance();
        // clear() drops the current time's milliseconds and other fields, so the expected value is
        // exactly the wall time in the default time zone, the zone the start time string is read
        // in.
        start.clear();
        start.set(2024, Calendar.MAY, 1, 8, 30, 0);
        assertEquals(start.getTimeInMillis(), r.getStartTime());
        assertEquals(30.25f, r.getStartLat(), 0);
        assertEquals(31, r.getMaxTemperature());
        assertEquals(-100, r.getMinTemperature());
        assertEquals("Hill", r.getUserRecordSegments().get(0).getSegmentName());
        assertEquals(3, r.getUserRecordSegments().get(0).getStartNo());
    }

    @Test
    public void emptySegmentListIsStoredAsNone() throws Exception {
        // An empty recordSegments array makes getUserRecordSegments return null, so callers must
        // check for null and not only for size zero.
        assertNull(Record.parseFramJSON(new JSONObject("{\"recordSegments\":[]}")).getUserRecordSegments());
    }
}
