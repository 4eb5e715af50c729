/*
 * Holds record-module constants: nested sets of int states for syncing and uploading a record,
 * string names of remote calls for uploads, comments, sub-streams and stats, small int settings
 * for chart track length and stat period, and two JSON strings of map style rules. The classes
 * only hold values, which callers read and compare.
 */
package cn.cydavex.blackbirdinternational.constant.record;

/*
    Record module constant
 */

public class RecordConstant {

    /**
     * Sync states are numbered from 0 upward, and their values never overlap the upload states in
     * SyncRecordUploadStatus, which use -1 and 100 to 105.
     */
    public static class SyncRecordStatus{
        /*
            0. init, nothing
            1. receiving data
            2. data receive done, start parsing record
            3. parsing finish
            4. set route done
            5. parse timeout
         */
        public static final int INIT = 0;
        public static final int RECEIVING = 1;
        public static final int PARSING = 2;
        public static final int CREATING = 3;
        public static final int COMPLETED = 4;
        public static final int TIMEOUT = 5;
        /**
         * ERROR_FILE and SHORT_RECORD carry the numbering on to 6 and 7, past the states listed in
         * the comment above.
         */
        public static final int ERROR_FILE = 6;
        public static final int SHORT_RECORD = 7;
    }


    public static class SyncRecordUploadStatus{
        /**
         * -1 sits apart from the 0x64 to 0x69 range (100 to 105), so NOT_READY cannot equal any
         * other upload or sync status value.
         */
        public static final int NOT_READY = -0x1;
        public static final int UPLOADING = 0x64;
        public static final int SUCCESS = 0x65;
        public static final int FAILED = 0x66;
        public static final int FILE_NOT_FIND = 0x67;
        public static final int ADD_UN_UPLOAD_LIST = 0x68;
        public static final int SPEED_OUT = 0x69;

    }


    // for upload record
    public static final String UPLOAD_RECORD = "bk_uploadRecord";

    // all medals list
    public static final String ACHIEVE_GET_ALLMEDALS = "achieve_getMedals";

    // my medals list
    public static final String ACHIEVE_GET_MYMEDALS = "achieve_getMyMedals";

    // show or hide track
    public static final String SET_SHOW_TRACK = "bk_setShowTrack";

    /**
     * Only 7 and 8 are defined as chart track lengths.
     */
    public static final int RECORD_CHART_TRACK_LENGTH_EIGHT = 8;
    public static final int RECORD_CHART_TRACK_LENGTH_SEVEN = 7;

    // upload stream image
    public static final String UPLOAD_STREAM_IMAGE = "bk_uploadStreamImage";

    // add sub stream
    public static final String ADD_SUBSTREAM = "stream_addSubStream";


    // delete comment
    public static final String DELETE_COMMENT = "bk_deleteComment";


    // for comment list more
    public static final String GET_COMMENTS_MORE = "bk_getCommentsMore";

    // for send comment
    public static final String SEND_COMMENT = "bk_sendComment";


    public static final String REMOVE_SUB_STREAM = "stream_removeSubStream";

    public static final String GET_STREAM_BY_RECORD = "bk_getOneStreamByRecord";

    public static final String SEND_REPORT = "bk_sendReport";

    /**
     * This holds the same string as HomeConstant.GET_USER_STAT_YEAR, and each copy must be changed
     * on its own.
     */
    public static final String GET_USER_STAT_YEAR = "user_getUserStatByYear";

    /**
     * MONTH is 1 and YEAR is 0, so an int field never set holds the YEAR value by Java's default.
     */
    public static final int RECORD_STAT_TYPE_MONTH = 1;
    public static final int RECORD_STAT_TYPE_YEAR = 0;


    /*
        The map json data without poi and transit information
     */
    public static final String RECORD_MAP_NO_POI_OR_TRANSIT = "[" +
            "  {" +
            "    \"featureType\":\"poi.business\"," +
            "    \"elementType\":\"all\"," +
            "    \"stylers\":[" +
            "      {" +
            "        \"visibility\":\"off\"" +
            "      }" +
            "    ]" +
            "  }," +
            "  {" +
            "    \"featureType\":\"transit\"," +
            "    \"elementType\":\"all\"," +
            "    \"stylers\":[" +
            "      {" +
            "        \"visibility\":\"off\"" +
            "      }" +
            "    ]" +
            "  }" +
            "]";


    /**
     * It uses the same rule format as the string above but keeps only the transit entry, so
     * business points of interest stay visible. The embedded newlines change only the layout, not
     * the parsed JSON.
     */
    public static final String RECORD_MAP_NO_TRANSIT = "[\n" +
            "    {\n" +
            "        \"featureType\": \"transit\",\n" +
            "        \"elementType\": \"all\",\n" +
            "        \"stylers\": [\n" +
            "            {\n" +
            "                \"visibility\": \"off\"\n" +
            "            }\n" +
            "        ]\n" +
            "    }\n" +
            "]";
}
