/*
 * Connects the app to a BB16 bike computer over Bluetooth through the OBKApiBikeComputer library,
 * and passes its connection state, firmware version, serial number and stored FIT activity files
 * to the app's listeners. One shared instance owns the API object and a single callback object.
 * Public methods send requests, and the library answers later through that callback, which updates
 * shared fields such as deviceMac, deviceSn, isConnected and currentDeviceRecord. Serial number
 * and record list requests are resent on RxJava timers until an answer arrives or a retry limit is
 * reached. A record is fetched by getOneRecord, its progress is reported, and it is written to a
 * FIT file on an IO thread before the record listener is told.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector.bb16Connector;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.BaseConnector;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorConnectListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorRecordListener;
import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.util.DateUtils;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.belnolix.oneblekit.BikeComputer.API.OBKApiBikeComputer;
import com.belnolix.oneblekit.BikeComputer.API.OBKApiBikeComputerCallBack;
import com.belnolix.oneblekit.BikeComputer.API.OBKBikeSensor;
import com.belnolix.oneblekit.BikeComputer.Class.FitcareBle;
import com.belnolix.oneblekit.BikeComputer.Protocol.Protocol.OBKBikeComputerFile;
import com.belnolix.oneblekit.Common.API.OBKApiBase;
import com.belnolix.oneblekit.Common.API.OBKBleBaseInfo;
import com.belnolix.oneblekit.Common.Devices.OBKBleDeviceStatus;
import com.belnolix.oneblekit.Common.Devices.OBKFileResultStatus;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class BB16Connector extends BaseConnector {

    private static final String TAG = "BB16Connector";

    /**
     * Parses record file names, which are a local timestamp in the form yyyyMMddHHmmss, into start
     * times. SimpleDateFormat uses the default time zone, so the start times depend on the phone's
     * zone.
     */
    private final SimpleDateFormat fileIdFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    /**
     * Firmware version as last reported by the device, with every "V" removed. It stays null until
     * the deviceFirmware callback has run once.
     */
    public String deviceFirmware;

    /**
     * Process-wide singleton. Only the Context from the first getInstance call is ever passed to
     * the API.
     */
    private static BB16Connector instance;

    private OBKApiBikeComputer apiBike;
    private OBKApiBikeComputerCallBack apiBikeComputerCallBack;
    /**
     * Model tag such as "BB16_2" or "BB16_3". It decides whether the serial number gets a model
     * prefix.
     */
    private String connectDeviceType;

    private Disposable readDeviceSnDisposable;
    private Disposable readListDisposable;
    /**
     * Counts serial number requests in the current polling run and is reset to 0 each time a new
     * run starts.
     */
    private int readDeviceSnTimes = 0;

    private ConnectorConnectListener connectListener;
    private ConnectorRecordListener recordListener;

    private boolean isConnected;
    private boolean isConnecting = false;
    private boolean onEnterDfu = false;

    private Disposable saveFitDisposable;
    /**
     * Record currently being downloaded, set by getOneRecord. It lets progress callbacks turn a
     * percentage into bytes, and its start time names the saved file.
     */
    private DeviceRecordListItem currentDeviceRecord;

    /**
     * Serial number as reported to listeners, possibly with a model prefix. It is used to pick the
     * folder where FIT files are saved.
     */
    private String deviceSn;
    private String deviceMac;
    private String deviceName;
    private String recordFitName;


    private boolean disConnectByHand = true;//是否是手动断开的,手动断开的不能重连

    private Disposable reConnectDisposable;
    /**
     * Reconnect attempt counter. Each attempt waits 20 seconds times this value.
     */
    private int currentConnectTimes = 0;

    /**
     * The callback must exist before initApi, because the API object takes it in its constructor.
     */
    private BB16Connector(Context context) {
        apiBikeComputerCallBack = initApiBikeComputerCallBack();
        initApi(context);
    }

    /**
     * Synchronized, so concurrent first calls cannot create two API objects and register two
     * receivers.
     */
    public static synchronized BB16Connector getInstance(Context context) {
        if (instance == null) {
            instance = new BB16Connector(context);
        }
        return instance;
    }

    public void setConnectListener(ConnectorConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setRecordListener(ConnectorRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    /**
     * Only takes effect when no device MAC is held. A new device cannot replace a held one until a
     * disconnect or enterDfu clears deviceMac.
     */
    public void setDevice(String connectDeviceType, String deviceName, String deviceMac) {

        if (this.deviceMac == null) {
            this.deviceName = deviceName;
            this.deviceMac = deviceMac;
            this.connectDeviceType = connectDeviceType;
        }
    }


    private void initApi(Context context) {
        apiBike = new OBKApiBikeComputer(context, apiBikeComputerCallBack);
        // Registers the API's Bluetooth receiver for the life of the singleton. Nothing in this
        // class unregisters it.
        apiBike.registerBleListenerReceiver();
    }

    /**
     * Builds the one callback through which the library reports every result. Only connection,
     * firmware, serial number and FIT file events are acted on, and the other overrides are left
     * empty.
     */
    private OBKApiBikeComputerCallBack initApiBikeComputerCallBack() {
        return new OBKApiBikeComputerCallBack() {
            @Override
            public void bleConnectError(String errorStr, OBKApiBase api) {
                if (connectListener != null)
                    connectListener.onError(errorStr, 0);
            }

            @Override
            public void bleConnectStatus(OBKBleDeviceStatus status, OBKApiBase api) {
                LogUtil.e(TAG, "bleConnectStatus is " + status);
                // BleConnecting sets isConnecting, which makes connect() ignore further calls
                // until BleConnected arrives or clearConnector/enterDfu resets it.
                if (status == OBKBleDeviceStatus.BleConnecting) {
                    isConnecting = true;
                } else if (status == OBKBleDeviceStatus.BleConnected) {
                    isConnecting = false;
                    isConnected = true;
                    if (connectListener != null) {
                        // The listener is told of the connection only after a 200 ms pause.
                        new Thread(() -> {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            connectListener.onDeviceConnected();
                        }).run();
                    }
                } else if (status == OBKBleDeviceStatus.BleDisconnected) {
                    // A disconnect forgets the MAC, name and serial number. This lets setDevice
                    // accept a new device, and it makes readDeviceSn query the device again next
                    // time.
                    isConnected = false;
                    deviceMac = null;
                    deviceName = null;
                    deviceSn = null;
                    LogUtil.d(TAG, "bleConnectStatus is BleDisconnected");
                    if (connectListener != null) {
                        connectListener.onDeviceDisconnected();
                    }
                } else if (status == OBKBleDeviceStatus.BleReconnect) {

                } else if (status == OBKBleDeviceStatus.BleTurnOn) {

                } else if (status == OBKBleDeviceStatus.BleTurnOff) {

                }
            }

            @Override
            public void bleOtaCustomerName(String bleName, OBKApiBase api) {

            }

            @Override
            public void deviceBaseInfo(OBKBleBaseInfo deviceInfo, OBKApiBase api) {

            }

            @Override
            public void deviceManufacturerName(String manufactureName, OBKApiBase api) {

            }

            @Override
            public void deviceModelString(String modelNumberString, OBKApiBase api) {

            }

            @Override
            public void deviceHardware(String hardwareVersion, OBKApiBase api) {

            }

            @Override
            public void deviceSoftware(String softwareVersion, OBKApiBase api) {

            }

            @Override
            public void deviceFirmware(String firmwareVersion, OBKApiBase api) {
                LogUtil.d(TAG, "deviceFirmware " + firmwareVersion);
                // Strips every "V" before reporting, so "V1.2.3" is passed on as "1.2.3".
                deviceFirmware=firmwareVersion.replace("V","");
                if(connectListener!=null)
                    connectListener.onFirmwareVersion(deviceFirmware);
            }

            @Override
            public void deviceSerialNumber(String serialNumber, OBKApiBase api) {
                LogUtil.d(TAG, "deviceSerialNumber " + serialNumber);
                // For the BB16_2 and BB16_3 models, the trimmed serial number gets a model prefix.
                // For example, " 12345 " on BB16_2 becomes "BB16_2_12345". Other models keep the
                // bare trimmed value.
                if (connectDeviceType.equals("BB16_2") || connectDeviceType.equals("BB16_3")) {
                    deviceSn = connectDeviceType + "_" + serialNumber.trim();
                } else {
                    deviceSn = serialNumber.trim();
                }
                // Reports right away. A running readDeviceSn poll sees deviceSn is set on its next
                // tick and stops.
                onReadSn();
            }

            @Override
            public void deviceSystemData(byte[] systemData, OBKApiBase api) {

            }

            @Override
            public void bleMacAddress(Object address, OBKApiBase api) {

            }

            @Override
            public void bleVersion(Object bootloaderVersion, OBKApiBase api) {

            }

            @Override
            public void bleConnectLog(String log, OBKApiBase api) {

            }

            @Override
            public void bikeSupportFunction(FitcareBle.BikeComputerDeviceFuncInfo deviceFuncInfo, OBKApiBikeComputer apiBikeComputer) {
            }

            @Override
            public void bikeSettingResult(boolean success, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeSendFileStatus(boolean success, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeAllSensorInfo(List<Object> allSensorInfos, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeAvailableStorage(FitcareBle.StorageGetRsp storageGetRsp, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeFitList(List<OBKBikeComputerFile> computerFiles, OBKApiBikeComputer apiBikeComputer) {
                LogUtil.d(TAG, "bikeFitList size:" + computerFiles.size());
                // Setting this flag is what stops the getRecordListDevice poll on its next tick.
                hasGetRecordList = true;
                onReceivedFitList(computerFiles);
            }

            @Override
            public void bikeNotifyObjectID(FitcareBle.ObjectIdNotSupportPushReq pushReq, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeUploadProgress(int uploadProgress, String filename, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeDownloadResult(OBKFileResultStatus result, String filename, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeUploadResult(OBKFileResultStatus result, String filename, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeFitData(OBKBikeComputerFile computerFile, OBKApiBikeComputer apiBikeComputer) {
                LogUtil.d(TAG, "bikeFitData :" + computerFile.getFileName());
                // Uses the record's start time string, not the device file name, as the id of the
                // saved file. The record is then cleared, so any later progress events for it are
                // no longer reported.
                saveFitToDevice(currentDeviceRecord.getStartTimeDisplayImpact(),computerFile.getFileData());
                currentDeviceRecord=null;
            }

            @Override
            public void bikeFitDataProgress(int progress, String filename, OBKApiBikeComputer apiBikeComputer) {
                LogUtil.d(TAG, "bikeFitDataProgress progress:" + progress + "%");
                // Turns the percent into a fraction. For example, progress 40 on a record of 50000
                // bytes gives 0.4 × 50000 = 20000 bytes, reported as the bytes read so far.
                double  prcent= progress/100.0d;
                if(currentDeviceRecord!=null) {
                    long currentSize = (long) ((currentDeviceRecord.recordSize) * prcent);
                    if (recordListener != null) {
                        recordListener.onReadRecordSingleProgress(filename, currentSize);
                    }
                }
            }

            @Override
            public void bikeFilenNotExist(String filename, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeDebugInfo(String log, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikePowerResult(FitcareBle.SensorPowerCalibStatusGetRsp sensorPowerCalibStatusGetRsp, OBKApiBikeComputer apiBikeComputer) {

            }

            @Override
            public void bikeScanOver(FitcareBle.SensorSearchReq sensorSearchReq, OBKApiBikeComputer apiBikeComputer) {
            }

            @Override
            public void bikeScanSensorInfo(List<OBKBikeSensor> list, OBKApiBikeComputer apiBikeComputer) {
            }

            @Override
            public void bikeComputerInfo(FitcareBle.DeviceInfo deviceInfo, OBKApiBikeComputer apiBikeComputer) {
            }

            @Override
            public void bikeSettingInfo(Map<String, Object> map, OBKApiBikeComputer apiBikeComputer) {
            }

            @Override
            public void deviceBattery(int i, OBKApiBase obkApiBase) {
            }

            @Override
            public void bikeCustomerInfo(FitcareBle.CustomerInfoGetRsp customerInfoGetRsp, OBKApiBikeComputer apiBikeComputer) {

            }
        };
    }


    @Override
    public boolean isConnected(String mac) {
        // Returns true only when the given MAC matches the held device and the connected flag is
        // set. An empty held MAC always gives false.
        if (StringUtil.isEmpty(deviceMac)) return false;
        if (deviceMac.equals(mac)) {
            return isConnected;
        } else {
            return false;
        }
    }

    @Override
    public void connect(String... datas) {
        if (apiBike == null) {
            LogUtil.e(TAG, "apiBike==null");
            return;
        }
        if (datas.length != 2) {
            LogUtil.e(TAG, "参数传递有误");
            return;
        }
        String mac = datas[0];
        String name = datas[1];
        // Ignored while a connection attempt is in progress, so repeated taps do not start
        // overlapping connects.
        if (isConnecting) return;
        LogUtil.e(TAG, "mac==" + mac);
        LogUtil.e(TAG, "name==" + name);
        // Switching to a different MAC first drops the current link and clears the serial number,
        // so the old device's number is not reported for the new one.
        if (!StringUtil.isEmpty(deviceMac)) {
            if (!deviceMac.equals(mac)) {
                deviceSn = "";
                apiBike.disconnectBle();
            }
        }
        // The MAC and name are stored before the name check. A call with an empty name therefore
        // replaces the held device without connecting.
        this.deviceMac = mac;
        this.deviceName = name;
        if (StringUtil.isEmpty(deviceName)) {
            return;
        }
        apiBike.connectBluetooth(mac);
        LogUtil.e(TAG, "connecting");
    }

    /**
     * 重连，等待时间逐次递增
     */
    private void reConnect() {
        // Runs only when the last disconnect was not made by hand. disConnect and enterDfu set the
        // flag to block reconnecting.
        if (!disConnectByHand) {
            LogUtil.e(TAG, "reConnect.....");
            if (apiBike != null && !isConnected) {
                // The counter wraps after exceeding 15, so the wait grows from 0 to 300 seconds
                // and then starts again at 0. For example, with the counter at 2 the timer waits
                // 40 s and the log shows 0.67 minutes.
                if (currentConnectTimes > 15) {
                    currentConnectTimes = 0;
                }
                //每次递增20秒
                int spacesTime = 20;
                long time = currentConnectTimes * spacesTime;
                LogUtil.e(TAG, PublicUtils.doubleRound(time / 60.0, 2) + "分钟后进行重连");
                // Cancels any pending timer first, so at most one reconnect is scheduled at a
                // time.
                disposeDisposable(reConnectDisposable);
                reConnectDisposable = Observable.timer(time, TimeUnit.SECONDS)
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(aLong -> reConnectDevice());
                currentConnectTimes++;
            } else {
                disposeDisposable(reConnectDisposable);
            }

        }
    }

    /**
     * Fired by the reconnect timer on the main thread. It connects through a BluetoothDevice
     * looked up from the held MAC, and does nothing once the MAC has been cleared.
     */
    private void reConnectDevice() {
        if (StringUtil.isEmpty(deviceMac)) return;
        if (apiBike != null && !isConnected) {
            LogUtil.e(TAG, "----reConnectDevice ");
            BluetoothDevice remoteDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(deviceMac);
            apiBike.connectBluetooth(remoteDevice);
        } else {
            LogUtil.e(TAG, "----reConnectDevice ");
            disposeDisposable(reConnectDisposable);
        }
    }

    @Override
    public void disConnect() {
        LogUtil.e(TAG, "----disConnecting");
        // Marks the disconnect as manual before asking the API to drop the link, which stops
        // reConnect from scheduling new attempts.
        disConnectByHand = true;
        apiBike.disconnectBle();
    }

    public void readDeviceFirmwareVersion() {
        apiBike.readFirmwareVersion();
    }

    /**
     * Answers from the cached serial number when there is one. Otherwise it polls the device,
     * first after 100 ms and then every 2 s. If a poll is already running it does not start
     * another.
     */
    public void readDeviceSn() {
        if (!StringUtil.isEmpty(deviceSn)) {
            onReadSn();
        } else {
            if (readDeviceSnDisposable != null && !readDeviceSnDisposable.isDisposed())
                return;
            readDeviceSnTimes = 0;
            readDeviceSnDisposable = Observable.interval(100, 2000, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> {
                        if (!StringUtil.isEmpty(deviceSn)) {
                            disposeDisposable(readDeviceSnDisposable);
                        } else {
                            // The count is raised before the check, so at most four requests are
                            // sent: the fourth tick reaches 4 > 3 and ends the poll. The poll also
                            // ends as soon as deviceSn is filled in.
                            readDeviceSnTimes++;
                            if (apiBike != null)
                                apiBike.readSerialNumber();
                            if (readDeviceSnTimes > 3) {
                                disposeDisposable(readDeviceSnDisposable);
                            }
                        }
                    });
        }
    }

    /**
     * Called from readDeviceSn and from the serial number callback. The connect listener must be
     * set when either runs.
     */
    private void onReadSn() {
        connectListener.onReadSerialNumber(deviceSn);
    }

    /**
     * Turns the device's file list into record items for the listener. Each id is the file name
     * without ".fit", and its start time is parsed from that id.
     */
    private void onReceivedFitList(List<OBKBikeComputerFile> list) {
        ArrayList<DeviceRecordListItem> list1 = new ArrayList<>();
        DeviceThreeUtil.getLocalTimeZone();
        // Walks the device list backwards, so the listener gets the records in reverse of the
        // order the device sent them.
        for (int i = list.size() - 1; i >= 0; i--) {
            OBKBikeComputerFile file = list.get(i);
            String id = file.getFileName().replace(".fit", "");
            long startTime = DateUtils.string2Milliseconds(id, fileIdFormat);
            LogUtil.e(TAG, "16 TIME:" + startTime);
            LogUtil.e(TAG, "16 fileId:" + id);
            list1.add(new DeviceRecordListItem(id, startTime, file.getSize()));
        }
        if (recordListener != null)
            recordListener.onGetRecordList(list1);
    }

    /**
     * Shared between the record list poll and the bikeFitList callback. The callback sets it to
     * true, and getRecordList resets it.
     */
    boolean hasGetRecordList=false;
    int tryGetRecordListTimes=0;
    /**
     * With this limit, the poll sends at most five list requests. The sixth tick only stops the
     * poll.
     */
    static final int MaxTryGetRecordListTimes=5;

    public void getRecordList() {
        LogUtil.e(TAG, "getRecordList");
        // Does nothing unless a device is connected. Otherwise it resets the received flag and the
        // attempt count before a new poll starts.
        if (apiBike == null || !isConnected) {
            LogUtil.e(TAG, "getRecordList fail, may dm lost or not connect");
            return;
        }
        hasGetRecordList=false;
        tryGetRecordListTimes=0;
        getRecordListDevice();
    }

    private void getRecordListDevice() {
        // The first request goes out after 1 s and then every 2 s. Each tick first raises the
        // attempt count, then stops if the list has arrived or the count is above the limit, and
        // otherwise asks again.
        readListDisposable = Observable.interval(1000, 2000, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(aLong ->{
                    this.tryGetRecordListTimes+=1;
                    if(this.hasGetRecordList){
                        disposeDisposable(readListDisposable);
                    }else{
                        if(this.tryGetRecordListTimes> MaxTryGetRecordListTimes){
                            disposeDisposable(readListDisposable);
                        }else{
                            LogUtil.e(TAG, "getRecordListDevice --" + tryGetRecordListTimes);
                            apiBike.getFitList();
                        }
                    }
                });
    }



    /**
     * Must run before the device sends data, because the progress and data callbacks read
     * currentDeviceRecord to size progress and to name the saved file.
     */
    public  void getOneRecord(DeviceRecordListItem deviceRecordListItem){
        currentDeviceRecord=deviceRecordListItem;
        getOneRecordFun(convertId2FileName(deviceRecordListItem.recordFileId));
    }

    private void getOneRecordFun(String filename){
        apiBike.getFitFileData(filename);
    }

    /**
     * 读取数据之后保存Fit文件,文件名
     *
     * @param fileId 文件名
     */
    private void saveFitToDevice(String fileId,byte[] data) {
        disposeDisposable(saveFitDisposable);
        // Writes the bytes on an IO thread to the folder for deviceSn, named "sportRecord_" plus
        // the id plus ".fit". The path is then passed to the record listener on the main thread.
        // The previous save is disposed first, so only the newest save reports completion.
        saveFitDisposable = Observable.create(emitter -> {
            LogUtil.e(TAG, "开始存储fit");
            recordFitName = GibikeUtils.getRecordDevicePathFit(deviceSn) + "sportRecord_" + fileId + ".fit";
            File fitFile = new File(recordFitName);
            FileOutputStream fos = new FileOutputStream(fitFile);
            BufferedOutputStream bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.close();
            fos.close();
            LogUtil.e(TAG, "存储fit完毕 " + recordFitName);
            emitter.onNext(recordFitName);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(filename -> {
                    recordListener.onReadRecordSingleComplete(fileId, (String) filename);
                });
    }

    /**
     * Marks the disconnect as manual and clears local connection state at once, without waiting
     * for a disconnect callback, so setDevice and connect treat the connector as empty after the
     * device enters OTA mode.
     */
    public void enterDfu() {
        disConnectByHand = true;
        apiBike.enterOtaMode();
        isConnecting = false;
        isConnected = false;
        deviceMac = null;
        deviceName = null;
        deviceSn = null;
    }

    /**
     * 入口方法
     */
    public void toDeleteActivityFitFile(String id) {
        // Sends one delete request by file name and reports onDeleteRecord straight away, without
        // waiting for a reply from the device.
        if (apiBike == null) return;
        LogUtil.e(TAG, "id==" + id);
        String fileName = convertId2FileName(id);
        apiBike.deleteFile(fileName);
        if (recordListener != null)
            recordListener.onDeleteRecord();
    }

    //删除fit文件
    int deletingIdIndex;
    /**
     * Holds the caller's list itself, not a copy, so the clear() at the end also empties the
     * caller's list.
     */
    List<String> toDeletedFitIds;

    public void toDeleteActivityFitFileList(List<String> list) {
        this.toDeletedFitIds = list;
        deletingIdIndex = 0;
        toDeleteActivityFitFileNext();
    }

    /**
     * Once the index reaches the list size, it sets the index to -1, empties the list and reports
     * that the batch is finished. An empty list finishes at once. Otherwise it deletes the entry
     * at the current index.
     */
    private void toDeleteActivityFitFileNext() {
        if (deletingIdIndex >= toDeletedFitIds.size()) {
            deletingIdIndex = -1;
            toDeletedFitIds.clear();
            if (recordListener != null) {
                recordListener.onDeleteRecordListFinished();
            }
        } else {
            toDeleteActivityFitFile(toDeletedFitIds.get(deletingIdIndex));
        }
    }


    /**
     * Removes every ".fit" in the name, not only a trailing one. It is the reverse of
     * convertId2FileName for plain ids.
     */
    public static String convertFilename2Id(String filename) {
        return filename.replace(".fit", "");
    }

    public static String convertId2FileName(String id) {
        return id + ".fit";
    }

    public static String getDeviceDisplayName() {
        return "BB16";
    }
    /**
     * 重置设备 将设备状态重置到工厂模式
     */
    public void resetDevice() {
        apiBike.resetDevice();
    }

    /**
     * Safe to call with null or an already disposed handle, which is why callers pass fields that
     * may never have been set.
     */
    private void disposeDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Resets the connector when its screen goes away. It drops any pending batch delete and the
     * current record, disconnects if connected, clears the flags and detaches both listeners, so
     * later callbacks no longer reach the UI through those listeners.
     */
    public void clearConnector() {

        deletingIdIndex = -1;
        if (toDeletedFitIds != null) {
            toDeletedFitIds.clear();
        }
        currentDeviceRecord = null;
        if (apiBike != null && isConnected) {
            apiBike.disconnectBle();
        }
        isConnected = false;
        isConnecting = false;
        connectListener = null;
        recordListener = null;
    }

}
