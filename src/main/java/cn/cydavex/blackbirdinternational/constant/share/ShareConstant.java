/*
 * Defines chat share type keys, file paths for the images that make up a shared record, and one
 * event code.
 */
package cn.cydavex.blackbirdinternational.constant.share;

import cn.cydavex.blackbirdinternational.constant.Constants;

public class ShareConstant {
    public static final String SHARE_CHAT_IMG = "img";
    public static final String SHARE_CHAT_LINK = "link";

    /**
     * Each path calls Constants.getBlackBirdDir once, when this class is initialized, and appends
     * the file name with no separator added, so the directory string is used exactly as returned.
     * Because of that method call these fields are not compile-time constants, and they are not
     * inlined into the classes that read them.
     */
    public static final String SHARE_RECORD_TITLE = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "share_record_title.jpg";
    public static final String SHARE_RECORD_USER_INFO = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "share_record_user_info.jpg";
    public static final String SHARE_RECORD_MAP_SCREEN_SHOT = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "baiduScreenshot.jpg";
    public static final String SHARE_RECORD_DATA_CHART = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "share_record_data_chart.jpg";
    public static final String SHARE_RECORD_MAP_DATA = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "share_record_map_data.jpg";
    public static final String SHARE_RECORD_FOOTER = Constants.getBlackBirdDir(Constants.BlackBirdDirType.SHARE) + "share_record_footer.jpg";


    public static final int SHARE_EVENT_SET_RESULT = 1;
}
