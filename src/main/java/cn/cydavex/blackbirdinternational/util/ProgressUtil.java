/*
 * Keeps one shared progress dialog in a static field: showProgressDialog creates and shows it only
 * when none is held, and closeProgressDialog cancels it and clears the field.
 */
package cn.cydavex.blackbirdinternational.util;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 显示和关闭Dialog
 */
public class ProgressUtil {
    private static ProgressDialog dialog;

    public static void showProgressDialog(Context context, String msg) {
        if (dialog == null) {
            dialog = new ProgressDialog(context,5);
            dialog.setCancelable(true);
            dialog.setMessage(msg);
            dialog.show();
        }
    }

    public static void closeProgressDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }
}
