package cn.cydavex.blackbirdinternational.module.book.bean;

import com.google.android.gms.maps.model.LatLng;

/**
 * A start, via or end point of a route search.
 */
public class GooglePlanNode {
    private LatLng location;

    private GooglePlanNode(LatLng location) {
        this.location = location;
    }

    /**
     * This is the only way to build a node. The location is stored as given, with no null check.
     */
    public static GooglePlanNode withLocation(LatLng location) {
        return new GooglePlanNode(location);
    }

    public LatLng getLocation() {
        return location;
    }
}
