/*
 * Sink for one outgoing byte packet; BBXConnector's implementation writes it over BLE.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector;

public interface ISendPackage {
    void send(byte[] sendByte);
}
