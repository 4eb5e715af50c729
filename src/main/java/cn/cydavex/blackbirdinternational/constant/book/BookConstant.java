/*
 * Holds route-book constants: coordinate system codes, integer codes for node layouts and
 * deletions while planning a route, marker and node-role labels, and server request names in a
 * module_action form.
 */
package cn.cydavex.blackbirdinternational.constant.book;

public class BookConstant {
    /**
     * Code strings naming three coordinate systems: the WGS-84 datum and the offset systems GCJ-02
     * and BD-09.
     */
    public static final String ROUTEBOOK_CODE_WGS = "WGS-84";
    public static final String ROUTEBOOK_CODE_GCJ = "GCJ-02";
    public static final String ROUTEBOOK_CODE_BAIDU = "BD-09";

    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_START_FIRST_MIDDLE = 1;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_START_END = 2;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_MIDDLE_START_END = 3;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_MIDDLE_START = 4;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_MIDDLE_END = 5;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_MIDDLE_NEXT = 6;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_MIDDLE_NEXT_END = 7;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_END_MIDDLE = 8;
    public static final int ROUTE_BOOK_PLAN_NODE_TYPE_END_START = 9;

    /**
     * Deletion codes continue at 10 after the node-type codes stop at 9, so the two sets never
     * share a value when held in one int.
     */
    public static final int ROUTE_BOOK_PLAN_NODE_DELETE_FIRST_MIDDLE = 10;
    public static final int ROUTE_BOOK_PLAN_NODE_DELETE_END_MIDDLE = 11;
    public static final int ROUTE_BOOK_PLAN_NODE_DELETE_MIDDLE_MIDDLE = 12;
    public static final int ROUTE_BOOK_PLAN_NODE_DELETE_MIDDLE_MIDDLE_NO_START = 13;


    public static final String ON_MARKER = "onMarker";

    public static final String START = "start";
    /**
     * The middle role is labelled "via", not "middle".
     */
    public static final String MIDDLE = "via";
    public static final String END = "end";

    public static final String GOOGLE_MAP_API_SERVER_KEY = "YOUR_GOOGLE_MAPS_API_KEY";

    //路书

    public static final String ROUTE_SEARCH_ROUTE_BOOKS = "route_searchRoutebooks";

    public static final String BOOK_GET_MY_ROUTE_BOOKS = "route_getMyRoutebooks";

    public static final String REMOVE_ROUTE_BOOK = "route_removeMyRoutebook";

    public static final String ADD_MY_ROUTE_BOOK_BY_ID = "route_addMyRoutebookByRoutebook";

    public static final String ADD_MY_ROUTE_BOOK_BY_ROUTE_ID = "route_addMyRoutebookByRoutebook";
    public static final String ADD_MY_ROUTE_BOOK_BY_RECORD = "route_addMyRoutebookByRecord";

    public static final String UPLOAD_ROUTE_BOOK = "upload_uploadRoutebook";
    /**
     * An alias with the same value as UPLOAD_ROUTE_BOOK, so either name gives the same request.
     */
    public static final String UPLOAD_ROUTEBOOK = UPLOAD_ROUTE_BOOK;
}
