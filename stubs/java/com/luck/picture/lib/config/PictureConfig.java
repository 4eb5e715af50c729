package com.luck.picture.lib.config;

/**
 * Stand-in for PictureSelector's PictureConfig (com.luck.picture.lib.config), written from this
 * app's calls: the selection modes and the request code the app's picks come back under.
 */
public final class PictureConfig {
    public static final int SINGLE = 1;
    public static final int MULTIPLE = 2;
    /** The request code the app passes to forResult and checks in onActivityResult (188). */
    public static final int CHOOSE_REQUEST = 188;

    private PictureConfig() {
    }
}
