/*
 * Shows a two-button explanation dialog ahead of a permission request and hands the user's choice
 * to a callback, where the caller decides what to do next.
 */
package cn.cydavex.blackbirdinternational.util;

import android.app.Activity;

import cn.cydavex.blackbirdinternational.R;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;

/**
 * 权限申请前的说明提示
 */
public class PermissionUtils {

    public interface OnPermissionTipListener {
        /**
         * @param accept 用户点了接受为 true，点了取消为 false
         */
        void onResult(boolean accept);
    }

    /**
     * 弹出说明为什么需要权限的对话框（取消 / 接受），关闭对话框后把用户的选择交给 listener，由调用方再去申请权限。
     */
    public static void showPermissionTip(Activity activity, String message, OnPermissionTipListener listener) {
        // A finishing Activity cannot show a dialog; in that case the listener is never called.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new QMUIDialog.MessageDialogBuilder(activity)
                .setMessage(message)
                .addAction(activity.getString(R.string.app_cancel), (dialog, index) -> {
                    // Each button dismisses the dialog first, then calls the listener. The
                    // listener must not be null, or the tap throws.
                    dialog.dismiss();
                    listener.onResult(false);
                })
                .addAction(0, activity.getString(R.string.app_accept), QMUIDialogAction.ACTION_PROP_NEGATIVE, (dialog, index) -> {
                    dialog.dismiss();
                    listener.onResult(true);
                })
                .show();
    }
}
