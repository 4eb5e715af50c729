/*
 * Describes one record stored on a device by its id, start time and size, and formats the start
 * time for display and for naming.
 */
package cn.cydavex.blackbirdinternational.module.device.bean;

import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DeviceRecordListItem {

    public String recordFileId;
    /**
     * Milliseconds since the epoch, as taken by new Date(long) in every getter below.
     */
    public long startTime;
    public long recordSize;

    public DeviceRecordListItem(String recordFileId,long startTime,long recordSize){
        this.recordFileId=recordFileId;
        this.startTime=startTime;
        this.recordSize=recordSize;
    }


    public Date getStartTimeDate(){
        return new Date(this.startTime);
    }

    public String getDisplayTime(){
        Date date=new Date(this.startTime);
        return DateUtils.date2String(date);
    }

    public long getFittime(){
        return DeviceThreeUtil.getFitTime(this.startTime);
    }


    public String getStartTimeDisplayImpact(){
        // Gives 14 digits, year through second with no separators, in the default time zone.
        // Building a new formatter per call means no formatter is shared across threads.
        SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        return simpleDateFormat.format(new Date(this.startTime));
    }
}
