/*
 * Stores and reads one int, the language index, under key "language" in the private "APP_INFO"
 * preferences; reading before any save returns 0.
 */
package cn.cydavex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ShareUtil {

    public static void saveLanguagePageIndex(Context context, int index) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_INFO", Context.MODE_PRIVATE);
        // apply writes to disk in the background but updates the in-memory value at once, so a
        // following read sees it.
        sharedPreferences.edit().putInt("language", index).apply();
    }

    public static int getCurrentLanguageIndex(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("APP_INFO", Context.MODE_PRIVATE);
        return sharedPreferences.getInt("language", 0);
    }
}
