package cn.cydavex.blackbirdinternational.module.device.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of a bike computer's record list: the device's entry and the row's transfer state. All rows
 * use view type 0.
 */
public class RecordItem implements MultiItemEntity {

    /**
     * Final, so a row always shows the same device entry; only status and progress change.
     */
    private final DeviceRecordListItem deviceRecordListItem;
    /**
     * Transfer state shown by RecordListAdapter, e.g. 0 not fetched, 1 receiving, 4 uploaded,
     * 11 fetched.
     */
    private int status;
    /**
     * Percent of the current step.
     */
    private int progress;

    public RecordItem(DeviceRecordListItem deviceRecordListItem) {
        this.deviceRecordListItem = deviceRecordListItem;
    }

    public DeviceRecordListItem getDeviceRecordListItem() {
        return deviceRecordListItem;
    }

    /**
     * Reads the entry's fields directly, so the entry passed to the constructor must not be null.
     */
    public String getRecordFileId() {
        return deviceRecordListItem.recordFileId;
    }

    /**
     * Size of the record file in bytes.
     */
    public long getSize() {
        return deviceRecordListItem.recordSize;
    }

    public String getStartTimeDisplay() {
        return deviceRecordListItem.getDisplayTime();
    }

    public String getStartTimeDisplayImpact() {
        return deviceRecordListItem.getStartTimeDisplayImpact();
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    @Override
    public int getItemType() {
        return 0;
    }
}
