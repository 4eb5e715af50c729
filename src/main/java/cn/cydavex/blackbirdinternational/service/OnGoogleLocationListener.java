/*
 * Receives the found location, which can be null on the LocationManager path.
 */
package cn.cydavex.blackbirdinternational.service;

import android.location.Location;

public interface OnGoogleLocationListener {

    void getGoogleLocation(Location location);
}
