/*
 * Holds the string keys and integer codes used to talk to the ride record and upload services. The
 * string keys name activity, service and broadcast endpoints, the command codes pick an action,
 * and the status codes report results back. Several values repeat across groups, so a code only
 * has a meaning alongside the key or category it travels with, and a receiver must know the kind
 * of message before reading its number.
 */
package cn.cydavex.blackbirdinternational.constant.ride;

import java.io.Serializable;

/**
 * Implements Serializable and fixes serialVersionUID, yet declares only static members, so a
 * serialized instance carries no field state.
 */
public class AbstractServiceCommand implements Serializable {
    public final static String UPLOAD_ACTIVITY_URI = "com.bamboo.ibike.language_activity.upload";
    public final static String UPLOAD_SERVICE_URI = "com.bamboo.ibike.service.upload";
    public static final String MESSAGE_BROADCAST_URI = "cn.cydavex.blackbirdinternational.module.message";
    public static final String RECORD_ACTIVITY_URI = "cn.cydavex.blackbirdinternational.module.ride.activity.record";
    public static final String RECORD_SERVICE_URI = "cn.cydavex.blackbirdinternational.module.ride.service.record";

    /**
     * Shares the value 0 with RECORD_SERVICE_COMMAND_CHECK_GPS, so the two commands are told apart
     * only by which service receives them.
     */
    public static final int UPLOAD_SERVICE_UPLOAD_COMMAND = 0;
    public static final int RECORD_SERVICE_COMMAND_CHECK_GPS = 0;
    public static final int RECORD_SERVICE_COMMAND_CHECK_LOCATION = 1;
    public static final int RECORD_SERVICE_COMMAND_INIT = 2;
    public static final int RECORD_SERVICE_COMMAND_INIT_LONGMODE = 3;
    public static final int RECORD_SERVICE_COMMAND_SHUTDOWN = 4;
    public static final int RECORD_SERVICE_COMMAND_GET_STATUS = 5;
    /**
     * Command codes sit in separate blocks: 0 to 5, 10 to 18, then 20, 30, 100, 200 and 567 to
     * 571. A new command needs a value not already listed in this class.
     */
    public static final int RECORD_SERVICE_COMMAND_START = 10;
    public static final int RECORD_SERVICE_COMMAND_PAUSE = 11;
    public static final int RECORD_SERVICE_COMMAND_RESUME = 12;
    public static final int RECORD_SERVICE_COMMAND_RESUME_START = 13;
    public static final int RECORD_SERVICE_COMMAND_STOP = 14;
    public static final int RECORD_SERVICE_COMMAND_CANCEL = 15;
    public static final int RECORD_SERVICE_COMMAND_GET_INFO = 16;
    public static final int RECORD_SERVICE_COMMAND_RECOVER_CONTINUE = 17;
    public static final int RECORD_SERVICE_COMMAND_RECOVER_STOP = 18;
    public static final int RECORD_SERVICE_COMMAND_GET_TEAMLOCATION_INFO = 20;
    public static final int RECORD_SERVICE_COMMAND_READ_SD_CARD = 200;
    public static final int RECORD_SERVICE_COMMAND_SWITCH_TO_GPS = 100;
    public static final int RECORD_SERVICE_COMMAND_SET_ROUTEBOOK = 30;
    public static final int RECORD_SERVICE_COMMAND_SET_ROUTEBOOKNODE = 570;
    public static final int RECORD_SERVICE_COMMAND_SET_ROUTEBOOKNODE_NULL = 571;
    public static final int RECORD_SERVICE_TO_PLAY_TTS_MANUAL = 567;
    public static final int RECORD_SERVICE_TO_PAUSE = 568;
    public static final int RECORD_SERVICE_TO_CONTINUE = 569;


    /**
     * Each status category, such as GPS here, is followed by the result values named under it;
     * GPS_FAIL is -1 and GPS_OK is 1.
     */
    public static final int RECORD_SERVICE_STATUS_GPS = 0;
    public static final int RECORD_SERVICE_STATUS_GPS_FAIL = -1;
    public static final int RECORD_SERVICE_STATUS_GPS_OK = 1;

    /**
     * LOCATION equals GPS_OK and LOCATION_OK at 1, and LOCATION_TIMEOUT equals GPS_FAIL at -1, so
     * a bare 1 or -1 cannot be read without its category.
     */
    public static final int RECORD_SERVICE_STATUS_LOCATION = 1;
    public static final int RECORD_SERVICE_STATUS_LOCATION_TIMEOUT = -1;
    public static final int RECORD_SERVICE_STATUS_LOCATION_OK = 1;

    public static final int RECORD_SERVICE_STATUS_RECORD = 2;
    public static final int RECORD_SERVICE_STATUS_RECORD_INFO = 3;
    public static final int RECORD_SERVICE_STATUS_SERVICE = 4;
    public static final int RECORD_SERVICE_STATUS_SERVICE_READY = 1;
    public static final int RECORD_SERVICE_STATUS_PREFERENCE = 5;
    /**
     * START, PAUSE and RESUME match their command codes (10, 11, 12), but from STOP on they drift:
     * the STOP command is 14 while STATUS_STOP is 13, and CANCEL is 15 against 14. A status value
     * therefore cannot be formed by reusing the command constant.
     */
    public static final int RECORD_SERVICE_STATUS_START = 10;
    public static final int RECORD_SERVICE_STATUS_PAUSE = 11;
    public static final int RECORD_SERVICE_STATUS_RESUME = 12;
    public static final int RECORD_SERVICE_STATUS_STOP = 13;
    public static final int RECORD_SERVICE_STATUS_CANCEL = 14;
    public static final int RECORD_SERVICE_STATUS_UNEXPECTEDSHUTDOWN = 15;
    public static final int RECORD_SERVICE_STATUS_TEAM_LOCATION_INFO = 200;

    /**
     * SAVE and CLEAR are sub-values named under RECORD_SERVICE_STATUS_PREFERENCE (5), and they
     * repeat the 1 and 2 used by other groups.
     */
    public static final int RECORD_SERVICE_STATUS_PREFERENCE_SAVE = 1;
    public static final int RECORD_SERVICE_STATUS_PREFERENCE_CLEAR = 2;

    private static final long serialVersionUID = 1L;
}
