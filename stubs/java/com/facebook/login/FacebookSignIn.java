// Stand-in for the Facebook sign-in (facebook-login's LoginManager, with the Facebook app or web
// page behind it), which cannot run here. Like that page it asks for the Facebook account (e-mail
// and name) and hands back an AccessToken and a Profile, the facebook-core classes the app's code
// takes from there. The user id is derived from the e-mail, so the same account always gets the
// same id; the token is new at each sign-in and valid for 60 days.
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.Profile;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

public final class FacebookSignIn {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    public interface Callback {
        void onSuccess(AccessToken accessToken, Profile profile);

        void onCancel();
    }

    private FacebookSignIn() {
    }

    /**
     * Shows the sign-in form; Continue with an e-mail signs in, Cancel (or no e-mail) cancels.
     */
    public static void logIn(Activity activity, Callback callback) {
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        EditText etEmail = new EditText(activity);
        etEmail.setHint("Facebook e-mail");
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        EditText etName = new EditText(activity);
        etName.setHint("Name");
        form.addView(etEmail);
        form.addView(etName);
        new AlertDialog.Builder(activity)
                .setTitle("Log in with Facebook")
                .setView(form)
                .setPositiveButton("Continue", (dialog, which) -> {
                    String email = etEmail.getText().toString().trim();
                    if (email.isEmpty()) {
                        callback.onCancel();
                        return;
                    }
                    String name = etName.getText().toString().trim();
                    if (name.isEmpty()) {
                        name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
                    }
                    signIn(activity.getPackageName(), email, name, callback);
                })
                .setNegativeButton("Cancel", (dialog, which) -> callback.onCancel())
                .setOnCancelListener(dialog -> callback.onCancel())
                .show();
    }

    private static void signIn(String applicationId, String email, String name, Callback callback) {
        String key = email.toLowerCase(Locale.ROOT);
        long id = UUID.nameUUIDFromBytes(key.getBytes(StandardCharsets.UTF_8)).getMostSignificantBits() & Long.MAX_VALUE;
        String userId = String.valueOf(id);
        long now = System.currentTimeMillis();
        // The package name goes in as the application id here, whereas a token from the Facebook
        // SDK carries the app's Facebook app ID.
        AccessToken accessToken = new AccessToken(
                UUID.randomUUID().toString().replace("-", ""),
                applicationId,
                userId,
                Arrays.asList("public_profile", "email"),
                Collections.emptyList(),
                Collections.emptyList(),
                AccessTokenSource.WEB_VIEW,
                new Date(now + 60 * DAY_MILLIS),
                new Date(now),
                new Date(now + 90 * DAY_MILLIS));
        Profile profile = new Profile(userId, name, null, null, name, null);
        callback.onSuccess(accessToken, profile);
    }
}
