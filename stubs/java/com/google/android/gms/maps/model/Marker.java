// Stand-in for Google Maps SDK com.google.android.gms.maps.model.Marker (not served by Maven Central):
// a marker on the stand-in GoogleMap. Its setters change what the map holds, remove() takes it off the
// map, and its fields stay readable after removal.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> layer;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private float zIndex;
    private Object tag;

    /** Made by GoogleMap.addMarker; layer is the map's marker list this marker belongs to. */
    public Marker(MarkerOptions options, Collection<Marker> layer) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.layer = layer;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
        this.icon = options.getIcon();
    }

    public void remove() {
        layer.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        if (position == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }
}
