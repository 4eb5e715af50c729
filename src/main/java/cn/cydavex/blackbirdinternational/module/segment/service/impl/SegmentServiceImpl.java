/*
 * Sends segment-related requests to a server by building a new BaseEasyHttp request for each call
 * and executing it straight away. Each method pairs the caller's list of RequestParameter values
 * with a fixed endpoint key and hands over the caller's Handler. Each method returns nothing, so
 * callers rely on that Handler for any outcome. The query calls (info, ranking, records,
 * recommendation, sub-segments, hosts, search and comment paging) also take isRefresh and
 * isShowDialog and pass them to the builder's cache settings. The create, update, delete, comment,
 * pin and question calls make no cache calls. Calls share no request state, because each one
 * builds its own request object.
 */
package cn.cydavex.blackbirdinternational.module.segment.service.impl;

import android.content.Context;
import android.os.Handler;

import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.request.BaseEasyHttp;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;

import java.util.List;

/**
 * Maps each SegmentService method to one endpoint key string, so changing the endpoint a method
 * reaches means editing the url string inside that method.
 */
public class SegmentServiceImpl implements SegmentService {

    /**
     * Log tag set to the class's simple name.
     */
    private static final String TAG = "SegmentServiceImpl";

    /**
     * Context given by whoever constructs the service; the field is final, so one instance stays
     * bound to that Context for its lifetime.
     */
    private final Context mContext;

    public SegmentServiceImpl(Context context) {
        mContext = context;
    }

    @Override
    public void getSegmentInfo(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Builder steps run in this order: url, parameter, cachePolicy, isNeedCache, setHandler,
        // then build and execute. isRefresh feeds cachePolicy, while isShowDialog reaches the
        // builder only through isNeedCache. Every query method below repeats this same mapping, so
        // keep them in step when changing one.
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentInfo")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getCurrentRecordSegmentTop(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Same flag mapping as getSegmentInfo; only the endpoint key differs.
        new BaseEasyHttp.Builder()
                .url("segment_getCurrentRecordSegmentTop")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getUserRecordsOfSegment(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Fetches a user's records for a segment through the same query pattern, with both flags
        // forwarded unchanged.
        new BaseEasyHttp.Builder()
                .url("segment_getUserRecordsOfSegment")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void requestNewSegment(List<RequestParameter> params, Handler handler) {
        // Action-style request: neither cachePolicy nor isNeedCache is called, so the builder
        // keeps whatever defaults it has for those settings.
        new BaseEasyHttp.Builder()
                .url("segment_requestNewSegment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getSegmentsRecommend(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Recommendation list; the caller's isRefresh decides the cache policy passed for this
        // fetch.
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentsRecommend")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getSubSegments(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Sub-segment list, built with the same query pattern as the methods above.
        new BaseEasyHttp.Builder()
                .url("segment_getSubSegments")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getSegmentsHost(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Host list, built with the same query pattern and flag mapping.
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentsHost")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getSegmentsSearch(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Search results; the search terms travel only inside params, since the endpoint key is
        // fixed.
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentsSearch")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getSegmentCommentsMore(List<RequestParameter> params, boolean isRefresh, boolean isShowDialog, Handler handler) {
        // Loads further comment pages; any paging values must already be in params, because
        // nothing is added here.
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentCommentsMore")
                .parameter(params)
                .cachePolicy(isRefresh)
                .isNeedCache(isShowDialog)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void sendSegmentComment(List<RequestParameter> params, Handler handler) {
        // Sends a new comment; like the other action calls, it takes no refresh or dialog flags.
        new BaseEasyHttp.Builder()
                .url("segment_sendSegmentComment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void deleteSegmentComment(List<RequestParameter> params, Handler handler) {
        // Deletes a comment; which comment is chosen comes entirely from params.
        new BaseEasyHttp.Builder()
                .url("segment_deleteSegmentComment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void deleteSegment(List<RequestParameter> params, Handler handler) {
        // Deletes a whole segment through the action pattern.
        new BaseEasyHttp.Builder()
                .url("segment_deleteSegment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void addSubSegment(List<RequestParameter> params, Handler handler) {
        // Attaches a sub-segment; removeSubSegment below is its counterpart with a separate key.
        new BaseEasyHttp.Builder()
                .url("segment_addSubSegment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void removeSubSegment(List<RequestParameter> params, Handler handler) {
        new BaseEasyHttp.Builder()
                .url("segment_removeSubSegment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void setSegmentCommentTop(List<RequestParameter> params, Handler handler) {
        // Pins a comment; removeSegmentCommentTop undoes this through its own endpoint key.
        new BaseEasyHttp.Builder()
                .url("segment_setSegmentCommentTop")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void removeSegmentCommentTop(List<RequestParameter> params, Handler handler) {
        new BaseEasyHttp.Builder()
                .url("segment_removeSegmentCommentTop")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getRecordSegmentQuestionInfo(List<RequestParameter> params, Handler handler) {
        // Reads question info for a recorded segment without cache settings.
        new BaseEasyHttp.Builder()
                .url("segment_getRecordSegmentQuestionInfo")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void addRecordSegmentQuestion(List<RequestParameter> params, Handler handler) {
        // Submits a question about a recorded segment.
        new BaseEasyHttp.Builder()
                .url("segment_addRecordSegmentQuestion")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getRoutebookInfoForCreate(List<RequestParameter> params, Handler handler) {
        // The key is segment_getRoutebookInfoForSegmentCreate, which is longer than the method
        // name, so search by the full key when tracing this call.
        new BaseEasyHttp.Builder()
                .url("segment_getRoutebookInfoForSegmentCreate")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void requestCreateSegment(List<RequestParameter> params, Handler handler) {
        // Create request; it pairs with getRoutebookInfoForCreate only if callers chain them,
        // since this class keeps no state between calls.
        new BaseEasyHttp.Builder()
                .url("segment_requestCreateSegment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void requestUpdateSegment(List<RequestParameter> params, Handler handler) {
        // Update request with the same shape as requestCreateSegment but a different key.
        new BaseEasyHttp.Builder()
                .url("segment_requestUpdateSegment")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void createRoutebookByRoutebook(List<RequestParameter> params, Handler handler) {
        // Unlike most of this class, this call and UpdateRoutebookWithTrack use route_ keys rather
        // than segment_ keys.
        new BaseEasyHttp.Builder()
                .url("route_createRoutebookByRoutebook")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void UpdateRoutebookWithTrack(List<RequestParameter> params, Handler handler) {
        new BaseEasyHttp.Builder()
                .url("route_updateRoutebookWithTrack")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getSegmentMatch(List<RequestParameter> params, Handler handler) {
        // getSegmentMatch maps to segment_getSegmentInfoForMatch rather than to a key named after
        // the method.
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentInfoForMatch")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

    @Override
    public void getSegmentsByRefRoutebookIds(List<RequestParameter> params, Handler handler) {
        // Looks up segments by referenced routebook ids; the ids must be supplied in params, and
        // no cache options are set.
        new BaseEasyHttp.Builder()
                .url("segment_getSegmentsByRefRoutebookIds")
                .parameter(params)
                .setHandler(handler)
                .build()
                .execute();
    }

}
