/*
 * Callbacks through which a BBXCommand, which receives this listener when BBXConnector creates it,
 * reports each finished device exchange: device info, record listing and download, UI pages, wheel
 * size, heart warning value, on/off settings, factory reset, data format and segment transfer.
 * Read callbacks carry the value read, and write callbacks carry a success flag. BBXConnector's
 * implementation relays each call to its connect, record, setting or segment listener, and drops
 * the call when that listener is unset.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector;

import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceSettings;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceUIPage;

import java.util.List;

public interface BBXCommandListener {
    void onReadSerialNumber(String serialNumber);
    void onReadFirmwareVersion(String firmwareVersion);

    void onGetRecordNumber(int number);
    void onGetRecordList(List<DeviceRecordListItem> records);
    void onReadRecordSingleProgress(String recordName, long progress);
    void onReadRecordSingleComplete(String recordName, String localFilePath);

    void onReadPage(List<DeviceUIPage> uiPages);
    void onWritePage(boolean success);

    void onReadWheelSize(int wheelSize);
    void onWriteWheelSize(boolean success);

    void onReadHeartWarnValue(int value);
    void onWriteHeartWarnValue(boolean success);

    void onReadDeviceSettings(DeviceSettings settings);
    void onWriteDeviceSettings(boolean success, int settingType);

    void onRestoreFactory(boolean success);
    void onFormatData(boolean success);

    /**
     * BBXConnector passes this localPath on as the segmentName argument of
     * ConnectorSegmentListener.
     */
    void onSendSegmentSuccess(String localPath);
    void onSendSegmentFail(String localPath, String errorReason, int errorCode);
    void onSendSegmentProgress(String localPath, int progress);
    void onReadSegmentList(List<Long> segmentIndexList);
    void onDeleteSegmentResult(boolean success, int segmentIndex);
}
