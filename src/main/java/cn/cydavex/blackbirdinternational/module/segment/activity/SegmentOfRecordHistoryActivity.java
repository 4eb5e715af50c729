/*
 * Lists the current user's records on one segment, fetched page by page from the server into a
 * pull-to-refresh XListView; tapping a row opens RecordDetailActivity with that record's streamId.
 * The segment id comes from the intent extra "segmentId". Refresh resets page to 0 and load-more
 * increments it; getUserRecordsOfSegment hands the request to SegmentService, which posts the raw
 * JSON reply to MyHandler. The handler replaces or appends adapter items depending on page, turns
 * load-more on or off from the "more" flag, and stops the list's indicators. onDestroy drops
 * pending handler messages.
 */
package cn.cydavex.blackbirdinternational.module.segment.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.segment.adapter.UserRecordSegmentAdapter;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserRecordSegment;
import cn.cydavex.blackbirdinternational.module.segment.bean.creator.UserRecordSegmentCreator;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.ui.IXListViewListener;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.sdk.util.ScreenUtil;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 路段本人相关记录
 *
 */
public class SegmentOfRecordHistoryActivity extends BaseActivity {

    private static final String TAG = "SegmentOfRecordHistory";
    private XListView xListView;
    private UserRecordSegmentAdapter adapter;
    private QMUITopBar topBar;
    /**
     * 0 means no segment; while it is 0, getUserRecordsOfSegment sends nothing.
     */
    private long segmentId = 0L;
    /**
     * True only until the first onRefresh, so the first refresh requests with both flags true and
     * every later one with both flags false.
     */
    private boolean isAutoLoading = false;
    /**
     * Shared by the list listener and MyHandler; the handler clears the adapter when the reply
     * arrives while page is 0.
     */
    private int page = 0;
    MyHandler handler = new MyHandler(this);
    private SegmentService segmentService;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_segment_of_record_history;
    }

    @Override
    protected void initParam() {
        // Falls back to 0 when the extra is absent, which disables all requests.
        segmentId = getIntent().getLongExtra("segmentId", 0);
        segmentService = new SegmentServiceImpl(this);
        super.initParam();
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        xListView = findViewById(R.id.segment_record_history_list);
        topBar = findViewById(R.id.top_bar);
        topBar.setTitle(getString(R.string.segment_record_history));
        topBar.addLeftImageButton(R.drawable.icon_left_back, R.id.top_bar_btn_left_back).setOnClickListener(v -> finish());

        // Load-more starts off and is enabled only when a reply reports more=YES.
        xListView.setPullLoadEnable(false);
        xListView.setDividerHeight(0);
        xListView.setPullRefreshEnable(true);
        xListView.setCacheColorHint(0);
        xListView.setFadingEdgeLength(0);
        xListView.setFastScrollEnabled(false);
        isAutoLoading = true;
        xListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 0;
                if (isAutoLoading) {
                    getUserRecordsOfSegment(page, true, true);
                } else {
                    getUserRecordsOfSegment(page, false, false);
                }
                isAutoLoading = false;
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and onload stops the indicators right
                // away instead of waiting for the reply.
                page++;
                getUserRecordsOfSegment(page, false, true);
                onload();
            }
        });
        xListView.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            // Positions are shifted by one against the adapter, so list position 1 maps to adapter
            // item 0; a null item ends the click without navigating.
            UserRecordSegment userRecordSegment = (UserRecordSegment) adapter
                    .getItem(position - 1);
            if (userRecordSegment == null) {
                return;
            }
            bundle.putLong("streamId", userRecordSegment.getStreamId());
            intent.putExtras(bundle);
            intent.setClass(
                    SegmentOfRecordHistoryActivity.this,
                    RecordDetailActivity.class);
            startActivity(intent);
        });
        adapter = new UserRecordSegmentAdapter(
                SegmentOfRecordHistoryActivity.this);
        adapter.setResLayoutId(R.layout.ibike_moudle_segment_record_history_list_item);
        xListView.setAdapter(adapter);
        page = 0;
        // The 60dp argument is converted to pixels for this screen's density before it is passed.
        xListView.initLoad(ScreenUtil.dip2px(this, 60));
    }

    /**
     * The two flags are passed to the service unchanged; the request carries the user's token, the
     * segment id, the page number, and ordering by duration.
     */
    private void getUserRecordsOfSegment(int page, boolean isLoadData,
                                         boolean isLoadMore) {
        if (segmentId != 0) {
            showCustomLoadingDialog(getString(R.string.record_detail_get_stream));
            List<RequestParameter> parameters = new ArrayList<>();
            parameters.add(new RequestParameter("ton", user.getToken()));
            parameters.add(new RequestParameter("segmentId", String
                    .valueOf(segmentId)));
            parameters.add(new RequestParameter("orderBy", "duration"));
            parameters.add(new RequestParameter("page", String.valueOf(page)));
            segmentService.getUserRecordsOfSegment(parameters, isLoadData,
                    isLoadMore, handler);
        }
    }

    /**
     * Stops both list indicators and stamps the refresh time; this runs after every reply,
     * including failures.
     */
    private void onload() {
        if (xListView != null) {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            xListView.setRefreshTime(new Date().toLocaleString());
        }
    }

    /**
     * Static and holding only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SegmentOfRecordHistoryActivity> mActivity;

        private MyHandler(SegmentOfRecordHistoryActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SegmentOfRecordHistoryActivity activity = mActivity.get();
            if (activity == null) {
                return;
            }

            activity.closeCustomLoadingDialog();
            // A null reply is treated as a network failure: a toast is shown and the indicators
            // are stopped without touching the list.
            if (msg.obj == null) {
                activity.showShortToast(activity.getResources().getString(R.string.net_connect_error));
                activity.onload();
                return;
            }

            String res = (String) msg.obj;
            try {
                JSONObject object = new JSONObject(res);
                String status = object.getString("status");
                String funcName = object.getString("func");
                // The reply is used only when status is "ok" and func names this request;
                // otherwise the list is left as it was.
                if ("ok".equals(status) && "getUserRecordsOfSegment".equals(funcName)) {
                    // getString throws when "more" is missing, which skips the clear and the
                    // adding below.
                    String more = object.getString("more");
                    if ("YES".equals(more)) {
                        activity.xListView.setPullLoadEnable(true);
                    } else {
                        activity.xListView.setPullLoadEnable(false);
                    }

                    // Trace: a refresh sets page 0, so old rows are cleared and replaced;
                    // load-more at page 1 or higher only appends.
                    if (activity.page == 0) {
                        activity.adapter.clear();
                    }

                    // A reply without the array adds nothing, so a page-0 reply leaves the list
                    // empty.
                    if (object.has("userRecordSegments")) {
                        JSONArray recordOfSegments = object
                                .getJSONArray("userRecordSegments");
                        int length = recordOfSegments.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject recordOfSegment = recordOfSegments
                                    .getJSONObject(i);
                            activity.adapter
                                    .addItem(UserRecordSegmentCreator
                                            .jsonToObject(recordOfSegment));
                        }
                    }
                    activity.adapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                // Parse errors are only printed; the finally block still stops the indicators.
                e.printStackTrace();
            } finally {
                activity.onload();
            }
            super.handleMessage(msg);
        }
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Passing null removes every pending message, so no reply is handled after the
            // activity is destroyed.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        super.onDestroy();
    }

}
