/*
 * Lists the request keys for segment and route book operations. They cover record segment queries,
 * segment lookups and searches, creation and update, comments, sub-segments, user records,
 * deletion and route book creation. Each key is a plain string made of an area prefix and an
 * action name after the underscore, and the string is the value sent, so renaming a constant is
 * harmless but editing its text is not.
 */
package cn.cydavex.blackbirdinternational.constant.segment;

public class SegmentConstants {

    public static final String SEGMENT_GET_CURRENT_RECORD_SEGMENT_TOP = "segment_getCurrentRecordSegmentTop";
    public static final String SEGMENT_GET_RECORD_SEGMENT_INFO = "segment_getRecordSegmentInfo";
    public static final String SEGMENT_RECORD_SEGMENT_QUESTION_INFO = "segment_getRecordSegmentQuestionInfo";
    public static final String SEGMENT_ADD_RECORD_SEGMENT_QUESTION = "segment_addRecordSegmentQuestion";

    public static final String SEGMENT_GET_SEGMENT_INFO = "segment_getSegmentInfo";
    public static final String SEGMENT_GET_SEGMENT_INFO_FOR_MATCH = "segment_getSegmentInfoForMatch";
    public static final String SEGMENT_GET_SUB_SEGMENTS = "segment_getSubSegments";
    public static final String SEGMENT_GET_SUB_SEGMENTS_FOR_MATCH = "segment_getSubSegmentsForMatch";
    /**
     * Constant names and key text do not always match word for word.
     * SEGMENT_GET_RECOMMEND_SEGMENTS maps to segment_getSegmentsRecommend, and
     * SEGMENT_GET_SEGMENT_COMMENTS maps to an action ending in More, so trace a key by its value
     * rather than its name.
     */
    public static final String SEGMENT_GET_RECOMMEND_SEGMENTS = "segment_getSegmentsRecommend";
    public static final String SEGMENT_GET_HOST_SEGMENTS = "segment_getSegmentsHost";
    public static final String SEGMENT_GET_SEARCH_SEGMENTS = "segment_getSegmentsSearch";

    public static final String SEGMENT_GET_ROUTEBOOK_FOR_CREATE = "segment_getRoutebookInfoForSegmentCreate";
    public static final String SEGMENT_REQUEST_CREATE_SEGMENT = "segment_requestCreateSegment";
    public static final String SEGMENT_REQUEST_UPDATE_SEGMENT = "segment_requestUpdateSegment";

    public static final String SEGMENT_GET_SEGMENT_COMMENTS = "segment_getSegmentCommentsMore";
    public static final String SEGMENT_SEND_COMMENT = "segment_sendSegmentComment";
    public static final String SEGMENT_SET_COMMENT_TOP = "segment_setSegmentCommentTop";
    public static final String SEGMENT_REMOVE_COMMENT_TOP = "segment_removeSegmentCommentTop";
    public static final String SEGMENT_DELETE_COMMENT = "segment_deleteSegmentComment";

    public static final String SEGMENT_ADD_SUB = "segment_addSubSegment";
    public static final String SEGMENT_REMOVE_SUB = "segment_removeSubSegment";

    public static final String SEGMENT_GET_USER_RECORDS_OF_SEGMENT = "segment_getUserRecordsOfSegment";
    public static final String SEGMENT_DELETE_SEGMENT = "segment_deleteSegment";

    public static final String SEGMENT_GET_SEGMENT_BY_REFROUTEBOOKIDS = "segment_getSegmentsByRefRoutebookIds";

    /**
     * These two keys carry the route_ prefix instead of segment_, even though they are kept in
     * this class.
     */
    public static final String ROUTEBOOK_CREATE_ROUTEBOOK_BY_ROUTEBOOK = "route_createRoutebookByRoutebook";
    public static final String ROUTEBOOK_UPDATE_ROUTEBOOK_WITH_TRACK = "route_updateRoutebookWithTrack";


}
