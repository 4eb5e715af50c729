// Plain stand-in for EasyDfu2 of the GR (Goodix) fast-DFU library
// com.ralmetro.ble.gr.toolbox.app.libfastdfu, which no registry serves. The library's device-side
// update protocol is not available here: startDfu reads the whole firmware image from the stream
// (before it returns, as the caller closes the stream then), reports the start and then that the
// update could not be carried out. Callbacks run on the main thread.
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EasyDfu2 {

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
        main.post(() -> {
            if (listener != null) {
                listener.onDfuStart();
            }
        });
        fail("GR fast DFU to " + device.getAddress() + " is not available");
    }

    private void fail(String message) {
        main.post(() -> {
            if (listener != null) {
                listener.onDfuError(message, new Error(message));
            }
        });
    }
}
