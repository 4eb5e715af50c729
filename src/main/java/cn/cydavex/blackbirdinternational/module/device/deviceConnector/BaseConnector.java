/*
 * Abstract connector contract: connect takes any number of addresses, while disConnect takes none.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector;

public abstract class BaseConnector {

    public abstract void connect(String ... addressList);
    public abstract void disConnect();
    //检查 device 是否已经被连接
    public abstract boolean isConnected(String address);
}
