package cn.cydavex.blackbirdinternational.module.book.bean;

/**
 * A line of a Directions response in the encoded polyline format ("points").
 */
public class GoogleMapDirectionPolyline {
    /**
     * Still encoded, so it must be decoded into positions before it can be drawn.
     */
    private String points;

    public String getPoints() {
        return points;
    }

    public void setPoints(String points) {
        this.points = points;
    }
}
