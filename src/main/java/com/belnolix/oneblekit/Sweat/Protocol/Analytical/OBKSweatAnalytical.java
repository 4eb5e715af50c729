/*
 * Turns BLE notifications from three characteristics (get, post, push) into complete packets and
 * decodes them. receiveBleData is the entry point: it routes each fragment by characteristic UUID
 * into its own buffer, using appendDataValue to grow that buffer. When a packet is whole, it goes
 * to analyticalData, which unwraps and unescapes it, checks its CRC, parses the protobuf payload
 * chosen by oid, and reports through the callback. The three buffers persist between calls, so
 * fragments of one characteristic must arrive in order: a start or single-packet fragment clears
 * the buffer, and middle and end fragments append to it.
 */
package com.belnolix.oneblekit.Sweat.Protocol.Analytical;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBlePackageStatus;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;
import com.belnolix.oneblekit.Sweat.Class.SW200;

import java.util.UUID;

public class OBKSweatAnalytical {

    private final static String TAG = "OBKSweatAnalytical";
    /**
     * Maximum length of each reassembly buffer. If appending a fragment makes a buffer longer than
     * this, the buffer is emptied and the partial packet is lost.
     */
    public int BUFER_SWEAT_GET=2048;            //获取数据缓存长度
    public int BUFER_SWEAT_POST=2048;           //配置数据缓存长度
    public int BUFER_SWEAT_PUSH=2048;           //推送数据缓存长度
    /**
     * Oid values matched against the oid that analyticalData decodes, and passed back as the
     * second argument of analyticalResult. SweatResultCheckNoError is never a decoded oid; it is
     * reported, with a null result, when the CRC check fails.
     */
    public static int SweatResultDeviceInfo=0x01;
    public static int SweatResultHardStatus=0x2716;
    public static int SweatResultPairCode=0x271B;
    public static int SweatResultDeviceStatus=0x271D;
    public static int SweatResultRecordStatus=0x2720;
    public static int SweatResultRecordData=0x2721;
    public static int SweatResultRecordOver=0x2722;
    public static int SweatResultSetCallback=0x2724;
    public static int SweatResultErrorCode=0x2725;
    public static int SweatResultCheckNoError=0x10000;
    /**
     * Partial packets for the get, post and push characteristics, one buffer each, so fragments
     * arriving on different characteristics never mix. Each append replaces the array instead of
     * growing it in place.
     */
    private byte[] m_getDataBufer=new byte[0];
    private byte[] m_postDataBufer=new byte[0];
    private byte[] m_pushDataBufer=new byte[0];
    private byte[] m_fileData=new byte[0];
    /**
     * Receives every decoded result, called synchronously on whichever thread calls
     * receiveBleData.
     */
    private OBKSweatAnalyticalCallback m_sweatAnalyticalCallback;

    public OBKSweatAnalytical(OBKSweatAnalyticalCallback analyticalCallback){
        this.m_sweatAnalyticalCallback=analyticalCallback;
    }

    /**
     * Replaces m_fileData with a new array holding data1 followed by data2, discarding its
     * previous contents.
     */
    private void appendByte(byte[] data1, byte[] data2){
        m_fileData=new byte[data1.length+data2.length];
        int k=0;
        for(int i=0;i<data1.length;i++){
            m_fileData[k]=data1[i];
            k++;
        }
        for(int j=0;j<data2.length;j++){
            m_fileData[k]=data2[j];
            k++;
        }
    }

    /**
     * Copies the chosen buffer and then the fragment into a new array, and stores it as that
     * buffer. A type other than the three listed leaves every buffer unchanged.
     */
    private void appendDataValue(byte[] data, OBKBleCmdType type){
        if(type== OBKBleCmdType.BleCmdTypeGet){
            //读取数据指令
            byte[] retData=new byte[m_getDataBufer.length+data.length];
            int k=0;
            for(int i=0;i<m_getDataBufer.length;i++){
                retData[k]=m_getDataBufer[i];
                k++;
            }
            for(int j=0;j<data.length;j++){
                retData[k]=data[j];
                k++;
            }
            byte[] temData=new byte[retData.length];
            m_getDataBufer=retData;
            // For example, a 2040-byte buffer plus a 20-byte fragment gives 2060, which is more
            // than 2048, so the buffer is reset. Later fragments of that packet then land in a
            // buffer without its start.
            if(m_getDataBufer.length>BUFER_SWEAT_GET){
                //超过缓冲最大值，丢弃数据，重新接收
                m_getDataBufer=new byte[0];
            }
        }else if(type== OBKBleCmdType.BleCmdTypePost){
            //配置数据指令
            byte[] retData=new byte[m_postDataBufer.length+data.length];
            int k=0;
            for(int i=0;i<m_postDataBufer.length;i++){
                retData[k]=m_postDataBufer[i];
                k++;
            }
            for(int j=0;j<data.length;j++){
                retData[k]=data[j];
                k++;
            }
            byte[] temData=new byte[retData.length];
            m_postDataBufer=retData;
            if(m_postDataBufer.length>BUFER_SWEAT_POST){
                //超过缓冲最大值，丢弃数据，重新接收
                m_postDataBufer=new byte[0];
            }
        }else if(type== OBKBleCmdType.BleCmdTypePush){
            //推送数据指令
            byte[] retData=new byte[m_pushDataBufer.length+data.length];
            int k=0;
            for(int i=0;i<m_pushDataBufer.length;i++){
                retData[k]=m_pushDataBufer[i];
                k++;
            }
            for(int j=0;j<data.length;j++){
                retData[k]=data[j];
                k++;
            }
            byte[] temData=new byte[retData.length];
            m_pushDataBufer=retData;
            if(m_pushDataBufer.length>BUFER_SWEAT_PUSH){
                //超过缓冲最大值，丢弃数据，重新接收
                m_pushDataBufer=new byte[0];
            }
        }
    }

    /**
     * 对接收的蓝牙数据进行分包组包
     * @param characteristic 包数据
     */
    public void receiveBleData(BluetoothGattCharacteristic characteristic){
        // The characteristic's current value, which is classified and appended as one fragment.
        byte[] data=characteristic.getValue();
        // A notification whose UUID matches none of the three characteristics is ignored.
        if(characteristic.getUuid().equals(UUID.fromString(OBKBleUuids.UUID_COMMON_GET))){
            //读取数据
            if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageOK) {
                m_getDataBufer=new byte[0];
                appendDataValue(data, OBKBleCmdType.BleCmdTypeGet);
                analyticalData(m_getDataBufer);
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageStart) {
                m_getDataBufer=new byte[0];
                appendDataValue(data, OBKBleCmdType.BleCmdTypeGet);
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageEnd) {
                appendDataValue(data, OBKBleCmdType.BleCmdTypeGet);
                // The status is checked again on the whole assembled buffer, not on the last
                // fragment. If it does not form a complete packet, for example because the start
                // fragment was lost or the buffer overflowed, it is dropped so the next start
                // begins from empty.
                if(OBKBleTools.getPackageStatus(m_getDataBufer) == OBKBlePackageStatus.BlePackageOK){
                    analyticalData(m_getDataBufer);
                }else{
                    m_getDataBufer=new byte[0];
                }
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageCenter) {
                appendDataValue(data, OBKBleCmdType.BleCmdTypeGet);
            }
        }else if(characteristic.getUuid().equals(UUID.fromString(OBKBleUuids.UUID_COMMON_POST))){
            //写入数据
            if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageOK) {
                m_postDataBufer=new byte[0];
                appendDataValue(data, OBKBleCmdType.BleCmdTypePost);
                analyticalData(m_postDataBufer);
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageStart) {
                m_postDataBufer=new byte[0];
                appendDataValue(data, OBKBleCmdType.BleCmdTypePost);
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageEnd) {
                appendDataValue(data, OBKBleCmdType.BleCmdTypePost);
                if(OBKBleTools.getPackageStatus(m_postDataBufer) == OBKBlePackageStatus.BlePackageOK){
                    analyticalData(m_postDataBufer);
                }else{
                    m_postDataBufer=new byte[0];
                }
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageCenter) {
                appendDataValue(data, OBKBleCmdType.BleCmdTypePost);
            }
        }else if(characteristic.getUuid().equals(UUID.fromString(OBKBleUuids.UUID_COMMON_PUSH))){
            //推送数据
            if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageOK) {
                m_pushDataBufer=new byte[0];
                appendDataValue(data, OBKBleCmdType.BleCmdTypePush);
                analyticalData(m_pushDataBufer);
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageStart) {
                m_pushDataBufer=new byte[0];
                appendDataValue(data, OBKBleCmdType.BleCmdTypePush);
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageEnd) {
                appendDataValue(data, OBKBleCmdType.BleCmdTypePush);
                if(OBKBleTools.getPackageStatus(m_pushDataBufer) == OBKBlePackageStatus.BlePackageOK){
                    analyticalData(m_pushDataBufer);
                }else{
                    m_pushDataBufer=new byte[0];
                }
            } else if (OBKBleTools.getPackageStatus(data) == OBKBlePackageStatus.BlePackageCenter) {
                appendDataValue(data, OBKBleCmdType.BleCmdTypePush);
            }
        }
    }

    /**
     * 1. 获取包中完整数据
     * 2. 对获取的数据进行转义，去除转义标签
     * 3. 对转义去除的数据进行checknumber 校验
     * 4. 校验成功后，把获取的数据字段按oid进行protobuf解析
     * 5. 解析成功后回调主程序
     * @param datas 完整包数据
     */
    private void analyticalData(byte[] datas){
        // The steps run in the order the doc comment lists: unwrap the packet, remove escape
        // sequences, then check the CRC on the unescaped bytes.
        datas=OBKBleTools.baleCmdData(datas, false);
        datas=OBKBleTools.translationData(datas, false);
        if(OBKBleTools.isCRCCheckSucceed(datas)){
            OBKAnalyValues values=OBKBleTools.getValueData(datas);
            Log.e(TAG, "analyticalData------oid:" + values.getOidNumber());
            // Called for every packet that passes the CRC check, before oid dispatch. It fires
            // even when the oid matches no branch below or the payload later fails to parse.
            m_sweatAnalyticalCallback.receiveDataAck(values);
            // A payload that fails to parse is only printed. No analyticalResult is sent for it,
            // although receiveDataAck has already been called.
            try {
                if(values.getOidNumber()==SweatResultDeviceInfo){
                    FitcareBle.DeviceInfo infoModel=FitcareBle.DeviceInfo.parseFrom(values.getValueData());
                    m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultDeviceInfo);
                }else if(values.getOidNumber()==SweatResultHardStatus){
                    SW200.HardwareStatusGetRsp infoModel=SW200.HardwareStatusGetRsp.parseFrom(values.getValueData());
                    m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultHardStatus);
                }else if(values.getOidNumber()==SweatResultPairCode){
                    SW200.PairCodeMatchRsp infoModel=SW200.PairCodeMatchRsp.parseFrom(values.getValueData());
                    m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultPairCode);
                }else if(values.getOidNumber()==SweatResultDeviceStatus){
                    SW200.DeviceStatusGetRsp infoModel=SW200.DeviceStatusGetRsp.parseFrom(values.getValueData());
                    m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultDeviceStatus);
                }else if(values.getOidNumber()==SweatResultRecordStatus){
                    SW200.RecordGetRsp infoModel=SW200.RecordGetRsp.parseFrom(values.getValueData());
                    // The record status is reported only when isExist is false. When records
                    // exist, this branch passes nothing on.
                    if(!infoModel.getIsExist()){
                        //false,表示没有数据可以读取
                        m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultRecordStatus);
                    }
                }else if(values.getOidNumber()==SweatResultRecordData){
                    SW200.RecordInfos infoModel=SW200.RecordInfos.parseFrom(values.getValueData());
                    m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultRecordData);
                }else if(values.getOidNumber()==SweatResultRecordOver){
                    // Record-over carries no parsed payload. The callback receives Boolean true as
                    // its result.
                    m_sweatAnalyticalCallback.analyticalResult(true,SweatResultRecordOver);
                }else if(values.getOidNumber()==SweatResultSetCallback){
                    SW200.AppCmdOpResult infoModel=SW200.AppCmdOpResult.parseFrom(values.getValueData());
                    m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultSetCallback);
                }else if(values.getOidNumber()==SweatResultErrorCode){
                    SW200.DeviceErrCode infoModel=SW200.DeviceErrCode.parseFrom(values.getValueData());
                    m_sweatAnalyticalCallback.analyticalResult(infoModel,SweatResultErrorCode);
                }
            } catch (InvalidProtocolBufferException e) {
                // An oid that matches none of the branches above also produces no
                // analyticalResult.
                e.printStackTrace();
            }
        }else{
            //校验失败，直接通知主程序
            m_sweatAnalyticalCallback.analyticalResult(null,SweatResultCheckNoError);
            Log.e(TAG,"Check Number is error !!!");
        }
    }

}
