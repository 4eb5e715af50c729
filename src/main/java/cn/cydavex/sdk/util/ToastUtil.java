package cn.cydavex.sdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * One shared Toast is reused so a new message replaces the visible one instead of queueing.
     */
    private static Toast mToast;

    /**
     * 弹出Toast（短）
     *
     * @param text 显示的消息
     */
    public static void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * 弹出Toast
     *
     * @param text     显示的消息
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(String text, int duration) {
        showToast(AppUtil.getContext(), text, duration);
    }

    /**
     * 弹出Toast
     *
     * @param context  上下文
     * @param text     要显示的消息
     * @param duration Toast.LENGTH_SHORT or Toast.LENGTH_LONG
     */
    public static void showToast(Context context, final String text, final int duration) {
        // Toast work is done on the UI thread so callers on any thread can use this.
        AppUtil.runOnUIThread(() -> {
            if (mToast == null) {
                // The context from the first call is kept by the cached Toast; contexts passed
                // later are ignored.
                mToast = Toast.makeText(context, text, duration);
                mToast.show();
            } else {
                mToast.setText(text);
                mToast.setDuration(duration);
                mToast.show();
            }
        });
    }
}
