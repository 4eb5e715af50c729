package com.luck.picture.lib.photoview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import cn.cydavex.sdk.component.image.progress.OnProgressListener;

/**
 * Stand-in for PictureSelector's PhotoView (com.luck.picture.lib.photoview), as this app's fork
 * uses it, written from the app's calls: an ImageView for one photo that reports single taps
 * (and long presses) and can load a photo from a URL, showing a placeholder meanwhile and
 * reporting the download's progress. Zooming is not reproduced.
 */
public class PhotoView extends AppCompatImageView {

    private static final String TAG = "PhotoView";
    /** Decoded photos are scaled down to at most this many pixels on their longer side. */
    private static final int MAX_SIDE = 2048;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final GestureDetector gestureDetector;
    private OnViewTapListener viewTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (viewTapListener != null) {
                    viewTapListener.onViewTap(PhotoView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        this.viewTapListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub never calls super.onTouchEvent, so a listener set with setOnClickListener
        // never fires. PhotoView hands single taps to that listener.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    /**
     * Shows the placeholder, downloads the photo on a background thread and shows it. Progress
     * (percent of the announced length) is reported on the main thread; the last report has
     * isComplete true, also when the download fails (the placeholder then stays).
     */
    public void load(String url, int placeholderResId, OnProgressListener listener) {
        setImageResource(placeholderResId);
        new Thread(() -> {
            long read = 0;
            long total = -1;
            Bitmap bitmap = null;
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                total = connection.getContentLengthLong();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    int lastPercent = -1;
                    while ((n = in.read(buffer)) != -1) {
                        bytes.write(buffer, 0, n);
                        read += n;
                        int percent = total > 0 ? (int) (read * 100 / total) : 0;
                        if (percent != lastPercent && listener != null) {
                            lastPercent = percent;
                            long r = read;
                            long t = total;
                            mainHandler.post(() -> listener.onProgress(false, percent, r, t));
                        }
                    }
                }
                bitmap = decode(bytes.toByteArray());
            } catch (IOException e) {
                Log.e(TAG, "cannot load " + url, e);
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
            Bitmap result = bitmap;
            long r = read;
            long t = total;
            mainHandler.post(() -> {
                if (result != null) {
                    setImageBitmap(result);
                }
                if (listener != null) {
                    listener.onProgress(true, result != null ? 100 : (t > 0 ? (int) (r * 100 / t) : 0), r, t);
                }
            });
        }, "photo-view-load").start();
    }

    private static Bitmap decode(byte[] data) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }
}
