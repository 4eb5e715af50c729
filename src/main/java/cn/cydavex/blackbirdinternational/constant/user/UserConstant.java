/*
 * Holds request keys for account, profile, friend, feedback and location calls, plus three integer
 * codes. The keys mix the bk_ and user_ prefixes, and the prefix is part of the value sent, so it
 * must stay as written.
 */
package cn.cydavex.blackbirdinternational.constant.user;

public class UserConstant {
    public static final String UPLOAD_PORTRAIT = "bk_uploadPortrait";
    public static final String REGISTER_EXT = "user_registerExt";
    public static final String BK_GET_CITY_BY_LAT_LNG = "bk_getCityByLatLng";
    public static final String BK_SET_DEVICE_TOKEN = "bk_setDeviceToken";
    public static final String UPDATE_HEAD_PICTURE = "bk_updateHeadPicture";
    public static final String UPLOAD_HEAD_PICTURE = "bk_uploadHeadPicture";
    public static final String SEARCH_USER = "user_searchUsers";
    public static final String ADD_FRIEND = "user_addFriend";
    public static final String REMOVE_FRIEND = "user_removeFriend";
    /**
     * The _v2 suffix is part of the key text and must be kept.
     */
    public static final String USER_SEND_FEEDBACK = "bk_sendFeedback_v2";//用户反馈
    public static final String USER_GET_CITY_INFO = "bk_getCityJSONByIP";
    public static final String USER_SEND_VERIFY_CODE_MAIL = "user_sendVerifyCodeMail";
    public static final String USER_RESET_PASSWORD_WITH_EMAIL = "user_resetPasswordWithEmail";
    public static final String UPDATE_RESET_USER_CITY = "user_resetUserCity";
    public static final String UPDATE_USER_PROFILE = "user_updateUserProfile";
    public static final String USER_GET_USER_ALBUM = "user_getUserAlbum";
    public static final String USER_GET_USER_INFO_DETAIL = "user_getUserInfoDetail";
    public static final String LOG_OFF = "bk_logOff";

    public static final String BK_REGISTER_EMAIL = "bk_registerEmail";

    public static final String CHECK_USER_ID = "bk_checkUserId";

    /**
     * The values 1, 105 and 2 follow no shared numbering. PERSON_TYPE_SHARE is named as a type
     * value rather than a request code, so each constant is compared only with others of its own
     * kind.
     */
    public static final int REQUEST_CODE_UPDATE_HOME_BG = 1;
    public static final int USER_CONNECT_FACE_BOOK_ID = 105;
    public static final int PERSON_TYPE_SHARE = 2;
}
