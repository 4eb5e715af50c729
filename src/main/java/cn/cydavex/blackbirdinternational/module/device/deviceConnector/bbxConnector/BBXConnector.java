/*
 * Keeps a single BLE link to one device that talks through a UART-style service with an RX
 * characteristic (phone to device) and a TX characteristic (device to phone). connect() records
 * the target MAC. bleGattCallback accepts only that device, checks for the service, and after a
 * short delay turns on TX notifications; the link counts as ready only when notifyTXCallback
 * reports success. Incoming TX data goes to bbxCommand. bbxCommand sends its packets through
 * uartSender, which writes RX, and reports parsed results to commandListener, which forwards them
 * to whichever of the four listeners is set. currentBleDevice, deviceConnectStatus and
 * isRXTXSupport are shared state that decide whether writes are attempted at all.
 */
package cn.cydavex.blackbirdinternational.module.device.deviceConnector.bbxConnector;

import android.app.Application;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;
import android.content.Context;

import cn.cydavex.blackbirdinternational.module.device.bean.DeviceRecordListItem;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.BaseConnector;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorConnectListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorRecordListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.ConnectorSettingListener;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceSettings;
import cn.cydavex.blackbirdinternational.module.device.deviceConnector.DeviceUIPage;
import cn.cydavex.blackbirdinternational.module.device.helper.GibikeUtils;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleIndicateCallback;
import com.clj.fastble.callback.BleNotifyCallback;
import com.clj.fastble.callback.BleWriteCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.utils.HexUtil;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class BBXConnector extends BaseConnector {

    private static final String TAG = BBXConnector.class.getSimpleName();
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BBXConnector instance;

    // 链接状态-未链接
    private static final int CONNECT_STATE_DISCONNECTED = 0;
    // 链接状态-链接中
    private static final int CONNECT_STATE_CONNECTING = 1;
    // 链接状态-已链接
    private static final int CONNECT_STATE_CONNECTED = 2;
    // 工作状态-可以进行操作
    private static final int WORKING_STATE_IDLE = 0;
    // 工作状态-发送数据
    private static final int WORKING_STATE_SENDING = 1;
    // 工作状态-接收数据
    private static final int WORKING_STATE_RECEIVING = 2;

    /**
     * Service holding the two UART characteristics; isRXTXSupport requires it to be present.
     */
    public final static UUID RX_SERVICE_UUID = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Written by writeRXCharacteristic to send command packets to the device.
     */
    public final static UUID RX_CHAR_UUID = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    /**
     * Subscribed for notifications; every change is fed to bbxCommand.dataReceived.
     */
    public final static UUID TX_CHAR_UUID = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * DFU service and characteristic; enableDFUNotification and writeEnterDfu spell the same UUIDs
     * as string literals.
     */
    public final static UUID DFU_SERVICE_UUID = UUID.fromString("0000fe59-0000-1000-8000-00805f9b34fb");
    public final static UUID DFU_CHAR_UUID = UUID.fromString("8ec90003-f315-4f60-9fb8-838830daea50");

    private BleManager bleManager;
    private Context mContext;
    /**
     * Holds one of the CONNECT_STATE_* values; writeRXCharacteristic refuses to write unless it is
     * CONNECT_STATE_CONNECTED.
     */
    int deviceConnectStatus;
    /**
     * MAC of the pending connect; onConnectSuccess acts only on a device with this MAC, and the
     * field is cleared on success or failure.
     */
    String connectingDeviceMac;
    BleDevice currentBleDevice;
    /**
     * Result of isRXTXSupport for the current link; when false, no notification is enabled and
     * every write is refused.
     */
    boolean isRXTXSupport;

    /**
     * Type of the last command sent by getSN, getFirmwareVersion, getRecordList or
     * getRecordNumber; the other senders leave it unchanged.
     */
    BBXCommand.BBXCommandType currentCommand;

    ConnectorConnectListener connectListener;
    ConnectorSettingListener settingListener;
    ConnectorRecordListener recordListener;
    ConnectorSegmentListener segmentListener;

    // basic handler
    BBXCommand bbxCommand;

    /**
     * Serial number from the latest onReadSerialNumber; getSN keeps polling while it is empty.
     */
    private String deviceSn;
    private int readDeviceSnTimes;
    private Disposable readDeviceSnDisposable;

    /**
     * Milliseconds to wait after a connect succeeds before enabling TX notifications.
     */
    private final int Notify_Time_Delay = 500;

    /**
     * Java runs field initializers before this body, so uartSender and commandListener already
     * exist when initCommand hands them to BBXCommand.
     */
    private BBXConnector(Application application) {
        mContext = application;
        bleManager = BleManager.getInstance();
        bleManager.init(application);
        setBleManagerDefaultParameter();
        LogUtil.e(TAG, "BBXConnector INIT ");
        initCommand();
    }

    /**
     * Synchronized so concurrent first calls build only one instance; the argument is ignored once
     * the instance exists.
     */
    public static synchronized BBXConnector getInstance(Application application) {
        if (instance == null) {
            instance = new BBXConnector(application);
        }
        return instance;
    }

    /*初始化指令对象*/
    private void initCommand() {
        // Guard so the command handler, with its listener and sender wiring, is built only once.
        if (bbxCommand == null) {
            LogUtil.e(TAG, "initCommand INIT ");
            bbxCommand = new BBXCommand(mContext, uartSender, commandListener);
        }
    }

    public void setConnectListener(ConnectorConnectListener connectListener) {
        this.connectListener = connectListener;
    }

    public void setSettingListener(ConnectorSettingListener settingListener) {
        this.settingListener = settingListener;
    }

    public void setRecordListener(ConnectorRecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setSegmentListener(ConnectorSegmentListener segmentListener) {
        this.segmentListener = segmentListener;
    }

    private void setBleManagerDefaultParameter() {
        // Up to 3 reconnect attempts 3000 ms apart, a 9000 ms connect timeout, and a 5000 ms
        // timeout per GATT operation.
        bleManager.enableLog(true)
                .setReConnectCount(3, 3000)
                .setConnectOverTime(9000)
                .setOperateTimeout(5000);
    }

    public BleManager getBleManager() {
        return bleManager;
    }

    /**
     * Shared by every connect call; the MAC checks below keep callbacks for other devices from
     * changing the state.
     */
    final BleGattCallback bleGattCallback = new BleGattCallback() {
        @Override
        public void onStartConnect() {
            deviceConnectStatus = CONNECT_STATE_CONNECTING;
        }

        @Override
        public void onConnectFail(BleDevice bleDevice, BleException exception) {
            LogUtil.d(TAG, "onConnectFail");
            // A failed connect is reported as a disconnect; listeners get no separate failure
            // event.
            deviceConnectStatus = CONNECT_STATE_DISCONNECTED;
            connectingDeviceMac = null;
            if (connectListener != null) {
                connectListener.onDeviceDisconnected();
            }
        }

        @Override
        public void onConnectSuccess(BleDevice bleDevice, BluetoothGatt gatt, int status) {
            LogUtil.d(TAG, "onConnectSuccess");
            if (bleDevice == null) {
                return;
            }
            // Success for a device other than the requested one changes nothing, so
            // deviceConnectStatus keeps whatever value it had.
            if (bleDevice.getMac() != null && bleDevice.getMac().equals(connectingDeviceMac)) {
                deviceConnectStatus = CONNECT_STATE_CONNECTED;
                currentBleDevice = bleDevice;
                connectingDeviceMac = null;
                isRXTXSupport = isRXTXSupport(gatt);
                // Without the UART service no notification is enabled, so onDeviceConnected never
                // fires for this device, although isConnected() already returns true.
                if (isRXTXSupport) {
                    // The wait runs on a new thread so that this GATT callback returns at once. An
                    // interrupt during the sleep is ignored, and notifications are still enabled.
                    new Thread(() -> {
                        try {
                            Thread.sleep(Notify_Time_Delay);
                        } catch (Exception e) {
                        }
                        enableTXNotification(bleDevice);
                    }).start();
                }
            }
        }

        @Override
        public void onDisConnected(boolean isActiveDisConnected, BleDevice bleDevice, BluetoothGatt gatt, int status) {
            LogUtil.d(TAG, "onDisConnected");
            // Disconnects from other devices are ignored, so a stale callback cannot clear the
            // active device. This line dereferences bleDevice, and currentBleDevice only when set.
            if (currentBleDevice != null && bleDevice.getMac().equals(currentBleDevice.getMac())) {
                // Clearing the device first makes writeRXCharacteristic refuse any further packet,
                // even before the command handler is closed.
                currentBleDevice = null;
                deviceConnectStatus = CONNECT_STATE_DISCONNECTED;
                if (bbxCommand != null) {
                    bbxCommand.closeCommand();
                }
                if (connectListener != null) {
                    connectListener.onDeviceDisconnected();
                }
            }
        }
    };

    /**
     * Completes the connect sequence; only notification success makes the link count as connected
     * to listeners.
     */
    final BleNotifyCallback notifyTXCallback = new BleNotifyCallback() {
        @Override
        public void onNotifySuccess() {
            LogUtil.d(TAG, "onNotifySuccess");
            if (connectListener != null) {
                // Clears any serial from an earlier link and stops a leftover getSN poll, so the
                // next getSN starts fresh. This happens only when a connect listener is set.
                deviceSn = null;
                disposeDisposable(readDeviceSnDisposable);
                connectListener.onDeviceConnected();
            }
        }

        @Override
        public void onNotifyFailure(BleException exception) {
            LogUtil.e(TAG, "onNotifyFailure");
            if (connectListener != null) {
                // Notification failure is reported as an error with code -1, not as a disconnect.
                connectListener.onError("connect failed", -1);
            }
        }

        @Override
        public void onCharacteristicChanged(byte[] data) {
            LogUtil.d(TAG, "onCharacteristicChanged");
            LogUtil.d(TAG, "收到数据:" + data.length);
            // Each notification chunk is passed on in arrival order; BBXCommand does all parsing.
            bbxCommand.dataReceived(data);
        }
    };

    /**
     * Blocks the calling thread. Each try writes and then sleeps 20 ms; it stops after the first
     * try that writeRXCharacteristic accepts, or after 20 refused tries (about 400 ms), and the
     * packet is then dropped with no report. An interrupt ends the loop at once.
     */
    private ISendPackage uartSender = new ISendPackage() {
        @Override
        public void send(byte[] sendByte) {
            int sendTimes = 0;
            while (sendTimes < 20) {
                try {
                    // 写入数据
                    boolean isSend = writeRXCharacteristic(sendByte);
                    Thread.sleep(20);
                    if (isSend) {
                        break;
                    }
                    sendTimes++;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
            }
        }
    };

    /**
     * Relays every BBXCommand result to the matching listener group; a result for an unset group
     * is dropped.
     */
    final BBXCommandListener commandListener = new BBXCommandListener() {

        @Override
        public void onReadSerialNumber(String serialNumber) {
            if (connectListener != null) {
                // The serial is stored only inside this check, so without a connect listener getSN
                // never sees it and sends all of its requests.
                deviceSn = serialNumber;
                connectListener.onReadSerialNumber(serialNumber);
            }
        }

        @Override
        public void onReadFirmwareVersion(String firmwareVersion) {
            if (connectListener != null) {
                connectListener.onFirmwareVersion(firmwareVersion);
            }
        }

        @Override
        public void onGetRecordNumber(int number) {
            if (recordListener != null) {
                recordListener.onGetRecordNumber(number);
            }
        }

        @Override
        public void onGetRecordList(List<DeviceRecordListItem> records) {
            if (recordListener != null) {
                recordListener.onGetRecordList(records);
            }
        }

        @Override
        public void onReadRecordSingleProgress(String recordName, long progress) {
            if (recordListener != null) {
                recordListener.onReadRecordSingleProgress(recordName, progress);
            }
        }

        @Override
        public void onReadRecordSingleComplete(String recordName, String localFilePath) {
            if (recordListener != null) {
                recordListener.onReadRecordSingleComplete(recordName, localFilePath);
            }
        }

        @Override
        public void onReadPage(List<DeviceUIPage> uiPages) {
            if (settingListener != null) {
                settingListener.onReadPage(uiPages);
            }
        }

        @Override
        public void onWritePage(boolean success) {
            if (settingListener != null) {
                settingListener.onWritePage(success);
            }
        }

        @Override
        public void onReadWheelSize(int wheelSize) {
            if (settingListener != null) {
                settingListener.onReadWheelSize(wheelSize);
            }
        }

        @Override
        public void onWriteWheelSize(boolean success) {
            if (settingListener != null) {
                settingListener.onWriteWheelSize(success);
            }
        }

        @Override
        public void onReadHeartWarnValue(int value) {
            if (settingListener != null) {
                LogUtil.e(TAG, "heartAlarmValue:"+value);
                settingListener.onReadHeartWarnValue(value);
            }

        }

        @Override
        public void onWriteHeartWarnValue(boolean success) {
            if (settingListener != null) {
                settingListener.onWriteHeartWarnValue(success);
            }
        }

        @Override
        public void onReadDeviceSettings(DeviceSettings settings) {
            if (settingListener != null) {
                settingListener.onReadDeviceSettings(settings);
            }
        }

        @Override
        public void onWriteDeviceSettings(boolean success, int settingType) {
            if (settingListener != null) {
                settingListener.onWriteDeviceSettings(success, settingType);
            }
        }

        @Override
        public void onRestoreFactory(boolean success) {
            if (settingListener != null) {
                settingListener.onRestoreFactory(success);
            }
        }

        @Override
        public void onFormatData(boolean success) {
            if (settingListener != null) {
                settingListener.onFormatData(success);
            }
        }

        @Override
        public void onSendSegmentSuccess(String localPath) {
            if (segmentListener != null) {
                segmentListener.onSendSegmentSuccess(localPath);
            }
        }

        @Override
        public void onSendSegmentFail(String localPath, String errorReason, int errorCode) {
            if (segmentListener != null) {
                segmentListener.onSendSegmentFail(localPath, errorReason, errorCode);
            }
        }

        @Override
        public void onSendSegmentProgress(String localPath, int progress) {
            if (segmentListener != null) {
                segmentListener.onSendSegmentProgress(localPath, progress);
            }
        }

        @Override
        public void onReadSegmentList(List<Long> segmentIndexList) {
            if (segmentListener != null) {
                segmentListener.onReadSegmentList(segmentIndexList);
            }
        }

        @Override
        public void onDeleteSegmentResult(boolean success, int segmentIndex) {
            if (segmentListener != null) {
                segmentListener.onDeleteSegmentResult(success, segmentIndex);
            }
        }
    };

    @Override
    public void connect(String... mac) {
        connectingDeviceMac = mac[0];
        bleManager.connect(connectingDeviceMac, bleGattCallback);
    }

    @Override
    public boolean isConnected(String mac) {
        // Requires a matching MAC and CONNECTED status. That status is set before TX notifications
        // are enabled, so this can be true before onDeviceConnected fires.
        return currentBleDevice != null && currentBleDevice.getMac().equals(mac) && deviceConnectStatus == CONNECT_STATE_CONNECTED;
    }

    public boolean isConnected() {
        return currentBleDevice != null && deviceConnectStatus == CONNECT_STATE_CONNECTED;
    }

    @Override
    public void disConnect() {
        // Does nothing unless a device is connected; listeners are told about the disconnect
        // later, through onDisConnected.
        if (isConnected()) {
            bleManager.disconnect(currentBleDevice);
        }
    }

    public void disconnect(BleDevice bleDevice) {
        bleManager.disconnect(bleDevice);
    }

    public static String getDeviceDisplayName() {
        return "BB18";
    }

    /**
     * Subscribes to DFU indications on the current device. writeEnterDfu runs only after the
     * subscription succeeds, and a failure is only logged.
     */
    public void enterDFU() {
        enableDFUNotification(currentBleDevice);
    }

    /**
     * Polls for the serial with Observable.interval: first tick at 100 ms, then every 2000 ms.
     * Each tick with no serial counts up and sends a device-info request. Trace: counts 1, 2, 3
     * and 4 send at 100, 2100, 4100 and 6100 ms, and count 4 exceeds 3 and stops the poll, so at
     * most four requests go out. Once a serial is stored, the next tick stops the poll without
     * sending.
     */
    public void getSN() {
        if (bbxCommand != null && bbxCommand.canSendCommand()) {
            readDeviceSnTimes = 0;
            deviceSn = null;
            readDeviceSnDisposable = Observable.interval(100, 2000, TimeUnit.MILLISECONDS)
                    .subscribe(aLong -> {
                        LogUtil.e(TAG, "有没有Sn:" + deviceSn);
                        if (StringUtil.isEmpty(deviceSn)) {
                            readDeviceSnTimes += 1;
                            if (bbxCommand != null) {
                                currentCommand = BBXCommand.BBXCommandType.COMMAND_TYPE_DEVICE_INFO;
                                bbxCommand.sendGetDeviceInfo();
                            }
                            if (readDeviceSnTimes > 3) {
                                disposeDisposable(readDeviceSnDisposable);
                            }
                        } else {
                            disposeDisposable(readDeviceSnDisposable);
                        }
                    });
        }
    }

    /**
     * Like the methods just below, this sends only when bbxCommand reports it can take a new
     * command; otherwise the call silently does nothing.
     */
    public void getFirmwareVersion() {
        if (bbxCommand != null && bbxCommand.canSendCommand()) {
            currentCommand = BBXCommand.BBXCommandType.COMMAND_TYPE_DEVICE_INFO;
            bbxCommand.sendReadFirmwareVersion();
        }
    }

    public void getRecordList() {
        if (bbxCommand != null && bbxCommand.canSendCommand()) {
            currentCommand = BBXCommand.BBXCommandType.COMMAND_TYPE_GET_RECORD_LIST;
            bbxCommand.sendGetRecordList();
        }
    }

    public void getRecordNumber() {
        if (bbxCommand != null && bbxCommand.canSendCommand()) {
            currentCommand = BBXCommand.BBXCommandType.COMMAND_TYPE_GET_RECORD_NUMBER;
            bbxCommand.sendGetRecordNumber();
        }
    }

    /**
     * This and every sender after it skip the canSendCommand check and call bbxCommand directly,
     * and they leave currentCommand unchanged.
     */
    public void getOneRecord(int startLine, String fileName, String fileLength, long skipBlockNumber) {
        bbxCommand.sendGetRecord(startLine, fileName, fileLength, skipBlockNumber);
    }

    public void sendSegmentFile(String segmentName, String localPath) {
        bbxCommand.sendSegment(segmentName, localPath);
    }

    public void getSegmentList() {
        bbxCommand.sendGetSegmentList();
    }

    public void deleteSegment(String segmentIndex) {
        bbxCommand.sendDeleteSegment(segmentIndex);
    }

    public void readWheelSize() {
        bbxCommand.sendReadWheelSize();
    }

    public void writeWheelSize(int wheelSize) {
        bbxCommand.sendWriteWheelSize(wheelSize);
    }

    public void readHeartWarnValue() {
        bbxCommand.sendReadHeartWarnValue();
    }

    public void writeHeartWarnValue(int heartWarnValue) {
        bbxCommand.sendWriteHeartWarnValue(heartWarnValue);
    }

    public void readUIPage() {
        bbxCommand.sendReadUIPage();
    }

    public void writeUIPage(List<DeviceUIPage> uiPages) {
        bbxCommand.sendWriteUIPage(uiPages);
    }

    public void readDeviceSettings() {
        bbxCommand.sendReadDeviceSettings();
    }

    /**
     * Chooses the BBXCommand write for the DeviceSettings type. Any other type sends nothing, so
     * no onWriteDeviceSettings follows.
     */
    public void writeDeviceSettings(boolean enable, int settingType) {
        if (settingType == DeviceSettings.DeviceSettingAutoPause) {
            bbxCommand.sendWriteAutoPause(enable);
        } else if (settingType == DeviceSettings.DeviceSettingAutoRecord) {
            bbxCommand.sendWriteAutoRecord(enable);
        } else if (settingType == DeviceSettings.DeviceSettingAutoSleep) {
            bbxCommand.sendWriteAutoSleep(enable);
        }
    }

    public void restoreFactory() {
        bbxCommand.sendRecoverFactory();
    }

    public void formatDeviceData() {
        bbxCommand.sendFormatData();
    }

    /**
     * True only when the GATT has the RX service and that service has the TX characteristic; the
     * RX characteristic itself is not looked up.
     */
    private boolean isRXTXSupport(final BluetoothGatt gatt) {
        boolean defaultService = true;
        BluetoothGattService service = gatt.getService(RX_SERVICE_UUID);
        if (service == null) {
            defaultService = false;
        } else if (service.getCharacteristic(TX_CHAR_UUID) == null) {
            defaultService = false;
        }
        return defaultService;
    }

    private void enableTXNotification(BleDevice bleDevice) {
        // Success, failure and incoming data are all handled by notifyTXCallback.
        bleManager.notify(bleDevice, RX_SERVICE_UUID.toString(), TX_CHAR_UUID.toString(), notifyTXCallback);
    }

    private void enableDFUNotification(final BleDevice bleDevice) {
        bleManager.indicate(
                bleDevice,
                "0000FE59-0000-1000-8000-00805f9b34fb",
                "8ec90003-f315-4f60-9fb8-838830daea50",
                new BleIndicateCallback() {
                    @Override
                    public void onIndicateSuccess() {
                        LogUtil.e(TAG, "dfu------onIndicateSuccess");
                        writeEnterDfu();
                    }

                    @Override
                    public void onIndicateFailure(BleException exception) {
                        LogUtil.e(TAG, "onIndicateFailure" + exception.toString());
                    }

                    @Override
                    public void onCharacteristicChanged(byte[] data) {
                        // Incoming DFU data is only logged as hex.
                        LogUtil.e(TAG, "dfu---onCharacteristicChanged--" + GibikeUtils.bytesToHexString(data));
                    }
                });
    }

    /**
     * Writes the single byte 1 to the DFU characteristic of the current device; the outcome is
     * only logged.
     */
    private void writeEnterDfu() {
        byte[] bytes = new byte[1];
        bytes[0] = 1;
        bleManager.write(
                currentBleDevice,
                "0000FE59-0000-1000-8000-00805f9b34fb",
                "8ec90003-f315-4f60-9fb8-838830daea50",
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtil.d(TAG, "dfu onWriteSuccess " + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtil.d(TAG, "dfu onWriteFailure " + exception.getDescription());
                    }
                });
    }

    /**
     * Returns false only when there is no device, the link is not CONNECTED, or the UART service
     * is missing. Otherwise it returns true as soon as the write is handed to BleManager; a later
     * write failure is only logged, so uartSender does not retry it.
     */
    private boolean writeRXCharacteristic(byte[] bytes) {
        boolean isSend = false;
        if (currentBleDevice == null) {
            return isSend;
        }
        if (deviceConnectStatus != CONNECT_STATE_CONNECTED) {
            return isSend;
        }
        if (!isRXTXSupport) {
            return isSend;
        }
        bleManager.write(
                currentBleDevice,
                RX_SERVICE_UUID.toString(),
                RX_CHAR_UUID.toString(),
                bytes,
                new BleWriteCallback() {

                    @Override
                    public void onWriteSuccess(int current, int total, byte[] justWrite) {
                        LogUtil.d(TAG, "onWriteSuccess " + HexUtil.formatHexString(justWrite));
                    }

                    @Override
                    public void onWriteFailure(BleException exception) {
                        LogUtil.d(TAG, "onWriteFailure " + exception.getDescription());
                    }
                });
        isSend = true;
        return isSend;
    }

    /**
     * Null-tolerant and safe to call twice, which notifyTXCallback and the getSN poll rely on.
     */
    private void disposeDisposable(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

}
