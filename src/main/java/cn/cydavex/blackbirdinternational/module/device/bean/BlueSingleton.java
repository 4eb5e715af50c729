package cn.cydavex.blackbirdinternational.module.device.bean;

import cn.cydavex.blackbirdinternational.module.device.service.UartService;

/**
 * Process-wide holder of the UART service and a connection flag. Only getInstance is synchronized;
 * the setters and getters are not.
 */
public class BlueSingleton {
    private static BlueSingleton mBlue;
    private boolean mIsDeviceConnected;
    private UartService mUArt;

    private BlueSingleton() {

    }


    public void setUartService(UartService uartService) {
        this.mUArt = uartService;
    }

    public UartService getUartService() {
        return mUArt;
    }

    public void setDeviceConnectStatus(boolean status) {
        this.mIsDeviceConnected = status;
    }

    public boolean getDeviceConnectStatus() {
        return mIsDeviceConnected;
    }

    /**
     * Created lazily on first call; synchronized so two threads cannot make two instances.
     */
    public synchronized static BlueSingleton getInstance() {
        if (mBlue == null) {
            mBlue = new BlueSingleton();
        }
        return mBlue;
    }

}
