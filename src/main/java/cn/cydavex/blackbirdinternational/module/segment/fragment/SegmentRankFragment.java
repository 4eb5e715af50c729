/*
 * Shows a paged ranking of results for one segment and one time-range type, and lets a permitted
 * rider vote support or question on an entry. SegmentService sends every request and replies
 * through SegmentRankHandler, which reads a JSON string from the message, picks a branch by its
 * "func" field, then fills the adapter or drives the voting steps. A vote runs in this order:
 * long-press, fetch current poll info, the action dialog (request code 7582), a confirm alert,
 * then the submit call. The steps share operateSegmentTopPosition, currentSegmentTopQuestion, page
 * and the static BaseFragment.loadingType. The vote requests read the user field that
 * getSegmentTops fills, so a list load must come first.
 */
package cn.cydavex.blackbirdinternational.module.segment.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.dialog.BaseActionDialog;
import cn.cydavex.blackbirdinternational.base.fragment.BaseFragment;
import cn.cydavex.blackbirdinternational.module.record.activity.RecordDetailActivity;
import cn.cydavex.blackbirdinternational.module.segment.adapter.SegmentRankAdapter;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentTop;
import cn.cydavex.blackbirdinternational.module.segment.bean.creator.SegmentTopCreator;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.IXListViewListener;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.NetUtil;
import cn.cydavex.sdk.ui.custom.LoadingDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 赛段荣誉
 *
 */
public class SegmentRankFragment extends BaseFragment {
    private static final String TAG = "SegmentRankFragment";
    private XListView xListView;

    private SegmentService segmentService = null;
    private SegmentRankAdapter itemAdapter = null;
    private LoadingDialog loadingDialog;
    /**
     * Zero-based page index sent with each ranking request; initView resets it to 0 and each
     * load-more adds one before asking.
     */
    private int page = 0;

    /**
     * These values match the codes listed for TYPE and are sent unchanged as the "topType" request
     * parameter.
     */
    public final static int SEGMENT_TOP_TYPE_DATE = 1;
    public final static int SEGMENT_TOP_TYPE_WEEK = 2;
    public final static int SEGMENT_TOP_TYPE_MONTH = 3;
    public final static int SEGMENT_TOP_TYPE_YEAR = 4;
    public final static int SEGMENT_TOP_TYPE_HISTORY = 5;
    private static final String TYPE = "type"; //筛选类别：1:按日 2:按周 3:按月 4：按年 5：历史
    private static final String SEGMENT_ID = "segmentId";//赛段ID
    private static final String CAN_POLL = "canPoll";//是否可以表决，闯过该路线,或金燕级别以上的骑友才可以发表态度

    private int type;
    /**
     * Stays -1 until onCreate reads the arguments, so a fragment built without newInstance
     * requests segment "-1".
     */
    private long segmentId = -1;
    private long hostAccountId = -1;
    /**
     * Set only through setCanPoll and read only by setSegmentQuestion, which shows a toast and
     * starts no request while it is false.
     */
    private boolean canPoll = false ;//是否可以表决，闯过该路线的骑友才可以发表态度

    /**
     * Puts segmentId and type into the argument Bundle so that onCreate can read them back,
     * including after the fragment is recreated; canPoll is not part of these arguments and is set
     * separately.
     */
    public static SegmentRankFragment newInstance(long segmentId, int type) {
        SegmentRankFragment fragment = new SegmentRankFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        args.putLong(SEGMENT_ID,segmentId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setCanPoll(boolean canPoll) {
        this.canPoll = canPoll;
    }

    /**
     * Built with the fragment, so its Looper is the one of the thread that constructs the
     * fragment; it holds the fragment weakly so that queued replies do not keep a destroyed
     * fragment alive.
     */
    SegmentRankHandler handler = new SegmentRankHandler(this);

    /**
     * itemPostion is the raw list position and is stored unchanged; the handler later subtracts
     * one to reach the adapter entry. The copy made here is what the rest of the vote steps read.
     */
    private void setSegmentQuestion(final SegmentTop segmentTop, final int itemPostion) {
        if(!canPoll) {
            Toast.makeText(getActivity(), "骑行过该线路,或金燕级别以上的骑友才可以发表态度", Toast.LENGTH_SHORT).show();
            return ;}
        operateSegmentTopPosition = itemPostion;
        currentSegmentTopQuestion = new SegmentTopQuestion(segmentTop);
        getRecordSegmentQuestionInfo(segmentTop);
    }
    /**
     * Copies only the segment, record and start-number keys that the vote requests send; the
     * counts and hasPolled keep these defaults until showQuestionActionSheet fills them from the
     * server reply.
     */
    private class SegmentTopQuestion extends SegmentTop{
        public SegmentTopQuestion(SegmentTop segmentTop){
            this.setSegmentId(segmentTop.getSegmentId());
            this.setRecordId(segmentTop.getRecordId());
            this.setStartNo(segmentTop.getStartNo());
            hasPolled = false;
            countOfQuestion=0;
            countOfSupport = 0;
        }
        int countOfSupport;
        int countOfQuestion;
        Boolean hasPolled;
    }
    private int operateSegmentTopPosition;
    private SegmentTopQuestion currentSegmentTopQuestion;
    /**
     * isPolled counts as polled only when it equals "Y" in any case, so "y" gives true and "N"
     * gives false. When polled, the titles carry the counts, for example 3 and 5 give "质疑:问题记录(3)"
     * and "支持:这是好记录(5)". Index 0 is always the question action, and redActionIndex 0 marks it;
     * index 1 is support.
     */
    private void showQuestionActionSheet(int countOfSupport, int countOfQuestion, String isPolled){
        currentSegmentTopQuestion.hasPolled = isPolled.equalsIgnoreCase("Y")?true:false;
        currentSegmentTopQuestion.countOfSupport = countOfSupport;
        currentSegmentTopQuestion.countOfQuestion = countOfQuestion;
        ArrayList<String> actionTitles = new ArrayList<>();
        String title;
        if(currentSegmentTopQuestion.hasPolled){
            actionTitles.add("质疑:问题记录(" + countOfQuestion + ")");
            actionTitles.add("支持:这是好记录(" + countOfSupport + ")");
            title = "你已经发表过态度了";
        }else{
            actionTitles.add("质疑:这是问题记录");
            actionTitles.add("支持:这是好记录");
            title = "要发表态度吗?";
        }
        //选择质疑或支持
        Intent intent = new Intent(getActivity(), BaseActionDialog.class);
        intent.putStringArrayListExtra("actionTitles", actionTitles);
        intent.putExtra("redActionIndex",0);
        intent.putExtra("title",title);
        intent.putExtra("desc","已发表的态度将对赛段成绩评估造成影响，包括触发问题标记、引发官方审核机制，不可修改，请谨慎选择。");
        // The reply comes back through onActivityResult, which matches this same request code.
        startActivityForResult(intent, 7582);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7582 && resultCode == Activity.RESULT_OK) {
            // A user who has already voted only sees the counts; any choice is ignored here and no
            // vote is sent.
            if(currentSegmentTopQuestion.hasPolled) return ;
            // The dialog returns the chosen index as a string; 0 maps to -1 (question), 1 to 1
            // (support), and any other index to 0, for which no confirm alert is shown.
            int clicked = Integer.parseInt(data.getStringExtra("clicked"));
            int questionOrSupport;
            if(clicked==0){
                questionOrSupport=-1;//质疑
            }else if(clicked==1){
                questionOrSupport=1;//支持
            }else{
                questionOrSupport=0;//取消
            }
            if(questionOrSupport==1||questionOrSupport==-1){
                showConfirmQuestionAlert(questionOrSupport);
            }
        }
    }

    /**
     * The alert cannot be cancelled by back or by touching outside, so the user must confirm or
     * cancel. Only the confirm button sends the vote, and it uses whatever
     * currentSegmentTopQuestion holds at that moment.
     */
    private void showConfirmQuestionAlert(final int questionOrSupport) {
        String msg;
        if(questionOrSupport==1){
            msg = "确认发表支持，认为是好记录吗?";
        }else{
            msg = "确认发表质疑，认为是问题记录吗?";
        }
        AlertDialog dialog = new AlertDialog.Builder(getActivity(), AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).setTitle(getString(R.string.app_tip)).setMessage(msg).setCancelable(false).setPositiveButton(getString(R.string.app_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                addRecordSegmentQuestion(currentSegmentTopQuestion, questionOrSupport);
            }
        }).setNegativeButton(getString(R.string.app_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        }).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, type stays 0 and segmentId stays -1.
        if (getArguments() != null) {
            type = getArguments().getInt(TYPE);
            segmentId = getArguments().getLong(SEGMENT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ibike_module_segment_fragment, container, false);
        // initData must run before initView, because initView ends with a ranking request that
        // uses segmentService.
        initData();
        initView(view);
        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * init data
     */
    private void initData() {
        segmentService = new SegmentServiceImpl(getActivity());
    }

    /**
     * init View
     *
     * @param view
     */
    private void initView(View view) {

        itemAdapter = new SegmentRankAdapter(getActivity());

        // Pull-to-refresh is turned off here; load-more is turned on or off later by the handler
        // from the server's "more" flag.
        xListView = (XListView) view.findViewById(R.id.id_stickynavlayout_innerscrollview);
        xListView.setPullRefreshEnable(false);
        xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // List positions are one ahead of adapter indexes, so position 0 is ignored and
                // position 3 maps to adapter item 2.
                if (position <= 0) return;
                SegmentTop segmentTop = (SegmentTop) itemAdapter.getItem(position - 1);
                // Only entries with a positive streamId open the record detail screen; other taps
                // do nothing.
                if (segmentTop != null && segmentTop.getStreamId() > 0) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putLong("streamId", segmentTop.getStreamId());
                    intent.putExtras(bundle);
                    intent.setClass(getActivity(), RecordDetailActivity.class);
                    startActivity(intent);
                }
            }
        });
        xListView.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onLoadMore() {
                // loadingType 2 makes the handler append the new page instead of clearing the
                // adapter first.
                loadingType = 2;
                page = page + 1;
                getSegmentTops(page, false, false);
            }
        });
        xListView.setAdapter(itemAdapter);
        xListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, final View view,
                                           final int position, long id) {
                if (position <= 0) return false;
                SegmentTop item = (SegmentTop) itemAdapter.getItem(position - 1);
                // Passes the raw list position on; returning true consumes the long press, so no
                // item click follows it.
                setSegmentQuestion(item, position);
                return true;
            }
        });

        page = 0;
        // loadingType 0 makes the handler clear the adapter before filling it, so the first page
        // replaces anything shown. The offline flag is true only when NetUtil reports no
        // connection.
        loadingType = 0;
        if (NetUtil.isConnectInternet(getActivity())) {
            getSegmentTops(page, false, true);
        } else {
            getSegmentTops(page, true, true);
        }
    }

    /**
     * Reads the first stored User row each call and sends its token as "ton". The reply arrives
     * later in the handler with func "getCurrentRecordSegmentTop".
     */
    public void getSegmentTops(int page, boolean offline, boolean showProgress) {
        user = LitePal.findFirst(User.class);
        List<RequestParameter> params = new ArrayList<RequestParameter>();
        params.add(new RequestParameter("segmentId", String.valueOf(this.segmentId)));
        params.add(new RequestParameter("topType", String.valueOf(this.type)));
        params.add(new RequestParameter("page", String.valueOf(page)));
        params.add(new RequestParameter("ton", user.getToken()));
        segmentService.getCurrentRecordSegmentTop(params, offline, showProgress, handler);
    }

    public void getRecordSegmentQuestionInfo(SegmentTop segmentTop) {
        // Shows a loading dialog with empty text; the handler closes it when any reply arrives.
        showCustomLoadingDialog("");
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("segmentId", segmentTop.getSegmentId() + ""));
        params.add(new RequestParameter("recordId", segmentTop.getRecordId() + ""));
        params.add(new RequestParameter("startNo", segmentTop.getStartNo() + ""));
        params.add(new RequestParameter("ton", user.getToken()));
        segmentService.getRecordSegmentQuestionInfo(params, handler);
    }

    /**
     * questionOrSupport is -1 or 1 here, the only values that showConfirmQuestionAlert passes on.
     */
    public void addRecordSegmentQuestion(SegmentTop segmentTop, int questionOrSupport) {
        showCustomLoadingDialog(getString(R.string.user_info_set));
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("segmentId", segmentTop.getSegmentId() + ""));
        params.add(new RequestParameter("recordId", segmentTop.getRecordId() + ""));
        params.add(new RequestParameter("startNo", segmentTop.getStartNo() + ""));
        params.add(new RequestParameter("ton", user.getToken()));
        params.add(new RequestParameter("questionOrSupport", questionOrSupport+""));//-1质疑 1支持
        segmentService.addRecordSegmentQuestion(params, handler);
    }

    /**
     * 显示加载框
     */
    public void showCustomLoadingDialog(String text) {
        // Dismisses a dialog that is still showing before replacing it, so only one loading dialog
        // is referenced at a time.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = new LoadingDialog(getActivity(), R.layout.loading_dialog_layout, R.style.LoadingDialogTheme, text);
        loadingDialog.show();
    }

    /**
     * 关闭加载框
     */
    public void closeCustomLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            // Clears the reference after cancelling, so the next check sees no dialog.
            loadingDialog.cancel();
            loadingDialog = null;
        }
    }

    private static class SegmentRankHandler extends Handler {
        private WeakReference<SegmentRankFragment> mFragment;

        private SegmentRankHandler(SegmentRankFragment fragment) {
            this.mFragment = new WeakReference<SegmentRankFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // Returns quietly once the fragment has been collected, and drops the reply.
            SegmentRankFragment fragment = mFragment.get();
            if (fragment == null) {
                return;
            }
            // Runs for every reply, whatever its func, so each request's loading dialog is closed
            // here.
            fragment.closeCustomLoadingDialog();
            // A null payload stands for a failed request: a toast is shown only while attached,
            // and the list's loading indicators are stopped.
            if (msg.obj == null) {
                if (fragment.getActivity() != null) {
                    Toast.makeText(fragment.getActivity()
                                    .getApplicationContext(), R.string.net_connect_error,
                            Toast.LENGTH_SHORT).show();
                }
                fragment.onLoad();
                return;
            }
            String result = (String) msg.obj;
            try {
                JSONObject obj = new JSONObject(result);
                String status = obj.getString("status");
                String func = obj.getString("func");
                if ("ok".equals(status)) {
                    if ("getCurrentRecordSegmentTop".equals(func)) {
                        try {
                            // If "more" is missing, it defaults to "NO" and load-more is disabled;
                            // only the exact string "YES" enables it.
                            String more = "NO";
                            if (obj.has("more")) {
                                more = obj.getString("more");
                            }
                            if ("YES".equals(more)) {
                                fragment.xListView.setPullLoadEnable(true);
                            } else {
                                fragment.xListView.setPullLoadEnable(false);
                            }
                            if (fragment.xListView.getVisibility() != View.VISIBLE) {
                                fragment.xListView.setVisibility(View.VISIBLE);
                            }
                            // loadingType is static on BaseFragment, so any other fragment that
                            // changes it also changes whether this reply clears the list or
                            // appends to it.
                            if (BaseFragment.loadingType != 2) {
                                fragment.itemAdapter.clear();
                            }

                            JSONArray segmentTops = obj.getJSONArray("segmentTops");
                            int total = segmentTops.length();
                            for (int j = 0; j < total; j++) {
                                SegmentTop segmentTop = SegmentTopCreator.jsonToObject(segmentTops.getJSONObject(j));
                                fragment.itemAdapter.addItem(segmentTop);
                            }
                            fragment.itemAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            LogUtil.e(TAG, "parse event info error! ", e);
                        } finally {
                            // Runs even when parsing fails partway, so the list never stays in its
                            // loading state after a ranking reply.
                            fragment.onLoad();
                        }
                    } else if ("markQuestionRecordSegment".equals(func)
                            || "removeMarkQuestionRecordSegment".equals(func)) {
                        // Looks up the entry by the stored long-press position minus one. The mark
                        // becomes 0 after "markQuestionRecordSegment" and 1 after the remove call.
                        SegmentTop segmentTop = (SegmentTop) fragment.itemAdapter.getItem(fragment.operateSegmentTopPosition - 1);
                        if (segmentTop != null) {
                            segmentTop.setMark("markQuestionRecordSegment".equals(func) ? 0 : 1);
                            fragment.itemAdapter.notifyDataSetChanged();
                        }
                        Toast.makeText(fragment.getActivity(),"设置成功",Toast.LENGTH_SHORT).show();
                    } else if("getRecordSegmentQuestionInfo".equals(func)){
                        // If "countSupport", "countQuestion" or "isPolled" is missing, a
                        // JSONException is thrown and caught below, and no action dialog opens.
                        JSONObject questionInfo = obj.getJSONObject("recordSegmentQuestionInfo");
                        String hasPolled = questionInfo.getString("isPolled");
                        fragment.showQuestionActionSheet(questionInfo.getInt("countSupport"),questionInfo.getInt("countQuestion"),hasPolled);
                    } else if("addRecordSegmentQuestion".equals(func)){
                        Toast.makeText(fragment.getActivity(),"发表态度成功",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // A failed ranking reply does nothing in this branch; only a failed vote shows
                    // a toast.
                    if ("getCurrentRecordSegmentTop".equals(func)) {

                    } else if ("addRecordSegmentQuestion".equals(func)){
                        Toast.makeText(fragment.getActivity(),"发表态度失败",Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (JSONException e) {
                // Also catches a reply without "status" or "func", and in that case only logs the
                // error.
                LogUtil.e(TAG, "parse event info error!", e);
            }
            super.handleMessage(msg);
        }
    }

    /**
     * 停止刷新
     */
    private void onLoad() {
        // Stops both the refresh and the load-more indicators, and stamps the refresh time with
        // the current local date string.
        if (xListView != null) {
            xListView.stopRefresh();
            xListView.stopLoadMore();
            xListView.setRefreshTime(new Date()
                    .toLocaleString());
        }

    }

    @Override
    protected void lazyLoad() {

    }
}
