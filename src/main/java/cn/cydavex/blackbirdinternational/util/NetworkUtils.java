package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.zhouyou.http.EasyHttp;

/**
 * Network state helpers. The ping check blocks: call it on a worker thread.
 */
public class NetworkUtils {

    /**
     * The active network's type (ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, ...), or -1 with no network.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        // -1 means no active network at all. It is not a network type.
        return info == null ? -1 : info.getType();
    }

    /**
     * True when Wi-Fi is on and the active network is a connected Wi-Fi network.
     */
    public static boolean isWifiAvailable(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi must be switched on and also be the connected active network. A Wi-Fi radio that
        // is on but carries no traffic returns false.
        if (wifiManager == null || !wifiManager.isWifiEnabled()) {
            return false;
        }
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected();
    }

    /**
     * True when the app's server host answers one ping within 3 seconds.
     */
    public static boolean isAvailableByPing(Context context) {
        String host = EasyHttp.resolve("").host();
        // -c 1 sends one packet and -w 3 stops after 3 seconds, so this blocks for up to about 3
        // seconds.
        ShellUtils.CommandResult result = ShellUtils.execCmd("ping -c 1 -w 3 " + host, false);
        if (result.result != 0) {
            LogUtil.e("NetworkUtils", "ping " + host + " failed: " + result.errorMsg);
        }
        // Exit status 0 means a reply came back. Any other status, including a missing ping
        // binary, counts as unreachable.
        return result.result == 0;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
