/*
 * Fetches per-segment ranking results for one record from a server, keeps those that reached a
 * top-10 ranking or a personal best, and posts local notifications for them after a short quiet
 * period. getRecordSegmentInfoForNotify issues an async GET, and its success callback parses each
 * JSON item into a RecordSegmentTopNotifyInfo. addNotifyListFromList then gives each item a notify
 * type and queues only the nonzero ones into the shared singleton list, one per segment. A pass
 * that leaves the list nonempty calls sendNotifyDelay, which bumps a synchronized counter and
 * starts a thread that waits 3 s before calling onTimeSendNotify. Only the call that brings the
 * counter back to zero runs sendNotify, which sends every queued item and then clears the list.
 */
package cn.cydavex.blackbirdinternational.module.segment.service;

import android.content.Context;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.module.message.bean.LinkParam;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LocalNotificationHelper;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.PublicUtils;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

public class RecordSegmentTopNotify {

    private static final String TAG = "RecordSegmentTopNotify";

    /**
     * Context from the first getInstance call, used only to resolve string resources for the
     * notification title and messages.
     */
    private Context context;

    /**
     * Pending notifications shared across requests: created lazily by addNotifyList, holding at
     * most one entry per segment id, and emptied by sendNotify after sending.
     */
    List<RecordSegmentTopNotifyInfo> notifyInfoList;

    private static RecordSegmentTopNotify mInstance;

    private RecordSegmentTopNotify(Context context) {
        this.context = context;
    }

    /**
     * Returns the single shared instance; the context argument matters only on the first call, and
     * later calls get the existing object whatever context they pass.
     */
    public static synchronized RecordSegmentTopNotify getInstance(Context context) {
        if(mInstance  == null) {
            synchronized (RecordSegmentTopNotify.class) {
                if(mInstance == null) {
                    mInstance = new RecordSegmentTopNotify(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Number of delayed send requests still waiting; sendNotifyDelay raises it and
     * onTimeSendNotify lowers it, so it reaches zero only when the latest delay has run out.
     */
    private int sendNotifyRequest = 0;

    /**
     * Adds count (1 or -1 in this class) under the instance lock and returns the new total, so the
     * increment and the zero test in onTimeSendNotify see a consistent value.
     */
    private synchronized int addOrMinusRequest(int count) {
        sendNotifyRequest += count;
        return sendNotifyRequest;
    }

    public void getRecordSegmentInfoForNotify(long recordId) {

        // 从服务器端获取新的纪录之后，如果Top10或PR，获取相关信息并推送（离线推送）
        AsyncHttpClient httpClient = new AsyncHttpClient();
        // Session token from the first stored User row, sent as the "ton" parameter alongside the
        // record id.
        String ton = LitePal.findFirst(User.class).getToken();
        final RequestParams params = new RequestParams();
        params.put("recordId", ""+recordId);
        params.put("ton", ton);

        String baseUrl = "https://api.sportsapp.example/segment_getRecordSegmentInfo";

        httpClient.get(baseUrl, params, new AsyncHttpResponseHandler() {

            @Override
            public void onProgress(int bytesWritten, int totalSize) {
                super.onProgress(bytesWritten, totalSize);

            }

            @Override
            public void onSuccess(int responseCode, Header[] headers, byte[] response) {
                super.onSuccess(responseCode, headers, response);
                // Body decoded as UTF-8; it is processed only when status is "ok" and func echoes
                // "getRecordSegmentInfo", otherwise it is dropped after logging.
                String result = new String(response, StandardCharsets.UTF_8);
                LogUtil.d(TAG, "getRecordSegmentInfo "+result);
                if(!StringUtil.isEmpty(result)) {
                    try {
                        JSONObject returnData = new JSONObject(result);
                        String status = returnData.getString("status");
                        String func = returnData.getString("func");
                        if("ok".equals(status) && "getRecordSegmentInfo".equals(func)) {
                            JSONArray recordSegments = returnData.getJSONArray("recordSegments");

                            // Local list for this response only, distinct from the pending field;
                            // filtering into the field happens in addNotifyListFromList.
                            List<RecordSegmentTopNotifyInfo> notifyInfoList = new ArrayList<>();
                            for(int i=0; i< recordSegments.length(); i++) {
                                JSONObject recordSegmentJson = recordSegments.getJSONObject(i);
                                RecordSegmentTopNotifyInfo notifyInfo = new RecordSegmentTopNotifyInfo(recordSegmentJson);
                                notifyInfoList.add(notifyInfo);
                            }

                            addNotifyListFromList(notifyInfoList);
                        }

                    } catch (Exception e) {
                        // Any parse or processing error is logged and swallowed, which skips the
                        // rest of this response; items queued before the error stay pending.
                        LogUtil.e(TAG, "ERROR!"+e.getMessage());
                    }

                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // A network failure goes only to the superclass, so nothing is queued or
                // scheduled.
                super.onFailure(i, headers, bytes, throwable);
            }
        });

    }

    /**
     * Gives each item one notify type by checking ranks in a fixed order, and the first match
     * wins: month top 10 gives 4, all-time top 10 gives 3, year top 10 gives 2, personal rank 1
     * gives 1, anything else gives 0. For example monthRank 12, historyRank 0, yearRank 5 gives 2.
     * A rank of 0 or below counts as no rank.
     */
    private void addNotifyListFromList(List<RecordSegmentTopNotifyInfo> notifyInfoList) {
        for(RecordSegmentTopNotifyInfo notifyInfo : notifyInfoList) {
            if(notifyInfo.getMonthRank() > 0 && notifyInfo.getMonthRank() <= 10) {
                notifyInfo.setNotifyType(4);
            } else
            if(notifyInfo.getHistoryRank() > 0 && notifyInfo.getHistoryRank() <= 10) {
                notifyInfo.setNotifyType(3);
            } else if(notifyInfo.getYearRank() > 0 && notifyInfo.getYearRank() <= 10) {
                notifyInfo.setNotifyType(2);
            } else if(notifyInfo.getSelfRank() > 0 && notifyInfo.getSelfRank() == 1) {
                notifyInfo.setNotifyType(1);
            } else {
                notifyInfo.setNotifyType(0);
            }

            // Type 0 items are dropped here and never reach the pending list.
            if(notifyInfo.getNotifyType() > 0) {
                addNotifyList(notifyInfo);
            }
        }

        // The check is on the shared list, so a response with no qualifying items still schedules
        // a send if earlier items are pending.
        if(isNeedSendNotify()) {
            //发送通知
            sendNotifyDelay();
        }


    }

    /**
     * Keeps one entry per segment id, and a new item for an existing segment replaces it only when
     * its duration is smaller. For example, an entry of 300 for segment 7 is replaced by 280 but
     * kept against a new 300 or 310.
     */
    private synchronized void addNotifyList(RecordSegmentTopNotifyInfo notifyInfo) {
        if(notifyInfoList == null) {
            notifyInfoList = new ArrayList<>();
        }

        boolean isHave = false;
        boolean isReplace = false;
        int j =-1;
        for(int i = 0; i< notifyInfoList.size(); i++) {
            RecordSegmentTopNotifyInfo item = notifyInfoList.get(i);
            if(item.getSegmentId() == notifyInfo.getSegmentId()) {
                //Segment ID相同
                isHave = true;
                j = i;
                if(notifyInfo.getDuration() < item.getDuration()) {
                    //只推送成绩最高的
                    isReplace = true;
                }
                break;
            }
        }

        if(isHave && isReplace) {
            notifyInfoList.set(j, notifyInfo);
        } else if(!isHave) {
            notifyInfoList.add(notifyInfo);
        }

    }

    /**
     * One segment result of a record as returned by the server, plus the notify type assigned in
     * addNotifyListFromList.
     */
    private class RecordSegmentTopNotifyInfo {
        long segmentId;
        long recordId;
        long startNo;
        int mark;
        String SegmentName;
        long duration;
        String startTime;
        int selfRank;
        int yearRank;
        int monthRank;
        int historyRank;

        int notifyType = 0;  //推送类型，0-不推送，1-PR，2-Year Top 10，3-All Time Top 10，4-Month Top 10

        public RecordSegmentTopNotifyInfo() {
            notifyType = 0;
        }

        public long getSegmentId() {
            return segmentId;
        }

        public void setSegmentId(long segmentId) {
            this.segmentId = segmentId;
        }

        public long getRecordId() {
            return recordId;
        }

        public void setRecordId(long recordId) {
            this.recordId = recordId;
        }

        public long getStartNo() {
            return startNo;
        }

        public void setStartNo(long startNo) {
            this.startNo = startNo;
        }

        public int getMark() {
            return mark;
        }

        public void setMark(int mark) {
            this.mark = mark;
        }

        public String getSegmentName() {
            return SegmentName;
        }

        public void setSegmentName(String segmentName) {
            SegmentName = segmentName;
        }

        public long getDuration() {
            return duration;
        }

        public void setDuration(long duration) {
            this.duration = duration;
        }

        public String getStartTime() {
            return startTime;
        }

        public void setStartTime(String startTime) {
            this.startTime = startTime;
        }

        public int getSelfRank() {
            return selfRank;
        }

        public void setSelfRank(int selfRank) {
            this.selfRank = selfRank;
        }

        public int getYearRank() {
            return yearRank;
        }

        public void setYearRank(int yearRank) {
            this.yearRank = yearRank;
        }

        public int getHistoryRank() {
            return historyRank;
        }

        public void setHistoryRank(int historyRank) {
            this.historyRank = historyRank;
        }

        public int getNotifyType() {
            return notifyType;
        }

        public void setNotifyType(int notifyType) {
            this.notifyType = notifyType;
        }

        public int getMonthRank() {
            return monthRank;
        }

        public void setMonthRank(int monthRank) {
            this.monthRank = monthRank;
        }

        /**
         * Copies each known key when present, so missing keys leave 0 or null; note the name key
         * is "SegmentName" with a capital S. A wrong-typed value throws at that key, keeps the
         * fields set before it, and is only logged.
         */
        public RecordSegmentTopNotifyInfo(JSONObject jsonItem) {
            try {
                if(jsonItem.has("segmentId"))
                    this.segmentId = jsonItem.getLong("segmentId");

                if(jsonItem.has("recordId"))
                    this.recordId = jsonItem.getLong("recordId");

                if(jsonItem.has("startNo"))
                    this.startNo = jsonItem.getLong("startNo");

                if(jsonItem.has("mark"))
                    this.mark = jsonItem.getInt("mark");

                if(jsonItem.has("duration"))
                    this.duration = jsonItem.getLong("duration");

                if(jsonItem.has("SegmentName"))
                    this.SegmentName = jsonItem.getString("SegmentName");

                if(jsonItem.has("startTime"))
                    this.startTime = jsonItem.getString("startTime");

                if(jsonItem.has("selfRank"))
                    this.selfRank = jsonItem.getInt("selfRank");

                if(jsonItem.has("yearRank"))
                    this.yearRank = jsonItem.getInt("yearRank");

                if(jsonItem.has("monthRank"))
                    this.monthRank = jsonItem.getInt("monthRank");

                if(jsonItem.has("historyRank"))
                    this.historyRank = jsonItem.getInt("historyRank");
            } catch (JSONException e) {
                LogUtil.e(TAG, "parsing json error "+jsonItem.toString());
            }

        }
    }

    /**
     * Used both to decide whether to schedule a send and as the guard at the start of sendNotify.
     */
    public boolean isNeedSendNotify() {
        if(notifyInfoList != null && notifyInfoList.size() > 0)
            return true;
        else
            return false;
    }

    /**
     * Builds the text from the date part of startTime (the text before its first space), the
     * segment name, the duration formatted by secondToString2, and a suffix chosen by notify type.
     * Types 4 and 2 add the PR suffix when selfRank is 1, types 3 and 1 never do, and any other
     * type returns an empty string.
     */
    private String getNotifyMessage(RecordSegmentTopNotifyInfo  info) {
        String date = info.startTime.split(" ")[0];

        if(info.notifyType == 4) {
            String isPR = "";
            if(info.getSelfRank() ==1) {
                isPR = context.getString(R.string.segment_notify_content_append_year_or_pr);
            }
            return date + context.getString(R.string.segment_notify_content_append_header)
                    + info.SegmentName
                    + context.getString(R.string.segment_notify_content_append_time)
                    + PublicUtils.secondToString2(info.duration)
                    + context.getString(R.string.segment_notify_content_append_month)
                    + isPR;
        } else
        if(info.notifyType == 3) {
            return date + context.getString(R.string.segment_notify_content_append_header)
                    + info.SegmentName
                    + context.getString(R.string.segment_notify_content_append_time)
                    + PublicUtils.secondToString2(info.duration)
                    + context.getString(R.string.segment_notify_content_append_history);
        } else
        if(info.notifyType == 2) {
            String isPR = "";
            if(info.getSelfRank() ==1) {
                isPR = context.getString(R.string.segment_notify_content_append_year_or_pr);
            }
            return date + context.getString(R.string.segment_notify_content_append_header)
                    + info.SegmentName
                    + context.getString(R.string.segment_notify_content_append_time)
                    + PublicUtils.secondToString2(info.duration)
                    + context.getString(R.string.segment_notify_content_append_year)
                    + isPR;
        } else
        if(info.notifyType == 1) {
            return date + context.getString(R.string.segment_notify_content_append_header)
                    + info.SegmentName
                    + context.getString(R.string.segment_notify_content_append_time)
                    + PublicUtils.secondToString2(info.duration)
                    + context.getString(R.string.segment_notify_content_append_pr);
        } else
            return "";
    }

    /**
     * Posts one local notification per pending item, titled with segment_notify and linking to
     * action "segment" with the segment id, then clears the list so the next batch starts empty.
     */
    private synchronized void sendNotify() {
        if(!isNeedSendNotify())
            return;

        for(RecordSegmentTopNotifyInfo info : notifyInfoList) {
            LinkParam linkParam = new LinkParam();
            linkParam.setAction("segment");
            linkParam.setId(""+info.segmentId);
            LocalNotificationHelper.getInstance().sentNotification(context.getString(R.string.segment_notify),
                    getNotifyMessage(info),
                    linkParam);
        }

        notifyInfoList.clear();
    }

    // 测试用
    public void testSendNotifyDelay() {
        // With exact timing, the rounds at 0, 2, 4, 6 and 8 s each add 3 to the counter, and each
        // round's threads subtract 3 at 3, 5, 7, 9 and 11 s. The counter therefore first reaches 0
        // at 11 s, and a single send happens.
        new Thread(){
            @Override
            public void run() {
                super.run();

                for(int i=0; i<5; i++) {
                    LogUtil.e(TAG, "sendNotifyDelay "+i);
                    sendNotifyDelay();
                    sendNotifyDelay();
                    sendNotifyDelay();
                    try {
                        Thread.sleep(2*1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * Debounces sending: every call adds 1 now and subtracts 1 after 3 s on its own thread. Three
     * calls at 0, 1 and 2 s raise the counter to 3, and their threads bring it to 2, 1 and 0 at 3,
     * 4 and 5 s, so only the last one sends.
     */
    public void sendNotifyDelay() {
        addOrMinusRequest(1);
        new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    // Interruption is only logged, and the decrement below still runs, which keeps
                    // the counter balanced.
                    Thread.sleep(3*1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                onTimeSendNotify();
            }
        }.start();
    }

    /**
     * The list is guarded by the instance lock in addNotifyList and sendNotify, so an item added
     * while sendNotify runs from another thread waits until the loop and clear are done.
     */
    public void onTimeSendNotify() {
        // Only the caller that returns the counter to zero sends; earlier expiries just log the
        // remaining count.
        int count = addOrMinusRequest(-1);
        LogUtil.e(TAG, "onTimeSendNotify "+count);
        if(count == 0) {
            LogUtil.e(TAG, "onTimeSendNotify sending...");
            sendNotify();
        }
    }

}
