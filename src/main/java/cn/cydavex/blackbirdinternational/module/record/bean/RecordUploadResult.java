/*
 * Result returned after a record is uploaded, built by parseFramJSON from the JSON reply. It holds
 * the record and route identity, the rank and attempt count on that route, the track map text, a
 * stream id, a medal id and a follow-up link. Keys absent from the reply leave numbers at 0 and
 * strings at null. The exceptions are medalId and postActionUrl, which are set to empty strings so
 * callers can test them without a null check.
 */
package cn.cydavex.blackbirdinternational.module.record.bean;

import org.json.JSONObject;

/**
 * @brief 线路上传结果
 */
public class RecordUploadResult {

    /**
     * 运动ID
     */
    private long recordId;

    /**
     * 线路ID
     */
    private int routeId;

    /**
     * 线路名称
     */
    private String routeName;

    /**
     * 在线路中的名次，0表示没拿到正确的名次数据
     */
    private int routeRank;

    /**
     * 在线路中的挑战次数
     */
    private int recordNumInRoute;

    /**
     * 轨迹地图字符串
     */
    private String trackMap;

    /**
     * StreamId
     */
    private String streamId;

    /**
     * 奖章id
     */
    private String medalId;

    /**
     * 运动后动作的链接地址
     */
    private String postActionUrl;

    /**
     * recordId is a primitive long here, unlike the boxed Long in the simple record bean, so an
     * absent key reads back as 0, not null.
     */
    public long getRecordId() {
        return recordId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public int getRouteId() {
        return routeId;
    }

    public void setRouteId(int routeId) {
        this.routeId = routeId;
    }

    public String getRouteName() {
        return routeName;
    }

    public void setRouteName(String routeName) {
        this.routeName = routeName;
    }

    public int getRouteRank() {
        return routeRank;
    }

    public void setRouteRank(int routeRank) {
        this.routeRank = routeRank;
    }

    public int getRecordNumInRoute() {
        return recordNumInRoute;
    }

    public void setRecordNumInRoute(int recordNumInRoute) {
        this.recordNumInRoute = recordNumInRoute;
    }

    public String getTrackMap() {
        return trackMap;
    }

    public void setTrackMap(String trackMap) {
        this.trackMap = trackMap;
    }

    public String getStreamId() {
        return streamId;
    }

    public void setStreamId(String streamId) {
        this.streamId = streamId;
    }

    public String getMedalId() {
        return medalId;
    }

    public void setMedalId(String medalId) {
        this.medalId = medalId;
    }

    public String getPostActionUrl() {
        return postActionUrl;
    }

    public void setPostActionUrl(String postActionUrl) {
        this.postActionUrl = postActionUrl;
    }

    /**
     * @brief 从JSON对象解析出数据
     * @param object (in)JSON对象
     * @return 解析出的对象
     * @throws Exception
     */
    public static RecordUploadResult parseFramJSON( final JSONObject object ) throws Exception {
        // Every field starts at its default, so a missing routeRank stays 0, the value the field's
        // own note reserves for no valid rank.
        RecordUploadResult result = new RecordUploadResult();

        if( object.has( "recordId" ) ) {
            result.setRecordId( object.getLong( "recordId" ) );
        }
        if( object.has( "streamId" ) ) {
            result.setStreamId( object.getString( "streamId" ) );
        }
        if( object.has( "routeId" ) ) {
            result.setRouteId( object.getInt( "routeId" ) );
        }
        if( object.has( "routeName" ) ) {
            result.setRouteName( object.getString( "routeName" ) );
        }
        if( object.has( "routeRank" ) ) {
            result.setRouteRank( object.getInt( "routeRank" ) );
        }
        if( object.has( "recordNumInRoute" ) ) {
            result.setRecordNumInRoute( object.getInt( "recordNumInRoute" ) );
        }
        // The track map is read from the key "map", so the JSON name differs from the field name.
        if( object.has( "map" ) ) {
            result.setTrackMap( object.getString( "map" ) );
        }
        // An absent medal becomes "" rather than null, so a caller can treat an empty string as no
        // medal.
        if( object.has( "medalId" ) ) {
            result.setMedalId( object.getString( "medalId" ) );
        }
        else {
            result.setMedalId( "" );
        }
        // Same default as the medal: with no key the link is "", so checking for an empty string
        // covers both absent and blank links.
        if( object.has( "postActionUrl" ) ) {
            result.setPostActionUrl( object.getString( "postActionUrl" ) );
        }
        else {
            result.setPostActionUrl( "" );
        }

        return result;
    }
}
