/*
 * Network helpers: one downloads an image URL into a Drawable over HttpURLConnection, the other
 * asks ConnectivityManager whether an active network is available.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络相关的工具函数
 */

public class NetUtil {

    /**
     * Blocks while connecting and reading, so on Android it has to run off the main thread; a null
     * URL or any IOException returns null.
     */
    public static Drawable getNetImage(URL myFileUrl) {
        if (myFileUrl == null){
            return null;
        }
        Drawable bitMap = null;
        try{
            HttpURLConnection conn = (HttpURLConnection)myFileUrl
                    .openConnection();
            InputStream is = conn.getInputStream();
            bitMap = Drawable.createFromStream(is,"image");
        } catch(IOException e){
            e.printStackTrace();
            return null;
        }
        return bitMap;
    }

    /**
     * Looks up the service through the application context; an available active network only shows
     * that a connection exists, not that any server can be reached.
     */
    public static boolean isConnectInternet(Context context) {
        ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return ((info != null) && info.isAvailable());
    }

}
