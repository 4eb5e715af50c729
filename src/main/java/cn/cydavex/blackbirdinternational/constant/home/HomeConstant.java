/*
 * Holds shared compile-time constants for the home and stream screens: int codes for home tabs,
 * record column types, list item view types and click actions; string names of remote calls
 * grouped under the Netkit comment; image-host and file markers; a bucket name; client-type
 * labels; and int request codes and an input limit. Nothing here has state or behavior. Callers
 * compare against these values or pass them on, so changing one changes every caller that reads
 * it.
 */
package cn.cydavex.blackbirdinternational.constant.home;

/*
     Home module constant class
 */

public class HomeConstant {

    /**
     * This is a string key, while the two int codes that follow are the only home-type values
     * defined here.
     */
    public static final String HOME_TYPE = "home_type";
    public static final int HOME_TYPE_MOMENTS = 1;
    public static final int HOME_TYPE_MINE = 2;

    /*
        Record column type
     */
    public static final int RECORD_CIRCLE_TYPE_CAMERA = 1;
    /**
     * Only two column types exist, 1 and 2, and no 0 is defined in this set.
     */
    public static final int RECORD_CIRCLE_TYPE_PICTURE = 2;


    /*
        Record list item view type
     */
    public static final int RECORD_ITEM_TYPE_ONE = 1;
    public static final int RECORD_ITEM_TYPE_TWO = 2;
    public static final int RECORD_ITEM_TYPE_THREE = 3;
    public static final int RECORD_ITEM_TYPE_FOUR = 4;
    public static final int RECORD_ITEM_TYPE_FIVE = 5;
    public static final int RECORD_ITEM_TYPE_SIX = 6;
    public static final int RECORD_ITEM_TYPE_SEVEN = 7;
    public static final int RECORD_ITEM_TYPE_EIGHT = 8;
    public static final int RECORD_ITEM_TYPE_NINE = 9;
    /**
     * ZERO is declared after NINE but holds 0, so the view types form ten distinct codes from 0 to
     * 9 and do not follow declaration order.
     */
    public static final int RECORD_ITEM_TYPE_ZERO = 0;

    /*
        Streams list item button click action
     */
    public static final int STREAM_ACTION_DETAIL = 1;

    /**
     * These three DETAIL sub-actions reuse 1, 2 and 3, the same values as STREAM_ACTION_DETAIL,
     * STREAM_ACTION_SCAN_ALBUM and STREAM_ACTION_ADD_RECORD_IMAGE_CODE, so they are distinct only
     * from each other, not from the top-level action codes.
     */
    public static final int STREAM_ACTION_DETAIL_UN_SUB = 1;
    public static final int STREAM_ACTION_DETAIL_DELETE = 2;
    public static final int STREAM_ACTION_DETAIL_UPDATE = 3;

    /**
     * JOURNAL is 4, the only top-level action value that no DETAIL sub-action shares.
     */
    public static final int STREAM_ACTION_JOURNAL = 4;
    public static final int STREAM_ACTION_SCAN_ALBUM = 2;
    public static final int STREAM_ACTION_ADD_RECORD_IMAGE_CODE = 3;

    /*
        Netkit net
     */
    public static final String STREAM_API_GET_ONE_STREAM = "bk_getOneStream";
    /**
     * The bk_ prefixed names here and NET_METHOD_GET_ONE_RECORD and NET_METHOD_GET_ONE_STREAM
     * further down are different strings, so the two pairs are not interchangeable.
     */
    public static final String STREAM_API_GET_ONE_RECORD = "bk_getOneRecord";

    /**
     * The unprefixed form; STREAM_API_STREAM_GET_STREAMS_OF_ACCOUNT further down holds the stream_
     * prefixed string.
     */
    public static final String STREAM_API_GET_STREAMS_OF_ACCOUNT = "getStreamsOfAccount";
    // my activity list in
    public static final String STREAM_API_GET_STREAMS_BY_ACTIVITY = "getStreamsByActivityOfAccount";

    // for sub stream list in
    public static final String STREAM_API_GET_STREAMS_BY_SUB = "getSubStreams";
    /**
     * This is the stream_ prefixed counterpart of STREAM_API_GET_STREAMS_BY_SUB, and the two
     * strings differ.
     */
    public static final String STREAM_GET_SUB_STREAMS = "stream_getSubStreams";

    // for team
    public static final String STREAM_API_GET_STREAMS_BY_TEAM = "getStreamsByTeam";

    // get stream for one user
    public static final String STREAM_API_GET_STREAMS_BY_FRIEND = "getStreamsByFriend";

    /**
     * This is the stream_ prefixed counterpart of STREAM_API_GET_STREAMS_BY_FRIEND, and the two
     * strings differ.
     */
    public static final String STREAM_API_STREAM_GET_STREAMS_BY_FRIEND = "stream_getStreamsByFriend";

    // get stream for journal
    public static final String STREAM_API_GET_JOURNALS = "getJournals";

    // for route detail
    public static final String STREAM_API_GET_ROUTE_INFO = "getRouteInfo";

    // for my journal
    public static final String STREAM_API_GET_JOURNALS_OF_ACCOUNT = "getJournalsOfAccount";

    // for single route
    public static final String STREAM_API_GET_STREAMS_BY_ROUTE = "getStreamsByRoute";

    // for single user, get user info
    public static final String STREAM_API_GET_USER_INFO = "getUserInfo";

    // add kudos
    public static final String STREAM_API_ADD_STREAM_KUDOS = "addStreamKudos";

    // get kudos
    public static final String STREAM_GET_STREAM_KUDOS = "stream_getStreamKudos";

    public static final String STREAM_API_STREAM_GET_STREAMS_OF_ACCOUNT = "stream_getStreamsOfAccount";

    public static final String STREAM_API_STREAM_GET_STREAMS_BY_RECOMMEND = "stream_getStreamsByRecommend";

    // remove kudos
    public static final String STREAM_API_REMOVE_STREAM_KUDOS = "removeStreamKudos";

    /**
     * These are the stream_ prefixed counterparts of addStreamKudos and removeStreamKudos above,
     * and each pair holds two separate strings.
     */
    public static final String STREAM_ADD_STREAM_KUDOS = "stream_addStreamKudos";
    public static final String STREAM_REMOVE_STREAM_KUDOS = "stream_removeStreamKudos";

    public static final String STREAM_DELETE_PHOTO = "stream_deletePhoto";
    public static final String STREAM_UPDATE_STREAM_CONTENT = "stream_updateStreamContent";



    // image host and file markers
    public static final String STREAM_ITEM_BLACK_BIRD = "http://pics.vendor.example/";
    public static final String STREAM_ITEM_GIF = "gif";
    public static final String STREAM_ITEM_EMPTY_JPG = "empty.jpg";

    public static final String USER_GET_FOLLOWS_OF_USER = "user_getFollowsOfUser";
    public static final String USER_GET_FRIEND_OF_USER = "user_getFriendOfUser";
    /**
     * This holds the same string as STREAM_API_GET_USER_INFO, and HOME_API_BK_GET_USER_INFO below
     * is the bk_ prefixed form.
     */
    public static final String GET_USER_INFO = "getUserInfo";

    public static final String HOME_API_BK_GET_USER_INFO = "bk_getUserInfo";
    /**
     * This holds the same string as RecordConstant.GET_USER_STAT_YEAR, and each copy must be
     * changed on its own.
     */
    public static final String GET_USER_STAT_YEAR = "user_getUserStatByYear";

    /*
        Oss bucket
     */
    public static final String STREAM_OSS_BUCKET = "image-ibike";

    /*
        Client type
     */
    public static final String STREAM_CLIENT_TYPE_IPHONE = "IPHONE";
    /**
     * The lowercase labels are separate constants from the uppercase ones, so a case-sensitive
     * comparison needs the matching form. Only a lowercase android label is defined.
     */
    public static final String STREAM_CLIENT_TYPE_IPHONE_LOWER = "iphone";
    public static final String STREAM_CLIENT_TYPE_TRAINER_LOWER = "trainer";
    public static final String STREAM_CLIENT_TYPE_ANDROID_LOWER = "android";
    public static final String STREAM_CLIENT_TYPE_V_SYS_LOWER = "v_sys";
    public static final String STREAM_CLIENT_TYPE_FIT_FILE_LOWER = "fit_file";
    public static final String STREAM_CLIENT_TYPE_BB10_LOWER = "bb10";

    public static final String STREAM_CLIENT_TYPE_BB10 = "BB10";
    public static final String STREAM_CLIENT_TYPE_TRAINER = "TRAINER";
    public static final String STREAM_CLIENT_TYPE_V_SYS = "V_SYS";
    public static final String STREAM_CLIENT_TYPE_FIT_FILE = "FIT_FILE";


    // get record
    public static final String NET_METHOD_GET_ONE_RECORD = "getOneRecord";

    // get stream
    public static final String NET_METHOD_GET_ONE_STREAM = "getOneStream";

    // get user update info
    public static final String GET_USER_UPDATE_INFO = "bk_getUserUpdateInfo";

    // official stream
    public static final String STREAM_OFFICIAL = "示例官方";

    // location set
    public static final int REQUEST_CODE_LOCATION_SET = 0x5;

    /**
     * Its value is 4, which differs from REQUEST_CODE_LOCATION_SET (5) and from the codes below.
     */
    public static final int UPDATE_USER_INFO = 0x4;

    public static final int STREAM_CONTENT_MAX_INPUT_LENGTH = 500;

    /**
     * 0x11 and 0x12 are 17 and 18 in decimal, clear of the 4 and 5 codes above.
     */
    public static final int REQUEST_CODE_SYNC_BIKE = 0x11;
    public static final int REQUEST_CODE_BLUETOOTH = 0x12;
}
