// Stand-in for Aliyun libheif com.aliyun.libheif.HeifNative (a native HEIF decoder, not served by
// Maven Central and not loadable here). There is no decoder: no input is taken for HEIF, getInfo finds
// no frames and toRgba leaves the bitmap as it is.
package com.aliyun.libheif;

import android.graphics.Bitmap;

public class HeifNative {
    private HeifNative() {
    }

    public static boolean isHeic(int length, byte[] data) {
        return false;
    }

    public static void getInfo(HeifInfo info, int length, byte[] data) {
    }

    public static void toRgba(int length, byte[] data, Bitmap bitmap) {
    }
}
