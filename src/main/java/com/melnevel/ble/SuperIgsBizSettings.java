/*
 * Holds the options SuperIgsBiz reads; its one flag turns debug logging on and defaults to off.
 */
package com.melnevel.ble;

public class SuperIgsBizSettings {
    private boolean logEnable = false;

    public boolean isLogEnable() {
        return logEnable;
    }

    public void setLogEnable(boolean logEnable) {
        this.logEnable = logEnable;
    }


}
