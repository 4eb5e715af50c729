/*
 * Declares bike service calls: binding and unbinding by mac with a token, bind info lookup,
 * firmware version query and update, and token access.
 */
package cn.cydavex.blackbirdinternational.module.device.inbike.bindinbike;

public interface IBindInBikeService {
    void bindBbs(String mac, long type, String token);

    void getBindInfo(String uid, String mac);

    void unbindBBS(String mac, String token);

    void getCurrentFirmware(String mac);

    void getFirmwareVersion(String version, String modelNum, String tag);

    void setFirmwareVersion(String mac, String version);

    String getToken();
}
