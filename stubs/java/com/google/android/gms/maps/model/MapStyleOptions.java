// Stand-in for Google Maps SDK com.google.android.gms.maps.model.MapStyleOptions (not served by Maven
// Central): holds the JSON style the map is asked to use.
package com.google.android.gms.maps.model;

public final class MapStyleOptions {
    private final String json;

    public MapStyleOptions(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}
