/*
 * Records a bike ride in the background. It takes GPS fixes, accelerometer samples and BLE sensor
 * readings (heart rate, cadence, speed, power), feeds them into a RecordComputer, and reports
 * progress through broadcasts to the ride page, a foreground notification and spoken summaries.
 * Commands arrive as in-app broadcasts handled by RecordServiceReceiver, or over the IRideService
 * binder for team location and voice settings. The usual order is an init command, which creates
 * the location listener and the computer, then start, pause/resume and stop or cancel;
 * startRecording does nothing while the computer is null. A once-a-minute Rx timer checks for GPS
 * timeout, refreshes the notification and uploads team positions. A ride left unfinished can be
 * recovered in onCreate from saved preferences.
 */
package cn.cydavex.blackbirdinternational.module.ride.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothGatt;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PatternMatcher;
import android.os.PowerManager;
import android.os.RemoteException;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import cn.cydavex.blackbirdinternational.IRideService;
import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.app.AppApplication;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.constant.ride.AbstractServiceCommand;
import cn.cydavex.blackbirdinternational.module.book.adapter.RouteBookHelper;
import cn.cydavex.blackbirdinternational.module.book.bean.RouteBookNode;
import cn.cydavex.blackbirdinternational.module.device.bean.DeviceConnect;
import cn.cydavex.blackbirdinternational.module.device.helper.BLKBlueToothCadenceInfo;
import cn.cydavex.blackbirdinternational.module.device.helper.fast.DeviceBleHelper;
import cn.cydavex.blackbirdinternational.module.device.helper.fast.DeviceBleListener;
import cn.cydavex.blackbirdinternational.module.record.bean.Record;
import cn.cydavex.blackbirdinternational.module.record.helper.LinearRegression;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideActivity;
import cn.cydavex.blackbirdinternational.module.ride.activity.RideScreenActivity;
import cn.cydavex.blackbirdinternational.module.ride.helper.RecordComputer;
import cn.cydavex.blackbirdinternational.module.ride.helper.SportRecord;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.DistanceUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.helper.MultiLanguageUtil;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;
import com.google.android.gms.maps.model.LatLng;
import com.hjq.permissions.XXPermissions;
import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.litepal.LitePal;

/**
 * Implements SensorEventListener so the accelerometer registered in startRecording delivers
 * samples to onSensorChanged, whose stillness flag is passed to every GPS-based computation.
 */
public class RecordService extends Service implements SensorEventListener {

    /**
     * Static so other components can read whether a ride is being recorded. Pause, stop, cancel
     * and onDestroy clear it. While it is false, onLocationChanged and the minute timer do
     * nothing, and the speed-sensor path skips computing. onLocationChanged and stopRecording also
     * synchronize on it.
     */
    public static volatile Boolean isRecording = false;
    /**
     * Cleared together with isRecording on pause, stop, cancel and destroy.
     */
    public static volatile boolean isCheckingLocation = false;
    /**
     * Holds the last fix that got past the 500 ms throttle in onLocationChanged. speedUpdate
     * passes it to the computer, so records built from speed-sensor data carry a position. It is
     * null until the first accepted fix.
     */
    public volatile Location lastLocation;

    private static final String TAG = "RecordService";

    private SensorManager sensorManager;
    private LocationManager locationManager;

    /**
     * The computer that accumulates the ride. initRecordComputer and readNotCompleteRecordFile
     * create it, and cancelRecording sets it back to null. startRecording and
     * sendUpdateUserLocation return early while it is null.
     */
    private RecordComputer rc;

    private User user;

    /**
     * Set to the GPS provider by initLocationManager. pauseRecording and resumeRecording read the
     * last known position from it.
     */
    private String currentProvider;

    /**
     * Handle of the once-a-minute timer that drives runRecording. It is non-null only while a
     * timer may be active.
     */
    private Disposable runRecordDisposable;
    /**
     * Pending team-location upload and clean-up requests. They are kept so onDestroy can cancel
     * them; each new request replaces the stored handle.
     */
    private Disposable teamLocationDisposable;
    private Disposable teamLocationCleanDisposable;

    private TextToSpeech textToSpeech;
    private DeviceBleHelper deviceBleHelper;

    // 是否进入拨号模式
    private String ring = "idle";
    /**
     * Last phone state acted on, "IDLE" or "RINGING". Repeated reports of the same state then run
     * the keyguard and wake-lock steps in onHandlerPhone only once.
     */
    private String callState = "IDLE";
    /**
     * Latest phone state as text. The screen-off handler launches the ride lock screen only when
     * this is null or "IDLE", so no ride screen appears over a ringing or active call.
     */
    private String phoneResult = "IDLE";
    private PhoneStateListener phoneStateListener = null;

    /**
     * "start" means the system keyguard was disabled through screenHold, and "end" means it was
     * re-enabled through screenBack. The initial value matches neither, so no keyguard call is
     * made until onCreate sets "start".
     */
    private String keyguard = "keyguard";
    private BroadcastReceiver sdCardReceiver = null;
    private BroadcastReceiver screenServiceReceiver = null;

    private RecordServiceReceiver recordServiceReceiver = null;

    /**
     * 1 is the normal mode and any other value the long mode. It chooses the GPS sampling interval
     * in setRunningMode and is restored from preferences in onCreate.
     */
    private int runningMode = 1;
    /**
     * Seconds between requested GPS updates, multiplied by 1000 when passed to
     * requestLocationUpdates: 1 gives 1000 ms and 5 gives 5000 ms.
     */
    private int mSampleTimes = 1;
    private float locationRequestDistance = 0.0f;
    /**
     * Last bearing reported by a fix, in degrees. It is broadcast to the ride page as "heading".
     */
    private float mCurrentBearing = 0.0f;
    /**
     * Wall-clock time of the last fix received while recording. runRecording treats a gap longer
     * than 180 s as lost GPS.
     */
    private long mLastLocationFixTime = 0;

    /**
     * Route-book nodes not yet announced. computeRoutebookNode removes each node as soon as it is
     * spoken, so every node is announced at most once.
     */
    private ArrayList<RouteBookNode> rbNodeList = new ArrayList<>();

    /**
     * Full node list received with the set-route-book-node command; rbNodeList starts as a copy of
     * it.
     */
    private ArrayList<RouteBookNode> allRbNodeList = new ArrayList<>();

    /**
     * Coordinate system name of the node positions, handed to RouteBookHelper when each node is
     * converted before distances are measured.
     */
    private String rbCodingType = "WGS-84";


    /** GPS是否正常收星 */
    private boolean isGpsOK = false;

    /**
     * The binder's getServiceStatus and the get-status command return this value, and spoken
     * reports are made only while it is 1.
     */
    int serviceStatus = 0; // 0:not started 1:recording 2:paused 3:not completed 4:SD card broken

    /**
     * A non-null teamKey turns on periodic team-location uploads in runRecording. onCreate
     * restores these four values from the "RideConfig" preferences.
     */
    String teamKey = null;
    String localRecordId = null;
    String recordFileName = null;
    String routeBookName = null;

    // ------------------------------------ Sensors ------------------------------------
    private long lastTimeMillion = 0 ;
    /**
     * Axis values of the previous evaluated sample, compared with the next one.
     */
    private double lastX = 0 ;
    private double lastY = 0 ;
    private double lastZ = 0 ;
    /**
     * Goes false when all three axes moved by at most 0.22 between samples and true otherwise. The
     * value is passed to rc.computeRecord with each fix.
     */
    private boolean isSensorIdle = true ;
    // ------------------------------------ Sensors ------------------------------------

    private Handler handlerSpeech = new Handler();


    /** 选择循环并报警的方式
     *         ttsMode = 1  按时间循环
     *         ttsMode = 2  按里程循环
     */
    private int ridingDistance = -1;
    /**
     * Report interval in minutes for time mode, or -1 when off; toPlayTTS multiplies it by 60 to
     * compare with sport seconds.
     */
    private int ridingTime = -1;
    private int ttsMode = -1;
    /**
     * Index of the last distance interval spoken (total distance divided by ridingDistance), so
     * one interval is not announced twice.
     */
    private int lastDistancePage = 0;
    /**
     * Index of the last time interval spoken, used the same way for time mode.
     */
    private int lastTimePage = 0;
    /**
     * User's maximum heart rate from settings. Values of 0 or less switch off the over-maximum
     * phrase in reports.
     */
    private int maxHeart = 0;
    /** TTS初始化后为0，销毁后为-1 */
    private int playTtsCount = -1 ;
    /**
     * Minutes between team uploads, converted to milliseconds in runRecording: 3 becomes 180000
     * ms.
     */
    private int teamLocationInterval = 3;// minute

    // 唤醒锁，CPU锁，屏幕锁，键盘锁
    private PowerManager powerManager = null;

    /**
     * Screen-dim wake lock acquired on a ringing call to light the screen, then released and
     * dropped when the phone returns to idle.
     */
    PowerManager.WakeLock wakeLock;

    /**
     * Partial CPU wake lock acquired when a record starts or is recovered, and released by stop,
     * cancel and onDestroy.
     */
    private PowerManager.WakeLock wl = null;

    /**
     * Timestamp of the last accepted fix. A value of 0 or less means the next fix only seeds it;
     * stop and cancel reset it to -1.
     */
    private long testLocationTime = -1;
    /**
     * stopRecording polls this flag and waits up to about one second for a computation in progress
     * to finish.
     */
    private boolean isComputing = false;//true表示正在计算当前的位置

    /**
     * A value of -1 means no current reading. Disconnect callbacks reset these, and the spoken
     * reports include heart rate and cadence only when they are positive.
     */
    private int lastPowerRate = -1;
    private int lastHeartRate = -1;
    private long lastCadenceRate = -1;
    private boolean isCadenceConnected2 = false ;// 速度传感器连接状态
    private boolean isSingleSpeedBaseMode = false;// 是否使用速度传感器模式

    /**
     * Latest speed packet from a speed sensor. Its cadence is replaced with lastCadenceRate, and
     * set to -1 when the speed sensor disconnects.
     */
    private BLKBlueToothCadenceInfo lastCadenceInfo = null ;

    /**
     * Time of the last notification refresh; runRecording refreshes again once 5 minutes have
     * passed.
     */
    long notiTimeSticker ;
    /**
     * Time of the last team upload. startRecording sets it to 0, so the first timer tick after a
     * start uploads at once.
     */
    private long teamLocationTimeSticker;

    /**
     * Reused for every spoken report and emptied before each one is built.
     */
    private StringBuilder speakBuilder = new StringBuilder();

    // 绑定时返回给客户端的远程接口
    private IRideService.Stub myRemoteServiceStub = new IRideService.Stub() {

        // Reports the same status code that is broadcast for the get-status command.
        @Override
        public int getServiceStatus() throws RemoteException {
            return serviceStatus;
        }

        /** 开始团体位置服务 */
        @Override
        public void startTeamLocation(String teamKey, int teamLocationInterval, String teamName, String nickname) {
            // Stores and persists the team settings, then asks for an immediate upload. With a
            // null location sendUpdateUserLocation sends only after a record has started and the
            // computer has a last location, so before a start nothing goes out until the timer's
            // next eligible tick.
            RecordService.this.teamKey = teamKey;
            RecordService.this.teamLocationInterval = teamLocationInterval;
            if( !StringUtil.isEmpty(RecordService.this.teamKey) ) {
                saveTeamLocationStatus();
                sendUpdateUserLocation(null);// 立即上报一次团队位置
            }
        }

        /** 结束团体位置服务 */
        @Override
        public void stopTeamLocation() {
            // Nulling teamKey stops further uploads, because runRecording checks it before each
            // send. The -1 interval is persisted together with the null key.
            RecordService.this.teamKey = null;
            RecordService.this.teamLocationInterval = -1;
            saveTeamLocationStatus();
        }

        /** 设置按距离播报 */
        @Override
        public void setRidingDistance(int ridingDistance, int ttsMode) throws RemoteException {
            // The distance is in metres, as toPlayTTS compares it with the computer's total
            // distance. A new mode takes effect at the next processed fix.
            RecordService.this.ridingDistance = ridingDistance;
            RecordService.this.ttsMode = ttsMode;
            LogUtil.i(TAG, "骑行语音播报距离已经发生了改变："+ridingDistance+"，模式"+RecordService.this.ttsMode);
        }

        /** 设置按时间播报 */
        @Override
        public void setRidingTime(int ridingTime, int ttsMode) throws RemoteException {
            // The time is in minutes; toPlayTTS compares ridingTime × 60 with the sport duration
            // in seconds.
            RecordService.this.ridingTime = ridingTime;
            RecordService.this.ttsMode = ttsMode;
            LogUtil.i(TAG, "骑行语音播报时间已经发生了改变："+ridingTime+"，模式"+RecordService.this.ttsMode);
        }

        /** 设置TTS播报模式 */
        @Override
        public void setTtsMode(int ttsMode) throws RemoteException {
            RecordService.this.ttsMode = ttsMode;
            LogUtil.i(TAG, "骑行语音播报时间已经发生了改变：模式"+RecordService.this.ttsMode);
        }
    };


    /** 设备连接监听 */
    private DeviceBleListener deviceBleListener = new DeviceBleListener() {

        /** 单个连接成功 */
        @Override
        public void onConnectSuccess(DeviceConnect deviceConnect, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
            // Only device types 3 and 4, the speed-capable ones, change service state on connect;
            // other types connect without any effect here.
            switch (deviceConnect.getDeviceType()){
                case 3:
                    onSpeedConnect();
                    //速度传感器连接成功
                    break;
                case 4:
                    onSpeedConnect();
                    //速度踏频二合一连接成功
                    break;
            }

        }

        // Setting the flag moves record computation from onLocationChanged to speedUpdate. The
        // immediate broadcast shows the change on the ride page and runs only when the computer
        // has a location, because sendRecordInfoBroadcast reads its fields.
        private void onSpeedConnect() {
            isCadenceConnected2 = true;
            if (rc != null && rc.getLastLocation() != null) {
                sendRecordInfoBroadcast();
            }
        }

        /** 所有设备连接结束 */
        @Override
        public void onConnectFinish(boolean isSuccess, ArrayList<DeviceConnect> deviceConnects) {
            // 设备连接成功，需要通知设备连接成功
            if(deviceConnects!=null && deviceConnects.size()>0){
                deviceBleHelper.notifyDevices(deviceConnects, true);
            }
            // 所有设备连接失败，需要启动重连定时器
            if(!isSuccess) {
                deviceBleHelper.reConnectTimer();
            }
        }

        /** 设备重连结束 */
        @Override
        public void onReConnectFinish(boolean isSuccess, boolean isReConnect, ArrayList<DeviceConnect> deviceConnects) {
            // 设备连接成功，需要通知设备连接成功
            if(deviceConnects!=null && deviceConnects.size()>0){
                // A reconnect pass is handled exactly like the first connection pass: enable data
                // from whatever connected, and restart the reconnect timer if not all succeeded.
                deviceBleHelper.notifyDevices(deviceConnects, true);
            }
            // 所有设备连接失败，需要启动重连定时器
            if(!isSuccess) {
                deviceBleHelper.reConnectTimer();
            }
        }

        /** 设备连接失败 */
        @Override
        public void onConnectFail(DeviceConnect deviceConnect, BleDevice bleDevice, BleException ex) {
        }

        /** 设备断开 */
        @Override
        public void onBleDisConnect(DeviceConnect deviceConnect, BleDevice bleDevice, BluetoothGatt bluetoothGatt, int status) {
            // Each disconnect resets that device's last reading to -1 so stale values are neither
            // spoken nor broadcast. Types 3 and 4 also hand computation back to GPS.
            switch (deviceConnect.getDeviceType()){
                case 1:
                    lastHeartRate = -1;
                    break;
                case 2:
                    lastCadenceRate = -1;
                    break;
                case 3:
                    onSpeedDisConnect();
                    //速度传感器断开连接
                    break;
                case 4:
                    onSpeedDisConnect();
                    //速度踏频二合一断开连接
                    break;
                case 5:
                    lastPowerRate = -1;
                    break;
                default:break;
            }
            // 不论是哪一个设备断开连接，都需要重启定时器
            deviceBleHelper.reConnectTimer();
        }

        // With the flag cleared, onLocationChanged computes the record from GPS again. Setting the
        // stored packet's cadence to -1 marks it as stale.
        private void onSpeedDisConnect() {
            isCadenceConnected2 = false;
            if(lastCadenceInfo != null) {
                lastCadenceInfo.setCadence(-1);
            }
            if (rc != null && rc.getLastLocation() != null) {
                sendRecordInfoBroadcast();
            }
        }

        /** 设备通知完成 */
        @Override
        public void onNotifyFinish(boolean isNotifySuccess) {
            if(isNotifySuccess){
                LogUtil.e(TAG, "接收通知都打开了");
            }
        }

        /** 心率数据更新 */
        @Override
        public void heartRateUpdate(String mac, int heartRate) {
            lastHeartRate = heartRate;
        }

        /** 踏频数据更新 */
        @Override
        public void cadenceUpdate(String mac, BLKBlueToothCadenceInfo cadenceValue) {
            // Negative cadence values are ignored, so lastCadenceRate keeps the last valid value
            // or stays -1.
            if(cadenceValue.getCadence() >= 0L) {
                lastCadenceRate = cadenceValue.getCadence();
            }
        }

        /** 速度数据更新 */
        @Override
        public void speedUpdate(String mac, BLKBlueToothCadenceInfo info) {
            // The stored packet takes lastCadenceRate as its cadence, so the computer gets the
            // latest valid cadence (or -1) even when this packet carried none.
            lastCadenceInfo = info;
            lastCadenceInfo.setCadence(lastCadenceRate);// 踏频可能没有更新，或者为负数
            //只在记录进行中且速度传感器已连接时，用速度数据计算记录
            if (isRecording && isCadenceConnected2) {
                // lastLocation is whatever fix onLocationChanged last accepted, and may still be
                // null early in a ride.
                rc.computeRecordWithCadenceInfo(lastCadenceInfo, lastLocation, lastHeartRate, lastPowerRate);
            }
        }

        /** 功率数据更新 */
        @Override
        public void powerRateUpdate(int powerRate) {
            lastPowerRate = powerRate;
        }
    };


    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {//定位开启的时候定位发生变化
            // Null fixes and fixes at exactly (0,0) or (1,1) are dropped before any state changes,
            // so they neither refresh the GPS timeout nor reach the computer.
            if(location == null) {
                return;
            }
            //过滤无效坐标
            if( (location.getLatitude()==0&&location.getLongitude()==0) || (location.getLatitude()==1&&location.getLongitude()==1) ) {
                return;
            }

            // Fixes arriving while paused or stopped are discarded here, before the GPS status or
            // timeout fields are touched.
            synchronized (isRecording) {
                if (!isRecording)
                    return;
                //判断GPS工作状态是否正常
                isGpsOK = true;
                // The fix time is recorded before the throttle below, so fixes dropped for
                // arriving too soon still keep the 180 s GPS timeout from firing.
                mLastLocationFixTime = System.currentTimeMillis();
                /**
                 * 方向信息
                 * 获取设备当前的方向信息，单位是deg
                 * 起点为正北方向0度，正东90度，正南180度，正西270度。
                 */
                if (location.hasBearing()) {
                    mCurrentBearing = location.getBearing();
                }
                // The first fix after a start, stop or cancel only seeds the timestamp; a later
                // fix less than 500 ms after the last accepted one is dropped. Example: fix times
                // 1000, 1300 and 1600 ms give seed, drop (300 < 500) and accept (600 ≥ 500).
                if(testLocationTime <= 0){
                    testLocationTime = location.getTime();
                    return;
                }else if( location.getTime()-testLocationTime<500 ){
                    return;
                }
                testLocationTime = location.getTime();

                // Only accepted fixes become lastLocation, which is what the speed-sensor path
                // uses.
                lastLocation = location;

                // While a speed sensor is connected, the record is computed in speedUpdate
                // instead. Here the location is then used only for voice reports and route-book nodes.
                if( !isCadenceConnected2) {
                    isComputing = true;
                    try {
                        LogUtil.e(TAG, "onLocationChanged and rc.computeRecord :" + location.getTime());
                        // Heart rate, cadence and power of -1 mean no sensor reading. The
                        // stillness flag comes from onSensorChanged.
                        rc.computeRecord(location, lastHeartRate, lastCadenceRate, lastPowerRate, isSensorIdle);
                        toPlayTTS(rc, location.getAltitude());
                        computeRoutebookNode(location);
                    } catch (Exception e) {
                        // A failure on one fix is logged and the listener keeps handling later
                        // fixes. The finally block clears isComputing so stopRecording does not
                        // wait its full second.
                        LogUtil.e(TAG, "recording error", e);
                    } finally {
                        isComputing = false;
                    }
                } else {
                    try {
                        toPlayTTS(rc, location.getAltitude());
                        computeRoutebookNode(location);
                    } catch (Exception e) {
                        LogUtil.e(TAG, "recording error", e);
                    }
                }
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            // Only AVAILABLE changes state. Out-of-service and temporarily-unavailable statuses
            // are just logged, leaving the flag to the 180 s timeout.
            switch (status) {
                case LocationProvider.OUT_OF_SERVICE:
                    LogUtil.i(TAG, "当前GPS状态为服务区外状态");
                    break;
                case LocationProvider.TEMPORARILY_UNAVAILABLE:
                    LogUtil.i(TAG, "当前GPS状态为暂停服务状态");
                    break;
                case LocationProvider.AVAILABLE:
                    LogUtil.i(TAG, "当前GPS状态为可见状态");
                    isGpsOK = true;
                    break;
            }
        }

        @Override
        public void onProviderEnabled(String provider) {
            // Only logs. A missing location permission shows up as a SecurityException, which is
            // printed and ignored.
            try {
                Location location = locationManager.getLastKnownLocation(provider);
                if (location != null) {
                    LogUtil.d(TAG, "onProviderEnabled");
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onProviderDisabled(String provider) {
            LogUtil.d(TAG, "onProviderDisabled");
        }
    };

    /**
     * Disposes the timer and clears the handle so runRecordingThread can create a new one later.
     */
    private void stopRecordingThread() {
        if( runRecordDisposable!=null && !runRecordDisposable.isDisposed() ) {
            runRecordDisposable.dispose();
            runRecordDisposable = null ;
        }
    }

    /**
     * Creates a timer only when none is active, so repeated calls from start, resume and recovery
     * do not stack timers. The first tick fires at once and then every minute. subscribeOn moves
     * the interval to a computation thread and observeOn runs runRecording on the main thread.
     */
    private void runRecordingThread() {
        if( runRecordDisposable == null || runRecordDisposable.isDisposed() ) {
            runRecordDisposable = Observable.interval(0, 1, TimeUnit.MINUTES)
                    .subscribeOn(Schedulers.computation()) // 在子线程处理数据
                    .observeOn(AndroidSchedulers.mainThread()) // 在主线程显示数据
                    .subscribe(aLong -> {
                        runRecording();
                    });
        }
    }

    // 绑定的时候，会执行这个方法
    @Override
    public IBinder onBind(Intent intent) {
        // Clients that bind get the remote stub for status and voice/team settings; recording
        // commands go through the broadcast receiver instead.
        LogUtil.i(TAG, "record service binded");
        return myRemoteServiceStub;
    }

    /**
     * Persists the team key and interval through ShareUtil.
     */
    private void saveTeamLocationStatus() {
        ShareUtil.saveRideTeamLocationStatus(getApplicationContext(), teamKey, teamLocationInterval);
    }

    /** 创建服务的时候执行 */
    @Override
    public void onCreate() {
        // Runs once per service instance. The command receiver is registered first, then recovery,
        // the lock-screen and phone listeners, speech and voice settings are set up in that order.
        super.onCreate();

        // 注册记录指令广播
        registerRecordReceiver();

        // The partial wake lock is only created here. It is acquired when a record starts or is
        // recovered.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            wl = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RecordServiceLock");
        }

        LogUtil.i(TAG, "record service start!");
        // Reads the ride state of an earlier run. A record id and a file name together mean a
        // record may have been left unfinished. The interval defaults to 3 minutes and the mode to
        // 1.
        SharedPreferences config = getApplicationContext().getSharedPreferences("RideConfig", MODE_MULTI_PROCESS);
        localRecordId = config.getString("localRecordId", null);
        recordFileName = config.getString("recordFileName", null);
        routeBookName = config.getString("routeBookName", null);
        teamKey = config.getString("teamKey", null);
        teamLocationInterval = config.getInt("teamLocationInterval", 3);
        runningMode = config.getInt("runningMode", 1);
        if( !StringUtil.isEmpty(localRecordId) && !StringUtil.isEmpty(recordFileName) ) {
            LogUtil.e(TAG, "recover recordId:" + localRecordId+",recordName:"+recordFileName);
            LogUtil.e(TAG, "Environment.getExternalStorageState()="+Environment.getExternalStorageState());

            // The record file can only be read from mounted storage. Otherwise status 4 is
            // reported and recovery waits for a media-mounted broadcast.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                readNotCompleteRecordFile();
            } else {
                isRecording = false;
                serviceStatus = 4;

                IntentFilter sdCardFilter = new IntentFilter();
                sdCardFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);// SD卡被插入挂载
                sdCardFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);// SD卡被摘除
                sdCardFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
                sdCardFilter.addDataScheme("file"); //必须要有此行，否则无法收到广播
                // The filter matches only broadcasts whose file path is literally "mnt/sdcard".
                sdCardFilter.addDataPath("mnt/sdcard", PatternMatcher.PATTERN_LITERAL);
                sdCardReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
                            LogUtil.i(
                                    TAG,
                                    "恭喜---------==========SD卡挂载成功！可以去读取Record文件啦----------------分隔线---------");
                            // A mount event runs the same recovery as the mounted branch above.
                            readNotCompleteRecordFile();
                        } else if (Intent.ACTION_MEDIA_UNMOUNTED.equals(action)) {
                            LogUtil.i(TAG, "android.intent.action.MEDIA_UNMOUNTED");
                        } else if (Intent.ACTION_MEDIA_REMOVED.equals(action)) {
                            LogUtil.i(TAG, "android.intent.action.MEDIA_REMOVED");
                        }
                    }
                };
                registerReceiver(sdCardReceiver, sdCardFilter);
            }
        }

        LogUtil.v(TAG, "RecordService被创建");
        // The ride lock screen and phone-state handling are set up only when the screen-show
        // setting is on and READ_PHONE_STATE is granted.
        if (ShareUtil.getIsScreenShow(this) && XXPermissions.isGranted(
                this, Manifest.permission.READ_PHONE_STATE)) {
            screenHold();// 关闭系统自身的锁屏
            // Marks the system keyguard as disabled, the state the screen-off handler expects.
            keyguard = "start";
            // 屏幕熄灭和开启的广播接收器
            screenServiceReceiver = new BroadcastReceiver() {// 创建了一个广播接收器接口
                @Override
                public void onReceive(Context context, Intent intent) {
                    try {
                        String action = intent.getAction();

                        LogUtil.v("电话的结果是：" + phoneResult);
                        LogUtil.v("action：" + action);
                        if (!StringUtil.isEmpty(action)) {
                            if (action.equals(Intent.ACTION_SCREEN_OFF)) {// 屏幕关闭事件
                                LogUtil.i("VAC", "屏幕关闭");

                                // A null phoneResult is treated as idle, so the ride screen
                                // appears on screen-off only when no call is ringing or active.
                                if (phoneResult == null || "IDLE".equals(phoneResult)) {
                                    if (ShareUtil.getIsScreenShow(RecordService.this)) {// 如果开启了黑鸟锁屏
                                        // Whichever state it starts in, the keyguard ends up
                                        // disabled and marked "start": from "start" it is
                                        // re-enabled and then disabled again, and from "end" it is
                                        // just disabled.
                                        if ("start".equals(keyguard)) {// 说明屏幕正在锁屏
                                            screenBack();// 恢复系统锁屏界面
                                            keyguard = "end";
                                        }
                                        if ("end".equals(keyguard)) {
                                            screenHold();// 去掉手机自定义锁屏
                                            keyguard = "start";
                                        }
                                        LogUtil.i("VAC", "收到消息，替换系统的锁屏，以黑鸟骑行作为锁屏样式");
                                        Intent dongtinew = new Intent();
                                        //以新任务启动骑行锁屏界面
                                        dongtinew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        dongtinew.setClass(
                                                getApplicationContext(),
                                                RideScreenActivity.class);
                                        startActivity(dongtinew);
                                    } else if ("start".equals(keyguard)) {
                                        screenBack();
                                        keyguard = "end";
                                    }
                                }
                            } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                                LogUtil.i("VAC", "屏幕打开");

                                LogUtil.i("VAC", "phoneResult<->="
                                        + (phoneResult == null || "null".equals(phoneResult)));
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.i("Output:", e.toString());
                    }
                }
            };
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(Intent.ACTION_SCREEN_OFF);
            iFilter.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(screenServiceReceiver, iFilter); // 注册接收器，接收屏幕开启或关闭的广播

            //创建服务的时候就进行电话监听
            TelephonyManager manager = (TelephonyManager) getSystemService(
                    Context.TELEPHONY_SERVICE);
            if (manager != null) {
                //注册电话监听
                manager.listen(phoneStateListener = new PhoneStateListener() {

                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        LogUtil.v("phone state:" + state);
                        // The state number is posted to phoneHandler so onHandlerPhone handles it
                        // on the handler's looper, outside the listener callback.
                        phoneHandler.sendEmptyMessage(state);
                        super.onCallStateChanged(state, incomingNumber);
                    }
                }, PhoneStateListener.LISTEN_CALL_STATE);
            }
        }

        // 测试TTS
        Intent checkIntent = new Intent();
        // The engine check only logs; initSpeak runs whether or not an engine was found.
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        PackageManager pm = getPackageManager();
        List<ResolveInfo> availableEngine = pm.queryIntentActivities(checkIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (availableEngine.size() > 0) {
            LogUtil.e(TAG, "至少有一个引擎可用");
        } else {
            LogUtil.e(TAG, "没有可用的引擎");
        }
        initSpeak();

        boolean isSetVoice = ShareUtil.getRideSetVoice(this) ;
        LogUtil.v("打开播报----------->" + isSetVoice);
        ttsMode = ShareUtil.getTtsMode(this) ;
        // Voice off or any mode other than 1 or 2 sets both intervals to -1. Time mode parses the
        // stored minutes. Distance mode maps "0.5" to 500 m and any other value to whole
        // kilometres × 1000, so "2" gives 2000.
        if (isSetVoice) {
            //如果开启播放，根据ttsMode的值进行播放有关设置
            if (ttsMode == 1) {// 按时间
                ridingDistance = -1;
                ridingTime = Integer.parseInt(ShareUtil.getRideTTSTime(this));
            } else if (ttsMode == 2) {
                ridingTime = -1;
                String distanceStr = ShareUtil.getRideDistance(this);
                if ("0.5".equals(distanceStr))
                    ridingDistance = 500;
                else
                    ridingDistance = Integer.parseInt(distanceStr) * 1000;
            } else {
                ridingDistance = -1;
                ridingTime = -1;
            }
        }else {
            ridingDistance = -1;
            ridingTime = -1;
        }

        // A value of 0 or less switches off the over-maximum heart-rate phrase in reports.
        maxHeart = ShareUtil.getUserMaxHeart(this);
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // 启动音乐播放服务
        Intent musicServiceIntent = new Intent(this, RideMusicService.class);
        // The music service starts with this service and is stopped again in onDestroy.
        startService(musicServiceIntent);
    }

    /** 开始记录广播 */
    private void registerRecordReceiver() {
        // Commands arrive only on this action and are told apart by their "command" extra.
        IntentFilter iFilterval = new IntentFilter("cn.cydavex.blackbirdinternational.module.ride.service.record");
        recordServiceReceiver = new RecordServiceReceiver();
        // 注册为不导出的广播（API 33 起须声明），只接收本应用发送的指令
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(recordServiceReceiver, iFilterval, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(recordServiceReceiver, iFilterval);
        }
    }

    /** 读取未完成的数据记录 */
    private void readNotCompleteRecordFile() {

        // A parse failure leaves record null, which is then handled like an unusable record.
        Record record = null;
        try {
            record = SportRecord.readRecordFromFile(recordFileName, false);
        } catch (Exception e) {
            LogUtil.i(TAG, "parsing record error"+e.getMessage());
        }

        long currentTime = System.currentTimeMillis();

        // A record without positive start and end times cannot be resumed, so a preference-clear
        // status is broadcast and the service stays at its current status.
        if( record == null || record.getStartTime()<=0 || record.getEndTime()<=0 ) {
            LogUtil.e(TAG, "clearStatusToPreference()");
            clearStatusToPreference();
        }else {
            // Recovery needs GPS updates and a fresh computer built from the first stored User
            // before the record can be restored into it.
            initLocationManager();
            User userTemp = LitePal.findFirst(User.class);
            record.setLocalRecordId(localRecordId);
            record.setRecordFileName(recordFileName);
            rc = new RecordComputer(runningMode, userTemp.getWeight(), userTemp.getGender(), userTemp.getAccountid());
            recoverRecording(record);
            // Within 300000 ms (5 minutes) of the record's last end time, recording continues at
            // once. Example: ended 240000 ms ago gives status 1 and a running timer; ended 400000
            // ms ago gives status 3, which waits for a recover-continue or recover-stop command.
            if( record.getEndTime()>0 && currentTime-record.getEndTime()<=300000 ) {//5分钟内可恢复
                isRecording = true;
                serviceStatus = 1;
                runRecordingThread();
            } else {
                isRecording = false;
                serviceStatus = 3;
            }
        }

    }

    /** 记录数据时恢复 */
    public void recoverRecording(Record record) {
        // Besides restoring the record, this acquires the CPU wake lock and resets both
        // timestamps, so the next notification refresh and team upload are timed from now. The
        // notification shows the ride duration so far and puts the service in the foreground.
        rc.recoverRecord(record);
        LogUtil.i(TAG, "recover Recording");
        if (wl != null) {
            wl.acquire();
        }
        teamLocationTimeSticker = notiTimeSticker = System.currentTimeMillis();
        sentNotification(getString(R.string.ride_record_had_ride) + PublicUtils.secondToString2((long) rc.getTotalSportDuration()));
    }

    /** 初始化播报 */
    private void initSpeak() {
        // Speech becomes ready only when the engine calls back. Until then speakText still passes
        // text to the engine, whose handling of early requests is up to the engine.
        LogUtil.e(TAG, "initSPeak----------");
        textToSpeech = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {

            }
        });
        // On success the pitch is 1.0 and the rate 1.3. When the app language is missing or
        // unsupported, speech falls back to US English.
        textToSpeech = new TextToSpeech(this, status -> {
            LogUtil.e(TAG, "status:"+status);
            if (status == TextToSpeech.SUCCESS) {
                //代表数据和其启动操作执行成功。
                textToSpeech.setPitch(1.0f);//音调，正常是1，最好不要调整
                textToSpeech.setSpeechRate(1.3f);//语速
                int result1 = textToSpeech.setLanguage(MultiLanguageUtil.getInstance().getLanguageLocale());
                LogUtil.e(TAG, "result1:"+result1);
                if (result1 == TextToSpeech.LANG_MISSING_DATA || result1 == TextToSpeech.LANG_NOT_SUPPORTED) {
                    LogUtil.e(TAG,"不支持语言:"+MultiLanguageUtil.getInstance().getLanguageLocale().getLanguage());
                    textToSpeech.setLanguage(Locale.US);
                } else {
                    LogUtil.e(TAG,"语言设置成功:"+MultiLanguageUtil.getInstance().getLanguageLocale().getLanguage());
                }
            } else {
                LogUtil.e(TAG,"FALSE:"+status);
            }
        });
        // Set straight away, not when onInit reports success; onDestroy shuts the engine down
        // whenever this is 0 or more.
        playTtsCount = 0 ;
    }

    /** 启动服务时连接已保存的蓝牙设备 */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Device choice depends on the saved MACs and the wheel circumference. Speed data is
        // usable only with a non-zero circumference, except when just a speed MAC is saved.
        int circumference = ShareUtil.getDeviceCircumference(getApplicationContext());
        String deviceCadenceMac = ShareUtil.getDeviceCadenceMac(getApplicationContext());
        String deviceCadence2Mac = ShareUtil.getDeviceCadence2Mac(getApplicationContext());
        String deviceHeartRateMac = ShareUtil.getDeviceHeartRateMac(getApplicationContext());
        String devicePowerMac = ShareUtil.getDevicePowerMac(getApplicationContext());

        // 没有任何已保存的设备时不连接
        if(StringUtil.isEmpty(deviceCadenceMac) && StringUtil.isEmpty(deviceCadence2Mac) && StringUtil.isEmpty(deviceHeartRateMac) && StringUtil.isEmpty(devicePowerMac)){
            // With no device saved nothing is connected, and the sticky return still lets the
            // system restart the service.
            return Service.START_STICKY;
        }

        ArrayList<DeviceConnect> deviceConnects = new ArrayList<>();
        // ----------- 添加需要连接的设备 ----------------
        if(!StringUtil.isEmpty(deviceCadenceMac) && !StringUtil.isEmpty(deviceCadence2Mac)) {
            // One MAC in both slots means a combined speed-and-cadence sensor, connected once as
            // type 4. Speed mode depends on the circumference being non-zero.
            if(deviceCadenceMac.equals(deviceCadence2Mac)){
                isSingleSpeedBaseMode = circumference != 0;
                DeviceConnect deviceConnect = new DeviceConnect();
                deviceConnect.setConnectCount(0);
                deviceConnect.setConnectStatus(0);
                deviceConnect.setDeviceMac(deviceCadenceMac);
                deviceConnect.setDeviceType(4);
                deviceConnect.setOperateInterval(200);
                deviceConnect.setReConnectCount(0);
                deviceConnects.add(deviceConnect);
                // 速度踏频二合一，直接连这一个
            } else {
                // 踏频和速度是分开的
                if(circumference == 0){
                    isSingleSpeedBaseMode = false;
                    // 只连踏频
                    DeviceConnect deviceConnect = new DeviceConnect();
                    deviceConnect.setConnectCount(0);
                    deviceConnect.setConnectStatus(0);
                    deviceConnect.setDeviceMac(deviceCadenceMac);
                    deviceConnect.setDeviceType(2);
                    deviceConnect.setOperateInterval(200);
                    deviceConnect.setReConnectCount(0);
                    deviceConnects.add(deviceConnect);
                }else{
                    // Separate sensors with a circumference: the speed sensor (type 3) and the
                    // cadence sensor (type 2) are both queued.
                    isSingleSpeedBaseMode = true;
                    // 连全部
                    DeviceConnect deviceConnect = new DeviceConnect();
                    deviceConnect.setConnectCount(0);
                    deviceConnect.setConnectStatus(0);
                    deviceConnect.setDeviceMac(deviceCadence2Mac);
                    deviceConnect.setDeviceType(3);
                    deviceConnect.setOperateInterval(200);
                    deviceConnect.setReConnectCount(0);
                    deviceConnects.add(deviceConnect);

                    DeviceConnect connect = new DeviceConnect();
                    connect.setConnectCount(0);
                    connect.setConnectStatus(0);
                    connect.setDeviceMac(deviceCadenceMac);
                    connect.setDeviceType(2);
                    connect.setOperateInterval(200);
                    connect.setReConnectCount(0);
                    deviceConnects.add(connect);
                }
            }
        }else {
            if(!StringUtil.isEmpty(deviceCadenceMac) && StringUtil.isEmpty(deviceCadence2Mac)){
                isSingleSpeedBaseMode = false;
                // 只连踏频
                DeviceConnect deviceConnect = new DeviceConnect();
                deviceConnect.setConnectCount(0);
                deviceConnect.setConnectStatus(0);
                deviceConnect.setDeviceMac(deviceCadenceMac);
                deviceConnect.setDeviceType(2);
                deviceConnect.setOperateInterval(200);
                deviceConnect.setReConnectCount(0);
                deviceConnects.add(deviceConnect);
            }else if(StringUtil.isEmpty(deviceCadenceMac) && !StringUtil.isEmpty(deviceCadence2Mac)){
                // Only a speed MAC: it is connected as type 3 and speed mode is set whatever the
                // circumference.
                isSingleSpeedBaseMode = true;
                // 只连速度
                DeviceConnect deviceConnect = new DeviceConnect();
                deviceConnect.setConnectCount(0);
                deviceConnect.setConnectStatus(0);
                deviceConnect.setDeviceMac(deviceCadence2Mac);
                deviceConnect.setDeviceType(3);
                deviceConnect.setOperateInterval(200);
                deviceConnect.setReConnectCount(0);
                deviceConnects.add(deviceConnect);
            }else if(StringUtil.isEmpty(deviceCadenceMac) && StringUtil.isEmpty(deviceCadence2Mac)){
                // Reached only when a heart-rate or power MAC is saved, since the all-empty case
                // returned earlier.
                isSingleSpeedBaseMode = false;
                // 不连
            }
        }


        // The heart-rate monitor is type 1, and its saved name is handed to the helper.
        String heartDeviceName = null;
        if(!StringUtil.isEmpty(deviceHeartRateMac)){
            DeviceConnect deviceConnect = new DeviceConnect();
            deviceConnect.setConnectCount(0);
            deviceConnect.setConnectStatus(0);
            deviceConnect.setDeviceMac(deviceHeartRateMac);
            deviceConnect.setDeviceType(1);
            deviceConnect.setOperateInterval(200);
            deviceConnect.setReConnectCount(0);
            deviceConnects.add(deviceConnect);
            heartDeviceName = ShareUtil.getDeviceHeartRateName(getApplicationContext());
        }
        // The power meter is queued as type 5.
        if(!StringUtil.isEmpty(devicePowerMac)){
            DeviceConnect deviceConnect = new DeviceConnect();
            deviceConnect.setConnectCount(0);
            deviceConnect.setConnectStatus(0);
            deviceConnect.setDeviceMac(devicePowerMac);
            deviceConnect.setDeviceType(5);
            deviceConnect.setOperateInterval(200);
            deviceConnect.setReConnectCount(0);
            deviceConnects.add(deviceConnect);
        }

        // The helper is created only when BLE is supported and none exists. Further start commands
        // do not reconnect until stop or cancel has cleared the helper.
        if(BleManager.getInstance().isSupportBle() && deviceBleHelper==null) {
            deviceBleHelper = new DeviceBleHelper(deviceBleListener);
            deviceBleHelper.init();

            // The circumference is passed only when positive; 0 leaves the helper's own setting
            // unchanged.
            if(circumference > 0) {
                // 设置轮径周长
                deviceBleHelper.setCircumference(circumference);
            }
            deviceBleHelper.setHeartDeviceName(heartDeviceName);

            // A non-positive isBleOk result means Bluetooth cannot be used now, so nothing is
            // connected and speed mode is turned off.
            if (deviceBleHelper.isBleOk() > 0) {
                // 蓝牙可用则连接设备
                deviceBleHelper.connectDevices(deviceConnects, true);
            } else {
                // 蓝牙不可用
                isSingleSpeedBaseMode = false ;
            }
        } else {
            isSingleSpeedBaseMode = false ;
        }

        // Sticky, so the system may recreate the service after killing it, and onCreate then tries
        // to recover.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Teardown order: notification, timer and wake lock; sensors and BLE; receivers, GPS and
        // record file; lock screen; speech; phone listener; pending HTTP; and last the music
        // service.
        LogUtil.i(TAG, "Services onDestory");
        cancelNotification();
        // The timer is disposed again further down whatever isRecording is, which covers a timer
        // left running while isRecording is false.
        if (isRecording) {
            isRecording = false;
            stopRecordingThread();

        }
        isCheckingLocation = false;
        if (wl != null && wl.isHeld()) {
            wl.release();
        }
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }

        // The listener is dropped with the helper, so BLE callbacks after this point have nothing
        // to call.
        if( deviceBleHelper!=null ) {
            deviceBleHelper.onDestroy();
            deviceBleHelper = null;
            deviceBleListener = null ;
        }

        // A failure in any of these steps is logged and skips only the rest of this block; the
        // teardown after it still runs.
        try {
            unregisterReceiver(recordServiceReceiver);
            recordServiceReceiver = null;

            if (locationManager != null) {
                try {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                } catch (SecurityException e) {
                    LogUtil.i(TAG, "第836行 onDestroy");
                    e.printStackTrace();
                }
            }
            locationListener = null;

            // Closes the open record file if a computer exists.
            if( rc != null && rc.sportRecord!=null ) {
                rc.sportRecord.close();
            }

        } catch (Exception e) {
            LogUtil.e(TAG, "destroy error", e);
        }

        LogUtil.v("VAC", "RecordService被销毁");
        // The system keyguard is re-enabled if this service disabled it, and the screen receiver
        // is unregistered only while the setting is on.
        if (ShareUtil.getIsScreenShow(this)) {
            if ("start".equals(keyguard)) {
                screenBack();
                keyguard = "end";
            }
            if (screenServiceReceiver != null) {
                unregisterReceiver(screenServiceReceiver);// 取消广播接收
                screenServiceReceiver = null;
            }
        }
        // 注销SD卡挂载的监听
        if (sdCardReceiver != null) {
            unregisterReceiver(sdCardReceiver);
            sdCardReceiver = null;
        }

        // The engine is shut down only if initSpeak ran; playTtsCount of -1 then marks it as gone.
        if (textToSpeech != null && playTtsCount >= 0) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        playTtsCount = -1 ;

        if( runRecordDisposable!=null && !runRecordDisposable.isDisposed() ) {
            runRecordDisposable.dispose();
            runRecordDisposable = null;
        }

        // LISTEN_NONE removes the call-state listener.
        if (phoneStateListener != null) {
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
            phoneStateListener = null;
        }

        // Drops pending phone-state messages so none reach onHandlerPhone after destruction.
        if(phoneHandler != null){
            phoneHandler.removeCallbacksAndMessages(null);
            phoneHandler = null ;
        }

        // Cancels in-flight team requests so their callbacks do not run after the service is gone.
        if( teamLocationDisposable!=null ) {
            EasyHttp.cancelSubscription(teamLocationDisposable);
            teamLocationDisposable = null ;
        }

        if( teamLocationCleanDisposable!=null ) {
            EasyHttp.cancelSubscription(teamLocationCleanDisposable);
            teamLocationCleanDisposable = null ;
        }

        Intent musicServiceIntent = new Intent(RecordService.this, RideMusicService.class);
        stopService(musicServiceIntent);

        super.onDestroy();
    }

    /**
     * Runs on the main thread once a minute, and does nothing unless recording. Any exception is
     * logged and the timer keeps running.
     */
    private void runRecording() {
        LogUtil.d(TAG, "running thread message");
        if (isRecording) {
            try {
                long currentTimeMillis = System.currentTimeMillis();
                // 如果GPS超时则进入回退策略
                if (currentTimeMillis - mLastLocationFixTime > (180 * 1000)) {
                    isGpsOK = false;
                    LogUtil.i(TAG, "GPS out of service");
                    isComputing = true;
                    try {
                        rc.onGpsDisable();
                    } catch (Exception e) {
                        LogUtil.e(TAG, "recording error", e);
                    } finally {
                        isComputing = false;
                    }
                }

                LogUtil.i(TAG, "start send notification,(now - notiTimeSticker)="+(currentTimeMillis - notiTimeSticker));
                // Because ticks come every minute, the notification is refreshed on the first tick
                // at least 5 minutes after the last refresh. Each refresh restarts the count.
                if(currentTimeMillis - notiTimeSticker >= 5*60*1000){
                    notiTimeSticker = currentTimeMillis ;
                    sentNotification(getString(R.string.ride_record_had_ride)+PublicUtils.secondToString2((long) rc.getTotalSportDuration()));
                    System.gc();
                    LogUtil.i(TAG, "send notification");
                }
                // Example: an interval of 3 means an upload once 180000 ms have passed. After a
                // start the timestamp is 0, so the first tick uploads at once.
                if(teamKey != null && currentTimeMillis - teamLocationTimeSticker >= teamLocationInterval * 60 * 1000){
                    teamLocationTimeSticker = currentTimeMillis ;
                    // 正在记录且有团队Key，并且距上次上报已超过上报间隔
                    sendUpdateUserLocation(null);
                    LogUtil.d(TAG, "send UpdateUserLocation");
                }

            } catch (Exception e) {
                LogUtil.e(TAG, "error in thread message."+e.getMessage(), e.getCause());
            }

        }
    }

    /**
     * 初始化GPS定位监听
     */
    @SuppressLint("MissingPermission")
    public void initLocationManager() {
        //if already have LocationManager,we need to remove listeners
        try {
            // Any earlier registration is removed before a new one is made, so repeated init or
            // resume calls leave a single GPS registration. A missing location permission surfaces
            // as a SecurityException, which is printed, and then no updates arrive.
            if (locationManager != null) {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // change provider of location
                currentProvider = LocationManager.GPS_PROVIDER;
                if (locationManager != null) {
                    // 第一个参数确定provider类型以及provider选择标准，第二个参数定位提供商更新的最小时间，第三个参数位置提供程序的最小距离变化侦听器被通知，位置之间的第四个参数侦听位置更新
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mSampleTimes * 1000, locationRequestDistance, locationListener);
                }
            } else {
                locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // change provider of location
                currentProvider = LocationManager.GPS_PROVIDER;
                if (locationManager != null) {
                    // 第一个参数确定provider类型以及provider选择标准，第二个参数定位提供商更新的最小时间，第三个参数位置提供程序的最小距离变化侦听器被通知，位置之间的第四个参数侦听位置更新
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, mSampleTimes * 1000, locationRequestDistance, locationListener);
                }
            }
        }catch(SecurityException securityException) {
            securityException.printStackTrace();
        }
    }

    // 初始化记录模块
    public void initRecordComputer() {
        // Builds a new computer from the first stored User's weight, gender and account id,
        // replacing any previous one.
        User tempUser = LitePal.findFirst(User.class);
        rc = new RecordComputer(runningMode, tempUser.getWeight(), tempUser.getGender(), tempUser.getAccountid());
    }

    /**
     * Must run before initLocationManager, which reads the sampling interval: mode 1 asks for a
     * fix every second, any other mode every 5 s, and neither mode sets a minimum distance.
     */
    public void setRunningMode(int runningMode) {
        this.runningMode = runningMode;
        if(runningMode == 1) {
            mSampleTimes = 1;
            locationRequestDistance = 0.0f;
        }
        else {
            mSampleTimes = 5;
            locationRequestDistance = 0.0f;
        }
    }

    /** 骑行过程中的语音播报都在这里 */
    @SuppressLint("DefaultLocale")
    private void toPlayTTS(RecordComputer rc, final double altitude) {
        try {
            handlerSpeech.post(() -> {
                int pageNo = 0;
                if (ttsMode == 2) {
                    double totalDistacne = rc.getTotalDistance();
                    // A report fires for a new interval index when the total is within 35 m past a
                    // multiple. Example: an interval of 5000 and a total of 10020 give index 2
                    // with remainder 20 ≤ 35, so it is spoken if lastDistancePage is not 2. At
                    // 10040 the remainder is 40 and nothing is said.
                    if (ridingDistance != -1 && ridingDistance != -1000 && totalDistacne >= ridingDistance
                            && lastDistancePage != (int) (totalDistacne / ridingDistance)
                            && totalDistacne % ridingDistance >= 0.0 && totalDistacne % ridingDistance <= 35.0) {
                        pageNo = (int) (totalDistacne / ridingDistance);
                        if (ShareUtil.getRideSetVoice(RecordService.this)) {
                            // 首先判断是否开启播报
                            if (serviceStatus == 1) {// 运行中
                                // 播报间隔是根据 ridingDistance 的值确定的
                                double sportTime = rc.getTotalSportDuration();
                                String sportDuration = "";
                                // Durations from 3600 s up are spoken as hours plus any minutes,
                                // and shorter ones as whole minutes. Example: 3720 s gives 1 hour
                                // 2 minutes, and 1500 s gives 25 minutes.
                                if (sportTime >= 3600) {
                                    int hour = (int) (sportTime / 3600);
                                    int minute = (int) (sportTime % 3600 / 60);
                                    if (minute == 0) {
                                        sportDuration = hour + getString(R.string.ride_record_voice_hour);
                                    } else if (minute < 60) {
                                        sportDuration = hour + getString(R.string.ride_record_voice_hour) + minute + getString(R.string.ride_record_voice_minute);
                                    } else if (minute == 60) {
                                        sportDuration = (hour + 1) + getString(R.string.ride_record_voice_hour);
                                    }
                                } else {
                                    sportDuration = (int) (sportTime / 60) + getString(R.string.ride_record_voice_minute);
                                }
                                // The score is truncated to a whole number before it is spoken.
                                int totalEnergy = (int) rc.getTotalScore();

                                if (ridingDistance != -1) {
                                    // Intervals under 1 km are spoken with one decimal: 500 m at
                                    // index 3 gives 0.5 × 3 = 1.5 km.
                                    if (ridingDistance < 1000) {
                                        speakBuilder.delete(0, speakBuilder.length());
                                        String str1 = getString(R.string.ride_record_voice_have_ride_km) + PublicUtils
                                                .doubleRound((ridingDistance / 1000.0f) * pageNo, 1)
                                                + getString(R.string.ride_record_voice_km);
                                        String str2 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_duration) + sportDuration;
                                        // Average speed is metres per second × 3.6, giving km/h
                                        // rounded to two places. Example: 10000 m in 1800 s gives
                                        // 20.0.
                                        String str3 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_avg_speed)
                                                + PublicUtils.doubleRound(rc.getTotalDistance() / rc.getTotalSportDuration() * 3.6, 2)
                                                + getString(R.string.ride_record_voice_speed_unit);
                                        speakBuilder.append(str1).append(str2).append(str3);

                                        // Climb and current altitude are added only after more
                                        // than 300 of total climb.
                                        if (rc.getRampHeight() > 300) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_climb) + Math.round(rc.getRampHeight())
                                                    + getString(R.string.ride_record_voice_m) + getString(R.string.ride_record_voice_comma) +
                                                    getString(R.string.ride_record_voice_height) + Math.round(altitude);
                                            speakBuilder.append(str);
                                        }
                                        if (lastHeartRate > 0) {
                                            // Above a known maximum heart rate, an over-maximum
                                            // phrase comes before the current heart rate.
                                            if (lastHeartRate > maxHeart && maxHeart > 0) {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_max_heart_rate) + getString(R.string.ride_record_voice_comma) +
                                                        getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            } else {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            }
                                        }

                                        if (lastCadenceRate > 0L) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_cadence) + lastCadenceRate;
                                            speakBuilder.append(str);
                                        }
                                        String str4 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_get_score) + totalEnergy + getString(R.string.ride_record_voice_score);
                                        speakBuilder.append(str4);
                                        // Queued behind anything already being spoken.
                                        speakText(speakBuilder.toString());
                                    } else {
                                        speakBuilder.delete(0, speakBuilder.length());
                                        // Kilometres are spoken as ridingDistance / 1000 × index
                                        // in integer arithmetic: 5000 at index 2 gives 10.
                                        String str1 = getString(R.string.ride_record_voice_have_ride_km) + ridingDistance / 1000 * pageNo + getString(R.string.ride_record_voice_km);
                                        String str2 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_duration) + sportDuration;
                                        String str3 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_avg_speed)
                                                + PublicUtils.doubleRound(rc.getTotalDistance() / rc.getTotalSportDuration() * 3.6, 2)
                                                + getString(R.string.ride_record_voice_speed_unit);
                                        speakBuilder.append(str1).append(str2).append(str3);

                                        if (rc.getRampHeight() > 300) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_climb) + Math.round(rc.getRampHeight())
                                                    + getString(R.string.ride_record_voice_m) + getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_height) +
                                                    Math.round(altitude);
                                            speakBuilder.append(str);
                                        }
                                        if (lastHeartRate > 0) {
                                            if (lastHeartRate > maxHeart && maxHeart > 0) {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_max_heart_rate) + getString(R.string.ride_record_voice_comma) +
                                                        getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            } else {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            }
                                        }
                                        if (lastCadenceRate > 0L) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_cadence) + lastCadenceRate;
                                            speakBuilder.append(str);
                                        }
                                        String str4 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_get_score) + totalEnergy + getString(R.string.ride_record_voice_score);
                                        speakBuilder.append(str4);
                                        speakText(speakBuilder.toString());
                                    }
                                    // Storing the index stops the same interval from being spoken
                                    // again while the total stays within the 35 m window.
                                    lastDistancePage = pageNo;
                                }
                            }
                        }
                    }
                } else if (ttsMode == 1) {
                    double sportTime = rc.getTotalSportDuration();
                    // The window is 10 s past each multiple of the interval. Example: ridingTime
                    // 10 and 1205 s of sport time give 1205 / 600 = index 2 with remainder 5, so
                    // "20 minutes" is spoken if lastTimePage is not 2.
                    if ((sportTime >= ridingTime * 60 && lastTimePage != (int) (sportTime / (ridingTime * 60)))
                            && sportTime % (ridingTime * 60) >= 0.0 && sportTime % (ridingTime * 60) <= 10.0) {
                        pageNo = (int) (sportTime / (ridingTime * 60));
                        if (ShareUtil.getRideSetVoice(RecordService.this)) {
                            if (serviceStatus == 1) {
                                // Distance is converted to kilometres with two decimals for this
                                // mode.
                                double totalDistance = PublicUtils.doubleRound(rc.getTotalDistance() / 1000.0, 2);
                                int totalEnergy = (int) rc.getTotalScore();
                                // Totals under 60 minutes are spoken in minutes, and longer ones
                                // as hours plus minutes. Example: ridingTime 30 at index 3 gives
                                // 90 minutes, spoken as 1 hour 30 minutes; index 2 gives 60,
                                // spoken as 1 hour.
                                if (ridingTime != -1 && ridingTime * pageNo < 60) {
                                    speakBuilder.delete(0, speakBuilder.length());
                                    String str1 = getString(R.string.ride_record_voice_have_ride_km) + ridingTime * pageNo + getString(R.string.ride_record_voice_minute);
                                    String str2 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_distance) + totalDistance + getString(R.string.ride_record_voice_km);
                                    String str3 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_avg_speed)
                                            + PublicUtils.doubleRound(rc.getTotalDistance() / rc.getTotalSportDuration() * 3.6, 2)
                                            + getString(R.string.ride_record_voice_speed_unit);
                                    speakBuilder.append(str1).append(str2).append(str3);

                                    if (rc.getRampHeight() > 300) {
                                        String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_climb) + Math.round(rc.getRampHeight())
                                                + getString(R.string.ride_record_voice_m) + getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_height) +
                                                Math.round(altitude);
                                        speakBuilder.append(str);
                                    }
                                    if (lastHeartRate > 0) {
                                        if (lastHeartRate > maxHeart && maxHeart > 0) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_max_heart_rate) + getString(R.string.ride_record_voice_comma)
                                                    + getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                            speakBuilder.append(str);
                                        } else {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                            speakBuilder.append(str);
                                        }
                                    }
                                    if (lastCadenceRate > 0L) {
                                        String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_cadence) + lastCadenceRate;
                                        speakBuilder.append(str);
                                    }
                                    String str4 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_get_score) + totalEnergy + getString(R.string.ride_record_voice_score);
                                    speakBuilder.append(str4);
                                    speakText(speakBuilder.toString());
                                } else if (ridingTime != -1 && ridingTime * pageNo >= 60) {
                                    int hour = (ridingTime * pageNo) / 60;
                                    int minute = (ridingTime * pageNo) % 60;
                                    if (minute == 0) {
                                        speakBuilder.delete(0, speakBuilder.length());
                                        String str1 = getString(R.string.ride_record_voice_have_ride_km) + hour + getString(R.string.ride_record_voice_hour);
                                        String str2 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_distance) + totalDistance + getString(R.string.ride_record_voice_km);
                                        String str3 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_avg_speed)
                                                + PublicUtils.doubleRound(rc.getTotalDistance() / rc.getTotalSportDuration() * 3.6, 2)
                                                + getString(R.string.ride_record_voice_speed_unit);
                                        speakBuilder.append(str1).append(str2).append(str3);

                                        if (rc.getRampHeight() > 300) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_climb) + Math.round(rc.getRampHeight())
                                                    + getString(R.string.ride_record_voice_m) + getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_height) +
                                                    Math.round(altitude);
                                            speakBuilder.append(str);
                                        }
                                        if (lastHeartRate > 0) {
                                            if (lastHeartRate > maxHeart && maxHeart > 0) {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_max_heart_rate) + getString(R.string.ride_record_voice_comma) +
                                                        getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            } else {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            }
                                        }
                                        if (lastCadenceRate > 0L) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_cadence) + lastCadenceRate;
                                            speakBuilder.append(str);
                                        }
                                        String str4 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_get_score) + totalEnergy + getString(R.string.ride_record_voice_score);
                                        speakBuilder.append(str4);
                                        speakText(speakBuilder.toString());
                                    } else {
                                        speakBuilder.delete(0, speakBuilder.length());
                                        String str1 = getString(R.string.ride_record_voice_have_ride_km) + hour + getString(R.string.ride_record_voice_hour) + minute + getString(R.string.ride_record_voice_minute);
                                        String str2 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_distance) + totalDistance + getString(R.string.ride_record_voice_km);
                                        String str3 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_avg_speed)
                                                + PublicUtils.doubleRound(rc.getTotalDistance() / rc.getTotalSportDuration() * 3.6, 2)
                                                + getString(R.string.ride_record_voice_speed_unit);
                                        speakBuilder.append(str1).append(str2).append(str3);
                                        if (rc.getRampHeight() > 300) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_climb) + Math.round(rc.getRampHeight()) + getString(R.string.ride_record_voice_m)
                                                    + getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_height) + Math.round(altitude);
                                            speakBuilder.append(str);
                                        }
                                        if (lastHeartRate > 0) {
                                            if (lastHeartRate > maxHeart && maxHeart > 0) {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_max_heart_rate) + getString(R.string.ride_record_voice_comma) +
                                                        getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            } else {
                                                String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_current_heart_rate) + lastHeartRate;
                                                speakBuilder.append(str);
                                            }
                                        }
                                        if (lastCadenceRate > 0L) {
                                            String str = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_cadence) + lastCadenceRate;
                                            speakBuilder.append(str);
                                        }
                                        String str4 = getString(R.string.ride_record_voice_comma) + getString(R.string.ride_record_voice_get_score) + totalEnergy + getString(R.string.ride_record_voice_score);
                                        speakBuilder.append(str4);
                                        speakText(speakBuilder.toString());
                                    }
                                }
                                // Stored after the report is built, so the same time interval is
                                // not repeated within its 10 s window.
                                lastTimePage = pageNo;
                            }
                        }
                    }
                }
            });
        }catch(Exception e){
            // Catches only failures in posting; errors inside the posted report are not caught
            // here.
            LogUtil.e(TAG, "playTTS exception");
        }
    }


    /** 开始播报 */
    private void speakText(String result) {
        // Does nothing when no engine was created. QUEUE_ADD plays reports and route-book prompts
        // one after another instead of cutting each other off.
        if(textToSpeech != null) {
            LogUtil.e(TAG, "播报的文本："+result);
            textToSpeech.speak(result, TextToSpeech.QUEUE_ADD, null);
        }
    }

    /**
     * Sends nothing without a computer or a network. With a null argument it sends only once the
     * record has started, and a non-null argument at (0,0) is skipped. The position sent always
     * comes from the computer's last location, not from the argument.
     */
    public void sendUpdateUserLocation(Location myLocation){

        if(rc == null) {
            return;
        }
        if( !NetUtil.isConnectInternet(getApplicationContext()) ) {
            return;
        }

        if( !rc.getIsStart() && myLocation==null ) {
            return;
        }

        if( myLocation != null ) {
            if( myLocation.getLatitude()==0 && myLocation.getLongitude()==0 ) {
                return;
            }
        }

        // 上报团队位置
        if( rc.getLastLocation() != null ) {
            // The user is loaded from LitePal on first use and cached for the token used in later
            // requests.
            if(user == null){
                user = LitePal.findFirst(User.class);
            }
            // Distance is truncated to whole units, and speed is multiplied by 3600: 5 per second
            // becomes 18000 per hour.
            teamLocationDisposable =  EasyHttp.get("tl_updateUserLocation2")
                    .params("ton", user.getToken())
                    .params("teamKey", teamKey)
                    .params("lat", String.valueOf(rc.getLastLocation().getLatitude()))
                    .params("lng", String.valueOf(rc.getLastLocation().getLongitude()))
                    .params("distance", String.valueOf((int)rc.getTotalDistance()))
                    .params("speed", String.valueOf((int)(rc.getMCurrentSpeed()*3600)))// m/h
                    .execute(new SimpleCallBack<String>() {
                        @Override
                        public void onError(ApiException e) {
                            LogUtil.e(TAG, "team Location onError");
                        }

                        @Override
                        public void onSuccess(String msg) {
                            LogUtil.e(TAG, "team Location onSuccess");
                        }
                    });

        }
    }

    /**
     * Reads teamKey at call time, so callers run it before they null the key.
     */
    public void sendCleanUserLocation(){
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        teamLocationCleanDisposable =  EasyHttp.get("tl_cleanUserLocation")
                .params("ton", user.getToken())
                .params("teamKey", teamKey)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        LogUtil.e(TAG, "clean team Location onError");
                    }

                    @Override
                    public void onSuccess(String msg) {
                        LogUtil.e(TAG, "clean team Location onSuccess");
                    }
                });
    }

    /**
     * Does nothing while already recording or before an init command has created the computer.
     */
    public void startRecording() {//开始记录
        if (!isRecording) {
            if( rc == null ) {
                return ;
            }

            String basePath = Constants.getBlackBirdDir(Constants.BlackBirdDirType.RECORDS);
            SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyyMMddHHmmss",Locale.getDefault());
            dateFormatter.setTimeZone(TimeZone.getDefault());
            // The record id is the local time as yyyyMMddHHmmss, and the file is "sportRecord_"
            // plus the id plus ".xml" in the records directory.
            localRecordId = dateFormatter.format(new Date());
            recordFileName = basePath + "sportRecord_" + localRecordId + ".xml";
            rc.startRecord(localRecordId, recordFileName);
            LogUtil.i(TAG, "running start");

            speakText(getString(R.string.ride_start));

            // isRecording becomes true only after rc.startRecord, so onLocationChanged cannot
            // compute into a record that does not exist yet.
            isRecording = true;
            serviceStatus = 1;
            // Saved so that a restarted service can find and recover this record in onCreate.
            saveStatusToPreference(localRecordId, recordFileName, teamKey, teamLocationInterval, routeBookName, runningMode);
            if (wl != null) {
                wl.acquire();
            }
            runRecordingThread();

            Bundle bundle = new Bundle();
            bundle.putString("recordFileName", recordFileName);
            bundle.putString("localRecordId", localRecordId);
            // Tells the ride page the record's file name and id.
            sendStatusBroadcast(AbstractServiceCommand.RECORD_SERVICE_STATUS_RECORD, AbstractServiceCommand.RECORD_SERVICE_STATUS_START, bundle);

            // 记录通知更新的起始时间
            notiTimeSticker = System.currentTimeMillis();
            teamLocationTimeSticker = 0 ;// 团队位置可立即上报

            // The first notification also puts the service in the foreground.
            sentNotification(getString(R.string.ride_record_notify_start));

            // Without a sensor manager the stillness flag stays true for the whole ride.
            if(sensorManager==null)
                sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
            if (sensorManager != null) {
                sensorManager.registerListener(this,
                        sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                        SensorManager.SENSOR_DELAY_NORMAL);
            }else {
                isSensorIdle = true ;
            }
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        long currentTimeMillis = System.currentTimeMillis() ;
        // Evaluates at most one sample per second. Example: a previous sample (0.1, 9.8, 0.2) and
        // a new one (0.2, 9.7, 0.3) differ by about 0.1 on every axis, which is within 0.22, so
        // the flag goes false.
        if(currentTimeMillis - lastTimeMillion >= 1000){
            float[] values = event.values;

            if(Math.abs(lastX-values[0]) <= 0.22 && Math.abs(lastY-values[1]) <= 0.22  && Math.abs(lastZ-values[2]) <= 0.22){
                isSensorIdle = false ;
            }else {
                isSensorIdle = true ;
            }

            lastX = values[0];
            lastY = values[1];
            lastZ = values[2];

            lastTimeMillion = currentTimeMillis ;
        }

    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        //ignore accuracy
    }

    /** 停止记录 */
    public void stopRecording() {

        // Status 0 means nothing was started or it was already stopped or cancelled, so there is
        // nothing to finish.
        if (serviceStatus == 0)// 未开始
            return;

        try {
            int t = 0;
            synchronized (isRecording) {
                serviceStatus = 0;
                isCheckingLocation = false;
                isRecording = false;
            }
            // Blocks the calling thread in 100 ms steps while a computation is running, for at
            // most 1000 ms. Example: if computing ends after 250 ms, the loop exits at t = 300.
            while (true) {
                try {
                    Thread.sleep(100);// sleep for recording to stop
                } catch (InterruptedException e){
                    LogUtil.e(TAG, "线程休眠失败");
                }
                t += 100;
                if (!(isComputing && t < (1 * 1000))) {
                    break;
                }
            }
            // The timer is stopped and the record finished only after the wait, so a computation
            // in flight completes first.
            stopRecordingThread();
            rc.stopRecord();
            // The next start seeds the fix throttle again.
            testLocationTime = -1;
            LogUtil.i(TAG, "running stop pause:" + t);
        } catch (Exception e) {
            LogUtil.e(TAG, "stopRecording error", e);
        } finally {
            try {
                // Runs even if stopping failed. GPS updates are removed and the manager dropped,
                // so the next init or resume registers afresh.
                if (locationManager != null && locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                    locationManager = null;
                }
            }catch(SecurityException securityException) {
                securityException.printStackTrace();
            }
            // Dropping the helper lets the next start command create a new one and reconnect the
            // saved devices.
            if(deviceBleHelper != null){
                deviceBleHelper.onDestroy();
                deviceBleHelper = null;
            }
            // 停止记录的时候，释放CPU唤醒锁
            if( wl!=null && wl.isHeld() ) {
                wl.release();
            }

            // Asks the server to clear this rider's team position, then forgets the key.
            if( teamKey != null ){
                sendCleanUserLocation();
                teamKey = null ;
            }
            if (rc != null) {
                Bundle bundle = new Bundle();
                // Reads rc after the finally work, when rc is set. cancelRecording, which
                // nulls rc, does not pass through here.
                bundle.putBoolean("isStarted", rc.getIsStart());
                bundle.putString("recordFileName", rc.sportRecord.getRecordFileName());
                bundle.putString("localRecordId", rc.sportRecord.getRecordId());
                bundle.putDouble("distance", rc.getTotalDistance());

                sendStatusBroadcast(AbstractServiceCommand.RECORD_SERVICE_STATUS_RECORD, AbstractServiceCommand.RECORD_SERVICE_STATUS_STOP, bundle);
            }
            // Broadcasts a preference-clear status, so the stopped record is not offered for
            // recovery.
            clearStatusToPreference();

            // Stops accelerometer samples until the next start.
            sensorManager.unregisterListener(this);
        }
    }

    /** 取消记录 */
    public void cancelRecording() {
        // All steps share one try, so a failure part way skips the rest of them; the finally block
        // still clears the team position and preferences and broadcasts CANCEL.
        try {
            isCheckingLocation = false;
            isRecording = false;
            try {
                locationManager.removeUpdates(locationListener);
                locationManager = null;
            }catch(SecurityException securityException) {
                securityException.printStackTrace();
            }
            serviceStatus = 0;
            LogUtil.i(TAG, "running cancel");
            if(deviceBleHelper != null){
                deviceBleHelper.onDestroy();
                deviceBleHelper = null;
            }
            wl.release();
            cancelNotification();
            // The open file is closed before deletion, and the deleted file is the one named in
            // recordFileName.
            if (rc.sportRecord != null) {
                rc.sportRecord.close();
                SportRecord.deleteRecordFile(recordFileName);
            }
            // Without a computer, startRecording does nothing until a new init command creates
            // one.
            rc = null;
            stopRecordingThread();
            testLocationTime = -1;
        }catch (Exception e){
            LogUtil.e(TAG, "cancelRecording error", e);
        }finally {

            if( teamKey != null ){
                sendCleanUserLocation();
                teamKey = null ;
            }
            clearStatusToPreference();
            sendStatusBroadcast(AbstractServiceCommand.RECORD_SERVICE_STATUS_RECORD, AbstractServiceCommand.RECORD_SERVICE_STATUS_CANCEL);
        }
    }

    /** 暂停记录 */
    public void pauseRecording() {
        // GPS stays registered, but fixes are ignored because isRecording is false. The wake lock
        // remains held and the last known fix is handed to the computer for the pause.
        try {
            isCheckingLocation = false;
            isRecording = false;
            serviceStatus = 2;
            stopRecordingThread();
            LogUtil.i(TAG, "running pause");
            Location location = null;
            try {
                location = locationManager.getLastKnownLocation(currentProvider);
            }catch(SecurityException securityException) {
                location = null;
                LogUtil.e(TAG, "get location error", securityException);
            }
            rc.pauseRecord(location);
        }catch (Exception e){
            LogUtil.e(TAG, "pauseRecording error", e);
        }
    }

    /**
     * 继续记录
     */
    public void resumeRecording() {
        // Does nothing while already recording. GPS is registered again before the flag is set,
        // and the last known fix is passed to the computer for the resume.
        if(isRecording){
            return;
        }
        Location location = null;
        initLocationManager();
        LogUtil.i(TAG, "running resume");
        isRecording = true;
        serviceStatus = 1;
        try {
            location = locationManager.getLastKnownLocation(currentProvider);
        } catch (SecurityException e) {
            LogUtil.e(TAG, "resume Record error:", e);
        }
        rc.resumeRecord(location);
        runRecordingThread();
    }

    /**
     * Window of recent fixes used to fit the direction of travel; it grows to 9 entries and then
     * drops the oldest for each new fix.
     */
    private ArrayList<Location> referenceLocationList = new ArrayList<Location>();
    /**
     * The previous fix. The same object passed twice is not added to the full window again.
     */
    Location mLastLocation = null;
    /**
     * Counts fixes so nodes are checked on every 8th call only.
     */
    int locationIndex = 0;
    public void computeRoutebookNode(Location location) {

        // With no nodes left nothing is tracked, not even the window.
        if( rbNodeList==null || rbNodeList.size()==0 ) {
            return ;
        }

        locationIndex++;
        if (referenceLocationList.size() <= 8){
            referenceLocationList.add(location);
        }else{
            if(mLastLocation != location ) {
                referenceLocationList.remove(0);
                referenceLocationList.add(location);
            }
        }

        mLastLocation = location;

        LogUtil.v(TAG, "computeRoutebookNode");
        // Every 8th fix resets the counter and checks the nodes in order.
        if(locationIndex % 8 == 0){
            locationIndex = 0;

            LatLng mLatlng = new LatLng(location.getLatitude(), location.getLongitude());
            LogUtil.i(TAG, "每8个location需要计算一下位置，当前位置是=>" + mLatlng.toString());

            // 逐个检查路书节点，接近且方向一致时播报
            for (int i= 0; i< rbNodeList.size(); i++) {
                // The node position is converted according to rbCodingType, then split as
                // "lat,lng".
                String LatLngNode = RouteBookHelper.getBaiduLatLng(rbCodingType, rbNodeList.get(i).getLatlng());
                String[] LatLngNodes = LatLngNode.split(",");
                LatLng needToCheckLatlng = new LatLng(Double.parseDouble(LatLngNodes[0]), Double
                        .parseDouble(LatLngNodes[1]));
                // The node's getEle() value serves as the expected heading in degrees.
                final double direction = rbNodeList.get(i).getEle();
                String description = rbNodeList.get(i).getDescription();
                LogUtil.i(TAG, "direction=" + direction + "\uFF0Cdescription=" + description + "\uFF0CneedToCheckLatlng="
                        + needToCheckLatlng.toString());
                LogUtil.i(TAG, "两点之间的距离是=" + DistanceUtil.getDistance(mLatlng, needToCheckLatlng));
                // Only nodes within 150 of the current position are checked against the direction
                // of travel.
                if (DistanceUtil.getDistance(mLatlng, needToCheckLatlng) <= 150 && DistanceUtil.getDistance(mLatlng, needToCheckLatlng) >= 0) {
                    double[] lats = new double[referenceLocationList.size()];
                    double[] lngs = new double[referenceLocationList.size()];
                    for (int j = 0; j < referenceLocationList.size(); j++) {
                        lats[j] = referenceLocationList.get(j).getLatitude();
                        lngs[j] = referenceLocationList.get(j).getLongitude();
                    }

                    // 用最近的位置拟合行进方向
                    LinearRegression changdu = new LinearRegression(lats, lngs);
                    LatLng frontLatLng = new LatLng(lats[0], changdu.getResult(lats[0]));
                    LatLng frontLatLngX = new LatLng(frontLatLng.latitude + 0.01, frontLatLng.longitude);
                    LatLng behindLatLng = new LatLng(lats[lats.length - 1], changdu.getResult(lats[lats.length - 1]));

                    // The angle is taken at the older point between the newer point and a point
                    // 0.01 degrees north of it. When travel runs toward smaller longitude it
                    // becomes 360 minus that angle, giving a 0–360 value.
                    double angle = PublicUtils.getAngle(frontLatLng, behindLatLng, frontLatLngX);

                    if (frontLatLng.longitude > behindLatLng.longitude) {
                        angle = 360 - angle;
                    }
                    LogUtil.i(TAG, "\n计算出来的角度是：" + angle + "\n");
                    // From 30 degrees up, a node matches when its heading is within 30 degrees
                    // either side. Below 30, the range wraps across north: an angle of 10 matches
                    // 0–40 or 340–360.
                    if (angle >= 30) {
                        if (direction <= angle + 30 && direction >= angle - 30) {
                            // The spoken node is removed and the method returns, so at most one
                            // node is announced per check.
                            rbNodeList.remove(i);
                            speakText(description + "\uFF0C" + description );
                            return;
                        }
                    } else if (angle <= 330) {
                        if ((direction <= angle + 30 && direction >= 0) || (direction >= angle - 30 + 360 && direction <= 360)) {
                            rbNodeList.remove(i);
                            speakText(description + "\uFF0C" + description + "\uFF0C");
                            return;
                        }
                    } else {
                        if ((direction <= angle + 30 - 360 && direction >= 0) || (direction <= 360 && direction >= angle - 30)) {
                            rbNodeList.remove(i);
                            speakText(description + "\uFF0C" + description + "\uFF0C");
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * 获取随机数
     * @param i
     * @return
     */
    private int getRandom(int i) {
        Random random = new Random();
        return random.nextInt(i);
    }

    // 向记录页面发送状态广播
    public void sendStatusBroadcast(int statusType, int status) {
        // Sends no extra data.
        sendStatusBroadcast(statusType, status, null);
    }

    // 向记录页面发送状态广播
    public void sendStatusBroadcast(int statusType, int status, Bundle b) {
        // The broadcast is limited to this app's package, and the ride page tells messages apart
        // by "statusType" and "status".
        Intent mIntent = new Intent();
        mIntent.putExtra("statusType", statusType);
        mIntent.putExtra("status", status);
        if (b != null) {
            mIntent.putExtras(b);
        }
        mIntent.setPackage(getBaseContext().getPackageName());
        mIntent.setAction("cn.cydavex.blackbirdinternational.module.ride.activity.record");
        sendBroadcast(mIntent);
    }

    // -------------------- 向骑行页面传递骑行数据和其它数据 ---------------------
    public void sendRecordInfoBroadcast(){
        // statusType 3 marks a live-data update. This dereferences rc and its last location, so
        // both must be non-null; the speed-sensor callbacks check this first.
        Intent mIntent = new Intent();
        mIntent.putExtra("statusType", 3);
        mIntent.putExtra("status", 0);
        mIntent.putExtra("status_", serviceStatus);
        mIntent.putExtra("speed", rc.getMCurrentSpeed());
        mIntent.putExtra("duration", rc.getDuration());
        mIntent.putExtra("sportDuration", (long) rc.getTotalSportDuration());
        mIntent.putExtra("distance", rc.getTotalDistance());
        mIntent.putExtra("latitude", rc.getLastLocation().getLatitude());
        mIntent.putExtra("longitude", rc.getLastLocation().getLongitude());
        mIntent.putExtra("altitude", rc.getLastLocation().getAltitude());
        mIntent.putExtra("score", rc.getTotalScore());
        mIntent.putExtra("height", rc.getRampHeight());
        mIntent.putExtra("heightDistance", rc.getRampDistance());
        mIntent.putExtra("calories", rc.getTotalEnergy());
        mIntent.putExtra("isPausing", rc.getIsPausing()); //骑行是否暂停
        mIntent.putExtra("isGpsOK", isGpsOK); //GPS是否正常
        mIntent.putExtra("heading", mCurrentBearing);
        mIntent.putExtra("heartRate", lastHeartRate);//心率
        mIntent.putExtra("powerRate", lastPowerRate);//功率
        mIntent.putExtra("cadence", rc.getCadence());//踏频
        mIntent.putExtra("isCadenceMode", isSingleSpeedBaseMode);
        mIntent.putExtra("isCadenceConnected", isCadenceConnected2);
        mIntent.setPackage(getPackageName());
        mIntent.setAction("cn.cydavex.blackbirdinternational.module.ride.activity.record");
        sendBroadcast(mIntent);
    }


    public void sentNotification(String infoText) {
        // Both branches post notification id 1000, so each refresh replaces the same ongoing
        // notification and keeps the service in the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground(infoText);
        } else {
            //定义Notification的各种属性
            Notification.Builder builder = new Notification.Builder(getApplicationContext());
            Intent it = new Intent(getApplicationContext(), RideActivity.class);
            it.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pit = PendingIntent.getBroadcast(getApplicationContext(), 0, it, PendingIntent.FLAG_ONE_SHOT);

            builder.setContentTitle("BlackBirdSport");//设置通知栏标题
            builder.setContentText(infoText);
            builder.setWhen(System.currentTimeMillis());//设置通知栏显示时间
            builder.setSmallIcon(R.mipmap.launcher);

            builder.setContentIntent(pit);

            Notification nc = builder.getNotification();

            //将此通知放到通知栏的"Ongoing"即"正在运行"组中
            nc.flags |= Notification.FLAG_ONGOING_EVENT;
            //使用LED灯
            nc.flags |= Notification.FLAG_SHOW_LIGHTS;

            nc.defaults = Notification.DEFAULT_LIGHTS;
            //开始前台服务
            startForeground(1000, nc);
        }
    }

    @RequiresApi(Build.VERSION_CODES.O)
    private void startMyOwnForeground(String infoText){
        // The channel uses IMPORTANCE_NONE and is created again with the same id on every refresh.
        String NOTIFICATION_CHANNEL_ID = "RideService";
        String channelName = "BlackBird Background Service";
        NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_NONE);
        chan.setLightColor(Color.BLUE);
        chan.shouldShowLights();
        chan.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if(manager != null){
            manager.createNotificationChannel(chan);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);

        Intent it = new Intent(getApplicationContext(), RideActivity.class);
        // 这个是兼容高版本
        it.setFlags (Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 31 a pending intent needs an explicit mutability flag, so FLAG_IMMUTABLE is
        // added there. FLAG_UPDATE_CURRENT lets later refreshes reuse it.
        int pendingFlags = Build.VERSION.SDK_INT >= 31 ? (PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT) : PendingIntent.FLAG_UPDATE_CURRENT;
        PendingIntent pit = PendingIntent.getActivity(getApplicationContext(), 0, it, pendingFlags);
        notificationBuilder.setContentIntent(pit);

        Notification notification = notificationBuilder.setOngoing(true)
                .setSmallIcon(R.mipmap.launcher)
                .setContentTitle("BlackBirdSport")
                .setContentText(infoText)
                .setWhen(System.currentTimeMillis())
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentIntent(pit)
                .build();

        //将此通知放到通知栏的"Ongoing"即"正在运行"组中
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        //不可被清除
        notification.flags |= Notification.FLAG_NO_CLEAR;
        //前台服务通知
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;

        // Android 14及以上需要声明前台服务类型
        if (Build.VERSION.SDK_INT >= 34) {
            // The foreground type given is location, matching the GPS tracking this service does.
            startForeground(1000, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
        } else {
            startForeground(1000, notification);
        }

    }

    public void cancelNotification() {
        // Leaves the foreground state and removes the ride notification.
        stopForeground(true);
    }

    /**
     * Only broadcasts the clear status; the service writes no preferences here.
     */
    private void clearStatusToPreference() {
        sendStatusBroadcast(AbstractServiceCommand.RECORD_SERVICE_STATUS_PREFERENCE, AbstractServiceCommand.RECORD_SERVICE_STATUS_PREFERENCE_CLEAR);
    }

    /**
     * Stores the state that onCreate reads back for recovery.
     */
    private void saveStatusToPreference(String recordId, String fileName, String teamKey, int teamInterval, String routeBookName, int runningMode) {
        ShareUtil.saveRideStatus(getApplicationContext(), recordId, fileName, teamKey, teamInterval, routeBookName, runningMode);
    }

    /** 重新开启系统的锁屏 */
    private void screenBack() {// 恢复锁屏
        // The lock exists only after screenHold has run, so before that this only logs.
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
            LogUtil.v("恢复系统锁屏！！！");
        }
        LogUtil.v("调用了screenBack()方法");
    }

    // ----------------------- 电话相关 ----------------------------------------

    // 使用静态内部类加弱引用，避免Handler造成内存泄漏
    private static class PhoneHandler extends Handler {
        // 使用弱引用
        private WeakReference<RecordService> weakReference;
        /**
         * The weak reference lets a destroyed service be collected while messages are still
         * queued.
         */
        private PhoneHandler(RecordService activity){
            weakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Messages that arrive after the service is gone are dropped.
            RecordService activity = weakReference.get();
            if(activity != null){
                activity.onHandlerPhone(msg);
            }
        }
    }
    /**
     * Created while the service is constructed and bound to that thread's looper; onDestroy clears
     * its queue and nulls it.
     */
    PhoneHandler phoneHandler = new PhoneHandler(this);
    /** 使用handler更新电话通讯状态 */
    @SuppressLint("Wakelock")
    private void onHandlerPhone(Message message) {
        // Example call: on ringing, the system keyguard is restored, the screen lit and the states
        // set to RINGING and "ringing". Answering only sets phoneResult to OFFHOOK. Hanging up,
        // the idle branch sees callState is not IDLE, disables the keyguard again, resets ring and
        // releases the screen lock.
        switch (message.what) {
            case TelephonyManager.CALL_STATE_IDLE:// 空闲状态
                LogUtil.i("VAC", "handler中的空闲状态");
                if (!"IDLE".equals(callState)) {
                    LogUtil.i("VAC", "handler中的空闲状态-----------只调用了一次");
                    if (ring != null && "ringing".equals(ring)) {// 响铃过了，此时电话都状态为空闲状态
                        if ("end".equals(keyguard)) {// 系统锁屏
                            LogUtil.i("VAC", "干掉系统锁屏----------只调用了一次");
                            screenHold();
                            keyguard = "start";
                        }
                        ring = "idle";
                    }

                    // 释放锁
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                            wakeLock = null;
                        }
                    }
                    callState = "IDLE";
                }
                phoneResult = "IDLE";
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:// 通话状态
                LogUtil.i("VAC", "handler中的通话状态");

                phoneResult = "OFFHOOK";
                LogUtil.v("电话挂起------------------");
                break;
            case TelephonyManager.CALL_STATE_RINGING:// 响铃状态
                LogUtil.i("VAC", "handler中的呼叫状态");

                if (!"RINGING".equals(callState)) {
                    LogUtil.i("VAC", "handler中的呼叫状态------------只调用一次");
                    if (ring != null && "idle".equals(ring)) {
                        LogUtil.i("VAC", "恢复系统锁屏------------只调用一次");
                        if ("start".equals(keyguard)) {// 系统锁屏
                            screenBack();
                            keyguard = "end";
                        }
                        ring = "ringing";
                    }

                    // ACQUIRE_CAUSES_WAKEUP turns the screen on for the incoming call instead of
                    // only keeping it on.
                    int level = PowerManager.SCREEN_DIM_WAKE_LOCK;
                    wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP
                            | level, TAG);// 来电时点亮屏幕
                    if (wakeLock != null) {
                        wakeLock.acquire();
                    }
                    callState = "RINGING";
                }
                phoneResult = "RINGING";
                break;
        }
        LogUtil.v("VAC", "在监听器中的来电状态是：" + phoneResult);
    }

    /** 关闭系统自带锁屏 */
    private void screenHold() {
        // The keyguard lock is created once and reused, so screenBack and screenHold work on the
        // same lock.
        if (mKeyguardLock == null) {
            mKeyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            mKeyguardLock = mKeyguardManager.newKeyguardLock("keyguard");
        }
        mKeyguardLock.disableKeyguard(); // 去掉系统自带锁屏
        LogUtil.v("调用了screenHold方法");
    }

    KeyguardManager mKeyguardManager = null;
    private KeyguardManager.KeyguardLock mKeyguardLock = null;


    // ----------------------- 广播相关 --------------------------------------------
    /** 接收记录指令的广播 */
    public class RecordServiceReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing command extra gives -1, and the command is dispatched to the matching
            // recording step.
            int command = intent.getIntExtra("command", -1);
            switch (command) {
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_INIT: {
                    // Sets the mode before registering GPS so the sampling interval applies, then
                    // builds a fresh computer.
                    setRunningMode(1);
                    initLocationManager();
                    initRecordComputer();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_SET_ROUTEBOOK:{
                    // Only persists the route-book name; the routeBookName field is not changed.
                    String routeBook = intent.getStringExtra("routeBookName");
                    ShareUtil.saveRideRouteBook(getApplicationContext(), routeBook);
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_INIT_LONGMODE: {
                    // Same as the normal init, with the 5 s sampling interval.
                    setRunningMode(2);
                    initLocationManager();
                    initRecordComputer();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_SHUTDOWN: {
                    // This waits 30 s without blocking the receiver, then stops the service only if it
                    // was not recording on receipt and no ride is running by then.
                    if (!isRecording) {

                        new Handler().postDelayed(() -> {
                            if (!AppApplication.isRideRunning) {
                                Intent cc = new Intent(getApplicationContext(), RecordService.class);
                                stopService(cc);
                            }
                        }, 30000);
                    }
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_GET_STATUS: {
                    // Replies by broadcast with the current status code.
                    LogUtil.i(TAG, "get status!");
                    sendStatusBroadcast(AbstractServiceCommand.RECORD_SERVICE_STATUS_SERVICE, serviceStatus);
                    break;
                }
                case 9999: {
                    LogUtil.i(TAG, "keep live!");
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_SWITCH_TO_GPS: {
                    // Clearing both flags moves record computation back to onLocationChanged, and
                    // the helper is told to cancel its timer.
                    isSingleSpeedBaseMode = false ;
                    isCadenceConnected2 = false;
                    if(deviceBleHelper != null){
                        deviceBleHelper.setCancelTimer(true);
                    }
                    if (serviceStatus != 0) {
                        sendRecordInfoBroadcast();
                    }
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_READ_SD_CARD: {
                    // Runs the recovery again, for example after storage became available, then
                    // reports the resulting status.
                    readNotCompleteRecordFile();
                    sendStatusBroadcast(AbstractServiceCommand.RECORD_SERVICE_STATUS_SERVICE, serviceStatus);
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_START: {
                    startRecording();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_PAUSE: {
                    pauseRecording();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_RESUME: {
                    resumeRecording();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_STOP: {
                    stopRecording();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_CANCEL: {
                    cancelRecording();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_GET_INFO: {
                    if (serviceStatus != 0) {
                        sendRecordInfoBroadcast();
                    }
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_RECOVER_CONTINUE: {// 继续记录
                    // Continues a record left at status 3. GPS and the computer were already set
                    // up during recovery, so only the flags and the timer are needed.
                    isRecording = true;
                    serviceStatus = 1;
                    runRecordingThread();
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_RECOVER_STOP: {
                    // Finishes a recovered record through the normal stop path, including the stop
                    // broadcast.
                    stopRecording();
                    break;
                }
                // ------------------------------ 播报语音
                case AbstractServiceCommand.RECORD_SERVICE_TO_PAUSE: {
                    speakText(getString(R.string.ride_pause_tip));
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_TO_CONTINUE: {
                    speakText(getString(R.string.ride_continude_tip));
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_SET_ROUTEBOOKNODE: {
                    allRbNodeList.clear();
                    rbNodeList.clear();
                    // The full list is replaced by the one in the intent. rbNodeList gets a
                    // separate copy, so nodes removed after being spoken stay in allRbNodeList.
                    allRbNodeList = intent.getParcelableArrayListExtra("rbnlist");
                    rbCodingType = intent.getStringExtra("codingType");
                    rbNodeList.addAll(allRbNodeList);
                    LogUtil.i(TAG, "传递到RecordService中的rbnodelist大小是：" + rbNodeList.size());
                    break;
                }
                case AbstractServiceCommand.RECORD_SERVICE_COMMAND_SET_ROUTEBOOKNODE_NULL: {// 路线数据清空
                    // Empties both lists, so computeRoutebookNode returns at once from then on.
                    allRbNodeList.clear();
                    rbNodeList.clear();
                    break;
                }
            }
        }
    }

}
