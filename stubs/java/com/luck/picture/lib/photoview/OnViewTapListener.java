package com.luck.picture.lib.photoview;

import android.view.View;

/**
 * Stand-in for PhotoView's OnViewTapListener (com.luck.picture.lib.photoview), written from this
 * app's calls: a single tap on the view, with its position in the view.
 */
public interface OnViewTapListener {
    void onViewTap(View view, float x, float y);
}
