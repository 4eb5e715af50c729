/*
 * Gathers ride request keys, preference keys, request codes and record service state values as
 * static members of one holder class.
 */
package cn.cydavex.blackbirdinternational.constant.ride;

public class RideConstant {

    //ride user location
    public static final String CHECK_USER_LOCATION = "tl_checkUserLocation";
    public static final String UPDATE_USER_LOCATION = "tl_updateUserLocation2";
    public static final String CLEAN_USER_LOCATION = "tl_cleanUserLocation";

    //ride setting
    public static final String RIDE_RUNNING_MODE = "runningMode";
    public static final String RIDE_SERVICE_STATUS = "serviceStatus";

    /**
     * RIDE_TRACK_SELECT_ROUTE_BOOK, RIDE_TRACK_MARKER_TYPE_CLICK_MAP and DISTANCE all equal 2, so
     * these codes are told apart by the call they are passed to, not by their value.
     */
    public static final int RIDE_TRACK_SELECT_ROUTE_BOOK = 2;
    public static final int RIDE_TRACK_MARKER_TYPE_TEAM_LOCATION = 1;
    public static final int RIDE_TRACK_MARKER_TYPE_CLICK_MAP = 2;
    public static final int RIDE_TRACK_AUTOCOMPLETE_REQUEST = 1;
    public static final int WATER_MAKER_PIC_REQUEST_CODE = 200;
    public static final int LOCATION_SET_REQUEST_CODE = 102;

    //ride private setting menu
    public static final String RIDE_SYSTEM_ALERT_WINDOW = "private_system_alert_window";
    public static final String RIDE_BATTERY_OPTIMIZATIONS = "private_battery_optimizations";
    public static final String NOTIFICATION_PRIVATE_MESSAGE_PREF = "private_message";
    public static final String NOTIFICATION_PRIVATE_MESSAGE_SOUND_PREF = "private_message_sound";
    public static final String NOTIFICATION_PRIVATE_MESSAGE_VIBRATE_PREF = "private_message_vibrate";


    /**
     * These states, 0 to 4, share names with AbstractServiceCommand's status codes but not their
     * values. PAUSE is 2 here and 11 there, so the owning class must be named when both classes
     * are imported.
     */
    public static final int RECORD_SERVICE_STATUS_IDLE = 0;
    public static final int RECORD_SERVICE_STATUS_RUNNING = 1;
    public static final int RECORD_SERVICE_STATUS_PAUSE = 2;
    public static final int RECORD_SERVICE_STATUS_BREAK = 3;
    public static final int RECORD_SERVICE_STATUS_WAIT_SD = 4;

    /**
     * The private codes 100, 101, 103 and 104 interleave with the public 102 and 111, so a new
     * request code must avoid all of them.
     */
    private static final int TIME_DOWN_REQUEST_CODE = 100;
    private static final int RIDE_STOP_REQUEST_CODE = 101;
    public static final int ACCESS_FINE_LOCATION_REQUEST_CODE = 111;
    private static final int MAP_REQUEST_CODE = 103;

    private static final int RIDE_DROP_REQUEST_CODE = 104;
    public static final int TIME = 1;
    public static final int DISTANCE = 2;

    /**
     * Holds a fully qualified class name as plain text, so renaming or moving that class does not
     * update this string, and the compiler will not catch the mismatch.
     */
    public static final String RIDE_SERVICE_CLASS = "cn.cydavex.blackbirdinternational.module.ride.service.RecordService";

}
