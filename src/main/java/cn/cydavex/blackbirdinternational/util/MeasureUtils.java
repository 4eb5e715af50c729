/*
 * Static helpers that read the default display's pixel size from WindowManager, guess whether the
 * soft keyboard is open by comparing a root view with its visible window frame, and hide the
 * keyboard for a given window token.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.graphics.Rect;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class MeasureUtils {


    public static int getWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    public static int getHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }


    /**
     * Treats a gap of more than 100 dp between the root view's bottom and the visible frame's
     * bottom as an open keyboard; the dp threshold is converted with the screen density, so at
     * density 3.0 the gap must exceed 300 px.
     */
    public static boolean isKeyboardShown(View rootView) {
        final int softKeyboardHeight = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > softKeyboardHeight * dm.density;
    }

    /**
     * A null window token does nothing; HIDE_NOT_ALWAYS leaves open a keyboard that was shown with
     * SHOW_FORCED.
     */
    public static void hideKeyboard(Context context, IBinder binder) {
        if (binder != null) {
            // 隐藏软键盘
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(binder, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
