package com.luck.picture.lib;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Part of the PictureSelector stand-in, written from this app's calls: the settings of one pick.
 * Those the system picker can honour are used (single or multiple selection and the most to
 * keep, the camera and where it saves, the already selected media, cropping to an aspect ratio,
 * compression with its size floor and folder). The rest shape the library's own gallery and
 * crop screens (theme, grid columns, preview, zoom animation, thumbnail size, gif display,
 * crop frame and grid, free-style crop, sync or async, the fewest to pick); the system picker
 * that replaces those screens has no such settings, so they are accepted and have no effect.
 */
public final class PictureSelectionModel {

    private final PictureSelector selector;
    private final int mimeType;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean isCamera = true;
    private String outputCameraPath;
    boolean enableCrop;
    int aspectRatioX;
    int aspectRatioY;
    boolean compress;
    String compressSavePath;
    int minimumCompressSize = 100;
    List<LocalMedia> selected;
    File cameraFile;

    PictureSelectionModel(PictureSelector selector, int mimeType) {
        this.selector = selector;
        this.mimeType = mimeType;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel setOutputCameraPath(String outputCameraPath) {
        this.outputCameraPath = outputCameraPath;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int x, int y) {
        this.aspectRatioX = x;
        this.aspectRatioY = y;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressSavePath(String compressSavePath) {
        this.compressSavePath = compressSavePath;
        return this;
    }

    /** Files of at most this many KB are kept as they are. */
    public PictureSelectionModel minimumCompressSize(int sizeKb) {
        this.minimumCompressSize = sizeKb;
        return this;
    }

    /** Media already chosen: the answer keeps them and adds the new picks. */
    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        this.selected = selectionMedia == null ? null : new ArrayList<>(selectionMedia);
        return this;
    }

    public PictureSelectionModel theme(int themeStyleId) {
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean enablePreview) {
        return this;
    }

    public PictureSelectionModel isZoomAnim(boolean zoomAnim) {
        return this;
    }

    public PictureSelectionModel synOrAsy(boolean synchronous) {
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        return this;
    }

    public PictureSelectionModel showCropFrame(boolean show) {
        return this;
    }

    public PictureSelectionModel showCropGrid(boolean show) {
        return this;
    }

    public PictureSelectionModel freeStyleCropEnabled(boolean enabled) {
        return this;
    }

    int maxSelectNum() {
        return selectionMode == PictureConfig.SINGLE ? 1 : Math.max(1, maxSelectNum);
    }

    /** Starts the system picker; its answer comes to the caller's onActivityResult under this code. */
    public void forResult(int requestCode) {
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.addCategory(Intent.CATEGORY_OPENABLE);
        // Any type other than images opens a picker for any file, where PictureSelector shows only
        // that media type.
        pick.setType(mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
        if (maxSelectNum() > 1) {
            pick.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        Intent intent = pick;
        cameraFile = null;
        if (isCamera) {
            File dir = new File(outputCameraPath != null ? outputCameraPath
                    : selector.getContext().getExternalCacheDir() != null
                    ? selector.getContext().getExternalCacheDir().getPath()
                    : selector.getContext().getCacheDir().getPath());
            File photo = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri output = (dir.isDirectory() || dir.mkdirs()) ? selector.shareableUri(photo) : null;
            // If the folder cannot be made or no shareable Uri comes back, the pick offers no
            // camera and raises no error.
            if (output != null) {
                Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, output)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent = Intent.createChooser(pick, null);
                intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{camera});
                cameraFile = photo;
            }
        }
        PictureSelector.pending = this;
        selector.startForResult(intent, requestCode);
    }
}
