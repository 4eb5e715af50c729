/*
 * Wraps a Bluetooth manager for a bike computer. Each public request method packs an optional
 * protobuf or file payload and hands it to the manager with a command enum ordinal. Replies come
 * back asynchronously through the callback built in initBleManagerCallBack, which casts each
 * result by its id and forwards it to the app's callback. Device files are read and written by
 * name through one generic get-file command and one post-file-info command. Sensor scanning and
 * power calibration share a single java.util.Timer that polls every 3 seconds, counts elapsed
 * seconds in m_timeNo and sends a stop once the caller's timeout is passed, so only one of the two
 * can run at a time. On each new connection, the first software-version reply decides whether to
 * shrink the packet size for an older device or to go on and request device information.
 */
package com.belnolix.oneblekit.BikeComputer.API;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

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
import com.belnolix.oneblekit.Common.Protocol.BleInformationId;
import com.belnolix.oneblekit.Common.Tools.OBKFormatTools;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主要进行单车工业仪设备连接和对文件操作的API
 */
public class OBKApiBikeComputer extends OBKApiBase {
    private static final String TAG = OBKApiBikeComputer.class.getSimpleName();

    // 连接蓝牙设备时的回调对象
    protected OBKBleManagerCallBack m_bleManagerCallBack;
    //--------  回调对象
    // 获取连接状态、设备信息、状态变化等数据的回调对象
    protected OBKApiBikeComputerCallBack m_apiBikeComputerCallBack;

    // --------------------------
    // 获取扫描的传感器集合的定时器
    private Timer m_resultTimer;
    // 保存扫描传感器的的集合，过滤重复添加的传感器
    private List<OBKBikeSensor> m_sensorList;
    // 可以更新传感器的扫描超时时间的变量
    private FitcareBle.SensorSearchReq startSearchReq = null;
    // 可更新功率校准超时时间的变量
    FitcareBle.SensorPowerCalibReq m_powerInfo = null;
    // 更新扫描和检测功率的当前时间的累计，从而控制超时停止
    private int m_timeNo = 0;
    // 连接后首次收到软件版本号时，用来判断是否是BC26旧设备款，
    // 不是旧设备款则接着获取设备信息
    private boolean m_isFirstSoftVersion = true;

    /**
     * 设置初始化需要用到的回调对象
     * @param context 主要使用蓝牙相关操作涉及到Context上下文的
     * @param bikeComputerCallBack 获取连接状态、设备信息、状态变化等数据的回调对象
     */
    public OBKApiBikeComputer(Context context, OBKApiBikeComputerCallBack bikeComputerCallBack){

        // Created before any scan so addSensorList can always read it. It holds only the
        // de-duplicated sensors of the current scan and is emptied on every scanSensorSwitch call.
        m_sensorList = new ArrayList<>();
        // 设置获取连接状态、设备信息、状态变化等数据的回调对象
        m_apiBikeComputerCallBack = bikeComputerCallBack;
        // The same callback is also stored as the base-class callback, so replies handled by the
        // inherited baseResultData reach the app through the same object.
        m_apiBaseCallBack = bikeComputerCallBack;

        // 实例化连接蓝牙设备时的回调对象
        m_bleManagerCallBack = initBleManagerCallBack();

        // The manager callback must exist before this line, because the manager takes it at
        // construction and delivers every connection event and parsed reply through it.
        m_bleManager = new OBKBleManager(context, m_bleManagerCallBack);
        // Marks the manager as talking to a bike computer, set right after construction and before
        // any command can be issued through this object.
        m_bleManager.setDeviceType(OBKBleDeviceType.BleBikeComputer);
    }

    /**
     * 获取设备的设备信息数据
     */
    public void getDeviceInformation(){
        // Sends no payload; the answer arrives later in bleResultData as a device-info result, not
        // as a return value. It is also called automatically after the first software-version
        // reply on a connection, unless the older-device check matches.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetDeviceInfo.ordinal(),null);
    }

    /**
     * 给单车工业仪设置UTC时间的
     * @param utcInfo UTC时间相关的Protobuf类
     */
    public void setUtc(FitcareBle.UtcInfo utcInfo){
        // Passes the caller's protobuf unchanged as the payload; like every request here it
        // returns at once without waiting for the device.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostUtcInfo.ordinal(),utcInfo);
    }

    /**
     * 重启设备
     */
    public void resetDevice(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostReset.ordinal(),null);
    }

    /**
     * 查看可用内存的
     */
    public void getAvailableStorage(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetStorage.ordinal(),null);
    }
    /**
     * 获取精灵里面的所有骑行历史记录的
     */
    public void getHistory(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetHistory.ordinal(),null);
    }
    /**
     * 获取Fit文件保存列表
     */
    public void getFitList(){
        // The file list is read as a device file named filelist.txt through the generic get-file
        // command. The other file reads in this class use the same command and differ only in the
        // file name.
        FitcareBle.FileGetReq.Builder fileBuilder = FitcareBle.FileGetReq.newBuilder();
        fileBuilder.setFileName("filelist.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),fileBuilder.build());
    }
    /**
     * 获取Fit文件内容的
     * @param fileName fit文件的名字
     */
    public void getFitFileData(String fileName){
        FitcareBle.FileGetReq.Builder fileBuilder = FitcareBle.FileGetReq.newBuilder();
        fileBuilder.setFileName(fileName);
        // Nothing is returned here; replies for file reads are dispatched in bleResultData, where
        // download progress is turned into a percentage.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),fileBuilder.build());
    }
    /**
     * 删除fit文件的
     * @param fileName fit文件的名称
     */
    public void deleteFile(String fileName){
        FitcareBle.FileDeleteReq.Builder deleteBuilder = FitcareBle.FileDeleteReq.newBuilder();
        deleteBuilder.setFileName(fileName);
        // Deletion sends only a name with the post-delete-file command; resetSettingJson sends the
        // same request for Setting.json.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostDeleteFile.ordinal(),deleteBuilder.build());
    }
    /**
     * 获取设置文件的
     */
    public void getSettingJson(){
        FitcareBle.FileGetReq.Builder builder = FitcareBle.FileGetReq.newBuilder();
        builder.setFileName("Setting.json");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),builder.build());
    }
    /**
     * 重置设置文件的（删除设备里的Setting.json）
     */
    public void resetSettingJson(){
        FitcareBle.FileDeleteReq.Builder builder = FitcareBle.FileDeleteReq.newBuilder();
        builder.setFileName("Setting.json");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostDeleteFile.ordinal(),builder.build());
    }
    /**
     * 设置设备的配置信息
     * @param settingInfo 设置信息的总和
     */
    public void setSettingInfo(Map<String, Object> settingInfo){
        // Logs the entire settings map at error level on every call.
        Log.e(TAG, "setSettingInfo ---"+settingInfo.toString() );
        // The whole map is serialised to bytes by mapToByte and declared as a file whose size
        // equals that byte count.
        byte[] settingByte = OBKFormatTools.mapToByte(settingInfo);
        OBKBikeComputerFile bikeFile = new OBKBikeComputerFile();
        bikeFile.setFileName("Setting.json");
        bikeFile.setSize(settingByte.length);
        bikeFile.setFileData(settingByte);
        // Unlike uploadSupportFile, this file is not flagged as big. When an upload-finished reply
        // named Setting.json comes back, bleResultData reports both bikeSettingResult and the
        // generic bikeUploadResult.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostFileInfo.ordinal(),bikeFile);
    }

    /**
     * 停止发送文件数据的,
     * UI控制文件发送一部分终止发送
     */
    public void stopSendFile(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostStopFile.ordinal(),null);
    }

    /**
     * 获取文件发送状态的
     */
    public void sendFileStatus(){
        // The file-status branch of bleResultData handles the reply and always reports true,
        // whatever the reply object holds.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFileStatus.ordinal(),null);
    }

    /**
     * 获取debug_info.txt文件
     */
    public void getDebugInfo(){
        FitcareBle.FileGetReq.Builder builder = FitcareBle.FileGetReq.newBuilder();
        builder.setFileName("debug_info.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),builder.build());
    }

    /**
     * 上传文件的功能（按大文件方式发送）
     * @param fileData 上传的文件数据
     * @param fileName 上传的文件名字
     */
    public void uploadSupportFile(byte[] fileData,String fileName){
        OBKBikeComputerFile bikeFile = new OBKBikeComputerFile();
        bikeFile.setFileName(fileName);
        bikeFile.setSize(fileData.length);
        bikeFile.setFileData(fileData);
        // Marked as a big file, a flag that setSettingInfo leaves unset for its Setting.json
        // upload.
        bikeFile.setBigFile(true);
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerPostFileInfo.ordinal(),bikeFile);
    }

    /**
     * 获取设备支持的功能的
     */
    public void getSupportFunction(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFunction.ordinal(),null);
    }

    /**
     * 获取设备的Customer信息的
     */
    public void getCustomerInfo(){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetCustomer.ordinal(),null);
    }

    /**
     * 获取设备保存的传感器的
     */
    public void getAllSensorInDevice(){
        FitcareBle.FileGetReq.Builder fileBuilder = FitcareBle.FileGetReq.newBuilder();
        fileBuilder.setFileName("SensorDevice.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),fileBuilder.build());
    }

    /**
     * 扫描传感器设备的
     * @param searchReq 扫描传感器的protobuf类
     */
    public void scanSensorSwitch(FitcareBle.SensorSearchReq searchReq){
        // Cleared on both start and stop, so a new scan never shows sensors from an earlier one
        // and the list is empty after a stop.
        m_sensorList.clear();
        // Start and stop differ only in the timer handling. Start resets the elapsed counter,
        // saves the request for its timeout and sensor type, and begins polling before the command
        // is sent. Stop resets the counter and cancels polling.
        if(searchReq.getSearchType() == FitcareBle.SearchType.SEARCH_TYPE_START){
            m_timeNo=0;
            startSearchReq = searchReq;
            // Starting here also cancels any running power-calibration polling, because both
            // features share m_resultTimer and m_timeNo.
            startTimer();
            m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerScanDevice.ordinal(),searchReq);
        }else {
            m_timeNo=0;
            cancelTimer();
            m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerScanDevice.ordinal(),searchReq);
        }
    }
    // 开始扫描传感器计时器操作
    private void startTimer(){
        // Any previous timer is cancelled first so two polling tasks never run at once. A
        // cancelled Timer cannot be rescheduled, so a new one is created below.
        cancelTimer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's own thread every 3 seconds, and m_timeNo grows by 3
                // per poll, so it approximates elapsed seconds. With a timeout of 10, polls happen
                // at 3, 6, 9 and 12 seconds (counter 0, 3, 6, 9). The stop is sent at 15 seconds,
                // when the counter reads 12.
                if(m_timeNo > startSearchReq.getSearchTimeout()) {
                    cancelTimer();
                    // The stop request copies the sensor type and timeout of the saved start
                    // request.
                    FitcareBle.SensorSearchReq.Builder builder = FitcareBle.SensorSearchReq.newBuilder();
                    builder.setSensorType(startSearchReq.getSensorType());
                    builder.setSearchType(FitcareBle.SearchType.SEARCH_TYPE_STOP);
                    builder.setSearchTimeout(startSearchReq.getSearchTimeout());
                    // Going through scanSensorSwitch also clears m_sensorList and resets m_timeNo.
                    // bikeScanOver is then reported with the saved start request, on the timer
                    // thread rather than the caller's thread.
                    scanSensorSwitch(builder.build());
                    // 设置扫描的结束的回调对象的
                    m_apiBikeComputerCallBack.bikeScanOver(startSearchReq,OBKApiBikeComputer.this);
                }else{
                    // Each poll asks for the current scan file. Results come back asynchronously
                    // and are merged by addSensorList, so the counter advances without waiting for
                    // a reply.
                    getScanningSensor();
                    m_timeNo = m_timeNo + 3;
                }
            }
        };

        m_resultTimer = new Timer();
        // First run after 3 seconds, then every 3 seconds. The step of 3 inside the task must
        // match this period for m_timeNo to track seconds.
        m_resultTimer.schedule(timerTask,3000,3000);
    }
    // 取消扫描传感器的计时器
    private void cancelTimer(){
        // Null only before the first start. The reference is kept after cancelling, and cancelling
        // an already-cancelled Timer has no further effect, so repeated calls are harmless.
        if(m_resultTimer != null){
            m_resultTimer.cancel();
        }
    }
    /**
     * 获取扫描传感器的，获取当前扫描设备的数据的，
     */
    public  void getScanningSensor(){
        FitcareBle.FileGetReq.Builder builder = FitcareBle.FileGetReq.newBuilder();
        // Reads the device's current scan results as a file. The scan timer calls this on every
        // tick, and callers may also call it directly.
        builder.setFileName("SensorSearch.txt");
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerGetFile.ordinal(),builder.build());
    }

    /**
     * 设置保存传感器的
     * @param saveReq 保存传感器的protobuf类
     */
    public void saveSensor(FitcareBle.SensorSaveReq saveReq){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerSaveDevice.ordinal(),saveReq);
    }
    /**
     * 开启或关闭传感器的连接的
     * @param sensorUsedReq 开启或关闭传感器的protobuf类
     */
    public void switchSensor(FitcareBle.SensorUsedReq sensorUsedReq){
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerOffDevice.ordinal(),sensorUsedReq);
    }
    /**
     * 检测或取消检测功率传感器
     * @param powerReq 检测功率传感器的protobuf类
     */
    public void checkPowerSwitch(FitcareBle.SensorPowerCalibReq powerReq){
        // Mirrors scanSensorSwitch but keeps its request in m_powerInfo and leaves m_sensorList
        // alone. Starting calibration cancels a running scan timer, since both share m_resultTimer
        // and m_timeNo.
        if(powerReq.getCalibType() == FitcareBle.PowerCalibType.POWER_CALIB_TYPE_START) {
            m_timeNo = 0;
            m_powerInfo = powerReq;
            startPowerTimer();
            m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerCheckPower.ordinal(), powerReq);
        }else {
            m_timeNo=0;
            cancelTimer();
            m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerCheckPower.ordinal(),powerReq);
        }
    }
    // 检测功率传感器的计时器
    private void startPowerTimer(){
        cancelTimer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // With no saved start request, the polling simply stops.
                if(m_powerInfo != null){
                    // Uses the same 3-second counting as the scan timer. With a timeout of 6,
                    // results are polled at 3, 6 and 9 seconds (counter 0, 3, 6), and the stop
                    // goes out at 12 seconds, when the counter reads 9.
                    if(m_timeNo > m_powerInfo.getCalibTimeout()){
                        cancelTimer();
                        // The stop keeps the original bike index and timeout. Going through
                        // checkPowerSwitch resets the counter and cancels the timer again.
                        FitcareBle.SensorPowerCalibReq.Builder builder = FitcareBle.SensorPowerCalibReq.newBuilder();
                        builder.setBikeIndex(m_powerInfo.getBikeIndex());
                        builder.setCalibType(FitcareBle.PowerCalibType.POWER_CALIB_TYPE_STOP);
                        builder.setCalibTimeout(m_powerInfo.getCalibTimeout());
                        checkPowerSwitch(builder.build());
                        // A timeout is reported to the app as a failed result with calibration
                        // value 0. This result is built locally rather than received, and it is
                        // delivered on the timer thread.
                        FitcareBle.SensorPowerCalibStatusGetRsp.Builder statusBuilder = FitcareBle.SensorPowerCalibStatusGetRsp.newBuilder();
                        statusBuilder.setCalibValue(0);
                        statusBuilder.setIsSuccess(false);
                        // 设置检测传感器功率的结果回调对象
                        m_apiBikeComputerCallBack.bikePowerResult(statusBuilder.build(),OBKApiBikeComputer.this);

                    }else {
                        // Polls for the calibration result; only a successful reply, handled in
                        // the power branch of bleResultData, ends the wait early.
                        getPowerResult();
                        m_timeNo = m_timeNo + 3;
                    }
                }else {
                    cancelTimer();
                }
            }
        };

        m_resultTimer = new Timer();
        m_resultTimer.schedule(timerTask,3000,3000);
    }
    /**
     * 检测功率的结果数据的
     */
    public void getPowerResult(){
        // Sends no payload; the answer is handled in the power-result branch of bleResultData.
        m_bleManager.receiveApiCmd(OBKBikeComputerCmdId.BikeComputerResultPower.ordinal(),null);
    }

    /**
     * 解析蓝牙对象展示产品的功能格式的回调参数初始化
     *
     * @return 返回连接蓝牙设备时的回调对象
     */
    private OBKBleManagerCallBack initBleManagerCallBack()
    {
        // Every event from the manager enters here. Most are passed to the app callback with this
        // API object in place of the manager, while connection status, device and version events
        // also update this object's state.
        return new OBKBleManagerCallBack() {
            /**
             * 连接设备出现错误时的回调
             * @param errorString 错误信息
             */
            @Override
            public void bleConnectError(String errorString, OBKBleManager bleManager) {
                m_apiBikeComputerCallBack.bleConnectError(errorString,OBKApiBikeComputer.this);
            }

            /**
             * 获取当前连接状态的
             * @param bleStatus 当前设备连接状态
             */
            @Override
            public void bleConnectStatus(OBKBleDeviceStatus bleStatus, OBKBleManager bleManager) {
                // On a fresh connection the software version is requested first; its reply,
                // handled in bleBaseResultData, decides the next step.
                if(bleStatus == OBKBleDeviceStatus.BleConnected)
                {
                    // 单车工业仪首先需要获取软件版本号来判断是否是BC26旧设备款
                    readSoftwareVersion();
                }

                // isConnected is the inherited flag. It is updated before the app callback below
                // fires, so it is already current when the app is notified.
                isConnected = isBleConnected(bleStatus);
                if(!isConnected)
                {
                    // Reset so the next connection again treats its first version reply as the
                    // older-device check.
                    m_isFirstSoftVersion = true;
                    // 如果设备不是连接状态，则直接停止当前的功率计时器或扫描传感器的计时器。
                    cancelTimer();
                }
                // 获取蓝牙当前状态的回调对象
                m_apiBikeComputerCallBack.bleConnectStatus(bleStatus,OBKApiBikeComputer.this);

            }

            @Override
            public void bleConnectDevice(BluetoothDevice bleDevice, OBKBleManager bleManager) {
                // Stored so isDeviceBC26Older can read the Bluetooth name. Until this arrives,
                // that check sees null and treats the device as not old.
                OBKApiBikeComputer.this.bleDevice = bleDevice;
            }

            @Override
            public void bleConnectLog(String log, OBKBleManager bleManager) {
                m_apiBikeComputerCallBack.bleConnectLog(log,OBKApiBikeComputer.this);
            }

            /**
             * 获取蓝牙对象展示产品的功能格式的回调参数初始化
             * @param resultObject 需要解析的对象
             * @param resultId 解析的对象的ID
             * @param bleManager SDK内实例化对象
             */
            @Override
            public void bleResultData(Object resultObject, int resultId, OBKBleManager bleManager) {
                // The id indexes the result enum by ordinal, so both sides must share the same
                // enum order, and an id outside its range throws ArrayIndexOutOfBoundsException.
                // Each branch casts resultObject to the type that id carries, so a mismatched
                // object fails with ClassCastException.
                BikeComputerResultId info = BikeComputerResultId.values()[resultId];
                if(info == BikeComputerResultId.BikeResultDeviceInfo) {
                    // 获取设备信息
                    m_apiBikeComputerCallBack.bikeComputerInfo((FitcareBle.DeviceInfo)resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultGetStorage) {
                    // 获取设备可用储存
                    m_apiBikeComputerCallBack.bikeAvailableStorage((FitcareBle.StorageGetRsp)resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultFitList) {
                    // 获取设备里Fit文件列表
                    m_apiBikeComputerCallBack.bikeFitList((List<OBKBikeComputerFile>) resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultSettingJson) {
                    // 获取设备里Setting.json 文件中内容
                    m_apiBikeComputerCallBack.bikeSettingInfo((Map<String, Object>) resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultDebugInfo) {
                    // 获取设备里 Debug信息
                    m_apiBikeComputerCallBack.bikeDebugInfo((String) resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultFitData) {
                    // 获取fit 文件结束时的时回调 获取数据
                    m_apiBikeComputerCallBack.bikeFitData((OBKBikeComputerFile) resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultFitDataProgress) {
                    // 获取fit 文件进度
                    OBKBikeComputerFile bikeFile = (OBKBikeComputerFile) resultObject;
                    // Percent of the declared size received so far, using integer division: 2048
                    // of 8192 bytes gives 25. A size of 0 leaves it at 0 instead of dividing by
                    // zero, and values above 100 are capped.
                    int progress = 0;
                    if(bikeFile.getSize() != 0) {
                        progress = bikeFile.getFileData().length*100/bikeFile.getSize();
                    }
                    if(progress > 100) progress = 100;
                    m_apiBikeComputerCallBack.bikeFitDataProgress(progress,bikeFile.getFileName(),OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultFileNotExist) {
                    // 下载文件时没有该文件的
                    m_apiBikeComputerCallBack.bikeFilenNotExist((String) resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultFileStatus) {
                    // 文件发送状态的回调的
                    m_apiBikeComputerCallBack.bikeSendFileStatus(true,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultUpFileOK) {
                    // 发送文件结束时的状态,获取数据
                    OBKBikeComputerFile rspBikeFile = (OBKBikeComputerFile) resultObject;
                    // For Setting.json the settings callback fires first, and the generic upload
                    // callback below then fires for the same reply.
                    if(rspBikeFile.getFileName().equals("Setting.json")) {
                        // 发送配置信息，是否发送成功
                        if (rspBikeFile.getStartByte() == 1) {
                            m_apiBikeComputerCallBack.bikeSettingResult(true, OBKApiBikeComputer.this);
                        } else {
                            m_apiBikeComputerCallBack.bikeSettingResult(false, OBKApiBikeComputer.this);
                        }
                    }
                    // startByte is used as a status code here: 0 failed, 1 succeeded, 2 already on
                    // the device. Any other value produces no upload callback.
                    if(rspBikeFile.getStartByte() == 0) {
                        // 发送文件失败的回调的
                        m_apiBikeComputerCallBack.bikeUploadResult(OBKFileResultStatus.FileResultFailed, rspBikeFile.getFileName(), OBKApiBikeComputer.this);
                    } else if (rspBikeFile.getStartByte() == 1) {
                        // 发送文件成功的回调的
                        m_apiBikeComputerCallBack.bikeUploadResult(OBKFileResultStatus.FileResultOK, rspBikeFile.getFileName(), OBKApiBikeComputer.this);
                    } else if (rspBikeFile.getStartByte() == 2) {
                        // 设备里已经存在该文件的
                        m_apiBikeComputerCallBack.bikeUploadResult(OBKFileResultStatus.FileResultIsExist, rspBikeFile.getFileName(), OBKApiBikeComputer.this);
                    }
                } else if (info == BikeComputerResultId.BikeResultGetFunction) {
                    // 获取设备功能支持情况的回调的
                    m_apiBikeComputerCallBack.bikeSupportFunction((FitcareBle.BikeComputerDeviceFuncInfo)resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultGetSupport) {
                    // 当前不支持的Object ID对象
                    m_apiBikeComputerCallBack.bikeNotifyObjectID((FitcareBle.ObjectIdNotSupportPushReq)resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultGetCustomer) {
                    // 获取Customer简单信息的回调的
                    m_apiBikeComputerCallBack.bikeCustomerInfo((FitcareBle.CustomerInfoGetRsp)resultObject,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultLocalSensor) {
                    // 获取本地传感器文件的回调
                    String localStr = (String) resultObject;
                    // The device text becomes one map per bike with the keys bikeName and
                    // bikeSensor. Text that does not fit the layout yields an empty list, which is
                    // still passed on.
                    List<Object> sensorList = analyLocalSensor(localStr);
                    // 获取本地传感器文件的回调,观察从设备返回的数据解析出来数据的对象
                    m_apiBikeComputerCallBack.bikeAllSensorInfo(sensorList,OBKApiBikeComputer.this);
                } else if (info == BikeComputerResultId.BikeResultScanDevice) {
                    // 解析扫描到的传感器数据, 保存扫描传感器数据的信息
                    String scanStr = (String) resultObject;
                    // Each poll's parsed lines are merged into m_sensorList rather than replacing
                    // it, so sensors seen in earlier polls of the same scan stay listed.
                    List<OBKBikeSensor> sensorList = analyScanSensor(scanStr);
                    addSensorList(sensorList);
                }
                else if (info == BikeComputerResultId.BikeResultPower) {
                    // 校准功率的结果数据的
                    FitcareBle.SensorPowerCalibStatusGetRsp powerCalibStatusGetRsp = (FitcareBle.SensorPowerCalibStatusGetRsp)resultObject;
                    // Replies that are not successful are ignored here, so polling goes on until
                    // success or until the timer's own timeout reports failure.
                    if(powerCalibStatusGetRsp.getIsSuccess()){
                        // m_powerInfo is null only if no calibration was started; the success
                        // result is still passed on then, but no stop is sent.
                        if(m_powerInfo != null) {
                            cancelTimer();
                            FitcareBle.SensorPowerCalibReq.Builder builder = FitcareBle.SensorPowerCalibReq.newBuilder();
                            builder.setBikeIndex(m_powerInfo.getBikeIndex());
                            builder.setCalibType(FitcareBle.PowerCalibType.POWER_CALIB_TYPE_STOP);
                            builder.setCalibTimeout(m_powerInfo.getCalibTimeout());
                            checkPowerSwitch(builder.build());
                        }
                        // 设置检测传感器功率的结果回调对象
                        m_apiBikeComputerCallBack.bikePowerResult(powerCalibStatusGetRsp,OBKApiBikeComputer.this);

                    }
                } else if (info == BikeComputerResultId.BikeResultUpFileProgress) {
                    // 发送文件进度
                    OBKBikeComputerFile rspBikeFile = (OBKBikeComputerFile) resultObject;
                    int progress = 0;
                    if(rspBikeFile.getSize() != 0) {
                        // Upload progress treats startByte as the count of bytes already sent:
                        // startByte 3000 of size 12000 gives 25. A size of 0 gives 0, and the
                        // result is capped at 100.
                        progress = rspBikeFile.getStartByte()*100/rspBikeFile.getSize();
                    }
                    if(progress > 100) progress = 100;
                    m_apiBikeComputerCallBack.bikeUploadProgress(progress,rspBikeFile.getFileName(),OBKApiBikeComputer.this);

                } else if (info == BikeComputerResultId.BikeResultDownFileOK) {
                    // 文件下载的回调的
                    OBKBikeComputerFile rspBikeFile = (OBKBikeComputerFile) resultObject;

                    // startByte again carries a status: 0 failed, 1 succeeded, 3 file missing. A
                    // value of 2, or any other value, produces no download callback.
                    if(rspBikeFile.getStartByte() == 0) {
                        // 下载文件失败
                        m_apiBikeComputerCallBack.bikeDownloadResult(OBKFileResultStatus.FileResultFailed, rspBikeFile.getFileName(), OBKApiBikeComputer.this);
                    } else if (rspBikeFile.getStartByte() == 1) {
                        // 下载文件成功
                        m_apiBikeComputerCallBack.bikeDownloadResult(OBKFileResultStatus.FileResultOK, rspBikeFile.getFileName(), OBKApiBikeComputer.this);
                    } else if (rspBikeFile.getStartByte() == 3) {
                        // 设备里没有该文件
                        m_apiBikeComputerCallBack.bikeDownloadResult(OBKFileResultStatus.FileResultNoExist,rspBikeFile.getFileName(), OBKApiBikeComputer.this);
                    }
                }
            }

            /**
             * 公共信息数据的回调
             * @param resultObject 返回的数据对象
             * @param resultId 返回当前数据对象的ID（此需要SDK内定义）
             * @param bleManager SDK内实例化对象
             */
            @Override
            public void bleBaseResultData(Object resultObject, int resultId, OBKBleManager bleManager) {
                // Looked up by ordinal as in bleResultData, so an out-of-range id throws here too.
                BleInformationId information = BleInformationId.values()[resultId];
                if(information == BleInformationId.BleInfoSoftVersion )
                {
                    // 软件版本号
                    String softVersion = (String) resultObject;
                    // Only the first version reply per connection is consumed here and not
                    // forwarded. Later version replies, and every other id, go on to
                    // baseResultData.
                    if(m_isFirstSoftVersion)
                    {
                        m_isFirstSoftVersion = false;
                        // 先判断设备的蓝牙名，其次判断软件版本，确定是否是BC26旧设备款
                        if(isDeviceBC26Older(softVersion.toUpperCase()))
                        {
                            // 符合BC26旧设备款将蓝牙最大单包值改成500。
                            bleManager.setBleMaxMtu(500);
                        }else
                        {
                            // Newer devices go straight on to fetch device information; older ones
                            // do not request it at this point.
                            getDeviceInformation();
                        }
                        return ;
                    }
                }
                //  其他公共命令的回调对象
                baseResultData(resultObject,resultId,m_apiBikeComputerCallBack);
            }
        };
    }

    // 判断设备是否是BC26旧设备款：
    // 先判断设备的蓝牙名，其次判断软件版本是否以V1开头
    private boolean isDeviceBC26Older(String softVersion)
    {
        // Without a known device or name, the answer is false. Both tests must pass: the name must
        // start with one of two prefixes, and the version, already uppercased by the caller, must
        // start with V1. For example, the name bc26-01 becomes BC26-01 and the version v1.3
        // arrives as V1.3, so true is returned.
        if(bleDevice != null && bleDevice.getName() != null)
        {
            String bleName = bleDevice.getName().toUpperCase();
            if(bleName.startsWith("BC26-") || bleName.startsWith("LIMER-") ){
                if(softVersion.startsWith("V1"))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 保存扫描传感器数据的信息
     * @param sensorList1 保存扫描传感器数据的信息
     */
    private void addSensorList(List<OBKBikeSensor> sensorList1){
        Log.e(TAG, "addSensorList --- "+sensorList1.toString() );
        // Two BLE sensors match when their MAC byte arrays are equal by content, and two ANT+
        // sensors match when their ANT ids are equal. A BLE sensor never matches an ANT+ sensor. A
        // repeat within the same batch is also dropped, because earlier entries are already added
        // to m_sensorList when later ones are checked.
        for (int j = 0; j < sensorList1.size(); j++) {
            OBKBikeSensor sensor1 = sensorList1.get(j);
            boolean isRepet = false;
            for (int i = 0; i < m_sensorList.size(); i++) {
                OBKBikeSensor sensor2 = m_sensorList.get(i);
                if(sensor1.isBleAnt() && sensor2.isBleAnt()){
                    if(Arrays.equals(sensor1.getBleMac(),sensor2.getBleMac())) {
                        isRepet = true;
                        break;
                    }
                }else if(!sensor1.isBleAnt() && !sensor2.isBleAnt()) {
                    if (sensor1.getAntId() == sensor2.getAntId()) {
                        isRepet = true;
                        break;
                    }
                }
            }
            if(!isRepet){
                m_sensorList.add(sensor1);
            }
        }
        // The app is notified only once at least one sensor is known. It receives m_sensorList
        // itself, which later polls keep extending and scanSensorSwitch clears.
        if(m_sensorList.size() > 0) {
            m_apiBikeComputerCallBack.bikeScanSensorInfo(m_sensorList, OBKApiBikeComputer.this);
        }
    }

    /**
     * 解析本地文件保存的数据的
     * @param sensorStr 保存查询精灵本地传感器文件的文件内容
     */
    private List<Object> analyLocalSensor(String sensorStr){

        // Any text that does not match the expected layout returns this empty list rather than
        // null.
        List<Object> localList = new ArrayList<>();
        // 每个单车占一行名字加5行传感器
        int sensorSize = 5;
        if(sensorStr == null){
            return localList;
        }
        String deviceStr = sensorStr;
        // String.split drops trailing empty strings, so a final empty element appears only when
        // the whole text is empty. The last-line check below then discards it.
        String[] sensorStrArr = deviceStr.split("\r\n");

        if(sensorStrArr != null){
            List<String> strlist = new ArrayList<>();
            for (int i = 0; i < sensorStrArr.length; i++) {
                if(i == sensorStrArr.length-1){
                    String strSub = sensorStrArr[i];
                    strSub.replace(" ","");
                    if(strSub.length() > 0){
                        strlist.add(strSub);
                    }
                }else {
                    strlist.add(sensorStrArr[i]);
                }
            }

            // 一个单车解析处理的
            int bikeIndex = strlist.size() / (1+sensorSize);
            if(strlist.size() % (1+sensorSize) == 0) {
                int no = 0;
                for (int i = 0; i < bikeIndex; i++) {
                    Map<String, Object> bikeMap = new HashMap<>();
                    String bikeName = strlist.get(no);
                    // Colons are removed from the name line, so Bike 1: becomes Bike 1.
                    bikeName = bikeName.replace(":", "");
                    no = no + 1;
                    List<OBKBikeSensor> bikeList = new ArrayList<>();
                    for (int j = 0; j < sensorSize; j++) {
                        // A sensor line that does not parse yields null and is skipped, but it
                        // still uses its slot, so a bike can end up with fewer than five sensors.
                        // Bike numbers are 1-based in file order.
                        OBKBikeSensor sensor = analyLocalString(strlist.get(no));
                        if (sensor != null) {
                            sensor.setBikeNo(i + 1);
                            bikeList.add(sensor);
                        }
                        no = no + 1;
                    }
                    bikeMap.put("bikeName", bikeName);
                    bikeMap.put("bikeSensor", bikeList);
                    localList.add(bikeMap);
                }
            }
        }

        return localList;
    }
    /**
     * 解析本地文件保存的数据的
     * @param sensorStr 保存查询精灵本地传感器文件的数据的
     */
    private OBKBikeSensor analyLocalString(String sensorStr){
        if(sensorStr == null){
            return null;
        }
        OBKBikeSensor sensor = null;

        // With limit 4, any extra commas land in a fourth part, so requiring exactly three parts
        // rejects lines with more or fewer fields and returns null. For a line such as
        // HR:ANT+,12345,USED, the type is HR, the ANT+ marker makes it an ANT sensor, 12345
        // becomes its ANT id, and the exact uppercase USED marks it in use.
        String[] deviceStr = sensorStr.split(",",4);
        if(deviceStr != null && deviceStr.length == 3){
            sensor = new OBKBikeSensor();
            for (int i = 0; i < deviceStr.length; i++) {
                String strSub = deviceStr [i];
                if(i == 0){
                    String strType = strSub.toUpperCase();
                    FitcareBle.SensorType sensorType =  getSensorType(strType);
                    sensor.setSensorType(sensorType);
                    if(strType.contains("ANT+")){
                        sensor.setBleAnt(false);
                    }else {
                        sensor.setBleAnt(true);
                    }
                    continue;
                }else if(i == 1){
                    if(sensor.isBleAnt()) {
                        String bleName = strSub;
                        sensor.setBleName(bleName);
                    }else {
                        // A non-numeric ANT id throws NumberFormatException, which is not caught
                        // here or in bleResultData.
                        int antId = Integer.valueOf(strSub);
                        sensor.setAntId(antId);
                    }
                    continue;
                }else if(i == 2){
                    if(strSub.equals("USED")){
                        sensor.setUsed(true);
                    }else {
                        sensor.setUsed(false);
                    }
                }

            }
        }
        return sensor;
    }
    /**
     * 解析扫描传感器数据的
     * @param sensorStr 扫描到的所有的到的数据的
     * @return 正确的数据列表集合
     */
    private List<OBKBikeSensor> analyScanSensor(String sensorStr){

        List<OBKBikeSensor> sensorList = new ArrayList<>();

        if(sensorStr == null){
            return sensorList;
        }

        String deviceStr = sensorStr;
        String[] sensorStrArr = deviceStr.split("\r\n");

        if(sensorStrArr != null){

            for (int i = 0; i < sensorStrArr.length; i++) {
                String scanStr = sensorStrArr[i];
                // Limit 5 with an exact count of 4 accepts only four-field lines. Other lines,
                // including blank ones, which split into a single part, are skipped without error.
                String[] deviceStr1 = scanStr.split(",",5);
                if(deviceStr1 != null && deviceStr1.length == 4){
                    OBKBikeSensor sensor = new OBKBikeSensor();

                    for (int j = 0; j < deviceStr1.length; j++) {
                        String strSub = deviceStr1 [j];
                        if(j == 0){
                            String strType = strSub.toUpperCase();
                            FitcareBle.SensorType sensorType =  getSensorType(strType);
                            sensor.setSensorType(sensorType);
                            if(strType.contains("ANT+")){
                                sensor.setBleAnt(false);
                            }else {
                                sensor.setBleAnt(true);
                            }
                            continue;
                        }else if(j == 1){
                            if(sensor.isBleAnt()) {
                                String bleName = strSub;
                                sensor.setBleName(bleName);
                            }else {
                                int antId = Integer.valueOf(strSub);
                                sensor.setAntId(antId);
                            }
                            continue;
                        }else if(j == 2){
                            // BLE传感器为MAC地址，ANT+传感器为传输类型
                            if(sensor.isBleAnt()){
                                // For BLE sensors the third field is a MAC string converted to
                                // bytes, which addSensorList later compares to find duplicates.
                                // For ANT+ sensors it is an integer transmission type.
                                byte[] macByte = OBKFormatTools.macStringToByte(strSub);
                                sensor.setBleMac(macByte);
                            }else {
                                int transType = Integer.valueOf(strSub);
                                sensor.setTransType(transType);
                            }

                        }else if(j == 3){
                            // The unit is removed case-insensitively by uppercasing first: -67dB
                            // becomes -67DB, then -67, and is stored as -67. Any non-numeric
                            // remainder throws NumberFormatException.
                            int rssi2 = Integer.valueOf(strSub.toUpperCase().replace("DB",""));
                            sensor.setRssi(rssi2);
                        }
                    }
                    sensorList.add(sensor);
                }
            }

        }


        return sensorList;
    }

    /**
     * 传感器类型的转换
     * @param str 判断传感器类型
     * @return 传感器类型
     */
    private FitcareBle.SensorType getSensorType(String str){
        // Only the part before the first colon decides the type. HR is the default, so an
        // unrecognised prefix, or an empty string (which splits into one empty part), counts as a
        // heart-rate sensor. BS_BC is compared as a whole word, so it is never taken for BS or BC;
        // POWER:BLE gives the power type.
        FitcareBle.SensorType sensorType =  FitcareBle.SensorType.SENSOR_TYPE_HR;
        String[] deviceStr = str.split(":");
        if(deviceStr.length > 0){
            String strType = deviceStr [0].toUpperCase();
            if(strType.equals("HR")){
                sensorType =  FitcareBle.SensorType.SENSOR_TYPE_HR;
            }else if(strType.equals("BC")){
                sensorType =  FitcareBle.SensorType.SENSOR_TYPE_BC;
            }else if(strType.equals("BS")){
                sensorType =  FitcareBle.SensorType.SENSOR_TYPE_BS;
            }else if(strType.equals("BS_BC")) {
                sensorType =  FitcareBle.SensorType.SENSOR_TYPE_BS_BC;
            }else if(strType.equals("POWER")) {
                sensorType =  FitcareBle.SensorType.SENSOR_TYPE_POWER;
            }
        }
        return sensorType;
    }
}
