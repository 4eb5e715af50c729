// Stand-in for Google Maps SDK com.google.android.gms.maps.model.BitmapDescriptor (not served by Maven
// Central): names the image of a marker. The stand-in map draws nothing, so it only records where the
// image comes from (a drawable resource, a default marker hue or a bitmap).
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/**
 * The SDK's class is opaque; these getters exist only in this stub.
 */
public final class BitmapDescriptor {
    private final int resourceId;
    private final float hue;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, float hue, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.hue = hue;
        this.bitmap = bitmap;
    }

    /** The drawable resource, or 0 when the image is a default marker or a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The default marker's hue, or NaN when the image is a resource or a bitmap. */
    public float getHue() {
        return hue;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
