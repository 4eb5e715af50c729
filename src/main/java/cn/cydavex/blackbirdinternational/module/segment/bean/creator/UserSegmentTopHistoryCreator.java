/*
 * Reads one JSON object into a UserSegmentTopHistory by checking each of its six keys with has()
 * before reading it. Missing numbers default to -1 and missing strings to "", so the result never
 * holds a null field from an absent key.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean.creator;

import cn.cydavex.blackbirdinternational.module.segment.bean.UserSegmentTopHistory;

import org.json.JSONObject;

public class UserSegmentTopHistoryCreator {
    public static UserSegmentTopHistory jsonToObject(JSONObject jsonObject) throws Exception {
        UserSegmentTopHistory userSegmentTopHistory = new UserSegmentTopHistory();
        // The id and name keys are "SegmentId" and "SegmentName" with a capital S; because has()
        // is case-sensitive, an object holding only "segmentId" would give an id of -1.
        if (jsonObject.has("SegmentId")) {
            userSegmentTopHistory.setSegmentId(jsonObject.getLong("SegmentId"));
        } else {
            userSegmentTopHistory.setSegmentId(-1);
        }
        if (jsonObject.has("rank")) {
            userSegmentTopHistory.setRank(jsonObject.getLong("rank"));
        } else {
            userSegmentTopHistory.setRank(-1);
        }
        if (jsonObject.has("duration")) {
            userSegmentTopHistory.setDuration(jsonObject.getLong("duration"));
        } else {
            userSegmentTopHistory.setDuration(-1);
        }
        if (jsonObject.has("topDate")) {
            userSegmentTopHistory.setTopDate(jsonObject.getString("topDate"));
        } else {
            userSegmentTopHistory.setTopDate("");
        }
        // The difficulty comes from the key "segmentDiffi"; without it the value is -1.
        if (jsonObject.has("segmentDiffi")) {
            userSegmentTopHistory.setSegmentDiff(jsonObject.getInt("segmentDiffi"));
        } else {
            userSegmentTopHistory.setSegmentDiff(-1);
        }
        if (jsonObject.has("SegmentName")) {
            userSegmentTopHistory.setSegmentName(jsonObject.getString("SegmentName"));
        } else {
            userSegmentTopHistory.setSegmentName("");
        }
        return userSegmentTopHistory;
    }
}
