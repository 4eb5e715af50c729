/*
 * Builds a SegmentTop, one ranking record on a segment, from a JSON object. Each key is checked
 * with has() first; missing ids, duration and period fields default to -1, a missing topDate to
 * "", a missing avgSpeed to 0 and a missing mark to 1. The nested "account" object is passed whole
 * to the User(JSONObject) constructor.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean.creator;

import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentTop;
import cn.cydavex.blackbirdinternational.module.user.bean.User;

import org.json.JSONObject;

public class SegmentTopCreator {
    /**
     * A null jsonObject is allowed: it skips all parsing and returns a SegmentTop with no defaults
     * applied, holding only what its constructor sets.
     */
    public static SegmentTop jsonToObject(JSONObject jsonObject) throws Exception {
        SegmentTop segmentTop = new SegmentTop();
        if (jsonObject != null) {
            if (jsonObject.has("startNo")) {
                segmentTop.setStartNo(jsonObject.getLong("startNo"));
            } else {
                segmentTop.setStartNo(-1);
            }
            if (jsonObject.has("recordId")) {
                segmentTop.setRecordId(jsonObject.getLong("recordId"));
            } else {
                segmentTop.setRecordId(-1);
            }
            if (jsonObject.has("duration")) {
                segmentTop.setDuration(jsonObject.getLong("duration"));
            } else {
                segmentTop.setDuration(-1);
            }
            if (jsonObject.has("accountId")) {
                segmentTop.setAccountId(jsonObject.getLong("accountId"));
            } else {
                segmentTop.setAccountId(-1);
            }
            if (jsonObject.has("segmentId")) {
                segmentTop.setSegmentId(jsonObject.getLong("segmentId"));
            } else {
                segmentTop.setSegmentId(-1);
            }
            if (jsonObject.has("topMonth")) {
                segmentTop.setTopMonth(jsonObject.getLong("topMonth"));
            } else {
                segmentTop.setTopMonth(-1);
            }
            if (jsonObject.has("topDate")) {
                segmentTop.setTopDate(jsonObject.getString("topDate"));
            } else {
                segmentTop.setTopDate("");
            }
            if (jsonObject.has("topWeek")) {
                segmentTop.setTopWeek(jsonObject.getLong("topWeek"));
            } else {
                segmentTop.setTopWeek(-1);
            }
            if (jsonObject.has("topYear")) {
                segmentTop.setTopYear(jsonObject.getLong("topYear"));
            } else {
                segmentTop.setTopYear(-1);
            }
            // With no "account" key the record has no user set; when present, turning the object
            // into a User is left to the User constructor.
            if (jsonObject.has("account")) {
                JSONObject userObject = jsonObject.getJSONObject("account");
                User user = new User(userObject);
                segmentTop.setSegmentTopUser(user);
            }
            if (jsonObject.has("streamId")) {
                segmentTop.setStreamId(jsonObject.getLong("streamId"));
            } else {
                segmentTop.setStreamId(-1);
            }
            // A missing average speed defaults to 0 here, not -1 as in UserRecordSegmentCreator.
            if (jsonObject.has("avgSpeed")) {
                segmentTop.setAvgSpeed(jsonObject.getLong("avgSpeed"));
            } else {
                segmentTop.setAvgSpeed(0);
            }
            if (jsonObject.has("mark")) {
                segmentTop.setMark(jsonObject.getInt("mark"));
            } else {
                segmentTop.setMark(1);
            }
        }
        return segmentTop;
    }
}
