// Stand-in for FastBle com.clj.fastble.exception.BleException (not served by Maven Central): why a
// Bluetooth LE operation failed.
package com.clj.fastble.exception;

/**
 * Concrete here with a description only; FastBle's BleException is abstract and also holds an
 * error code.
 */
public class BleException {
    private final String description;

    public BleException(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "BleException { description='" + description + "' }";
    }
}
