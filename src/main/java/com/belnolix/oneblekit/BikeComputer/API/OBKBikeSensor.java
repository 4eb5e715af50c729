package com.belnolix.oneblekit.BikeComputer.API;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;

/**********************************************************************************
 * Description:自行车传感器配置的传感器信息
 ***********************************************************************************/
public class OBKBikeSensor {
    // 无线通信信号强度
    private int rssi = 0;
    //传感器类型
    private FitcareBle.SensorType sensorType = FitcareBle.SensorType.SENSOR_TYPE_HR;
    //蓝牙还是ANT，默认是蓝牙
    private boolean isBleAnt = true;
    //是ANT方式时，这个传感器的ANTID
    private int antId = -1;
    //是ANT方式时，这个传感器的配对bit
    private int transType = -1;
    //传感器是否被使用
    private boolean isUsed = false;

    //传感器的名称
    private String bleName = null;
    //传感器的bleMac
    private byte[] bleMac = null;
    // 传感器连接自行车编号
    private int bikeNo = 0;

    /**
     * 通信信号强度
     *
     * @return 通信信号强度
     */
    public int getRssi() {
        return rssi;
    }

    /**
     * 通信信号强度
     *
     * @param rssi 通信信号强度
     */
    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    /**
     * 传感器类型
     *
     * @return 传感器类型
     */
    public FitcareBle.SensorType getSensorType() {
        return sensorType;
    }

    /**
     * 传感器类型
     *
     * @param sensorType 传感器类型
     */
    public void setSensorType(FitcareBle.SensorType sensorType) {
        this.sensorType = sensorType;
    }

    /**
     * 是否BLE/ANT
     *
     * @return true:BLE, false:ANT
     */
    public boolean isBleAnt() {
        return isBleAnt;
    }

    /**
     * 是否BLE/ANT
     *
     * @param bleAnt true:BLE, false:ANT
     */
    public void setBleAnt(boolean bleAnt) {
        isBleAnt = bleAnt;
    }

    /**
     * 是ANT方式时，这个传感器的ANTID
     *
     * @return 是ANT方式才有效
     */
    public int getAntId() {
        return antId;
    }

    /**
     * 是ANT方式时，这个传感器的ANTID
     *
     * @param antId 是ANT方式才有效
     */
    public void setAntId(int antId) {
        this.antId = antId;
    }

    /**
     * 是ANT方式时，这个传感器的配对bit
     *
     * @return 这个传感器的配对bit
     */
    public int getTransType() {
        return transType;
    }

    /**
     * 是ANT方式时，这个传感器的配对bit
     *
     * @param transType bit
     */
    public void setTransType(int transType) {
        this.transType = transType;
    }

    /**
     * 传感器是否被使用
     *
     * @return true：使用中，false：未使用
     */
    public boolean isUsed() {
        return isUsed;
    }

    /**
     * 传感器是否被使用
     *
     * @param used true：使用中，false：未使用
     */
    public void setUsed(boolean used) {
        isUsed = used;
    }

    /**
     * 传感器名称
     *
     * @return 传感器名称
     */
    public String getBleName() {
        return bleName;
    }

    /**
     * 传感器名称
     *
     * @param bleName 传感器名称
     */
    public void setBleName(String bleName) {
        this.bleName = bleName;
    }

    /**
     * 传感器mac
     *
     * @return 传感器mac
     */
    public byte[] getBleMac() {
        return bleMac;
    }

    /**
     * 传感器mac
     *
     * @param bleMac 传感器mac
     */
    public void setBleMac(byte[] bleMac) {
        this.bleMac = bleMac;
    }

    /**
     * 传感器连接自行车编号
     *
     * @return 自行车编号
     */
    public int getBikeNo() {
        return bikeNo;
    }

    /**
     * 传感器连接自行车编号
     *
     * @param bikeNo 自行车编号
     */
    public void setBikeNo(int bikeNo) {
        this.bikeNo = bikeNo;
    }
}
