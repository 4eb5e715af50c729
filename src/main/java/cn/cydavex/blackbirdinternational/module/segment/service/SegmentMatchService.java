/*
 * Keeps a per-segment cache of matching data in an MMKV store and uses it to find which cached
 * segments a recorded track runs through. For syncing, checkSubSegmentForMatch allows at most one
 * sync per interval. Replies come back through SegmentHandler into callback. A segment list goes
 * to syncSegmentMatch, which diffs it against the cache and queues changed ids.
 * doUpdateSegmentMatch then fetches them one by one: each reply is saved and triggers the next
 * request until the queue is empty. For matching, checkSegmentMatch narrows candidates by geohash
 * overlap, runs compareTrackWithSegment on each, and accepts a segment when at least 75% of its
 * points are passed.
 */
package cn.cydavex.blackbirdinternational.module.segment.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.request.BaseEasyHttp;
import cn.cydavex.blackbirdinternational.constant.Constants;
import cn.cydavex.blackbirdinternational.module.segment.bean.RecordSegmentInfo;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentMatch;
import cn.cydavex.blackbirdinternational.module.segment.listener.SegmentMatchSyncListener;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.GeoLocation;
import cn.cydavex.blackbirdinternational.util.GeoTools;
import cn.cydavex.blackbirdinternational.util.Geohash;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.ShareUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 同步用户路段轨迹匹配信息到本地
 */
public class SegmentMatchService {
    private static final String TAG = "SegmentMatchService";
    /**
     * Id of the store that maps each segment id, written as a decimal string, to the JSON of its
     * SegmentMatch; it is opened in multi-process mode.
     */
    private static final String SEGMENT_MATCH_MMKV_ID = "segmentMatchInfo";
    private static SegmentMatchService mInstance;
    /**
     * Only the context from the first getInstance call is kept; contexts passed to later calls are
     * ignored because the instance already exists.
     */
    private Context context;
    private static MMKV mmkv;
    /**
     * Receives the HTTP replies for segment requests and forwards their text to callback on the
     * handler's thread.
     */
    private Handler handler;
    // 轨迹点至少需要的字段数下限，时间戳位于第 SegmentTimeIndex - 1 位
    private final int SegmentTimeIndex = 8;
    /**
     * One list instance is reused: getParams clears and refills it on every call.
     */
    private List<RequestParameter> params;
    /**
     * Loaded from the first LitePal User row on first use and then kept for the life of the
     * instance.
     */
    private User user;
    /**
     * Set by checkSubSegmentForMatch; begin, success and failure notices go to it only when it is
     * non-null.
     */
    private SegmentMatchSyncListener syncListener;
    /**
     * Queue of segment ids still to fetch; its head is removed right after that id's request is
     * issued.
     */
    List<Long> needUpdateSegmentIdList;
    /**
     * Size of the queue at the moment a batch starts.
     */
    int totalUpdateIds;
    /**
     * 24 × 3600 × 1000 = 86,400,000 ms, which still fits in int arithmetic before widening to
     * long.
     */
    public static long SYNC_SEGMENT_MATCH_INTERVAL = 24 * 3600 * 1000; // 1天
    /**
     * Possible values of the stored sync scope, which isNeedMatch compares against.
     */
    public static final String SEGMENT_MATCH_SYNC_ALL = "all";
    public static final String SEGMENT_MATCH_SYNC_ONLY_PRIVATE = "private";
    /**
     * Creates the single instance on the first call; the method itself is synchronized, so only
     * one thread at a time runs the null check.
     */
    public synchronized static SegmentMatchService getInstance(Context context){
        if (mInstance == null){
            synchronized (SegmentMatchService.class){
                if (mInstance==null){
                    mInstance = new SegmentMatchService(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Handler is built without a Looper argument, so it binds to the Looper of the thread that
     * first calls getInstance; that thread must have one.
     */
    private SegmentMatchService(Context context) {
        this.context = context;
        mmkv = MMKV.mmkvWithID(SEGMENT_MATCH_MMKV_ID, MMKV.MULTI_PROCESS_MODE);
        handler = new SegmentHandler(this);
    }

    /**
     * Routing keys read from the reply's "func" field in callback.
     */
    public static final String FUNC_GET_SEGMENT_INFO_FOR_MATCH = "getSegmentInfoForMatch";
    public static final String FUNC_GET_SUB_SEGMENTS_FOR_MATCH = "getSubSegmentsForMatch";

    /**
     * Holds the service only through a WeakReference, so a queued message does not keep it
     * reachable; once the service is collected, messages are dropped.
     */
    private static class SegmentHandler extends Handler {
        private WeakReference<SegmentMatchService> weakReference;
        private SegmentHandler(SegmentMatchService segmentMatchService){
            this.weakReference = new WeakReference<>(segmentMatchService);
        }

        @Override
        public void handleMessage(Message msg) {
            SegmentMatchService service = weakReference.get();
            if (null == service){
                return;
            }
            // A message with no payload is treated as a network failure and reported with the
            // localized net_connect_error text.
            if (msg.obj == null) {
                if (service.syncListener != null) {
                    service.syncListener.syncFail(service.context.getResources().getString(R.string.net_connect_error));
                }
                return;
            }
            // The payload must be the raw response String; any other type fails this cast.
            String callback = (String) msg.obj;
            service.callback(callback);
            super.handleMessage(msg);
        }
    }

    /**
     * Parses a reply and routes it by "status" and "func". A non-"ok" status reports failure. A
     * missing key or a parse error is only logged, so the listener hears nothing and, on the
     * single-segment path, the queue stops advancing.
     */
    private void callback(String callback) {
        LogUtil.d(TAG,"callback " + callback);
        if (!StringUtil.isEmpty(callback)) {
            try {
                JSONObject jsonObject = new JSONObject(callback);
                String status = jsonObject.getString("status");
                String func = jsonObject.getString("func");
                if ("ok".equals(status)) {
                    // Saving and then calling doUpdateSegmentMatch is what chains the requests:
                    // each single-segment reply starts the fetch of the next queued id.
                    if (FUNC_GET_SEGMENT_INFO_FOR_MATCH.equals(func)){
                        String segmentString = jsonObject.getJSONObject("segment").toString();
                        SegmentMatch segmentMatch = JSON.parseObject(segmentString, SegmentMatch.class);
                        saveSegmentMatch(segmentMatch);
                        doUpdateSegmentMatch();
                    }else if (FUNC_GET_SUB_SEGMENTS_FOR_MATCH.equals(func)){
                        // A list reply holds the segments the server currently assigns;
                        // syncSegmentMatch diffs it against the cache.
                        String segmentsString = jsonObject.getJSONArray("segments").toString();
                        List<SegmentMatch> segments = JSON.parseArray(segmentsString, SegmentMatch.class);
                        syncSegmentMatch(segments);
                    }
                } else {
                    if (syncListener!=null){
                        syncListener.syncFail("网络出错了！");
                    }
                }
            } catch (Exception ex) {
                LogUtil.e(TAG,"SegmentHandler Exception:" ,ex);
            }
        }
    }


    /**
     * 判断路段是否需要同步更新
     * @param segmentMatch
     * @return
     */
    private boolean isNeedMatch(SegmentMatch segmentMatch){
        // Scope "all" accepts every segment, "private" accepts only segments whose scope is
        // SegmentScopePrivate, and any other stored value accepts none. The same test runs on save
        // and on read, so changing the setting hides or shows cached entries without deleting
        // them.
        String syncScope = ShareUtil.getSegmentMatchSyncScope(context);
        boolean isNeedMatch = (syncScope.equals(SEGMENT_MATCH_SYNC_ALL) || (syncScope.equals(SEGMENT_MATCH_SYNC_ONLY_PRIVATE) && segmentMatch.getScope() == Segment.SegmentScopePrivate));
        return isNeedMatch;
    }

    /**
     * Before writing, it computes the set of 6-character geohash cells the segment track covers
     * and stores it comma-joined inside the object. Later matching reads those cells instead of
     * re-encoding the track. Segments rejected by isNeedMatch are not written.
     */
    private void saveSegmentMatch(SegmentMatch segmentMatch){
        boolean isNeedSave = isNeedMatch(segmentMatch);
        if (isNeedSave){
            if (!StringUtil.isEmpty(segmentMatch.getTrack())) {
                HashSet<String> geohashes = getGeohashFromTrack(segmentMatch.getTrack(), segmentMatch.getCodingType(), GEOHASH_MATCH_SEGMENT_LENGTH);
                segmentMatch.setGeohashes(hashSetToString(geohashes));
            }
            // The key is the segment id in decimal; getAllSegmentMatchMaps turns it back into a
            // long with Long.parseLong.
            mmkv.encode(""+ segmentMatch.getSegmentId(),segmentMatch.toJsonString());
        }
    }

    public void removeSegmentMatch(String key){
        mmkv.removeValueForKey(key);
    }

    /**
     * Looks up the cached JSON under the id's decimal key; checkTrackMatchSegment treats a null
     * result as no match.
     */
    public SegmentMatch getSegmentMatch(long segmentId){
        SegmentMatch segmentMatch = SegmentMatch.fromJsonString(mmkv.decodeString("" + segmentId));
        return segmentMatch;
    }

    /**
     * Linear scan over the entries visible under the current scope; returns the first whose
     * refRouteBookId equals the argument, or null. Entries come out of a HashMap, so if several
     * share the id, which one is returned is not fixed.
     */
    public SegmentMatch getSegmentMatchFromSegmentCode(long refRouteBookId){
        for (SegmentMatch segmentMatch :getAllSegmentMatches()){
            if (segmentMatch.getRefRouteBookId() == refRouteBookId){
                return segmentMatch;
            }
        }
        return null;

    }
    /**
     * Rebuilt on every call by decoding every key in the store and keeping only entries that pass
     * isNeedMatch, so each call deserializes the whole cache.
     */
    public Map<Long, SegmentMatch> getAllSegmentMatchMaps(){
        Map<Long, SegmentMatch> matchMap = new HashMap<>();
        String[] allKeys = mmkv.allKeys();
        if (allKeys!=null){
            for (String key: allKeys){
                SegmentMatch segmentMatch = SegmentMatch.fromJsonString(mmkv.decodeString(key));
                if (isNeedMatch(segmentMatch)) {
                    matchMap.put(Long.parseLong(key), segmentMatch);
                }
            }
        }
        return matchMap;
    }

    /**
     * List order follows HashMap iteration, not segment id or insertion order.
     */
    public List<SegmentMatch> getAllSegmentMatches(){
        List<SegmentMatch> segmentMatches = new ArrayList<>(getAllSegmentMatchMaps().values());
        return segmentMatches;
    }

    /**
     * Diffs the server list against the visible cache. Example: cached {1,2,3}, server {2,3,4}
     * gives add {4}, remove {1} and common {2,3}. A common id is refetched only if its route book
     * changed or got newer. If the server repeats an id, the later entry wins.
     */
    public void syncSegmentMatch(List<SegmentMatch> newSegments) {

        Map<Long, SegmentMatch> allSegmentMatchMaps = getAllSegmentMatchMaps();
        // This is a live view of allSegmentMatchMaps, so the retainAll below also drops map
        // entries; removeIds must therefore be computed before that call.
        Set<Long> oldSegmentIds = allSegmentMatchMaps.keySet();

        Map<Long, SegmentMatch> newSegmentMaps = new HashMap<>();
        for (SegmentMatch segmentMatch: newSegments){
            newSegmentMaps.put(segmentMatch.getSegmentId(), segmentMatch);
        }

        Set<Long> newSegmentIds = newSegmentMaps.keySet();

        Set<Long> addIds = new HashSet<>();
        addIds.addAll(newSegmentIds);
        addIds.removeAll(oldSegmentIds); // newSegmentIds 中去掉在 oldSegmentIds 中存在的

        Set<Long> removeIds = new HashSet<>();
        removeIds.addAll(oldSegmentIds);
        removeIds.removeAll(newSegmentIds); // oldSegmentIds 中去掉在 newSegmentIds 中存在的

        // After this, the map holds only the common ids, which is all the loop below reads from
        // it.
        oldSegmentIds.retainAll(newSegmentIds); // 保留 newSegmentIds oldSegmentIds 重合的

        Set<Long> updateIds=new HashSet<>(); // 需要更新缓存信息的 ids
        for (Long segmentId: oldSegmentIds){
            //newSegment 中的轨迹需要调用接口重新获取
            SegmentMatch newSegmentMatch = newSegmentMaps.get(segmentId);
            SegmentMatch oldSegmentMatch = allSegmentMatchMaps.get(segmentId);
            // A common segment is refetched when its refRouteBookId differs or the server's
            // routebookUpdateTime is strictly newer; an equal or older time with the same route
            // book keeps the cached copy.
            if (newSegmentMatch.getRefRouteBookId() != oldSegmentMatch.getRefRouteBookId() ||
                    (oldSegmentMatch.getRoutebookUpdateTime() < newSegmentMatch.getRoutebookUpdateTime())){
                updateIds.add(segmentId);
            }
        }

        // 删除 mmkv 中旧的轨迹缓存
        Iterator<Long> iterator = removeIds.iterator();
        while (iterator.hasNext()){
            long removeId = iterator.next();
            // Only ids visible under the current scope can be removed. Hidden entries never appear
            // in oldSegmentIds, so they stay in the store, and any of them the server lists is
            // fetched again as new.
            removeSegmentMatch(removeId+"");
        }

        //updateIds 中的轨迹需要调用接口重新获取
        updateIds.addAll(addIds); // 需要更新 + addIds
        // The fetch order is HashSet iteration order, not the server's order.
        needUpdateSegmentIdList = new ArrayList<>(updateIds);
        totalUpdateIds = needUpdateSegmentIdList.size();
        // 获取 segmentMatch
        doUpdateSegmentMatch();
    }

    /**
     * Needs needUpdateSegmentIdList to be set first, by syncSegmentMatch or
     * getOneSegmentMatchForSave. Each call issues one request for the head id; the reply's handler
     * call re-enters this method, so requests run one at a time until the list is empty and
     * success is reported.
     */
    private void doUpdateSegmentMatch(){
        if (needUpdateSegmentIdList.size() == 0){
            // 同步更新完毕
            if (syncListener!=null){
                syncListener.syncSuccess(true, needUpdateSegmentIdList.size());
            }
        }else {
            long segmentId = needUpdateSegmentIdList.get(0);
            getSegmentForMatch(segmentId);
            // The head is removed after the request is issued but before its asynchronous reply is
            // handled, so the list always holds only the ids not yet requested.
            needUpdateSegmentIdList.remove(0);
        }
    }


    /**
     * 每天同步一次，获取关注路段的子轨迹路段
     * @param listener
     */
    public void checkSubSegmentForMatch(SegmentMatchSyncListener listener){
        // Stores the listener, replacing any earlier one. Example: if the last sync was 90,000,000
        // ms ago, that exceeds 86,400,000 and a sync starts. Otherwise it reports success with
        // false and -1 and sends no request. The new time is saved before the request, so a failed
        // request still uses up that day's sync.
        this.syncListener = listener;
        long last = ShareUtil.getSegmentMatchLastSyncTime(context);
        long now = System.currentTimeMillis();
        if (now - last > SYNC_SEGMENT_MATCH_INTERVAL){
            ShareUtil.saveSegmentMatchLastSyncTime(context, now);
            getSubSegmentsForMatch();
            if (syncListener != null){
                syncListener.syncBegin();
            }
        }else{
            if (syncListener != null){
                syncListener.syncSuccess(false, -1);
            }
        }
    }

    /**
     * 获取一个路段的轨迹信息，匹配时使用
     * @param segmentId
     */
    public void getOneSegmentMatchForSave(long segmentId){
        // Replaces the queue with this single id, so any ids left from a running batch are
        // dropped. Once the reply is saved, the empty queue reports success to the current
        // listener.
        needUpdateSegmentIdList = new ArrayList<>();
        needUpdateSegmentIdList.add(segmentId);
        totalUpdateIds = needUpdateSegmentIdList.size();
        doUpdateSegmentMatch();
    }

    private void getSubSegmentsForMatch() {
    }

    /**
     * Sends the token plus segmentId. callback routes the reply only if its "func" field equals
     * FUNC_GET_SEGMENT_INFO_FOR_MATCH.
     */
    private void getSegmentForMatch(long segmentId){
        List<RequestParameter> params = getParams();
        params.add(new RequestParameter("segmentId", segmentId + ""));
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentInfoForMatch")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    /**
     * Every request gets the same list instance, emptied and then started with the token under the
     * "ton" key; callers append their own parameters after it.
     */
    private List<RequestParameter> getParams(){
        if (user == null){
            user = LitePal.findFirst(User.class);
        }
        if (params == null){
            params = new ArrayList<>();
        }
        params.clear();
        params.add(new RequestParameter("ton", user.getToken()));
        return params;
    }


    /********************轨迹匹配逻辑*******************************************************************************/

    //---------with geohash, match section efficiently by Iteration-------------------------
    public static int GEOHASH_MATCH_RECORD_LENGTH = 5;
    /**
     * Record tracks are encoded with 5-character cells and segments with 6. intersectedSegmentIds
     * treats a segment cell as overlapping when it starts with a record cell code, which compares
     * the first five characters.
     */
    public static int GEOHASH_MATCH_SEGMENT_LENGTH = 6;

    /**
     * 创建路段所在 geohash 的map
     */
    public HashMap<String, String> createGeohashSegmentIdsMap() {
        HashMap<String, String> geohashMap = new HashMap<>();
        List<SegmentMatch> allSegmentMatches = getAllSegmentMatches();
        for (SegmentMatch segmentMatch : allSegmentMatches) {
            HashSet<String> segmentGeohashes = segmentMatch.getGeohashHashSet();
            for (String geohash : segmentGeohashes) {
                if (geohashMap.containsKey(geohash)) {
                    String existIds = geohashMap.get(geohash);
                    String newIds = existIds + "," + segmentMatch.getSegmentId();
                    geohashMap.put(geohash, newIds);
                } else {
                    String ids = segmentMatch.getSegmentId() + "";
                    geohashMap.put(geohash, ids);
                }
            }

        }
        return geohashMap;
    }

    /**
     * 找出轨迹和路段有交集的路段 id 集合
     */
    public HashSet<String> intersectedSegmentIds(List<String> recordGeohashList,
                                                 Map<String, String> segmentGeohashMap) {
        // For each record cell, every index key is tested, so the cost is record cells × segment
        // cells. Ids stay strings, and the set removes duplicates when one segment shares several
        // cells with the track.
        HashSet<String> idSet = new HashSet<>();
        for (String geohash : recordGeohashList) {
            Set<String> segmentGeohashes = segmentGeohashMap.keySet();
            for (String segmentGeohash : segmentGeohashes) {
                if (segmentGeohash.startsWith(geohash)) {
                    String ids = segmentGeohashMap.get(segmentGeohash);
                    for (String id : ids.split(",")) {
                        idSet.add(id);
                    }
                }
            }
        }
        return idSet;
    }

    /**
     * 根据 geohash length 取出轨迹能覆盖可能匹配的路段的范围
     * @param track
     * @param codingType
     * @return List<String> 可能匹配的路段 id
     */
    public List<String> checkSegmentMatchScope(String track, String codingType){
        List<String> recordGeohashList = getGeohashListFromTrack(track, codingType, GEOHASH_MATCH_RECORD_LENGTH);
        HashMap<String, String> createGeohashSegmentIdsMap = createGeohashSegmentIdsMap();
        HashSet<String> stringHashSet = intersectedSegmentIds(recordGeohashList, createGeohashSegmentIdsMap);
        if (Constants.IS_DEBUG){
            for (String id:stringHashSet){
                LogUtil.e(TAG,"intersect " + id);
            }
        }
        List<String> scopeMatchSegmentIds = new ArrayList<>(stringHashSet);
        return scopeMatchSegmentIds;
    }

    /**
     * Returns true for the first run with a valid start, an end above 0 and at least 75% of
     * segment points passed. Example: 30 of 40 points gives 0.75 and is accepted; 29 gives 0.725
     * and the next run is tried. Any exception while comparing counts as no match.
     */
    public boolean checkTrackMatchSegment(String track, long segmentId) {
        SegmentMatch segmentMatch = getSegmentMatch(segmentId);
        if (segmentMatch == null){
            return  false;
        }
        List<RecordSegmentInfo> recordSegmentInfos = new ArrayList<>();
        try {
            recordSegmentInfos = compareTrackWithSegment(track, segmentMatch);
        }catch (Exception e){
            LogUtil.e(TAG, e.getCause()+","+e.getMessage());
            return false;
        }

        for (RecordSegmentInfo recordSegmentInfo : recordSegmentInfos) {
            double matchPercent = (double) recordSegmentInfo.matchTrackNumbers / (double) recordSegmentInfo.totalSegmentTrackNumbers;
            if (recordSegmentInfo.startNO >= 0 && recordSegmentInfo.endNO > 0 && matchPercent >= 0.75) {
                return true;
            }
            LogUtil.e(TAG, "segmentId:" + segmentId + " total:" + recordSegmentInfo.totalSegmentTrackNumbers + " match:" + recordSegmentInfo.matchTrackNumbers
                    + ",startNo:" + recordSegmentInfo.startNO +",endNo:" + recordSegmentInfo.endNO);
            LogUtil.e(TAG, "request recordSegment fail totalDuration:" + recordSegmentInfo.totalDuration + ",startTimeStamp:" + recordSegmentInfo.startTimeStamp
                    + " total:" + recordSegmentInfo.totalSegmentTrackNumbers + " match:" + recordSegmentInfo.matchTrackNumbers
                    + ",startNo:" + recordSegmentInfo.startNO +",endNo:" + recordSegmentInfo.endNO);
        }
        return false;
    }

    /**
     * Parses the record track with the "GCJ-02" coding type. Returns the accepted ids comma-joined
     * in candidate order, or an empty string when none match.
     */
    public String checkSegmentMatch(String track) {
        List<String> scopeMatchSegmentIds = checkSegmentMatchScope(track, "GCJ-02");
        // 根据匹配范围依次匹配路段轨迹
        List<String> matchSegmentIds = new ArrayList<>();
        for (String segmentId: scopeMatchSegmentIds){
            boolean isMatch = checkTrackMatchSegment(track, Long.parseLong(segmentId));
            if (isMatch){
                matchSegmentIds.add(segmentId);
            }
        }
        String matchSegmentString = "";
        for (String segmentId: matchSegmentIds){
            if (!matchSegmentString.isEmpty()){
                matchSegmentString += ",";
            }
            matchSegmentString += segmentId;
            // Each accepted segment is read from the store a second time here, only to log its
            // name.
            LogUtil.e(TAG,"scopeMatchSegmentId " + segmentId + " " + getSegmentMatch(Long.parseLong(segmentId)).getSegmentName());
        }
        return matchSegmentString;
    }

    /**
     * 比较轨迹到路段的距离
     */
    public List<RecordSegmentInfo> compareTrackWithSegment(String recordTrackStr, SegmentMatch sensorSegment) {
        String[] tracks = recordTrackStr.split(";");
        String segmentTrackStr = sensorSegment.getTrack();
        String[] segmentTracks = segmentTrackStr.split(";");
        // Counts every segment point, including the first, and is the denominator of the 75% test.
        int totalSegmentTrackNumbers = segmentTracks.length;
        // Distance along the segment as the sum of hops between consecutive points; hops touching
        // a zero coordinate add 0.
        double computedSegmentDistance = computeDistanceOfTracks(segmentTracks, 0, segmentTracks.length - 1);
        LogUtil.e(TAG,"segmentDistance:" + sensorSegment.getSegmentDistance() + ",computedSegmentDistance" + computedSegmentDistance);
        List<RecordSegmentInfo> recordSegmentInfoList = new ArrayList<>();
        Map<Integer, Integer> trackReachMap = new HashMap<>();
        Map<Integer, RecordSegmentInfo> recordSegmentInfoMap = new HashMap<>();
        GeoLocation segmentEndTimeStamp;
        GeoLocation segmentStartTimeStamp;

        segmentStartTimeStamp = GeoLocation.pasingTrackToLocation(segmentTracks[0].split(","), sensorSegment.getCodingType());
        segmentEndTimeStamp = GeoLocation.pasingTrackToLocation(segmentTracks[segmentTracks.length - 1].split(","), sensorSegment.getCodingType());

        // 起点终点相距不远，方向接近，为环线比赛
        boolean isCyclingSegment = false;
        double segmentStartDegree = getTrackStartDegree(segmentTracks, sensorSegment.getCodingType()); // 路线起点方向
        double segmentEndDegree = getTrackEndDegree(segmentTracks, sensorSegment.getCodingType()); // 路线终点方向
        double segmentLineDistance = segmentEndTimeStamp.distanceTo(segmentStartTimeStamp); // 起点终点直线距离
        double diffDegree = Math.abs(segmentStartDegree - segmentEndDegree);
        // Start and end under 150 m apart, with headings at most 120° apart either way around the
        // circle, mark a loop. Example: start 10° and end 350° give a difference of 340, and 360 −
        // 340 = 20 ≤ 120, so it is a loop.
        if (segmentLineDistance < 150 && (diffDegree <= 120 || ((360.0 - diffDegree) <= 120))) {
            isCyclingSegment = true;
        }


        String[] segStr = tracks[0].split(",");

        // Only the first record point is checked, and it needs at least 9 fields. Example: 8
        // fields gives 8 > 7, so an empty list is returned.
        if (SegmentTimeIndex > (segStr.length - 1)) {
            LogUtil.e(TAG, "computer segment need track field more than 9,but only " + segStr.length);
            return recordSegmentInfoList;
        }


        // 遍历轨迹点
        GeoLocation firstLoaction = null;
        // bAltitude means start candidates are being collected, bStart means a run is open at
        // startIndex, and bStarted means the end window is open. trackReachMap maps candidate
        // point indexes to their rounded distance in metres.
        boolean bAltitude = false;
        boolean bStart = false;
        boolean bStarted = false;
        int startIndex = -1;
        double totalDistance = 0;
        for (int i = 0; i < tracks.length; i++) {
            String trackStr = tracks[i];
            String[] track_Array = trackStr.split(",");
            GeoLocation locationTrack = GeoLocation.pasingTrackToLocation(track_Array, "GCJ-02");
            if (locationTrack == null) {
                continue;
            }
            // Points at exactly (0,0) are skipped before any state is touched.
            if (locationTrack.getLatitude() == 0 && locationTrack.getLongitude() == 0) {
                continue;
            }

            if (firstLoaction == null) {
                firstLoaction = locationTrack;
            }
            boolean lastTrack = false;
            if (i == tracks.length - 1) { //最后一个点
                lastTrack = true;
            }

            // Measured from the previous kept point, because firstLoaction is reassigned at the
            // bottom of the loop. A skipped point does not move it, so many close points
            // accumulate into one 3 m hop.
            double trackDistance = locationTrack.distanceTo(firstLoaction);
            //3.0的距离过滤较小距离
            if (trackDistance < 3.0 && !lastTrack) {
                continue;
            }
            String timeStampStr = track_Array[SegmentTimeIndex - 1];
            // Timestamps are stored in seconds and converted to milliseconds in long arithmetic.
            locationTrack.setTime(timeStampStr.isEmpty() ? 0 : Integer.parseInt(timeStampStr) * 1000L);
            int isLastTrackInt = lastTrack ? 1 : 0;
            if (bStart) {
                // Path length of the open run, summed from the kept hops.
                totalDistance += trackDistance;
                //检测终点
                double distanceToSegmentEndTimeStamp = locationTrack.distanceTo(segmentEndTimeStamp);
                if (bStarted) {
                    // The end window closes when the point moves more than 150 m from the segment
                    // end, is the last point, or comes within 30 m of the end. The stored
                    // candidate with the smallest distance, under 1000, becomes endNO. Example:
                    // {120:40, 121:12, 122:25} gives end 121.
                    if (distanceToSegmentEndTimeStamp > 150 || isLastTrackInt == 1 || (distanceToSegmentEndTimeStamp < 30) /*特殊处理路段起点中跑圈的情况*/) { //抵达终点附近
                        Iterator<Map.Entry<Integer, Integer>> iterator = trackReachMap.entrySet().iterator();
                        Integer endIndex = -1;
                        Integer minDistance = 1000;
                        while (iterator.hasNext()) {
                            Map.Entry<Integer, Integer> next = iterator.next();
                            Integer next_Index = next.getKey();
                            Integer next_Distance = next.getValue();
                            if (next_Distance < minDistance) {
                                minDistance = next_Distance;
                                endIndex = next_Index;

                            }
                        }
                        if (endIndex > -1) {
                            RecordSegmentInfo recordSegmentInfo = recordSegmentInfoMap.get(startIndex);
                            recordSegmentInfo.endNO = endIndex;
                            String endTrackStr = tracks[endIndex];
                            String[] endTrack_array = endTrackStr.split(",");
                            String endTimeStampStr = endTrack_array[SegmentTimeIndex - 1];
                            recordSegmentInfo.endTimeStamp = endTimeStampStr.isEmpty() ? 0 : Integer.parseInt(endTimeStampStr) * 1000L;
                            // Duration in whole seconds: (end − start) ms ÷ 1000, truncated by the
                            // long cast.
                            recordSegmentInfo.totalDuration = (long) ((recordSegmentInfo.endTimeStamp - recordSegmentInfo.startTimeStamp) / 1000.00);
                            recordSegmentInfo.totalDistance = totalDistance;
                            recordSegmentInfoMap.put(startIndex, recordSegmentInfo);
                        }
                        trackReachMap.clear();
                        bStart = false;
                        //抵达终点附近后重新寻找新起点
                        if (isCyclingSegment) {
                            if (endIndex > -1) {
                                startIndex = endIndex;
                                String startTrackStr = tracks[endIndex];
                                String[] startTrack_array = startTrackStr.split(",");
                                String startTimeStampStr = startTrack_array[SegmentTimeIndex - 1];
                                long startTimeStamp = Integer.parseInt(startTimeStampStr) * 1000L;
                                RecordSegmentInfo recordSegmentInfo = new RecordSegmentInfo(startIndex, startTimeStamp, totalSegmentTrackNumbers);
                                recordSegmentInfoMap.put(startIndex, recordSegmentInfo);
                                bStart = true;
                                bAltitude = false;
                                totalDistance = 0;
                            }
                        }
                        bStarted = false;
                    } else {//没有抵达终点附近记录轨迹点
                        trackReachMap.put(i, (int) Math.round(distanceToSegmentEndTimeStamp));
                    }
                } else {//没有抵达终点
                    // 1 方向不能偏差太大,2 距离比路段距离 * 系数
                    if (distanceToSegmentEndTimeStamp <= 150) {
                        double diffDegress = Math.abs(segmentEndDegree - GeoTools.GetDegree(firstLoaction.getLatitude(), firstLoaction.getLongitude(), locationTrack.getLatitude(), locationTrack.getLongitude()));
                        if (diffDegress <= 85 || (360.0 - diffDegress) <= 85) {
                            double currentTotalDistance = computeDistanceOfTracks(tracks, startIndex, i);
                            if (currentTotalDistance >= (computedSegmentDistance * 0.85) && currentTotalDistance <= (computedSegmentDistance * 1.5)) {
                                trackReachMap.put(i, (int) Math.round(distanceToSegmentEndTimeStamp));
                                bStarted = true;
                            }
                            //多跑了路段距离
                            if (currentTotalDistance > sensorSegment.getSegmentDistance() * 1.5) {
                                bStart = false;
                                bStarted = false;
                                trackReachMap.clear();
                                //回调已终点为起点的点，继续跑过头的点
                                if (isCyclingSegment) {
                                    trackReachMap.put(i, (int) Math.round(distanceToSegmentEndTimeStamp));
                                    bAltitude = true;
                                }
                            }
                        }
                    }
                    // Covers the window opening on the very last point: the run ends there, since
                    // no later point can close it.
                    if (bStarted && isLastTrackInt == 1) {
                        RecordSegmentInfo recordSegmentInfo = recordSegmentInfoMap.get(startIndex);
                        recordSegmentInfo.endNO = i;
                        recordSegmentInfo.endTimeStamp = Integer.parseInt(tracks[i].split(",")[SegmentTimeIndex - 1]) * 1000L;
                        recordSegmentInfo.totalDuration = (long) ((recordSegmentInfo.endTimeStamp - recordSegmentInfo.startTimeStamp) / 1000.00);
                        recordSegmentInfo.totalDistance = totalDistance;
                        recordSegmentInfoMap.put(startIndex, recordSegmentInfo);
                    }
                }

            }

            double distance_start = 0.0;
            // During a loop run, start detection is skipped. New starts then come only from
            // reusing an end point or from the overshoot case.
            if (bStart && isCyclingSegment) {
                firstLoaction = locationTrack;
                continue;
            } else {
                distance_start = locationTrack.distanceTo(segmentStartTimeStamp);
            }

            if (!bAltitude) {
                // With no open run, a point within 150 m of the segment start can begin start
                // collection; during a run it must be within 50 m, which lets a rider who rode
                // back to the start restart. In both cases the heading must be within 85° of the
                // segment start heading.
                if ((!bStart && distance_start <= 150)|| (bStart && distance_start <= 50) ) {
                    double degrees = Math.abs(segmentStartDegree - GeoTools.GetDegree(firstLoaction.getLatitude(), firstLoaction.getLongitude(), locationTrack.getLatitude(), locationTrack.getLongitude()));
                    if (degrees <= 85 || (360.0 - degrees) <= 85) {
                        trackReachMap.put(i, (int) Math.round(distance_start));
                        bAltitude = true;
                    }
                }

            } else {
                // Leaving the 150 m radius closes start collection, and the nearest collected
                // point is chosen as the start.
                if (distance_start > 150) {
                    Iterator<Map.Entry<Integer, Integer>> iterator = trackReachMap.entrySet().iterator();
                    Integer startIndex_1 = -1;
                    double minDis = 1000;
                    boolean bHaveMarked = false;
                    // 已在路段中且距上个起点不足180秒时，以上个起点到路段起点的距离（至少50米）为上限
                    if (bStart && startIndex > -1) {
                        String startTrackStr = tracks[startIndex];
                        String[] startTrack_array = startTrackStr.split(",");
                        GeoLocation startLocation = GeoLocation.pasingTrackToLocation(startTrack_array, "GCJ-02");
                        String startTimeStampStr = startTrack_array[SegmentTimeIndex - 1];
                        startLocation.setTime(startTimeStampStr.isEmpty() ? 0 : Integer.parseInt(startTrack_array[SegmentTimeIndex - 1]) * 1000L);
                        long distanceTime = (locationTrack.getTime() - startLocation.getTime()) / 1000;
                        if (distanceTime < 180) {
                            double distanceToStart = startLocation.distanceTo(segmentStartTimeStamp);
                            // Example: the previous start was 80 m from the segment start and 100
                            // s ago, so only candidates nearer than 80 m replace it. A previous
                            // start 20 m away sets the limit to 50 m instead.
                            minDis = distanceToStart < 50 ? 50 : distanceToStart;
                        }
                    }
                    while (iterator.hasNext()) {
                        Map.Entry<Integer, Integer> nextMark = iterator.next();
                        Integer nextIndex = nextMark.getKey();
                        Integer distance = nextMark.getValue();
                        if (distance < minDis) {
                            minDis = distance;
                            startIndex_1 = nextIndex;
                            bHaveMarked = true;
                        }
                    }

                    //新的起点
                    if (bHaveMarked) {
                        String startTrackStr = tracks[startIndex_1];
                        String[] startTrack_array = startTrackStr.split(",");
                        String startTimeStampStr = startTrack_array[SegmentTimeIndex - 1];
                        long startTimeStamp = Integer.parseInt(startTimeStampStr.isEmpty() ? "0" : startTimeStampStr) * 1000L;
                        RecordSegmentInfo recordSegmentInfo = new RecordSegmentInfo(startIndex_1, startTimeStamp, totalSegmentTrackNumbers);
                        recordSegmentInfoMap.put(startIndex_1, recordSegmentInfo);
                        trackReachMap.clear();
                        startIndex = startIndex_1;
                        bStart = true;
                        totalDistance = 0;
                        //沿用之前的起点
                    } else {
                        // No candidate beat the limit, so the current run and its start stay as
                        // they are.
                        trackReachMap.clear();
                        if (startIndex < 0) {
                            LogUtil.e(TAG, "NO IS -1!!!! CANNOT start");
                        }
                    }
                    bAltitude = false;

                    // 仍在起点150米范围内，记录该点
                } else {
                    trackReachMap.put(i, (int) Math.round(distance_start));
                }
            }

            // Every point that reaches here becomes the reference for the next hop distance and
            // heading.
            firstLoaction = locationTrack;
        }

        // Only runs with both a start and an end above 0 are scored; the others are skipped.
        Collection<RecordSegmentInfo> recordSegmentInfos = recordSegmentInfoMap.values();
        ArrayList<RecordSegmentInfo> recordSegmentInfoArrayList = new ArrayList<>(recordSegmentInfos);
        for (RecordSegmentInfo recordSegmentInfo : recordSegmentInfoArrayList) {
            if (recordSegmentInfo.startNO < 0 || recordSegmentInfo.endNO <= 0) {
                continue;
            }
            String startTrackStr = tracks[recordSegmentInfo.startNO];
            String[] startTrack_array = startTrackStr.split(",");
            GeoLocation startTrackLocation = GeoLocation.pasingTrackToLocation(startTrack_array, "GCJ-02");
            // Maps each segment point index from 1 upward to its distance along the segment from
            // point 0. Entries are removed as the run passes near them, and the passed count is
            // the total minus what remains.
            LinkedHashMap<Integer, Double> segmentMatchTrackMap = new LinkedHashMap<>();
            GeoLocation lastSegmentTrack = GeoLocation.pasingTrackToLocation(segmentTracks[0].split(","), sensorSegment.getCodingType());
            Double segmentDistance = 0.0;
            for (int j = 1; j < segmentTracks.length; j++) {
                GeoLocation segmentLocation = GeoLocation.pasingTrackToLocation(segmentTracks[j].split(","), sensorSegment.getCodingType());
                segmentDistance += segmentLocation.distanceTo(lastSegmentTrack);
                segmentMatchTrackMap.put(j, segmentDistance);
                lastSegmentTrack = segmentLocation;
            }

            // Scales record hops up when the run is shorter than the segment, and never scales
            // them down. Example: segment 2000 m and run 1600 m give 1.25; a 2500 m run gives 0.8,
            // which is raised to 1.0.
            double tempFactor = segmentDistance/ recordSegmentInfo.totalDistance;
            double factor = tempFactor < 1.0 ? 1.0 : tempFactor;

            //前进的轨迹长度
            double totalActualDistance = 0;
            ArrayList<Integer> needRemoveIndex = new ArrayList<>();
            //允许跳过最大的路段长度，可能GPS飞点的情况
            double maxskipDistance = 500;
            // Allowed look-ahead is the larger of 500 m and 3% of the segment. Example: 30 km
            // gives 900 m, while 10 km gives 300, raised to 500.
            if ((segmentDistance * 0.03) < 500) {
                maxskipDistance = 500;
            } else {
                maxskipDistance = segmentDistance * 0.03;
            }

            // Steps through the run's points, adding each scaled hop to the progress. Segment
            // points within 150 m of the current point are marked for removal. The scan follows
            // distance order and stops at the first point lying more than the look-ahead beyond
            // the progress, so far-ahead points cannot be checked off early.
            for (int m = recordSegmentInfo.startNO + 1; m <= recordSegmentInfo.endNO; m++) {
                String trackStr = tracks[m];
                GeoLocation trackLocation = GeoLocation.pasingTrackToLocation(trackStr.split(","), "GCJ-02");
                if (trackLocation == null || (trackLocation.getLatitude() == 0 && trackLocation.getLongitude() == 0)) {
                    continue;
                }
                double increaseDistance = trackLocation.distanceTo(startTrackLocation);
                double plusDistance = increaseDistance * factor;
                totalActualDistance = totalActualDistance + plusDistance;
                Set<Integer> integers = segmentMatchTrackMap.keySet();
                Iterator<Integer> iterator = integers.iterator();
                while (iterator.hasNext()) {
                    Integer next = iterator.next();
                    GeoLocation segmentTrackLocation = GeoLocation.pasingTrackToLocation(segmentTracks[next].split(","), sensorSegment.getCodingType());
                    if (trackLocation.distanceTo(segmentTrackLocation) <= 150) {
                        needRemoveIndex.add(next);
                    }
                    Double remainingDistance = segmentMatchTrackMap.get(next);
                    double compareRemainingDistance = remainingDistance - totalActualDistance;
                    // The check comes after the marking, so the point that stops the scan can
                    // itself still be removed.
                    if (compareRemainingDistance > maxskipDistance){
                        break;
                    }
                }

                for (Integer index1 : needRemoveIndex) {
                    segmentMatchTrackMap.remove(index1);
                }
                needRemoveIndex.clear();
                startTrackLocation = trackLocation;
            }

            int matchNumber = segmentMatchTrackMap.size();
            int totalNumber = totalSegmentTrackNumbers;
            int matchTrackNumbers = totalNumber - matchNumber;
            // If no segment point was passed, the run is dropped.
            if (matchTrackNumbers <= 0) {
                //没有匹配上
                continue;
            }
            recordSegmentInfo.matchTrackNumbers = matchTrackNumbers;
            // The run distance is replaced by the scaled progress measured in this phase.
            recordSegmentInfo.totalDistance = totalActualDistance;
            recordSegmentInfoList.add(recordSegmentInfo);
            LogUtil.e(TAG, "-----start:" + recordSegmentInfo.startNO + ",end:" + recordSegmentInfo.endNO + ",matchNumber:" + recordSegmentInfo.matchTrackNumbers
                    + ",totalNumber:" + recordSegmentInfo.totalSegmentTrackNumbers + ",totalDistance:" + (int) recordSegmentInfo.totalDistance);
        }
        return recordSegmentInfoList;
    }

    /**
     * Heading from the first point to the first later point with different coordinates. It returns
     * 0 when there are fewer than 2 points or every point repeats the first.
     */
    private double getTrackStartDegree(String[] tracks, String codingType) {
        if (tracks.length < 2) {
            return 0;
        }
        String startTrack = tracks[0];
        String[] startTrack_array = startTrack.split(",");
        GeoLocation startLocation = GeoLocation.pasingTrackToLocation(startTrack_array, codingType);
        for (int i = 1; i < tracks.length; i++) {
            String track = tracks[i];
            String[] trackStr_array = track.split(",");
            GeoLocation locationTrack = GeoLocation.pasingTrackToLocation(trackStr_array, codingType);
            if (locationTrack.getLatitude() == startLocation.getLatitude() && locationTrack.getLongitude() == startLocation.getLongitude()) {
                continue;
            }
            double degrees = GeoTools.GetDegree(startLocation.getLatitude(), startLocation.getLongitude(), locationTrack.getLatitude(), locationTrack.getLongitude());
            return degrees;
        }
        return 0;
    }

    /**
     * Mirror of the start heading: measured from the nearest earlier point with different
     * coordinates toward the last point.
     */
    private double getTrackEndDegree(String[] tracks, String codingType) {
        if (tracks.length < 2) {
            return 0;
        }
        String endTrack = tracks[tracks.length - 1];
        String[] endTrack_array = endTrack.split(",");
        GeoLocation endLocation = GeoLocation.pasingTrackToLocation(endTrack_array, codingType);
        for (int i = tracks.length - 2; i >= 0; i--) {
            String track = tracks[i];
            String[] trackStr_array = track.split(",");
            GeoLocation locationTrack = GeoLocation.pasingTrackToLocation(trackStr_array, codingType);
            if (locationTrack.getLatitude() == endLocation.getLatitude() && locationTrack.getLongitude() == endLocation.getLongitude()) {
                continue;
            }
            double degrees = GeoTools.GetDegree(locationTrack.getLatitude(), locationTrack.getLongitude(), endLocation.getLatitude(), endLocation.getLongitude());
            return degrees;
        }
        return 0;
    }

    /**
     * 对一段轨迹计算其距离
     * @param tracks        轨迹点整体
     * @param startNO       起始点
     * @param endNO         结束点
     * @return
     */
    private double computeDistanceOfTracks(String[] tracks,int startNO,int endNO) {
        double distance = 0;
        int mNO = startNO;
        if (endNO <= startNO) {
            return distance;
        }
        if (tracks.length < (endNO + 1)) {
            return distance;
        }

        while (++mNO <= endNO) {
            distance = distance + computeDistanceOfTrack(tracks[mNO - 1], tracks[mNO]);
        }

        return distance;
    }
    /**
     * 对一段轨迹计算其距离
     * @param track_begin       前一个轨迹点
     * @param track_end         后一个轨迹点
     * @return
     */
    private double computeDistanceOfTrack(String track_begin, String track_end) {
        try {
            String[] tracks_value = track_begin.split(",");
            String[] lastTracks_value = track_end.split(",");

            // 差值应该有平滑算法优化，暂直接计算
            String latitudeStr = tracks_value[0];
            String longitudeStr = tracks_value[1];
            double latitude = Double.parseDouble(latitudeStr);
            double longitude = Double.parseDouble(longitudeStr);


            String latitudeStr2 = lastTracks_value[0];
            String longitudeStr2 = lastTracks_value[1];
            double latitude2 = Double.parseDouble(latitudeStr2);
            double longitude2 = Double.parseDouble(longitudeStr2);

            if (latitude == 0 || longitude == 0 || latitude2 == 0 || longitude2 == 0) {
                return 0;
            }
            return GeoTools.GetDistanceDouble(latitude, longitude, latitude2, longitude2);
        } catch (Exception e) {
            LogUtil.e(TAG, "computeDistanceOfTrack error" + e.getMessage());
            return 0;
        }
    }

    /**
     * string 转 HashSet
     * @param string
     * @return
     */
    public static HashSet<String> stringToHashSet(String string){
        // Splits on commas; input that StringUtil.isEmpty accepts yields an empty set, and
        // repeated items collapse.
        HashSet<String> stringHashSet = new HashSet<>();
        if (StringUtil.isEmpty(string)){
            return stringHashSet;
        }
        String[] stringArray = string.split(",");
        for (String str:stringArray){
            stringHashSet.add(str);
        }
        return stringHashSet;
    }

    /**
     * HashSet 转 string
     * @param hashSet
     * @return
     */
    public static String hashSetToString(HashSet<String> hashSet){
        // Joins the items with commas and drops the trailing one; the order is the set's iteration
        // order.
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<String> iterator = hashSet.iterator();
        while (iterator.hasNext()){
            String next = iterator.next();
            stringBuffer.append(next + ",");
        }
        stringBuffer.deleteCharAt(stringBuffer.length()-1);
        return stringBuffer.toString();
    }

    /**
     * 将轨迹点的字符串转换成 hash 轨迹点集合
     * @param track
     * @param codingType
     * @param length
     * @return List<String>
     */
    public static List<String> getGeohashListFromTrack(String track, String codingType, int length) {
        // Same cells as getGeohashFromTrack, copied into a list in unspecified order.
        HashSet<String> geohashHashSet = getGeohashFromTrack(track, codingType, length);
        return new ArrayList<>(geohashHashSet);
    }

    /**
     * 将轨迹点的字符串转换成 hash 集合
     * @param track
     * @param codingType
     * @param length
     * @return HashSet<String>
     */
    public static HashSet<String> getGeohashFromTrack(String track, String codingType, int length) {
        // Encodes each point into a cell of the given length and skips points that fail to parse
        // or sit at (0,0), (−1,−1) or (1,1).
        String[] trackStrArray = track.split(";");
        HashSet<String> geohashes = new HashSet<>();
        String geohash;
        // 记录路段轨迹覆盖的 geohash
        for (int i = 1; i < trackStrArray.length; i++) {
            String trackStr = trackStrArray[i];
            String[] track_Array = trackStr.split(",");
            GeoLocation locationTrack = GeoLocation.pasingTrackToLocation(track_Array, codingType);
            if (locationTrack == null) {
                continue;
            }
            if (locationTrack.getLatitude() == 0 && locationTrack.getLongitude() == 0) { //排除 0,0 点
                continue;
            }
            if (locationTrack.getLatitude() == -1 && locationTrack.getLongitude() == -1) {  // 异常轨迹点
                continue;
            }
            if (locationTrack.getLatitude() == 1 && locationTrack.getLongitude() == 1) {  // 异常轨迹点
                continue;
            }
            geohash = Geohash.encodeWithNumber(locationTrack.getLatitude(), locationTrack.getLongitude(), length);
            if (!geohashes.contains(geohash)) {
                geohashes.add(geohash);
            }
        }
        return geohashes;
    }

}
