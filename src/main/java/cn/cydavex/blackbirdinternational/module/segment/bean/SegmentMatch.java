/*
 * Compact, JSON-serializable form of a Segment for geohash-based matching, keeping identity,
 * distance, climb, scope and the encoded track, plus a geohash set stored as one string. The
 * Segment constructor decodes the track with its coding type into geohash cells of
 * SegmentMatchService.GEOHASH_MATCH_SEGMENT_LENGTH and flattens them with hashSetToString.
 * getGeohashHashSet reverses that flattening with stringToHashSet. toJsonString and fromJsonString
 * round-trip the object through fastjson.
 */
package cn.cydavex.blackbirdinternational.module.segment.bean;

import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.util.HashSet;

public class SegmentMatch {
    private long segmentId;         // 片段ID
    private String segmentName;     // 片段名称
    private long segmentDistance;   // 片段距离
    private long segmentSumHeight;  // 片段累计爬升
    private long refRouteBookId;
    private long routebookUpdateTime;
    private String track;           // Track信息
    private String codingType;      // GPS编码类型
    private int scope;
    private String geohashes;       // Track采用的geohash字符串编码

    /**
     * The public no-arg constructor lets fastjson's parseObject create an instance before filling
     * it through the setters.
     */
    public SegmentMatch() {

    }

    /**
     * Copies the matching-related fields from the segment and derives geohashes once. When
     * StringUtil.isEmpty reports the track empty, geohashes stays null. A later setTrack or
     * setCodingType does not recompute it, so a changed track needs a matching setGeohashes.
     */
    public SegmentMatch(Segment segment) {
        this.segmentId = segment.getSegmentId();
        this.segmentName = segment.getSegmentName();
        this.segmentDistance = segment.getSegmentDistance();
        this.segmentSumHeight = segment.getSegmentSumHeight();
        this.refRouteBookId = segment.getRefRouteBookId();
        this.routebookUpdateTime = segment.getRoutebookUpdateTime();
        this.track = segment.getTrack();
        this.codingType = segment.getCodingType();
        this.scope = segment.getScope();
        if (!StringUtil.isEmpty(this.track)) {
            this.geohashes = SegmentMatchService.hashSetToString(SegmentMatchService.getGeohashFromTrack(this.track, this.codingType, SegmentMatchService.GEOHASH_MATCH_SEGMENT_LENGTH));
        }
    }

    public long getSegmentId() {
        return segmentId;
    }

    public void setSegmentId(long segmentId) {
        this.segmentId = segmentId;
    }

    public String getSegmentName() {
        return segmentName;
    }

    public void setSegmentName(String segmentName) {
        this.segmentName = segmentName;
    }

    public long getSegmentDistance() {
        return segmentDistance;
    }

    public void setSegmentDistance(long segmentDistance) {
        this.segmentDistance = segmentDistance;
    }

    public long getSegmentSumHeight() {
        return segmentSumHeight;
    }

    public void setSegmentSumHeight(long segmentSumHeight) {
        this.segmentSumHeight = segmentSumHeight;
    }

    public long getRefRouteBookId() {
        return refRouteBookId;
    }

    public void setRefRouteBookId(long refRouteBookId) {
        this.refRouteBookId = refRouteBookId;
    }

    public long getRoutebookUpdateTime() {
        return routebookUpdateTime;
    }

    public void setRoutebookUpdateTime(long routebookUpdateTime) {
        this.routebookUpdateTime = routebookUpdateTime;
    }

    public String getTrack() {
        return track;
    }

    public void setTrack(String track) {
        this.track = track;
    }

    public String getCodingType() {
        return codingType;
    }

    public void setCodingType(String codingType) {
        this.codingType = codingType;
    }

    public String getGeohashes() {
        return geohashes;
    }

    public void setGeohashes(String geohashes) {
        this.geohashes = geohashes;
    }

    public int getScope() {
        return scope;
    }

    public void setScope(int scope) {
        this.scope = scope;
    }

    /**
     * Calls stringToHashSet on every invocation instead of caching, so a caller testing many
     * points should keep the returned set.
     */
    public HashSet<String> getGeohashHashSet() {
        return SegmentMatchService.stringToHashSet(geohashes);
    }

    /**
     * Serializes through fastjson using this class's bean properties; fromJsonString below is the
     * inverse.
     */
    public String toJsonString() {
        return JSON.toJSONString(this);
    }

    /**
     * Restores geohashes directly from the JSON string, so the track is not decoded again when
     * loading.
     */
    public static SegmentMatch fromJsonString(String jsonString) {
        return JSON.parseObject(jsonString, SegmentMatch.class);
    }
}
