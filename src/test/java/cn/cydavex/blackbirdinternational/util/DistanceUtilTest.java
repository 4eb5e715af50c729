package cn.cydavex.blackbirdinternational.util;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.maps.model.LatLng;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Distances between two positions, as the ride, route book and segment code measure them. */
@RunWith(RobolectricTestRunner.class)
public class DistanceUtilTest {

    @Test
    public void distanceIsTheGreatCircleInMetres() {
        // 0.01 degree of latitude on the 6371 km sphere.
        assertEquals(1111.95, DistanceUtil.getDistance(new LatLng(30.0, 120.0), new LatLng(30.01, 120.0)), 0.1);
        // GeoLocation uses 60 nautical miles a degree: 111.19 km.
        assertEquals(1111.90, new GeoLocation(30.0, 120.0).distanceTo(new GeoLocation(30.01, 120.0)), 0.1);
    }

    @Test
    public void samePositionIsZeroMetres() {
        // At this latitude the cosine argument rounds just above 1.
        LatLng shenzhen = new LatLng(22.54, 114.06);
        // Math.acos of a value above 1 is NaN, which fails this assert. Zero here shows the
        // argument is held within [-1, 1].
        assertEquals(0, DistanceUtil.getDistance(shenzhen, new LatLng(22.54, 114.06)), 0.01);
        assertEquals(0, new GeoLocation(22.54, 114.06).distanceTo(new GeoLocation(22.54, 114.06)), 0.01);
    }
}
