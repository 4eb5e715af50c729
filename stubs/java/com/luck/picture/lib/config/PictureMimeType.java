package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's PictureMimeType (com.luck.picture.lib.config), written from this
 * app's calls: the image media kind to open the gallery with, and the kind (1 image, 2 video,
 * 3 audio) of a picked file's MIME type.
 */
public final class PictureMimeType {
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;

    private PictureMimeType() {
    }

    public static int ofImage() {
        return TYPE_IMAGE;
    }

    /** 2 for a video/... type, 3 for audio/..., else 1 (a picture). */
    public static int pictureToVideo(String pictureType) {
        if (pictureType != null && pictureType.startsWith("video")) {
            return TYPE_VIDEO;
        }
        if (pictureType != null && pictureType.startsWith("audio")) {
            return TYPE_AUDIO;
        }
        return TYPE_IMAGE;
    }
}
