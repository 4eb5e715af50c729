// Stand-in for the progress listener of the GR (Goodix) fast-DFU library
// com.ralmetro.ble.gr.toolbox.app.libfastdfu, which no registry serves; the members GRDFUManager uses.
package com.ralmetro.ble.gr.toolbox.app.libfastdfu;

public interface DfuProgressCallback {

    void onDfuStart();

    /** Percent of the firmware image sent. */
    void onDfuProgress(int progress);

    void onDfuComplete();

    void onDfuError(String message, Error error);
}
