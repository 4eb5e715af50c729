/*
 * Loads segment lists for the device screens and fetches the match data for a single segment.
 * Requests go through SegmentServiceImpl with the current user's token, and replies come back as
 * JSON strings on a Handler that holds the presenter weakly. listType records the most recent
 * request kind, and callBack uses it to accept only list replies whose func matches. onDestroy
 * drops pending messages and clears the handler.
 */
package cn.cydavex.blackbirdinternational.presenter.device.inbike;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.contract.device.bbx.BBXSegmentListContract;
import cn.cydavex.blackbirdinternational.model.device.inbike.BBXSegmentListModel;
import cn.cydavex.blackbirdinternational.module.device.inbike.bbx.BBXSearchSegmentListActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentInfoActivity;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentMatch;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 描述: 段落推荐列表 P
 */
public class BBXSegmentListPresenter extends BBXSegmentListContract.AbstractBBXSegmentListPresenter {

    private static final String TAG = "BBXSegmentListPresenter";

    //列表请求类型 默认是段落推荐 获取列表数据
    //1-子段落 2-路线书关联段落 3-搜索
    private int listType;

    private Context context;

    private PresenterHandler handler;

    public static BBXSegmentListPresenter newInstance(Context context){
        return new BBXSegmentListPresenter(context);
    }

    private BBXSegmentListPresenter(Context context){
        this.context = context;
        // The handler binds to the looper of the thread that creates the presenter, so callBack
        // runs on that thread.
        handler = new PresenterHandler(this);
    }

    private static class PresenterHandler extends Handler{

        private WeakReference<BBXSegmentListPresenter> presenterWeakReference;

        private PresenterHandler(BBXSegmentListPresenter presenter){
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Holds the presenter weakly, so a queued reply does not keep a collected presenter
            // alive; once it is gone, the message is dropped.
            if(presenterWeakReference == null){
                return;
            }
            BBXSegmentListPresenter presenter = presenterWeakReference.get();
            if(presenter != null){
                presenter.callBack(msg.obj);
            }
        }
    }

    private User user;

    /**
     * Loads the first stored User once and reuses it for every later request's token.
     */
    private User getUser(){
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        return user;
    }

    @Override
    public BBXSegmentListContract.IBBXSegmentListModel getModel() {
        return BBXSegmentListModel.newInstance();
    }

    @Override
    public void onStart() {

    }

    private void callBack(Object object) {
        if (object == null) {
            return;
        }
        // A reply is expected to be a JSON string carrying status and func; a missing key throws
        // JSONException, which is logged.
        String result = (String) object;
        try {
            JSONObject resultObj = new JSONObject(result);
            String status = resultObj.getString("status");
            String func = resultObj.getString("func");
            // A reply whose status is not "ok" does nothing here, but the finally block still
            // calls onLoadFinish.
            if (!"ok".equals(status)) {

            } else if (getFunctionName().equals(func)) {
                JSONArray segmentsJson = resultObj.getJSONArray("segments");
                String more = resultObj.getString("more");
                List<Segment> segments = JSON.parseArray(segmentsJson.toString(), Segment.class);
                // An empty child-segment list makes the view request its list again instead of
                // showing an empty page.
                if("getSubSegments".equals(func) && segments.isEmpty()){
                    //获取子节点列表 空的情况 重新获取 列表数据
                    mIView.getSegmentList();
                }else {
                    mIView.updateList(segments, more);
                }
            } else if("getSegmentInfoForMatch".equals(func)) {
                String segmentJson = resultObj.getJSONObject("segment").toString();
                SegmentMatch segment = JSON.parseObject(segmentJson, SegmentMatch.class);
                mIView.sendSendSegmentToDevice(segment);
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "parsing json error");
        } finally {
            // Runs on success, failure status, unmatched func and parse errors alike, so the
            // view's loading state always ends.
            mIView.onLoadFinish();
        }

    }

    //获取段落列表数据
    @Override
    public void getSegmentList(int page, boolean isReload, boolean isNewPage, int listType, String geoHash) {
        this.listType = listType;
        SegmentService segmentService = new SegmentServiceImpl(context);
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", getUser().getToken()));
        // Page numbers go out as decimal strings, so page 2 becomes "2".
        parameters.add(new RequestParameter("page", page + ""));
        // Only 0 (recommended, with the geohash) and 1 (child segments) send a request; for any
        // other value, listType is still stored but nothing is sent.
        if(listType == 0){
            parameters.add(new RequestParameter("geohash", geoHash));
            segmentService.getSegmentsRecommend(parameters, isReload, true, handler);
        }else if(listType == 1){
            segmentService.getSubSegments(parameters, isReload, true, handler);
        }
    }

    //段落，按搜索关键字加载数据
    @Override
    public void getSearchSegmentData(int page, boolean isReload, String searchString) {
        SegmentService segmentService = new SegmentServiceImpl(context);
        // Setting listType to 3 before the request makes callBack accept only "getSegmentsSearch"
        // replies.
        listType = 3;
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", getUser().getToken()));
        parameters.add(new RequestParameter("page", page + ""));
        parameters.add(new RequestParameter("searchString", searchString));
        segmentService.getSegmentsSearch(parameters, isReload, true, handler);
    }

    public String getFunctionName(){
        // Maps listType to the func name that callBack expects in a reply, such as 2 to
        // "getSegmentsByRefRoutebookIds".
        switch (listType) {
            case 1:
                return "getSubSegments";
            case 2:
                return "getSegmentsByRefRoutebookIds";
            case 3:
                return "getSegmentsSearch";
            default:
                return "getSegmentsRecommend";
        }
    }

    //跳转到key值 段落搜索页
    @Override
    public void toSearchSegment(String selectsegmentCodes, String sn, String geoHash, int childListType) {
        Bundle bundle = new Bundle();
        bundle.putString("geohash", geoHash);
        // segmentCodes is added only when codes were passed, so the search screen can tell whether
        // any were chosen.
        if(selectsegmentCodes != null){
            bundle.putString("segmentCodes", selectsegmentCodes);
        }
        bundle.putString("sn", sn);
        bundle.putInt("type", childListType);

        // Both this jump and toSegmentInfo use request code 101, so the view receives their
        // results under the same code.
        mIView.startNewActivityForResult(BBXSearchSegmentListActivity.class, bundle, 101);
    }

    //跳转到段落详情页
    @Override
    public void toSegmentInfo(long segmentId) {
        Bundle bundle = new Bundle();
        bundle.putLong("segmentId", segmentId);
        mIView.startNewActivityForResult(SegmentInfoActivity.class, bundle, 101);
    }

    //选择的段落：路线书详情中获取的段落
    @Override
    public void getSegmentsByRefRoutebookIds(String selectsegmentCodes) {
        SegmentService segmentService = new SegmentServiceImpl(context);
        // The routebook-linked list uses listType 2 and sends no page parameter.
        listType = 2;
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", getUser().getToken()));
        parameters.add(new RequestParameter("refRoutebookIds", selectsegmentCodes));
        segmentService.getSegmentsByRefRoutebookIds(parameters, handler);
    }

    @Override
    public void getSegmentMatch(long segmentId) {
        // Does not change listType, so a list request that is still running keeps its func filter.
        SegmentService segmentService = new SegmentServiceImpl(context);
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", getUser().getToken()));
        parameters.add(new RequestParameter("segmentId", "" + segmentId));
        segmentService.getSegmentMatch(parameters, handler);
    }

    @Override
    public void onDestroy(Activity activity) {
        if(handler != null){
            // Removes every queued reply, and nulling the handler keeps later messages from
            // reaching a destroyed view.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    @Override
    public void initConnector(Context context, String name, String mac) {

    }

}
