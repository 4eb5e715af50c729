package cn.cydavex.blackbirdinternational.module.book.bean;

import java.util.List;

/**
 * One route of a Google Maps Directions response, mapped by fastjson; as in the leg and step
 * classes, the field names are the service's JSON keys.
 */
public class GoogleMapRoute {
    /**
     * A route with no via points has one leg, and each via point adds one more.
     */
    private List<GoogleMapDirectionLeg> legs;
    /**
     * The whole route as one encoded polyline.
     */
    private GoogleMapDirectionPolyline overview_polyline;

    public List<GoogleMapDirectionLeg> getLegs() {
        return legs;
    }

    public void setLegs(List<GoogleMapDirectionLeg> legs) {
        this.legs = legs;
    }

    /**
     * The underscore is kept in the getter and setter so fastjson maps the "overview_polyline"
     * key.
     */
    public GoogleMapDirectionPolyline getOverview_polyline() {
        return overview_polyline;
    }

    public void setOverview_polyline(GoogleMapDirectionPolyline overview_polyline) {
        this.overview_polyline = overview_polyline;
    }
}
