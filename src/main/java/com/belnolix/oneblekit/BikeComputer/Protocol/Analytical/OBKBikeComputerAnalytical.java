/*
 * Turns notification chunks from three GATT characteristics into complete frames, checks each
 * frame, decodes it and reports results through the callback. receiveBleData appends each chunk to
 * the buffer for its characteristic and splits that buffer with OBKBleTools.cutValueByte. Every
 * piece except the last goes to analyticalData, and the last stays buffered as a possibly
 * unfinished frame. analyticalData unwraps and CRC-checks a frame, then dispatches on its OID to a
 * protobuf parser or to the file-transfer state. File chunks build up in m_fileData, labelled with
 * the name and size from the latest file-info frame, so that frame must arrive before the chunks
 * for name-based routing in analyticalFile to work.
 */
package com.belnolix.oneblekit.BikeComputer.Protocol.Analytical;

import android.bluetooth.BluetoothGattCharacteristic;
import android.util.Log;

import com.google.protobuf.InvalidProtocolBufferException;
import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmd;
import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.belnolix.oneblekit.Common.Devices.OBKBleCmdType;
import com.belnolix.oneblekit.Common.Devices.OBKBleUuids;
import com.belnolix.oneblekit.Common.Protocol.OBKAnalyValues;
import com.belnolix.oneblekit.Common.Tools.OBKBleTools;
import com.belnolix.oneblekit.Common.Tools.OBKFormatTools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class OBKBikeComputerAnalytical {
    private  final static String TAG = OBKBikeComputerAnalytical.class.getSimpleName();
    public int BUFER_LENGTH_GET = 2048;
    public int BUFER_LENGTH_POST = 2048;
    public int BUFER_LENGTH_PUSH = 2048;
    /**
     * Carry-over buffers, one per characteristic, holding bytes not yet parsed as a frame; they
     * start empty so the first append is just the chunk itself.
     */
    private byte[] m_getDataBufer = new byte[0];
    private byte[] m_postDataBufer = new byte[0];
    private byte[] m_pushDataBufer = new byte[0];

    /**
     * Payload collected so far for the file transfer in progress; replaced on every append, never
     * grown in place.
     */
    private byte[] m_fileData = new byte[0];
    /**
     * Sequence byte of the last accepted file chunk; -1 means none, so any first chunk is
     * accepted.
     */
    private int m_fileSort = -1;
    /**
     * Name and size from the most recent file-info frame, reused to label progress and the
     * finished file until another file-info frame overwrites them.
     */
    private OBKBikeComputerFile m_fileInfo = new OBKBikeComputerFile();

    private OBKBikeAnalyCallBack m_bikeAnalyCallBack = null;
    /**
     * The callback must be non-null, since every CRC-valid frame calls receiveDataAck on it
     * without a check.
     */
    public OBKBikeComputerAnalytical(OBKBikeAnalyCallBack bikeAnalyCallBack) {
        m_bikeAnalyCallBack = bikeAnalyCallBack;
    }

    //add frame to byte buffer
    private void appendDataValue(byte[] dataValue, OBKBleCmdType cmdType) {
        // Each branch builds an array of old length plus chunk length, copying old bytes first,
        // then the chunk; e.g. 5 buffered bytes plus a 20-byte chunk give 25. Any other command
        // type leaves all buffers unchanged.
        if (cmdType == OBKBleCmdType.BleCmdTypeGet) {
            byte[] temp = new byte[m_getDataBufer.length + dataValue.length];
            int j = 0;
            for (int i = 0;i < m_getDataBufer.length;i++){
                temp[j] = m_getDataBufer[i];
                j++;
            }
            for (int i = 0;i < dataValue.length;i++){
                temp[j] = dataValue[i];
                j++;
            }
            // The second copy yields an array with the same contents as temp, which becomes the
            // new buffer.
            byte[] arr = new byte[temp.length];
            System.arraycopy(temp,0,arr,0,temp.length);
            m_getDataBufer = arr;
        }
        else if (cmdType == OBKBleCmdType.BleCmdTypePost) {
            byte[] temp = new byte[m_postDataBufer.length + dataValue.length];
            int j = 0;
            for (int i = 0;i < m_postDataBufer.length;i++){
                temp[j] = m_postDataBufer[i];
                j++;
            }
            for (int i =0;i < dataValue.length;i++){
                temp[j] = dataValue[i];
                j++;
            }
            byte[] arr = new byte[temp.length];
            System.arraycopy(temp,0,arr,0,temp.length);
            m_postDataBufer = arr;
        }
        else if (cmdType == OBKBleCmdType.BleCmdTypePush) {
            byte[] temp = new byte[m_pushDataBufer.length + dataValue.length];
            int j = 0;
            for (int i = 0;i < m_pushDataBufer.length;i++){
                temp[j] = m_pushDataBufer[i];
                j++;
            }
            for (int i = 0;i< dataValue.length;i++){
                temp[j] = dataValue[i];
                j++;
            }
            byte[] arr = new byte[temp.length];
            System.arraycopy(temp,0,arr,0,temp.length);
            m_pushDataBufer = arr;
        }
    }


    //buffer received characteristic data and parse complete frames
    public void receiveBleData(BluetoothGattCharacteristic characteristic) {
        byte[] value = characteristic.getValue();
        // The characteristic UUID picks the buffer; notifications from any other characteristic
        // are dropped without buffering.
        if (characteristic.getUuid().equals(UUID.fromString(OBKBleUuids.UUID_COMMON_GET))) {
            appendDataValue(value, OBKBleCmdType.BleCmdTypeGet);
            // The last element of the split is always kept back as a remainder, so it is parsed
            // only after later bytes produce another piece after it.
            List<byte []> arrList = OBKBleTools.cutValueByte(m_getDataBufer);
            // A single piece means no frame is parsed yet: the buffer is replaced by that piece
            // and waits for more bytes.
            if (arrList.size() == 1) {
                m_getDataBufer = new byte[0];
                appendDataValue(arrList.get(0), OBKBleCmdType.BleCmdTypeGet);
            }
            else if (arrList.size() > 1) {
                // With three pieces, the first two are parsed in order and the third is kept, e.g.
                // two frames plus the start of a third.
                for (int i = 0;i < arrList.size()-1;i++) {
                    byte[] data = arrList.get(i);
                    analyticalData(data); // Parsing get data stream
                }
                // Clearing before the append keeps the remainder from being added onto the bytes
                // just parsed.
                m_getDataBufer = new byte[0];
                byte[] data = arrList.get(arrList.size()-1);
                appendDataValue(data, OBKBleCmdType.BleCmdTypeGet);
            }
        }
        else if (characteristic.getUuid().equals(UUID.fromString(OBKBleUuids.UUID_COMMON_POST))) {
            appendDataValue(value, OBKBleCmdType.BleCmdTypePost);
            List<byte []> arrList = OBKBleTools.cutValueByte(m_postDataBufer);
            if (arrList.size() == 1) {
                m_postDataBufer = new byte[0];
                appendDataValue(arrList.get(0), OBKBleCmdType.BleCmdTypePost);
            }
            else if (arrList.size() > 1) {
                for (int i = 0;i < arrList.size() - 1;i++) {
                    byte[] data = arrList.get(i);
                    analyticalData(data); // Parsing post data stream
                }
                m_postDataBufer = new byte[0];
                byte[] data = arrList.get(arrList.size()-1);
                appendDataValue(data, OBKBleCmdType.BleCmdTypePost);
            }
        }
        else if (characteristic.getUuid().equals(UUID.fromString(OBKBleUuids.UUID_COMMON_PUSH))) {
            appendDataValue(value, OBKBleCmdType.BleCmdTypePush);
            List<byte []> arrList = OBKBleTools.cutValueByte(m_pushDataBufer);
            if (arrList.size() == 1) {
                m_pushDataBufer = new byte[0];
                appendDataValue(arrList.get(0), OBKBleCmdType.BleCmdTypePush);
            }
            else if (arrList.size() > 1) {
                for (int i = 0;i < arrList.size()-1;i++) {
                    byte[] data = arrList.get(i);
                    analyticalData(data); // Parsing push data stream
                }
                m_pushDataBufer = new byte[0];
                byte[] data = arrList.get(arrList.size()-1);
                appendDataValue(data, OBKBleCmdType.BleCmdTypePush);
            }
        }
    }

    // Parsing one complete data frame
    private void analyticalData(byte[] dataValueOther) {
        // Both helpers run in this order before the CRC check, which sees their combined output.
        dataValueOther = OBKBleTools.baleCmdData(dataValueOther,false);

        dataValueOther = OBKBleTools.translationData(dataValueOther,false);

        // A failed check skips the ack and all OID handling, reporting BikeResultCheckNoError with
        // null data instead.
        if (OBKBleTools.isCRCCheckSucceed(dataValueOther)) {
            OBKAnalyValues obkAnalyValue = OBKBleTools.getValueData(dataValueOther);
            // The raw ack goes out for every valid frame before OID handling, including OIDs with
            // no branch below.
            m_bikeAnalyCallBack.receiveDataAck(obkAnalyValue);
            if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForGetDeviceInfo) {
                try {
                    FitcareBle.DeviceInfo deviceInfo = FitcareBle.DeviceInfo.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(deviceInfo,BikeComputerResultId.BikeResultDeviceInfo);
                } catch (InvalidProtocolBufferException e) {
                    // A malformed protobuf payload is only printed, so no typed result is sent for
                    // that frame.
                    e.printStackTrace();
                }
            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForGetFile) {
                try {
                    FitcareBle.FileGetRsp fileGetRsp = FitcareBle.FileGetRsp.parseFrom(obkAnalyValue.getValueData());
                    // Only a missing file is reported here; for an existing file the content
                    // arrives later in OidForReceiveFile frames.
                    if (!fileGetRsp.getIsExist()) {
                        m_bikeAnalyCallBack.analyticalResult("",BikeComputerResultId.BikeResultFileNotExist);
                    }
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForPostFileInfo) {
                try {
                    FitcareBle.FileInfo info = FitcareBle.FileInfo.parseFrom(obkAnalyValue.getValueData());
                    // Stored here so later chunk progress and the finished file carry this name
                    // and size.
                    m_fileInfo.setFileName(info.getFileName());
                    m_fileInfo.setSize(info.getFileSize());
                    m_bikeAnalyCallBack.analyticalResult(info,BikeComputerResultId.BikeResultFileInfo);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForReceiveFile){
                byte[] valueData = obkAnalyValue.getValueData();
                // Each chunk needs two header bytes, a sequence byte then a position flag; shorter
                // values are ignored without changing state.
                if (valueData == null || valueData.length < 2) return;
                int sort = valueData[0] & 0xFF;
                int addr = valueData[1] & 0xFF;

                // Only the previous sequence is compared: sequences 5, 5 drop the second chunk as
                // a repeat, but 5, 6, 5 accept all three.
                if (m_fileSort == sort) return;
                m_fileSort = sort;
                // The payload is the value minus its header, e.g. a 22-byte value gives 20 file
                // bytes.
                byte[] fileData = new byte[valueData.length -2];
                for (int i = 2;i < valueData.length;i++) fileData[i - 2] = valueData[i];

                // Flag 0 starts a new file, 1 appends, 2 appends and finishes, 3 is a whole file
                // in one chunk; any other flag drops the payload though its sequence was already
                // recorded.
                if (addr == 0) //start frame
                {
                    m_fileData = new byte[0];
                    // appendByte writes its result into m_fileData itself; the first argument only
                    // supplies the bytes to copy first.
                    appendByte(m_fileData,fileData);
                    fileProgress();
                }
                else if (addr == 1) //middle packet
                {
                    appendByte(m_fileData,fileData);
                    fileProgress();
                }
                else if (addr == 2) //end packet
                {
                    appendByte(m_fileData,fileData);
                    fileProgress();
                    m_fileInfo.setFileData(m_fileData);
                    analyticalFile(m_fileInfo);
                    // Reset so the next transfer's first chunk is accepted even if its sequence
                    // byte matches this one's last.
                    m_fileSort = -1;
                }
                else if (addr == 3) //Only one packet has end flag
                {
                    m_fileData = new byte[0];
                    appendByte(m_fileData,fileData);
                    fileProgress();
                    m_fileInfo.setFileData(m_fileData);
                    analyticalFile(m_fileInfo);
                    m_fileSort = -1;
                }

            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForPostStopFile) {
                // Stop acknowledgement carries no payload.
                m_bikeAnalyCallBack.analyticalResult(null,BikeComputerResultId.BikeResultStopFile);
            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForGetFileStatus) {
                try {
                    FitcareBle.FileTransStatusGetRsp statusGetRsp = FitcareBle.FileTransStatusGetRsp.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(statusGetRsp,BikeComputerResultId.BikeResultFileStatus);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }

            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForGetStorage) {
                try {
                    FitcareBle.StorageGetRsp storageGetRsp = FitcareBle.StorageGetRsp.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(storageGetRsp,BikeComputerResultId.BikeResultGetStorage);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }

            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForGetFunction) {
                try {
                    FitcareBle.BikeComputerDeviceFuncInfo deviceFuncInfo = FitcareBle.BikeComputerDeviceFuncInfo.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(deviceFuncInfo,BikeComputerResultId.BikeResultGetFunction);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }

            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForGetSupport) {
                try {
                    FitcareBle.ObjectIdNotSupportPushReq objectIdNotSupportPushReq = FitcareBle.ObjectIdNotSupportPushReq.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(objectIdNotSupportPushReq,BikeComputerResultId.BikeResultGetSupport);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }

            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForGetCustomer) {
                try {
                    FitcareBle.CustomerInfoGetRsp customerInfoGetRsp = FitcareBle.CustomerInfoGetRsp.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(customerInfoGetRsp,BikeComputerResultId.BikeResultGetCustomer);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }

            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForResultPower) {
                try {
                    FitcareBle.SensorPowerCalibStatusGetRsp sensorPowerCalibStatusGetRsp = FitcareBle.SensorPowerCalibStatusGetRsp.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(sensorPowerCalibStatusGetRsp,BikeComputerResultId.BikeResultPower);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
            }
            else if (obkAnalyValue.getOidNumber() == OBKBikeComputerCmd.OidForRunInfo) {
                try {
                    FitcareBle.RunningInfo runningInfo = FitcareBle.RunningInfo.parseFrom(obkAnalyValue.getValueData());
                    m_bikeAnalyCallBack.analyticalResult(runningInfo,BikeComputerResultId.RunResultInformation);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }

            }

        }
        else {
            // Sent whenever the CRC check fails, with null data.
            m_bikeAnalyCallBack.analyticalResult(null,BikeComputerResultId.BikeResultCheckNoError);
            Log.e(TAG,"Check Number is error !!!");
        }
    }
    /**
     * Concatenates by1 then by2 into a new m_fileData; passing m_fileData as by1 works because the
     * parameter still refers to the old array after the field is reassigned.
     */
    private void appendByte(byte[] by1, byte[] by2) {
        m_fileData = new byte[by1.length + by2.length];
        int k = 0;
        for (int i = 0;i < by1.length;i++) {
            m_fileData[k] = by1[i];
            k++;
        }
        for (int j = 0;j < by2.length; j++) {
            m_fileData[k] = by2[j];
            k++;
        }
    }

    /**
     * Reports the bytes received so far under the announced name and size; e.g. a data length of
     * 512 against a size of 2048 means a quarter received.
     */
    private void fileProgress(){
        byte[] fileData = m_fileData;
        OBKBikeComputerFile fitFileInfo = new OBKBikeComputerFile();
        fitFileInfo.setFileName(m_fileInfo.getFileName());
        fitFileInfo.setSize(m_fileInfo.getSize());
        fitFileInfo.setFileData(fileData);
        m_bikeAnalyCallBack.analyticalResult(fitFileInfo,BikeComputerResultId.BikeResultFitDataProgress);
    }

    /**
     * BikeResultGetFileOver is sent first for every completed file; a second result then depends
     * on the name stored in m_fileInfo.
     */
    private void analyticalFile(OBKBikeComputerFile fileDataModel) {
        m_bikeAnalyCallBack.analyticalResult(fileDataModel,BikeComputerResultId.BikeResultGetFileOver);
        if (m_fileInfo.getFileName().equals("filelist.txt")) {
            List<OBKBikeComputerFile> dataList = new ArrayList<>();
            String testFileList = new String(m_fileInfo.getFileData());
            // The list is parsed as CRLF-separated lines of "name size"; lines without exactly two
            // space-separated fields are skipped, e.g. "a.fit 1024\r\nb.fit 2048" gives two
            // entries.
            String[] fileListSize = testFileList.split("\r\n");
            if (fileListSize.length > 0) {
                for (int i = 0;i < fileListSize.length;i++) {
                    String[] oneFileInfo = fileListSize[i].split(" ");
                    if (oneFileInfo.length == 2) {
                        // A size field that is not a decimal int throws NumberFormatException out
                        // of this method, and no list result is sent.
                        int size = Integer.valueOf(oneFileInfo[1]).intValue();
                        OBKBikeComputerFile obkFitFileData = new OBKBikeComputerFile();
                        obkFitFileData.setFileName(oneFileInfo[0]);
                        obkFitFileData.setSize(size);
                        dataList.add(obkFitFileData);
                    }
                }
            }
            // Sent even when no line parsed, as an empty list.
            m_bikeAnalyCallBack.analyticalResult(dataList,BikeComputerResultId.BikeResultFitList);
        }
        else if (m_fileInfo.getFileName().equals("Setting.json")) {
            // Setting.json and the three text files below are decoded only if the received length
            // equals the announced size; otherwise only BikeResultGetFileOver was sent.
            if (fileDataModel.getFileData().length == fileDataModel.getSize()) {
                // Logs the whole file as hex at error level before it is converted to a map.
                Log.e(TAG,OBKBleTools.bytesToHexString(m_fileInfo.getFileData()));
                Map<String, Object> jsonMap = OBKFormatTools.byteToMap(m_fileInfo.getFileData());
                m_bikeAnalyCallBack.analyticalResult(jsonMap,BikeComputerResultId.BikeResultSettingJson);
            }
        }
        else if (m_fileInfo.getFileName().equals("debug_info.txt")) {
            if (fileDataModel.getFileData().length == fileDataModel.getSize()){
                // new String without a charset uses the platform default, UTF-8 on Android.
                String debug_info = new String(m_fileInfo.getFileData());
                m_bikeAnalyCallBack.analyticalResult(debug_info,BikeComputerResultId.BikeResultDebugInfo);
            }
        }
        else if (m_fileInfo.getFileName().equals("SensorDevice.txt")) {
            if (fileDataModel.getFileData().length == fileDataModel.getSize()){
                String sensorDevice = new String(m_fileInfo.getFileData());
                m_bikeAnalyCallBack.analyticalResult(sensorDevice,BikeComputerResultId.BikeResultLocalSensor);
            }
        }
        else if (m_fileInfo.getFileName().equals("SensorSearch.txt")) {
            if (fileDataModel.getFileData().length == fileDataModel.getSize()){
                String sensorSearch = new String(m_fileInfo.getFileData());
                m_bikeAnalyCallBack.analyticalResult(sensorSearch,BikeComputerResultId.BikeResultScanDevice);
            }
        }
        else {

            // Any other name goes out as BikeResultFitData in a fresh object with the same name,
            // size and data, with no size check.
            OBKBikeComputerFile fitFileInfo = new OBKBikeComputerFile();
            fitFileInfo.setFileName(fileDataModel.getFileName());
            fitFileInfo.setSize(fileDataModel.getSize());
            fitFileInfo.setFileData(fileDataModel.getFileData());
            m_bikeAnalyCallBack.analyticalResult(fitFileInfo,BikeComputerResultId.BikeResultFitData);
        }
    }

}
