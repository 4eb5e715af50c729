package com.luck.picture.lib.tools;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for PictureSelector's PictureFileUtils (com.luck.picture.lib.tools), written from
 * this app's calls: writes a bitmap to a file (PNG for a .png name, else JPEG), replacing it.
 */
public final class PictureFileUtils {
    private PictureFileUtils() {
    }

    public static void saveBitmapFile(Bitmap bitmap, File file) {
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory()) {
            dir.mkdirs();
        }
        Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png")
                ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(format, 100, out);
        } catch (IOException e) {
            Log.e("PictureFileUtils", "cannot write " + file, e);
        }
    }
}
