// Stand-in for Google Play services com.google.android.gms.common.GooglePlayServicesUtil (in
// play-services-base, not served by Maven Central): the dialog that explains a Play services error.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** Null for SUCCESS (nothing to fix); otherwise a dialog naming the error code. */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage("Google Play services error " + errorCode)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
