package com.luck.picture.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import top.zibin.luban.Luban;

/**
 * Stand-in for PictureSelector (com.luck.picture.lib), written from this app's calls. Picking
 * goes through the system: {@link PictureSelectionModel#forResult} starts the system content
 * picker (ACTION_GET_CONTENT, several files in multiple mode, with the camera
 * (ACTION_IMAGE_CAPTURE) offered beside it when asked for), and the answer comes back to the
 * caller's onActivityResult, where {@link #obtainMultipleResult} turns it into LocalMedia:
 * each picked item copied to a local file, cropped to the asked aspect ratio when cropping is on,
 * and compressed (with Luban) when compression is on. Previews open the system viewer.
 */
public final class PictureSelector {

    private static final String TAG = "PictureSelector";

    /** The settings of the pick that is open; its answer is read against them. */
    static PictureSelectionModel pending;
    static Context appContext;

    private final Activity activity;
    private final Fragment fragment;

    private PictureSelector(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
        appContext = getContext().getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity, null);
    }

    public static PictureSelector create(Fragment fragment) {
        return new PictureSelector(fragment.getActivity(), fragment);
    }

    /** Opens the picker for this media kind ({@link com.luck.picture.lib.config.PictureMimeType#ofImage()}). */
    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType);
    }

    /** The theme of the library's own preview screen; the system viewer used here has its own. */
    public PictureSelector themeStyle(int themeStyleId) {
        // This stub ignores the id. PictureSelector applies it to its own picker and preview
        // screens.
        return this;
    }

    /** Shows the picture at this position of the list in the system viewer. */
    public void openExternalPreview(int position, List<LocalMedia> medias) {
        if (medias != null && position >= 0 && position < medias.size()) {
            view(medias.get(position).getPath(), "image/*");
        }
    }

    public void externalPictureVideo(String path) {
        view(path, "video/*");
    }

    public void externalPictureAudio(String path) {
        view(path, "audio/*");
    }

    /** The picked media of a pick's answer (empty for none), prepared as the pick asked. */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        // This stub reads the pick's settings from the static pending and clears it, so only the
        // first call for an answer applies them. The library instead reads the chosen list from
        // the intent's extras.
        PictureSelectionModel model = pending;
        pending = null;
        ArrayList<LocalMedia> result = new ArrayList<>();
        if (model != null && model.selected != null) {
            result.addAll(model.selected);
        }
        List<Uri> uris = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            ClipData clip = data.getClipData();
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (model != null && model.cameraFile != null && model.cameraFile.length() > 0) {
            uris.add(Uri.fromFile(model.cameraFile));
        }
        int max = model != null ? model.maxSelectNum() : Integer.MAX_VALUE;
        for (Uri uri : uris) {
            if (result.size() >= max) {
                break;
            }
            try {
                LocalMedia media = prepare(uri, model);
                if (!containsPath(result, media.getPath())) {
                    result.add(media);
                }
            } catch (IOException e) {
                Log.e(TAG, "cannot read picked " + uri, e);
            }
        }
        return result;
    }

    private static boolean containsPath(List<LocalMedia> medias, String path) {
        for (LocalMedia media : medias) {
            if (path.equals(media.getPath())) {
                return true;
            }
        }
        return false;
    }

    private static LocalMedia prepare(Uri uri, PictureSelectionModel model) throws IOException {
        File file = toLocalFile(uri);
        String mime = mimeTypeOf(uri, file);
        if (model == null || !model.compress || mime.contains("gif")) {
            return new LocalMedia(file.getPath(), null, false, mime);
        }
        String source = file.getPath();
        // This stub crops at once to the centre, with no crop screen, and only when compression is
        // on. The library opens a crop screen for the user whether or not it compresses.
        if (model.enableCrop && model.aspectRatioX > 0 && model.aspectRatioY > 0) {
            source = cropToAspect(source, model.aspectRatioX, model.aspectRatioY, model.compressSavePath);
        }
        File compressed = Luban.with(appContext)
                .load(source)
                .ignoreBy(model.minimumCompressSize)
                .setTargetDir(model.compressSavePath)
                .get(source);
        if (!source.equals(file.getPath()) && !source.equals(compressed.getPath())) {
            new File(source).delete();
        }
        return new LocalMedia(file.getPath(), compressed.getPath(), true, mime);
    }

    /** A file path for the picked item: the file itself, or a copy of the content in the cache. */
    private static File toLocalFile(Uri uri) throws IOException {
        if ("file".equals(uri.getScheme()) && uri.getPath() != null) {
            return new File(uri.getPath());
        }
        String name = null;
        try (Cursor cursor = appContext.getContentResolver().query(uri,
                new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "no display name for " + uri, e);
        }
        if (name == null || name.isEmpty()) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(appContext.getContentResolver().getType(uri));
            name = "picked" + (extension != null ? "." + extension : ".jpg");
        }
        File dir = new File(appContext.getCacheDir(), "picture_selector");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File copy = new File(dir, System.currentTimeMillis() + "_" + new File(name).getName());
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("no content for " + uri);
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return copy;
    }

    private static String mimeTypeOf(Uri uri, File file) {
        String mime = "file".equals(uri.getScheme()) ? null : appContext.getContentResolver().getType(uri);
        if (mime == null) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            if (dot >= 0) {
                mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase());
            }
        }
        return mime != null ? mime : "image/jpeg";
    }

    /** The centre of the image at aspect x:y, written as JPEG beside the compressed files. */
    private static String cropToAspect(String path, int x, int y, String dirPath) throws IOException {
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return path;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = (int) ((long) width * y / x);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * x / y);
        }
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2, cropWidth, cropHeight);
        File dir = new File(dirPath != null ? dirPath : appContext.getCacheDir().getPath());
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        try (OutputStream stream = new FileOutputStream(out)) {
            cropped.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        }
        return out.getPath();
    }

    void startForResult(Intent intent, int requestCode) {
        try {
            if (fragment != null) {
                fragment.startActivityForResult(intent, requestCode);
            } else {
                activity.startActivityForResult(intent, requestCode);
            }
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no picker on this device", e);
        }
    }

    Context getContext() {
        return fragment != null ? fragment.requireContext() : activity;
    }

    /** A content URI other apps may read for this file (the app's FileProvider), or null. */
    Uri shareableUri(File file) {
        try {
            return FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".provider", file);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "no FileProvider path for " + file, e);
            return null;
        }
    }

    private void view(String path, String type) {
        if (path == null) {
            return;
        }
        Uri uri = path.startsWith("content:") ? Uri.parse(path) : shareableUri(new File(path));
        if (uri == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "no viewer for " + type, e);
        }
    }
}
