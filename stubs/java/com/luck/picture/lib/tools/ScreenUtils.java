package com.luck.picture.lib.tools;

import android.content.Context;

import cn.cydavex.sdk.util.ScreenUtil;

/**
 * Stand-in for PictureSelector's ScreenUtils (com.luck.picture.lib.tools), written from this
 * app's calls: dp to pixels for the context's screen (the app's own ScreenUtil does the work).
 */
public final class ScreenUtils {
    private ScreenUtils() {
    }

    public static int dip2px(Context context, float dpValue) {
        return ScreenUtil.dip2px(context, dpValue);
    }
}
