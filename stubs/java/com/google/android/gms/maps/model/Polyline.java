// Stand-in for Google Maps SDK com.google.android.gms.maps.model.Polyline (not served by Maven
// Central): a line on the stand-in GoogleMap; remove() takes it off the map.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class Polyline {
    private final Collection<Polyline> layer;
    private final List<LatLng> points;
    private final int color;
    private final float width;
    private final boolean geodesic;
    private float zIndex;

    /** Made by GoogleMap.addPolyline; layer is the map's polyline list this line belongs to. */
    public Polyline(PolylineOptions options, Collection<Polyline> layer) {
        this.layer = layer;
        this.points = new ArrayList<>(options.getPoints());
        this.color = options.getColor();
        this.width = options.getWidth();
        this.geodesic = options.isGeodesic();
        this.zIndex = options.getZIndex();
    }

    public void remove() {
        layer.remove(this);
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public int getColor() {
        return color;
    }

    public float getWidth() {
        return width;
    }

    public boolean isGeodesic() {
        return geodesic;
    }

    public float getZIndex() {
        return zIndex;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }
}
