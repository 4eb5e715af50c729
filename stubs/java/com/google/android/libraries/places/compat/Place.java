// Stand-in for Google Places compat com.google.android.libraries.places.compat.Place (not served by
// Maven Central): a chosen place's name, address and position. It travels in the autocomplete result
// intent (see PlaceAutocomplete.EXTRA_PLACE).
package com.google.android.libraries.places.compat;

import com.google.android.gms.maps.model.LatLng;

import java.io.Serializable;

/**
 * Serializable only in this stub, so LatLng is kept as two doubles.
 */
public final class Place implements Serializable {
    private static final long serialVersionUID = 1L;

    private final String name;
    private final String address;
    private final double latitude;
    private final double longitude;

    public Place(String name, String address, LatLng latLng) {
        this.name = name;
        this.address = address;
        this.latitude = latLng.latitude;
        this.longitude = latLng.longitude;
    }

    public CharSequence getName() {
        return name;
    }

    public CharSequence getAddress() {
        return address;
    }

    public LatLng getLatLng() {
        return new LatLng(latitude, longitude);
    }
}
