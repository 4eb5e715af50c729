/*
 * Holds one leg of a directions result: its distance and duration, start and end addresses and
 * locations, and the ordered steps that make it up. Underscore names such as end_address match the
 * keys of the Google Maps Directions API JSON, so a parser that maps by field name can fill them
 * unchanged. Every accessor only stores or returns a field, with no checks.
 */
package cn.cydavex.blackbirdinternational.module.book.bean;

import java.util.List;

public class GoogleMapDirectionLeg {
    private GoogleMapDirectionDistance distance;
    private GoogleMapDirectionDuration duration;
    private String end_address;
    private GoogleMapDirectionLocation end_location;
    private String start_address;
    private GoogleMapDirectionLocation start_location;
    /**
     * The list is stored as given, not copied, so changes made through getSteps also change this
     * leg.
     */
    private List<GoogleMapDirectionStep> steps;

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

    public String getEnd_address() {
        return end_address;
    }

    public void setEnd_address(String end_address) {
        this.end_address = end_address;
    }

    public GoogleMapDirectionLocation getEnd_location() {
        return end_location;
    }

    public void setEnd_location(GoogleMapDirectionLocation end_location) {
        this.end_location = end_location;
    }

    public String getStart_address() {
        return start_address;
    }

    public void setStart_address(String start_address) {
        this.start_address = start_address;
    }

    public GoogleMapDirectionLocation getStart_location() {
        return start_location;
    }

    public void setStart_location(GoogleMapDirectionLocation start_location) {
        this.start_location = start_location;
    }

    public List<GoogleMapDirectionStep> getSteps() {
        return steps;
    }

    public void setSteps(List<GoogleMapDirectionStep> steps) {
        this.steps = steps;
    }
}
