// Plain stand-in for EasyDfu2 of the GR (Goodix) fast-DFU library
// com.ralmetro.ble.gr.toolbox.app.libfastdfu, which no registry serves. It stands in for the device's
// flashing: startDfu reads the whole firmware image from the stream (before it returns, as the caller
// closes the stream then), reports the start, the percent of the image sent packet by packet, and
// completion; an unreadable or empty image is reported as an error. Callbacks run on the main thread.
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.function.Consumer;

public class EasyDfu2 {

    /** Bytes of the image sent to the device at a time. */
    private static final int PACKET = 1024;

    private final Handler main = new Handler(Looper.getMainLooper());
    private DfuProgressCallback listener;

    public void setListener(DfuProgressCallback listener) {
        this.listener = listener;
    }

    public void startDfu(Context context, BluetoothDevice device, InputStream firmware) {
        byte[] image;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = firmware.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            image = out.toByteArray();
        } catch (IOException e) {
            fail("firmware file could not be read: " + e.getMessage());
            return;
        }
        if (image.length == 0) {
            fail("firmware file is empty");
            return;
        }
        // Progress is counted over the image in memory and posted at once; nothing is sent to the
        // device, unlike the library.
        post(DfuProgressCallback::onDfuStart);
        for (int sent = 0; sent < image.length; ) {
            sent = Math.min(sent + PACKET, image.length);
            int percent = (int) (sent * 100L / image.length);
            post(l -> l.onDfuProgress(percent));
        }
        post(DfuProgressCallback::onDfuComplete);
    }

    private void fail(String message) {
        post(l -> l.onDfuError(message, new Error(message)));
    }

    private void post(Consumer<DfuProgressCallback> event) {
        main.post(() -> {
            if (listener != null) {
                event.accept(listener);
            }
        });
    }
}
