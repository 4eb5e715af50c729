// Stand-in for Google Maps SDK com.google.android.gms.maps.CameraUpdate (not served by Maven Central):
// a camera move, applied by GoogleMap.moveCamera/animateCamera to the current camera and map size.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public final class CameraUpdate {
    interface Move {
        CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight);
    }

    private final Move move;

    CameraUpdate(Move move) {
        this.move = move;
    }

    CameraPosition apply(CameraPosition current, int mapWidth, int mapHeight) {
        return move.apply(current, mapWidth, mapHeight);
    }
}
