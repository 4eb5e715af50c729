package cn.cydavex.blackbirdinternational.util;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import androidx.core.content.ContextCompat;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 保存图片到图库的工具类
 */
public class ImageSaveUtil {

    /**
     * 保存 Bitmap 到相册
     *
     * @param context 上下文
     * @param bmp 要保存的 bitmap
     * @param format The format of the
     *                   compressed image
     * @param quality Hint to the compressor, 0-100. 0 meaning compress for
     *                  small size, 100 meaning compress for max quality. Some
     *                  formats, like PNG which is lossless, will ignore the
     *                  quality setting
     * @param needRecycle Indicate whether to recycle bitmap or not.
     * @return 图片保存的 uri
     */
    public static Uri saveAlbum(final Context context,
                                final Bitmap bmp,
                                final Bitmap.CompressFormat format,
                                final int quality,
                                final boolean needRecycle) {
        // JPEG 使用 JPG 作为扩展名，其他格式使用格式名
        String extension = Bitmap.CompressFormat.JPEG == format ? "JPG" : format.name();
        // Built from the current millisecond time and the quality, e.g. "<millis>_80.JPG" for JPEG
        // at 80, or "<millis>_100.PNG" for PNG, because name() is upper case.
        String fileName  = System.currentTimeMillis() + "_" + quality + "." + extension;

        Uri result = null;
        int  sdk   = Build.VERSION.SDK_INT;
        // Devices below Android 10 need a real file path and storage permission; newer ones go
        // through MediaStore further down.
        if (sdk < Build.VERSION_CODES.Q) {
            // 如果高于安卓 6 没有授权则提示 保存失败
            if (!isGranted(context)) {
                LogUtil.e("ImageUtils", "save to album need storage permission");
                return null;
            }

            // 保存路径
            File parent = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            File file   = new File(parent, fileName);

            // 将 bitmap 写入到文件中
            if (!save(bmp, file, format, quality, needRecycle)) return null;

            // 刷新路径
            if (file.exists()) {
                // The scan broadcast asks the media scanner to index the new file so the gallery
                // lists it.
                result = Uri.parse("file://" + file.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(result);
                context.sendBroadcast(intent);
            }
            return result;
        }

        // 安卓 10 以上保存到图库 权限可以都不用申请
        Uri external;
        // Uses the external images collection only while external storage is mounted, otherwise
        // the internal one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        // JPEG maps to "image/jpeg" and other formats to their lower-cased enum name, e.g. PNG
        // gives "image/png"; Locale.ROOT keeps the lower-casing the same under every device
        // locale.
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, Bitmap.CompressFormat.JPEG == format ? "image/jpeg" : "image/" + format.name().toLowerCase(java.util.Locale.ROOT));
        String relativePath = Environment.DIRECTORY_DCIM + "/";
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
        // While IS_PENDING is 1 the entry stays hidden from other apps, so nobody sees a
        // half-written image.
        values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);

        ContentResolver cr  = context.getContentResolver();
        Uri              uri = cr.insert(external, values);
        // insert() can return null, in which case nothing is written and null goes back to the
        // caller.
        if (uri == null) return null;

        OutputStream os = null;
        try {
            os = cr.openOutputStream(uri);
            // On this path the boolean from compress is not checked and bmp is not recycled,
            // whatever needRecycle says.
            bmp.compress(format, quality, os);
            // Clearing first means the update touches only IS_PENDING and leaves name, type and
            // path as inserted.
            values.clear();
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            cr.update(uri, values, null, null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            // Removes the pending row so a failed write leaves no empty entry behind.
            cr.delete(uri, null, null);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        // Reached only after an exception, when result is still null.
        return result;
    }

    /**
     * 保存文件到 DCIM 目录
     *
     * @param context 上下文实例
     * @param filePath 文件的完整路径
     * @param fileName 存储到 DCIM 的文件名
     * @param type 文件类型，如 image、video
     * @return 存储路径
     */
    public static Uri saveFileToAlbum(final Context context, final File filePath, final String fileName,
                                      final String type) {
        // Fixes the target directory to DCIM; saveImageFileToAlbum adds "image" as the type on top
        // of this.
        return saveFileToPublicDirectory(context, filePath, fileName, type, Environment.DIRECTORY_DCIM);
    }

    /**
     * 保存文件到 DCIM 目录
     *
     * @param context 上下文实例
     * @param filePath 文件的完整路径
     * @param fileName 存储到 DCIM 的文件名
     * @return 存储路径
     */
    public static Uri saveImageFileToAlbum(final Context context, final File filePath, final String fileName) {
        return saveFileToAlbum(context, filePath, fileName, "image");
    }

    /**
     * 保存文件到公共目录，如 Download、DCIM 目录
     *
     * @param context 上下文实例
     * @param filePath 文件的完整路径
     * @param fileName 存储到公共目录到文件名称
     * @param type 文件类型，如 image、video
     * @param subDir 存储到公共目录名称
     * @return 存储路径
     */
    public static Uri saveFileToPublicDirectory(final Context context, final File filePath, final String fileName,
                                                final String type, final String subDir) {
        // The same two-path flow as saveAlbum, except that the content is copied from filePath
        // instead of compressed from a bitmap.
        Uri result = null;
        int  sdk   = Build.VERSION.SDK_INT;
        if (sdk < Build.VERSION_CODES.Q) {
            // 如果高于安卓 6 没有授权则提示 保存失败
            if (!isGranted(context)) {
                LogUtil.e("ImageUtils", "save to publicDirectory need storage permission");
                return null;
            }

            // 保存路径
            File parent = Environment.getExternalStoragePublicDirectory(subDir);
            File file   = new File(parent, fileName);

            // 将 file 拷贝到指定目录
            if (!FileUtil.copyFile(filePath, file, true)) return null;

            // 刷新路径
            if (file.exists()) {
                result = Uri.parse("file://" + file.getAbsolutePath());
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(result);
                context.sendBroadcast(intent);
            }
            return result;
        }

        // 安卓 10 以上保存到图库 权限可以都不用申请
        Uri external = getContentUri(type);
        ContentValues values = getContentValues(type, fileName);
        // The pending flag must be set before writing begins, so the entry stays hidden until the
        // copy ends.
        if (subDir.equals(Environment.DIRECTORY_DCIM)) {
            values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        } else {
            values.put(MediaStore.Files.FileColumns.IS_PENDING, 1);
        }

        ContentResolver cr  = context.getContentResolver();
        Uri             uri = cr.insert(external, values);
        if (uri == null) return null;

        OutputStream os = null;
        try {
            os = cr.openOutputStream(uri);
            // The source file's bytes go into the MediaStore stream; any exception lands in the
            // catch, which deletes the row.
            FileUtil.saveFileToOutStream(filePath, os);
            values.clear();
            if (subDir.equals(Environment.DIRECTORY_DCIM)) {
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
            } else {
                values.put(MediaStore.Files.FileColumns.IS_PENDING, 0);
            }
            cr.update(uri, values, null, null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
            cr.delete(uri, null, null);
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
        return result;
    }

    /**
     * Matching ignores case, e.g. "IMAGE" selects images, and any other string such as "pdf" falls
     * through to Downloads; getContentValues applies the same rule, so the URI and the values
     * always agree.
     */
    private static Uri getContentUri(final String type) {
        if (type.equalsIgnoreCase("video")) return getVideoContentUri();
        if (type.equalsIgnoreCase("image")) return getImageContentUri();
        return getDownloadFileContentUri();
    }

    /**
     * Each of these three getters picks the external collection while external storage is mounted
     * and the internal one otherwise.
     */
    private static Uri getImageContentUri() {
        Uri external;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
        }
        return external;
    }

    private static Uri getVideoContentUri() {
        Uri external;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
        }
        return external;
    }

    private static Uri getDownloadFileContentUri() {
        Uri external;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            external = MediaStore.Downloads.EXTERNAL_CONTENT_URI;
        } else {
            external = MediaStore.Downloads.INTERNAL_CONTENT_URI;
        }
        return external;
    }

    private static ContentValues getImageContentValue(final String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, fileName);
        // Image entries get a generic image MIME type and are placed under DCIM/.
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/*");
        String relativePath = Environment.DIRECTORY_DCIM + "/";
        values.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
        return values;
    }

    private static ContentValues getVideoContentValue(final String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.VideoColumns.DISPLAY_NAME, fileName);
        // Every video is labelled "video/mp4" and placed under DCIM/.
        values.put(MediaStore.Video.VideoColumns.MIME_TYPE, "video/mp4");
        String relativePath = Environment.DIRECTORY_DCIM + "/";
        values.put(MediaStore.Video.VideoColumns.RELATIVE_PATH, relativePath);
        return values;
    }

    private static ContentValues getDownloadFileContentValue(final String fileName) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Files.FileColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.Files.FileColumns.MIME_TYPE, "file/*");
        // Types other than image and video land in Download/.
        String relativePath = Environment.DIRECTORY_DOWNLOADS + "/";
        values.put(MediaStore.Files.FileColumns.RELATIVE_PATH, relativePath);
        return values;
    }

    private static ContentValues getContentValues(final String type, final String fileName) {
        if (type.equalsIgnoreCase("video")) return getVideoContentValue(fileName);
        if (type.equalsIgnoreCase("image")) return getImageContentValue(fileName);
        return getDownloadFileContentValue(fileName);
    }

    /**
     * 保存 bitmap 并且是同步
     *
     * @param src 源 bitmap
     * @param file 输出文件
     * @param format 图片格式
     * @param quality 压缩质量
     * @param needRecycle 是否需要回收
     * @return 是否保存成功
     */
    private static boolean save(Bitmap src, File file, Bitmap.CompressFormat format, int quality,
                                boolean needRecycle) {
        // Null, recycled, or zero-width or zero-height bitmaps all count as empty, so nothing is
        // written.
        if (isEmptyBitmap(src)) {
            LogUtil.e("ImageUtils", "bitmap is empty.");
            return false;
        }
        if (src.isRecycled()) {
            LogUtil.e("ImageUtils", "bitmap is recycled.");
            return false;
        }
        // With isReplace true, an existing file is deleted and missing parent directories are
        // created before the new file is made.
        if (!createFile(file, true)) {
            LogUtil.e("ImageUtils", "create or delete file <$file> failed.");
            return false;
        }
        OutputStream os = null;
        try {
            os = new BufferedOutputStream(new FileOutputStream(file));
            boolean ret = src.compress(format, quality, os);
            // Recycling comes only after compress has written the pixels; once done, the caller's
            // bitmap can no longer be drawn.
            if (needRecycle && !src.isRecycled()) src.recycle();
            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    // do nothing
                }
            }
        }
    }

    /**
     * Return whether the bitmap is empty.
     *
     * @param src The source of bitmap.
     * @return {@code true}: yes<br>
     *          {@code false}: no
     */
    private static boolean isEmptyBitmap(final Bitmap src) {
        // Null is tested first, so the calls after it never run on a null reference.
        return src == null || src.isRecycled() || src.getWidth() == 0 || src.getHeight() == 0;
    }


    /**
     * Despite the ".png" extension, the data is written as JPEG at quality 100. If opening the
     * stream fails, the error is printed and nothing is written.
     */
    public static void saveMyBitmap(Bitmap bmp, String bitName, String path) {
        File dir = new File(path);
        // The result of createDir is not checked; a failure shows up later when the
        // FileOutputStream cannot be opened.
        createDir(dir);
        File f = new File(path,  bitName + ".png");
        try {
            // A failure here is only printed; FileOutputStream below creates the file anyway if it
            // is still missing.
            f.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        // The boolean from compress is discarded, so the caller cannot tell whether any data was
        // written.
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * <h3>创建文件</h3>
     * <p>当存在相同名称的文件时按照 isReplace 进行选择删除或者保留，不存在目录时先创建目录</p>
     *
     * @param file The file.
     * @param isReplace True to replace, False otherwise.
     * @return {@code true}: is created file<br>
     *         {@code false}: not created file
     */
    private static boolean createFile(final File file, final boolean isReplace) {
        if (file == null) return false;
        // 如果文件已存在
        if (file.exists()) {
            // When not replacing, an existing regular file counts as success and an existing
            // directory as failure.
            if (!isReplace) return file.isFile();
            if (!file.delete()) return false;
        }
        // 目录不存在
        if (!createDir(file.getParentFile())) return false;
        try {
            // createNewFile returns false if the file already exists by now.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * <h3>创建文件夹</h3>
     * <p>文件夹存在不做任何处理，不创建即不创建，不删除</p>
     * <ul>
     *     <li>{@link #createFile(File, boolean)} 会调用本方法创建目录</li>
     * </ul>
     *
     * @param file The file.
     * @return {@code true}: exists or creates successfully<br>
     *         {@code false}: otherwise
     */
    private static boolean createDir(final File file) {
        if (file == null) return false;
        // 文件目录存在则返回 true
        if (file.exists()) return file.isDirectory();
        // mkdirs also creates any missing parent directories.
        return file.mkdirs();
    }

    private static boolean isGranted(final Context context) {
        // Only the write permission is checked, and only on the code paths below Android 10.
        return ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;
    }
}
