package cn.cydavex.blackbirdinternational.module.book.bean;

/**
 * A position of a Directions response ("lat", "lng" in degrees).
 */
public class GoogleMapDirectionLocation {
    /**
     * Both stay 0 when a key is missing from the JSON.
     */
    private double lat;
    private double lng;

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}
