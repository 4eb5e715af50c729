/*
 * Builds a Segment from one JSON object, checking every key with has() before reading it so that
 * absent keys get fixed defaults rather than exceptions. Missing ids, ranks, distances and other
 * numbers default to -1, missing strings to "", counts and timestamps to 0, scope to
 * Segment.SegmentScopePublic and subed to "N". A nested "host" object becomes a User holding only
 * the keys present. A key that is present but holds a value of the wrong type still makes the
 * getter throw, and that exception reaches the caller.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean.creator;

import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import org.json.JSONObject;

public class SegmentCreator {
    /**
     * jsonObject must not be null, since has() is called on it with no check; a missing key never
     * throws, but an unconvertible value does.
     */
    public static Segment jsonToObject(JSONObject jsonObject) throws Exception {
        Segment segment = new Segment();
        if(jsonObject.has("segmentId")){
            segment.setSegmentId(jsonObject.getLong("segmentId"));
        }else{
            segment.setSegmentId(-1);
        }
        if(jsonObject.has("segmentName")){
            segment.setSegmentName(jsonObject.getString("segmentName"));
        }else{
            segment.setSegmentName("");
        }
        if(jsonObject.has("rank")){
            segment.setRank(jsonObject.getLong("rank"));
        }else{
            segment.setRank(-1);
        }
        if(jsonObject.has("duration")){
            segment.setDuration(jsonObject.getLong("duration"));
        }else{
            segment.setDuration(-1);
        }
        if(jsonObject.has("topDate")){
            segment.setTopDate(jsonObject.getString("topDate"));
        }else{
            segment.setTopDate("");
        }
        // The difficulty is read from the key "segmentDiffi"; a key "segmentDiff" would not be
        // found here and would leave the value at -1.
        if(jsonObject.has("segmentDiffi")){
            segment.setSegmentDiffi(jsonObject.getInt("segmentDiffi"));
        }else{
            segment.setSegmentDiffi(-1);
        }
        if(jsonObject.has("segmentDesc")){
            segment.setSegmentDesc(jsonObject.getString("segmentDesc"));
        }else{
            segment.setSegmentDesc("");
        }
        if(jsonObject.has("cityId")){
            segment.setCityId(jsonObject.getLong("cityId"));
        }else{
            segment.setCityId(-1);
        }
        if(jsonObject.has("segmentDistance")){
            segment.setSegmentDistance(jsonObject.getLong("segmentDistance"));
        }else{
            segment.setSegmentDistance(-1);
        }
        if(jsonObject.has("routeId")){
            segment.setRouteId(jsonObject.getLong("routeId"));
        }else{
            segment.setRouteId(-1);
        }
        if(jsonObject.has("segmentSumHeight")){
            segment.setSegmentSumHeight(jsonObject.getLong("segmentSumHeight"));
        }else{
            segment.setSegmentSumHeight(-1);
        }
        if(jsonObject.has("segmentAvgDegree")){
            segment.setSegmentAvgDegree(jsonObject.getLong("segmentAvgDegree"));
        }else{
            segment.setSegmentAvgDegree(-1);
        }
        if(jsonObject.has("segmentStyle")){
            segment.setSegmentStyle(jsonObject.getString("segmentStyle"));
        }else{
            segment.setSegmentStyle("");
        }
        // The JSON keys are spelled "refRoutebookId", "routebookMap" and "routebookName" with a
        // lowercase b, and has() is case-sensitive, so these exact spellings are needed.
        if(jsonObject.has("refRoutebookId")){
            segment.setRefRouteBookId(jsonObject.getLong("refRoutebookId"));
        }else{
            segment.setRefRouteBookId(-1);
        }
        if(jsonObject.has("routebookMap")){
            segment.setRouteBookMap(jsonObject.getString("routebookMap"));
        }else{
            segment.setRouteBookMap("");
        }
        if(jsonObject.has("routebookName")){
            segment.setRouteBookName(jsonObject.getString("routebookName"));
        }else{
            segment.setRouteBookName("");
        }
        if(jsonObject.has("cityName")){
            segment.setCityName(jsonObject.getString("cityName"));
        }else{
            segment.setCityName("");
        }
        // Unlike the numeric fields above, a missing scope is not -1 but the public scope constant
        // from Segment.
        if(jsonObject.has("scope")){
            segment.setScope(jsonObject.getInt("scope"));
        }else{
            segment.setScope(Segment.SegmentScopePublic);
        }
        if(jsonObject.has("commentCount")){
            segment.setCommentCount(jsonObject.getInt("commentCount"));
        }else{
            segment.setCommentCount(0);
        }
        if(jsonObject.has("subCount")){
            segment.setSubCount(jsonObject.getInt("subCount"));
        }else{
            segment.setSubCount(0);
        }
        // The subscribed flag is kept as a string; when the key is absent it is set to "N".
        if(jsonObject.has("subed")){
            segment.setSubed(jsonObject.getString("subed"));
        }else{
            segment.setSubed("N");
        }
        if(jsonObject.has("track")){
            segment.setTrack(jsonObject.getString("track"));
        }else{
            segment.setTrack("");
        }
        if(jsonObject.has("codingType")){
            segment.setCodingType(jsonObject.getString("codingType"));
        }else{
            segment.setCodingType("");
        }
        if(jsonObject.has("routebookUpdateTime")){
            segment.setRoutebookUpdateTime(jsonObject.getLong("routebookUpdateTime"));
        }else{
            segment.setRoutebookUpdateTime(0);
        }
        if(jsonObject.has("createTime")){
            segment.setCreateTime(jsonObject.getLong("createTime"));
        }else{
            segment.setCreateTime(0);
        }
        // With no "host" key, setHost is never called and the segment keeps whatever host its
        // constructor gave it.
        if(jsonObject.has("host")){
            JSONObject hostObject=jsonObject.getJSONObject("host");
            // Each host key is optional and has no else branch, so a missing key leaves that User
            // field at its constructor default rather than -1 or "".
            User user=new User();
            if(hostObject.has("accountId")){
                user.setAccountid(hostObject.getLong("accountId"));
            }
            if(hostObject.has("portrait")){
                user.setPortrait(hostObject.getString("portrait"));
            }
            if(hostObject.has("nickname")){
                user.setNickname(hostObject.getString("nickname"));
            }
            if(hostObject.has("age")){
                user.setAge(hostObject.getInt("age"));
            }
            if(hostObject.has("gender")){
                user.setGender(hostObject.getString("gender"));
            }
            if(hostObject.has("level")){
                user.setLevel(hostObject.getInt("level"));
            }
            if(hostObject.has("tags")){
                // Only the first comma-separated tag is kept: "climber,sprinter" sets the tag
                // "climber", and ",sprinter" sets "".
                String tags=hostObject.getString("tags");
                if(!StringUtil.isEmpty(tags)){
                    String tempTags[]=tags.split(",");
                    // The length check matters: "," passes the empty check but split(",") drops
                    // trailing empty strings and returns an empty array, so no tag is set.
                    if(tempTags.length>0){
                        user.setTag(tempTags[0]);
                    }
                }
            }
            segment.setHost(user);
        }
        // The item type is set to 0 for every segment built here, whatever the JSON holds.
        segment.setItemType(0);
        return segment;
    }
}
