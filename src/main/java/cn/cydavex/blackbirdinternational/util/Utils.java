/*
 * Holds small static helpers: a dp-to-pixel conversion, the release of a wake lock kept in a
 * static field, and decoding of an image behind a content Uri. The decoder reads the image bounds
 * first, then decodes again with a power-of-two sample size.
 */
package cn.cydavex.blackbirdinternational.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.PowerManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 通用工具
 */
public class Utils {

    private static PowerManager.WakeLock wakeLock;

    /**
     * dp 转 px，四舍五入。
     */
    public static int dp2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to nearest for non-negative values: 10 dp at
        // density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * density + 0.5f);
    }

    /**
     * 释放持有的唤醒锁；没有持有时什么也不做。
     */
    public static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        // The field is cleared even when the lock was not held, so a second call finds null and
        // does nothing.
        wakeLock = null;
    }

    /**
     * 按目标宽高（像素）取 2 的幂采样率解码 uri 指向的图片，避免大图占用过多内存；宽或高为 0 时按原尺寸解码。
     * 解码得到的图片宽高都不小于目标宽高。文件打不开时抛 FileNotFoundException，不是图片时返回 null。
     */
    public static Bitmap safeDecodeStream(Context context, Uri uri, int width, int height) throws FileNotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        int scale = 1;
        if (width > 0 && height > 0) {
            // A bounds-only pass returns no bitmap but fills outWidth and outHeight, so decode
            // opens the Uri again for the real pass.
            options.inJustDecodeBounds = true;
            decode(context, uri, options);
            int w = options.outWidth;
            int h = options.outHeight;
            // The loop doubles only while both halved sides still reach the target: a 4000x3000
            // image with a 1000x700 target stops at scale 4, giving 1000x750.
            while (w / (scale * 2) >= width && h / (scale * 2) >= height) {
                scale *= 2;
            }
        }
        // Fresh options drop inJustDecodeBounds, so this pass returns pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = scale;
        return decode(context, uri, options);
    }

    /**
     * Each call opens its own stream and closes it after decoding, so the two passes never share a
     * stream.
     */
    private static Bitmap decode(Context context, Uri uri, BitmapFactory.Options options) throws FileNotFoundException {
        InputStream in = context.getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
