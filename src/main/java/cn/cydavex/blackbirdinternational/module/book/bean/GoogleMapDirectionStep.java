/*
 * Holds one step within a directions leg: its distance, duration, start and end locations,
 * instruction text, polyline and travel mode. As in the leg, names like html_instructions and
 * travel_mode mirror the Directions API JSON keys. Each accessor only gets or sets its field, with
 * no validation.
 */
package cn.cydavex.blackbirdinternational.module.book.bean;

public class GoogleMapDirectionStep {
    private GoogleMapDirectionDistance distance;
    private GoogleMapDirectionDuration duration;
    private GoogleMapDirectionLocation end_location;
    private GoogleMapDirectionLocation start_location;
    /**
     * Kept as the raw string it was set to, with no parsing or cleanup here.
     */
    private String html_instructions;
    /**
     * The step's path shape is held as a separate polyline object rather than as a list of points.
     */
    private GoogleMapDirectionPolyline polyline;
    /**
     * A plain string, with no enum or check limiting its values.
     */
    private String travel_mode;

    public GoogleMapDirectionDistance getDistance() {
        return distance;
    }

    public void setDistance(GoogleMapDirectionDistance distance) {
        this.distance = distance;
    }

    public GoogleMapDirectionDuration getDuration() {
        return duration;
    }

    public void setDuration(GoogleMapDirectionDuration duration) {
        this.duration = duration;
    }

    public GoogleMapDirectionLocation getEnd_location() {
        return end_location;
    }

    public void setEnd_location(GoogleMapDirectionLocation end_location) {
        this.end_location = end_location;
    }

    public GoogleMapDirectionLocation getStart_location() {
        return start_location;
    }

    public void setStart_location(GoogleMapDirectionLocation start_location) {
        this.start_location = start_location;
    }

    public String getHtml_instructions() {
        return html_instructions;
    }

    public void setHtml_instructions(String html_instructions) {
        this.html_instructions = html_instructions;
    }

    public GoogleMapDirectionPolyline getPolyline() {
        return polyline;
    }

    public void setPolyline(GoogleMapDirectionPolyline polyline) {
        this.polyline = polyline;
    }

    public String getTravel_mode() {
        return travel_mode;
    }

    public void setTravel_mode(String travel_mode) {
        this.travel_mode = travel_mode;
    }
}
