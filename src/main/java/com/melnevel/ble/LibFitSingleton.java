/*
 * Holds one process-wide LibFit instance, created when the enum constant is initialized.
 */
package com.melnevel.ble;

import com.melnevel.fit.LibFit;

public enum LibFitSingleton {
    INSTANCE;

    private LibFit instance;

    LibFitSingleton() {
        instance = new LibFit();
    }

    public LibFit getInstance() {
        return instance;
    }

}
