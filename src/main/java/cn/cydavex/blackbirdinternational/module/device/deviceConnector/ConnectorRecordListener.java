/*
 * Callbacks for working through stored records: the count, the list, per-file read progress,
 * completion with a local path, and deletion.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector;

import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;

import java.util.List;

public interface ConnectorRecordListener {

    void onGetRecordNumber(int listCount);

    void onGetRecordList(List<DeviceRecordListItem> list);

    void onReadRecordSingleProgress(String fileName, long fileSize);

    void onReadRecordSingleComplete(String fileName, String fileLocalPach);

    void onDeleteRecord();

    void onDeleteRecordListFinished();
}
