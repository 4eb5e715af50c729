/*
 * Exposes running-device operations over BLE by wrapping an OBKBleManager set to the bike-computer
 * device type. Each public method builds a payload (none, a FitcareBle request, or an
 * OBKBikeComputerFile) and passes it to receiveApiCmd together with a command ordinal. Several
 * operations share the GetFile or DeleteFile command and differ only in the fixed file name they
 * send. Replies arrive asynchronously through an internal OBKBleManagerCallBack, which decodes the
 * result id, turns file progress into a percentage and forwards everything to the
 * OBKApiRunCallBack. Connection events also update the inherited isConnected and bleDevice state.
 */
package com.belnolix.oneblekit.Running;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Analytical.BikeComputerResultId;
import com.belnolix.oneblekit.BikeComputer.Protocol.Command.OBKBikeComputerCmdId;
import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.belnolix.oneblekit.Common.API.OBKApiBase;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceType;
import com.belnolix.oneblekit.Common.Devices.OBKFileResultStatus;
import com.belnolix.oneblekit.Common.Manager.OBKBleManager;
import com.belnolix.oneblekit.Common.Manager.OBKBleManagerCallBack;
import com.belnolix.oneblekit.Common.Tools.OBKFormatTools;

import java.util.List;
import java.util.Map;

/**
 * The public methods only queue requests and return nothing, so every outcome, including failures,
 * reaches the caller through OBKApiRunCallBack.
 */
public class OBKApiRunning extends OBKApiBase {

    private final static String TAG = "OBKApiBikeComputer";

    /**
     * API回调
     */
    protected OBKApiRunCallBack m_apiRunCallBack ;

    /**
     * 蓝牙回调(将Ble详细指令信息转化成用户看懂的信息)，用户不可用
     */
    protected OBKBleManagerCallBack m_bleManagerCallBack = initBleManagerCallBack() ;

    /**
     * 构造函数
     * @param context                               上下文
     * @param obkApiRunCallBack          回调
     */
    public OBKApiRunning(Context context, OBKApiRunCallBack obkApiRunCallBack) {
        m_apiRunCallBack = obkApiRunCallBack;
        // The same callback object is also stored in the inherited base field, so code in
        // OBKApiBase reports through the callback the caller supplied.
        m_apiBaseCallBack = m_apiRunCallBack ;
        // Field initializers run before the constructor body, so m_bleManagerCallBack is already
        // built when the manager receives it here.
        m_bleManager = new OBKBleManager(context, m_bleManagerCallBack);
        // The bike-computer type matches the OBKBikeComputerCmdId ordinals that every request in
        // this class sends.
        m_bleManager.setDeviceType(OBKBleDeviceType.BleBikeComputer);
    }

    /**
     * 设置跑步状态
     */
    public void setRunStatus(FitcareBle.Running_Control_Info controlInfo){
        // Commands are identified by enum ordinal, so the order of the OBKBikeComputerCmdId
        // constants must stay in step with what the manager expects.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerStartRunning.ordinal(),controlInfo);
    }

    /**
     * 获取设备信息
     */
    public void getDeviceInformation(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetDeviceInfo.ordinal(),null);
    }

    /**
     * 设置Utc
     */
    public void setUtc(FitcareBle.UtcInfo utc){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostUtcInfo.ordinal(),utc);
    }

    /**
     * 重置设备
     */
    public void resetDevice(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostReset.ordinal(),null);
    }

    /**
     * 获取设备可用内存
     */
    public void getAvailableStorage(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetStorage.ordinal(),null);
    }

    /**
     * 获取历史记录
     */
    public void getHistory(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetHistory.ordinal(),null);
    }

    /**
     * 获取fit 列表
     */
    public void getFitList(){
        // The fit list is fetched like any other device file, by a fixed name through the generic
        // GetFile command; the reply comes back later through bleResultData.
        FitcareBle.FileGetReq.Builder filegetbuilder = FitcareBle.FileGetReq.newBuilder();
        filegetbuilder.setFileName("filelist.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),filegetbuilder.build());
    }

    /**
     * 获取fit文件
     */
    public void getFitFileData(String fileName){
        // The caller-supplied name is sent unchanged, so it should be an entry taken from the fit
        // list.
        FitcareBle.FileGetReq.Builder filegetbuilder = FitcareBle.FileGetReq.newBuilder();
        filegetbuilder.setFileName(fileName);
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),filegetbuilder.build());
    }

    /**
     * 删除文件
     */
    public void deleteFile(String fileName){
        FitcareBle.FileDeleteReq.Builder fileDeleteBuilder = FitcareBle.FileDeleteReq.newBuilder();
        fileDeleteBuilder.setFileName(fileName);
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostDeleteFile.ordinal(),fileDeleteBuilder.build());
    }

    /**
     * 获取设置信息
     */
    public void getSettingJson(){
        // This shares the "Setting.json" name with resetSettingJson and setSettingInfo, so all
        // three act on the same device file.
        FitcareBle.FileGetReq.Builder filegetbuilder = FitcareBle.FileGetReq.newBuilder();
        filegetbuilder.setFileName("Setting.json");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),filegetbuilder.build());
    }

    /**
     * 重置设置信息
     */
    public void resetSettingJson(){
        FitcareBle.FileDeleteReq.Builder fileDeleteBuilder = FitcareBle.FileDeleteReq.newBuilder();
        fileDeleteBuilder.setFileName("Setting.json");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostDeleteFile.ordinal(),fileDeleteBuilder.build());
    }

    /**
     * 发送设置信息
     * @param map 设置信息
     */
    public void setSettingInfo(Map<String,Object> map){
        // The map is serialized to bytes first, so the declared size is the encoded byte count and
        // not the number of map entries.
        byte[] bleData = OBKFormatTools.mapToByte(map);
        OBKBikeComputerFile file = new OBKBikeComputerFile();
        file.setFileName("Setting.json");
        // The size is taken from the same array that is attached on the next line, which keeps the
        // declared length and the data in agreement.
        file.setSize(bleData.length);
        file.setFileData(bleData);
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostFileInfo.ordinal(),file);
    }

    /**
     * 停止发送文件
     */
    public void stopSendFile(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostStopFile.ordinal(),null);
    }

    /**
     * 获取文件状态
     */
    public void sendFileStatus(){
        // Despite the name, this only requests the status; the answer is delivered as
        // runSendFileStatus.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFileStatus.ordinal(),null);
    }

    /**
     * 获取调试信息文件
     */
    public void getDebugInfo(){
        FitcareBle.FileGetReq.Builder filegetbuilder = FitcareBle.FileGetReq.newBuilder();
        filegetbuilder.setFileName("debug_info.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),filegetbuilder.build());
    }

    /**
     * 以二进制流方式发送文件
     * @param supportFile 文件二进制编码
     * @param providerId 文件名称
     */
    public void uploadSupportFile(byte[] supportFile, String providerId){
        // A null supportFile fails with a NullPointerException when its length is read for
        // setSize.
        OBKBikeComputerFile file = new OBKBikeComputerFile();
        file.setFileName(providerId);
        file.setSize(supportFile.length);
        file.setFileData(supportFile);
        // This is the only upload here that sets the big-file flag; setSettingInfo leaves it at
        // its default.
        file.setBigFile(true);
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostFileInfo.ordinal(),file);
    }

    /**
     * 获取设备支持功能
     */
    public void getSupportFunction(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFunction.ordinal(),null);
    }

    /**
     * 获取设备用户信息
     */
    public void getCustomerInfo(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetCustomer.ordinal(),null);
    }

    /**
     * 获取设备已经连接过的传感器
     */
    public void getAllSensorInDevice(){
        // The known-sensor list and the scan results below are both read back as named files
        // rather than through dedicated commands.
        FitcareBle.FileGetReq.Builder filegetbuilder = FitcareBle.FileGetReq.newBuilder();
        filegetbuilder.setFileName("SensorDevice.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),filegetbuilder.build());
    }

    /**
     * 扫描配件
     */
    public void scanSensorSwitch(FitcareBle.SensorSearchReq sensorSearchReq){
        // The scan is started or stopped by this request, and its results are collected separately
        // with getScanningSensor.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerScanDevice.ordinal(),sensorSearchReq);
    }

    /**
     * 获取扫描到的传感器
     */
    public void getScanningSensor(){
        FitcareBle.FileGetReq.Builder filegetbuilder = FitcareBle.FileGetReq.newBuilder();
        filegetbuilder.setFileName("SensorSearch.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),filegetbuilder.build());
    }

    /**
     * 保存传感器
     */
    public void saveSensor(FitcareBle.SensorSaveReq sensorSaveReq){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerSaveDevice.ordinal(),sensorSaveReq);
    }

    /**
     * 切换传感器
     */
    public void switchSensor(FitcareBle.SensorUsedReq sensorUsedReq){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerOffDevice.ordinal(),sensorUsedReq);
    }

    /**
     * 校准功率传感器
     */
    public void checkPowerSwitch(FitcareBle.SensorPowerCalibReq sensorPowerCalibReq){
        // Calibration is only started here; getPowerResult has to be called afterwards to read the
        // result.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerCheckPower.ordinal(),sensorPowerCalibReq);
    }

    /**
     * 获取功率传感器校准结果
     */
    public void getPowerResult(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerResultPower.ordinal(),null);
    }

    /**
     * 初始化设备回调
     */
    private OBKBleManagerCallBack initBleManagerCallBack() {
        // The anonymous class reads m_apiRunCallBack only when an event fires, so it does not
        // matter that this runs from a field initializer before the constructor assigns the
        // callback.
        return new OBKBleManagerCallBack() {
            @Override
            public void bleConnectError(String error, OBKBleManager bleManager) {
                m_apiRunCallBack.bleConnectError(error,OBKApiRunning.this);
            }

            @Override
            public void bleConnectStatus(OBKBleDeviceStatus status, OBKBleManager bleManager) {
                // On a new connection, device info is requested before isConnected is updated and
                // before the caller is notified; the reply arrives later as runDeviceInfo.
                if(status == OBKBleDeviceStatus.BleConnected){
                    getDeviceInformation();
                }
                isConnected = isBleConnected(status);
                m_apiRunCallBack.bleConnectStatus(status,OBKApiRunning.this);
            }

            @Override
            public void bleConnectDevice(BluetoothDevice bluetoothDevice, OBKBleManager bleManager) {
                // The device is only stored for the inherited state and is not forwarded to the
                // caller.
                bleDevice = bluetoothDevice;
            }

            @Override
            public void bleConnectLog(String logString, OBKBleManager bleManager) {
                m_apiRunCallBack.bleConnectLog(logString,OBKApiRunning.this);
            }

            @Override
            public void bleResultData(Object o, int i, OBKBleManager bleManager) {
                // The int is used directly as an index into the result enum, so a value outside
                // its range throws ArrayIndexOutOfBoundsException, and ids with no matching branch
                // are dropped without any callback.
                BikeComputerResultId id = BikeComputerResultId.values()[i];
                if(id == BikeComputerResultId.BikeResultDeviceInfo){
                    m_apiRunCallBack.runDeviceInfo((FitcareBle.DeviceInfo) o,OBKApiRunning.this);
                }else if(id == BikeComputerResultId.BikeResultGetStorage){
                    m_apiRunCallBack.runAvailableStorage((FitcareBle.StorageGetRsp) o,OBKApiRunning.this);
                }else if(id == BikeComputerResultId.BikeResultFitList){
                    // The raw List is passed through unchecked, so its element type depends on
                    // what the manager produced.
                    m_apiRunCallBack.runFitList((List)o,OBKApiRunning.this);
                }else if(id == BikeComputerResultId.BikeResultFitData){
                    m_apiRunCallBack.runFitData((OBKBikeComputerFile)o,OBKApiRunning.this);
                }else if(id == BikeComputerResultId.BikeResultFitDataProgress){
                    OBKBikeComputerFile file = (OBKBikeComputerFile)o;
                    int process = 0;
                    if(file.getSize() != 0){
                        // Progress is the percentage of bytes received so far, using integer
                        // division. For example, 500 of 2000 bytes gives 100*500/2000 = 25. The
                        // size check guards against division by zero, and a size of 0 reports 0.
                        process = 100 * file.getFileData().length / file.getSize();
                    }
                    // If more data arrives than the declared size, for example 2100 of 2000 bytes
                    // (105), the value is capped at 100.
                    if(process > 100){
                        process = 100;
                    }
                    m_apiRunCallBack.runFitDataProgress(process,file.getFileName(),OBKApiRunning.this);
                }else if(id == BikeComputerResultId.BikeResultFileNotExist){
                    m_apiRunCallBack.runFilenNotExist((String)o,OBKApiRunning.this);
                }else if(id == BikeComputerResultId.BikeResultFileStatus){
                    // The payload is not read, and the status is always reported as true.
                    m_apiRunCallBack.runSendFileStatus(true,OBKApiRunning.this);
                }else if(id == BikeComputerResultId.BikeResultDownFileOK){
                    OBKBikeComputerFile file = (OBKBikeComputerFile)o;
                    // startByte carries the outcome of the transfer: 0 means failed, 1 means OK
                    // and 3 means the file does not exist. Any other value, such as 2, produces no
                    // callback at all.
                    if(file.getStartByte() == 0){
                        m_apiRunCallBack.runDownloadResult(OBKFileResultStatus.FileResultFailed,file.getFileName(),OBKApiRunning.this);
                    }else if(file.getStartByte() == 1){
                        m_apiRunCallBack.runDownloadResult(OBKFileResultStatus.FileResultOK,file.getFileName(),OBKApiRunning.this);
                    }else if(file.getStartByte() == 3){
                        m_apiRunCallBack.runDownloadResult(OBKFileResultStatus.FileResultNoExist,file.getFileName(),OBKApiRunning.this);
                    }
                }else if(id == BikeComputerResultId.RunResultInformation){
                    m_apiRunCallBack.runningData((FitcareBle.RunningInfo)o,OBKApiRunning.this);
                }
            }

            @Override
            public void bleBaseResultData(Object o, int i, OBKBleManager bleManager) {
                // Result ids handled by the base class go to the inherited baseResultData, which
                // receives this class's callback so shared results reach the same listener.
                baseResultData(o,i,m_apiRunCallBack);
            }
        };
    }
}
