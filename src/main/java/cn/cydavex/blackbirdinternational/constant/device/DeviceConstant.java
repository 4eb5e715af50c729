/*
 * Gathers the device constants: the Bluetooth request code, sensor type and connection-state
 * codes, and connect and notify retry settings. It also holds riding-service and record-upload
 * states, hardware model strings, and server request names for binding, firmware, Strava
 * connection checks and segment matching.
 */
package cn.cydavex.blackbirdinternational.constant.device;

public class DeviceConstant {

    /**
     * Request code that comes back with the result of asking to turn Bluetooth on. Any other
     * request code used by the same activity must differ from 1 to be told apart.
     */
    public static final int REQUEST_CODE_BLUETOOTH = 1;//开启蓝牙请求码

    public static final long LAST_NOTIFICATION_TIME_DEFAULT = 1000;
    /**
     * 蓝牙的连接类型
     */
    public static final int DEVICE_BLE_TYPE_HEART = 1;//心率
    public static final int DEVICE_BLE_TYPE_CADENCE = 2;//踏频
    public static final int DEVICE_BLE_TYPE_SPEED = 3; //速度
    public static final int DEVICE_BLE_TYPE_CADENCE_AND_SPEED = 4;//踏频和速度
    public static final int DEVICE_BLE_TYPE_POWER = 5; //功率

    /**
     * 心率名字，踏频 名字
     */
    public static final String HR_DEVICE_NAME = "Blackbird HR Sensor";
    public static final String CS_DEVICE_NAME = "Blackbird C1 Sensor";

    /**
     * 设备的连接状态
     */
    public static final int DEVICE_CONNECT_STATUS_NOT = 0;
    public static final int DEVICE_CONNECT_STATUS_TRUE = 1;
    public static final int DEVICE_CONNECT_STATUS_FALSE = 2;
    public static final int DEVICE_CONNECT_STATUS_ING = 3;

    public static final int DEVICE_BLE_CONNECT_SUCCESS_INTERVAL_DEFAULT = 500;
    public static final int DEVICE_BLE_CONNECT_FAIL_INTERVAL_DEFAULT = 100;
    public static final int DEVICE_BLE_DEFAULT_CONNECT_COUNT = 2;//次

    public static final int DEVICE_BLE_RECONNECT_MAX_COUNT = 15;//最多重连次数

    public static final int DEVICE_BLE_NOTIFY_SUCCESS_INTERVAL_DEFAULT = 200;
    public static final int DEVICE_BLE_NOTIFY_SUCCESS = 1;
    public static final int DEVICE_BLE_NOTIFY_FAIL = -1;

    /**
     * 骑行服务的支持与开启状态
     */
    public static final int DEVICE_RIDING_SUPPORT_TRUE = 1;
    /**
     * The sign gives yes or no and the magnitude picks the flag: ±1 for support and ±2 for open.
     * All four values therefore differ, and negating a value flips its answer.
     */
    public static final int DEVICE_RIDING_SUPPORT_FALSE = -1;
    public static final int DEVICE_RIDING_OPEN_TRUE = 2;
    public static final int DEVICE_RIDING_OPEN_FALSE = -2;

    /**
     * 上传文件状态
     */
    public static final int DEVICE_RECORD_UPLOAD_INIT = 0;
    public static final int DEVICE_RECORD_UPLOAD_RECEIVING = 1;
    public static final int DEVICE_RECORD_UPLOAD_PARSING = 2;
    public static final int DEVICE_RECORD_UPLOAD_UPLOAD_START = 3;
    public static final int DEVICE_RECORD_UPLOAD_UPLOAD_SUCCESS = 4;
    public static final int DEVICE_RECORD_UPLOAD_UPLOAD_FAIL = 5;
    public static final int DEVICE_RECORD_UPLOAD_FILE_ERROR = 6;
    public static final int DEVICE_RECORD_UPLOAD_PARSE_ERROR = 7;
    /**
     * RECEIVED is 11, outside the 0 to 7 run of the other upload states, so a range check over 0
     * to 7 does not include it.
     */
    public static final int DEVICE_RECORD_UPLOAD_RECEIVED = 11;



    public static final String DEVICE_IGS_20 = "igs20";
    public static final String DEVICE_IGS_50 = "igs50";
    public static final String DEVICE_IGS_60 = "igs60";
    public static final String DEVICE_IGS_20_P = "igs20p";
    public static final String DEVICE_IGS_216 = "igs216";
    public static final String DEVICE_IGS_618 = "igs618";

    /**
     * Inverted from boolean habit: 1 means false and 0 means true, so compare against these
     * constants rather than treating the value as a flag.
     */
    public static final int DEVICE_IGS_SCAN_FALSE = 1;
    public static final int DEVICE_IGS_SCAN_TRUE = 0;

    /**
     * These server request names share the module_action form used by the other request names.
     */
    public static final String BBS_GET_BIND_INFO = "bbs_getBindInfo";
    public static final String BIND_BBS = "bbs_bindBBS";
    public static final String BBS_UN_BIND_BBS = "bbs_unbindBBS";
    public static final String GET_FIRMWARE_VERSION = "bbs_checkFirmwareVersion";
    public static final String GET_CURRENT_FIRMWARE = "bbs_getCurrentFirmware";
    public static final String SET_FIRMWARE_VERSION = "bbs_setFirmwareVersion";

    public static final String CHECK_CONNECT_STRAVA = "user_checkConnectStrava";

    public static final String SEGMENT_GET_RECORD_SEGMENT_INFO = "segment_getRecordSegmentInfo";
    public static final String SEGMENT_GET_SEGMENT_INFO_FOR_MATCH = "segment_getSegmentInfoForMatch";
    public static final String SEGMENT_GET_SUB_SEGMENTS_FOR_MATCH = "segment_getSubSegmentsForMatch";

}
