/*
 * Turns one JSON object into a UserRecordSegment, a single recorded pass over a segment with its
 * start and end points, times, duration and speed. Each key is checked with has() before reading;
 * missing numbers become -1, missing times and name become "", and a missing mark becomes 1. A
 * present key whose value does not convert to the requested type throws to the caller.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean.creator;

import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;

import org.json.JSONObject;

public class UserRecordSegmentCreator {
    /**
     * jsonObject must be non-null; unlike SegmentTopCreator there is no null check before the
     * first has() call.
     */
    public static UserRecordSegment jsonToObject(JSONObject jsonObject) throws Exception {
        UserRecordSegment recordSegment = new UserRecordSegment();
        if (jsonObject.has("startTime")) {
            recordSegment.setStartTime(jsonObject.getString("startTime"));
        } else {
            recordSegment.setStartTime("");
        }
        if (jsonObject.has("startNo")) {
            recordSegment.setStartNo(jsonObject.getLong("startNo"));
        } else {
            recordSegment.setStartNo(-1);
        }
        if (jsonObject.has("recordId")) {
            recordSegment.setRecordId(jsonObject.getLong("recordId"));
        } else {
            recordSegment.setRecordId(-1);
        }
        if (jsonObject.has("duration")) {
            recordSegment.setDuration(jsonObject.getLong("duration"));
        } else {
            recordSegment.setDuration(-1);
        }
        if (jsonObject.has("avgSpeed")) {
            recordSegment.setAvgSpeed(jsonObject.getLong("avgSpeed"));
        } else {
            recordSegment.setAvgSpeed(-1);
        }
        if (jsonObject.has("endNo")) {
            recordSegment.setEndNo(jsonObject.getLong("endNo"));
        } else {
            recordSegment.setEndNo(-1);
        }
        if (jsonObject.has("accountId")) {
            recordSegment.setAccountId(jsonObject.getLong("accountId"));
        } else {
            recordSegment.setAccountId(-1);
        }
        // Lookup here uses the lowercase key "segmentId", while the segment name below is read
        // from "SegmentName" with a capital S; has() is case-sensitive, so each key must match
        // exactly.
        if (jsonObject.has("segmentId")) {
            recordSegment.setSegmentId(jsonObject.getLong("segmentId"));
        } else {
            recordSegment.setSegmentId(-1);
        }
        if (jsonObject.has("endTime")) {
            recordSegment.setEndTime(jsonObject.getString("endTime"));
        } else {
            recordSegment.setEndTime("");
        }
        if (jsonObject.has("streamId")) {
            recordSegment.setStreamId(jsonObject.getLong("streamId"));
        } else {
            recordSegment.setStreamId(-1);
        }
        if (jsonObject.has("SegmentName")) {
            recordSegment.setSegmentName(jsonObject.getString("SegmentName"));
        } else {
            recordSegment.setSegmentName("");
        }
        // The JSON key "segmentDiffi" fills the field set by setSegmentDiff; -1 when absent.
        if (jsonObject.has("segmentDiffi")) {
            recordSegment.setSegmentDiff(jsonObject.getInt("segmentDiffi"));
        } else {
            recordSegment.setSegmentDiff(-1);
        }
        // A missing mark defaults to 1, not -1, the same default SegmentTopCreator uses.
        if (jsonObject.has("mark")) {
            recordSegment.setMark(jsonObject.getInt("mark"));
        } else {
            recordSegment.setMark(1);
        }
        return recordSegment;
    }
}
