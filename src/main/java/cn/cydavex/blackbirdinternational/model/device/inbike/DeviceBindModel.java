/*
 * Sends device binding, firmware and messaging requests through EasyHttp, one request per method
 * call. The class keeps no state. Each method builds its request only from its arguments, passes
 * the caller's ton value unchanged, and hands the raw string reply to the given SimpleCallBack.
 * Parsing, errors and threading are therefore left to the callback owner. All calls are GET
 * requests except the message call, which is a POST.
 */
package cn.cydavex.blackbirdinternational.model.device.inbike;

import cn.cydavex.blackbirdinternational.contract.device.inbike.DeviceBindContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

public class DeviceBindModel extends BaseModel implements DeviceBindContract.IDeviceBindModel {

    public DeviceBindModel() {

    }

    public static DeviceBindModel getInstance() {
        return new DeviceBindModel();
    }

    /**
     * Binds the device identified by sn using the given type. The server's text reply arrives
     * later through callBack, not as a return value.
     */
    @Override
    public void bindBbs(String sn, long sid, String type, String ton, SimpleCallBack<String> callBack) {
        EasyHttp.get("bbs_bindBBS")
                .params("sn", sn)
                .params("sid", "")
                .params("type", type)
                .params("ton", ton)
                .execute(callBack);

    }

    /**
     * Sends the device's sn, its type and the version it reports, so the server can compare them.
     * Whatever the server decides comes back only as raw text in callBack.
     */
    @Override
    public void getFirmwareVersion(String sn, String type, String version, String ton, SimpleCallBack<String> callBack) {
        EasyHttp.get("bbs_checkFirmwareVersion")
                .params("sn", sn)
                .params("type", type)
                .params("version", version)
                .params("ton", ton)
                .execute(callBack);

    }

    /**
     * Records version against device sn. Unlike the check call, no type is sent, so the server
     * identifies the device by sn alone.
     */
    @Override
    public void setFirmwareVersion(String sn, String version, String ton, SimpleCallBack<String> callBack) {
        EasyHttp.get("bbs_setFirmwareVersion")
                .params("sn", sn)
                .params("version", version)
                .params("ton", ton)
                .execute(callBack);

    }

    /**
     * Asks for the current firmware by type alone, with no sn, so every device of one type gets
     * the same answer.
     */
    @Override
    public void getCurrentFirmware(String type, String ton, SimpleCallBack<String> callBack) {
        EasyHttp.get("bbs_getCurrentFirmware")
                .params("type", type)
                .params("ton", ton)
                .execute(callBack);

    }


    /**
     * The only POST here. friendId goes out as text through String.valueOf, for example 42 becomes
     * "42". op is sent under the name messageParam.
     */
    @Override
    public void sendMessageToServer(String msg, String op, long friendId, String ton, SimpleCallBack<String> callBack) {
        EasyHttp.post("message_sendMessageV2")
                .params("ton", ton)
                .params("message", msg)
                .params("friendId", String.valueOf(friendId))
                .params("messageParam", op)
                .execute(callBack);

    }
}
