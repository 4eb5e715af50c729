// Stand-in for Google Places compat com.google.android.libraries.places.compat.ui.PlaceAutocomplete
// (not served by Maven Central). There is no Places service here: the intent the builder makes names
// the autocomplete screen but nothing answers it. getPlace reads the Place a result intent carries
// under EXTRA_PLACE, so whoever answers the request (a test) hands the chosen place in.
package com.google.android.libraries.places.compat.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.libraries.places.compat.Place;

public final class PlaceAutocomplete {
    public static final int MODE_FULLSCREEN = 1;
    public static final int MODE_OVERLAY = 2;

    public static final String ACTION_AUTOCOMPLETE = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";
    public static final String EXTRA_MODE = "mode";
    public static final String EXTRA_PLACE = "place";

    private PlaceAutocomplete() {
    }

    /** The place in a result intent, or null when it carries none. */
    public static Place getPlace(Context context, Intent intent) {
        if (intent == null) {
            return null;
        }
        Object place = intent.getSerializableExtra(EXTRA_PLACE);
        return place instanceof Place ? (Place) place : null;
    }

    public static class IntentBuilder {
        private final int mode;

        public IntentBuilder(int mode) {
            this.mode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws here; the SDK's build throws when Play services are unavailable or need
            // repair.
            return new Intent(ACTION_AUTOCOMPLETE).putExtra(EXTRA_MODE, mode);
        }
    }
}
