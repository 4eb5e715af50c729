package cn.cydavex.blackbirdinternational.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The positions a route book's track is drawn at on the map. */
@RunWith(RobolectricTestRunner.class)
public class RecordUtilTest {

    /** Rule: whatever a book's coding type, its track lies where its node markers lie (in China too, within 1 m). */
    @Test
    public void trackAndNodesOfABookAreInOneSystem() {
        for (String type : new String[]{"WGS-84", "GCJ-02", "BD-09"}) {
            LatLng track = RecordUtil.stringToGcj02LatLng("39.9,116.4,50;", type).getLatLngList().get(0);
            LatLng node = RecordUtil.getGcj02LatLng(type, "39.9,116.4");
            assertEquals(type, node.latitude, track.latitude, 1e-5);
            assertEquals(type, node.longitude, track.longitude, 1e-5);
        }
    }
}
