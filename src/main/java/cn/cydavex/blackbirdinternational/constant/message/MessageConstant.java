package cn.cydavex.blackbirdinternational.constant.message;

/*
    Message module constant class
 */

public class MessageConstant {

    /**
     * Method names for the message calls; the "bk_" and "message_" prefixes are part of each name.
     */
    public static final String GET_AT_STREAMS = "bk_getAtStreams";
    public static final String GET_REF_STREAMS = "bk_getRefStreams";
    public static final String GET_SYSTEM_MESSAGES = "message_getSystemMessages";


    // for message list to update un-read message
    public static final String GET_UN_READ_MESSAGE_SIMPLE = "message_getUnreadMessageSimple";

    // for message detail
    public static final String GET_USER_PRIVATE_MESSAGE_WITH_FRIEND = "message_getUserPrivateMessageWithOneFriend";

    // for message detail left
    public static final String GET_USER_MESSAGE = "message_getUserMessage";

    // set last message is read
    public static final String MESSAGE_READ_LAST_SYSTEM_MESSAGE = "message_readLastSystemMessage";

    // send message
    public static final String SEND_MESSAGE_V2 = "message_sendMessageV2";

    // for in message detail item is mine
    public static final int MESSAGE_TYPE_MINE = 0;
    // for in message detail item is other's
    public static final int MESSAGE_TYPE_OTHER = 1;

    // for in message from phone
    public static final int SEND_IMAGE = 0x65;

    // news list type url
    public static final String PARAM_URL = "url";
    /**
     * These values are compared as exact text, including the case of "routeBook" and the hyphen in
     * "webview-inside".
     */
    public static final String PARAM_WEB_VIEW = "webview";
    public static final String PARAM_WEB_VIEW_IN_SIDE = "webview-inside";
    public static final String PARAM_JOURNAL = "journal";
    public static final String PARAM_ROUTE_BOOK = "routeBook";
    public static final String PARAM_ACTIVITY = "activity";
    public static final String PARAM_ROUTE = "route";
    public static final String PARAM_EVENT = "event";
    public static final String PARAM_COMMODITY = "commodity";
    public static final String PARAM_SEGMENT = "segment";
    public static final String PARAM_TEAM = "team";

    /**
     * Request and result codes for taking or scanning pictures; they must not collide with
     * SEND_IMAGE (0x65) or with each other.
     */
    public static final int CODE_FOR_TAKE_PIC = 0x66;
    public static final int CODE_FOR_TAKE_PIC_SCAN = 0x67;
    /**
     * The two "again" result codes are 1000 and 1001, set well apart from the 0x66 to 0x6c request
     * codes.
     */
    public static final int CODE_RESULT_AGAIN_ALBUM = 0x3e8;
    public static final int CODE_RESULT_AGAIN_CAMERA = 0x3e9;
    public static final int CODE_FOR_SCAN_IMAGE = 0x6c;
}
