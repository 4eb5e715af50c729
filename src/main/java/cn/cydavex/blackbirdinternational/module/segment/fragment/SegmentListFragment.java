/*
 * Shows one page of segments, where listType chooses the server call: nearby (with a geohash),
 * subscribed or created. Pull-to-refresh asks for page 0 and replaces the list; load-more asks for
 * the current index and appends. MyHandler applies each page reply and raises index only when the
 * server reports more. Tapping a row's favorite button opens a confirm dialog and sends a
 * subscribe or unsubscribe request; SegmentHandler passes the reply to callback, which updates
 * that row and its match data. Every row action first stores the tapped position in operatePos,
 * which the later callbacks and the detail-page result read.
 */
package cn.cydavex.blackbirdinternational.module.segment.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.fragment.BaseFragment;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentInfoActivity;
import cn.cydavex.blackbirdinternational.module.segment.adapter.SegmentListAdapter;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.ui.IXListViewListener;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.ui.custom.LoadingDialog;
import cn.cydavex.sdk.util.ScreenUtil;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * 赛段列表。
 */
public class SegmentListFragment extends BaseFragment implements SegmentListAdapter.SegmentListOnClick {
    private static final String TAG = SegmentListFragment.class.getSimpleName();

    //列表分类（0-附近赛段列表 1-订阅赛段列表 2-创建赛段列表）
    private int listType = 0;

    /**
     * The detail page is started with this code, and onActivityResult reacts only to it.
     */
    public static int SegmentRequestCode = 4444;
    //赛段详情页返回的已删除结果码
    public static int SegmentStatusDelete = 7774444;

    //分页
    private int index = 0;
    /**
     * True makes MyHandler replace the adapter data; false makes it append.
     */
    private boolean isRefresh = true;

    private boolean isPrepared = false;
    private boolean isDataComplete = false;
    private String geohash = "";
    /**
     * Stays -1 until a row is tapped. Every later row update reads the item at this position.
     */
    private int operatePos = -1;

    /**
     * Compared with the "func" field of subscription replies to tell adding from removing.
     */
    final String AddSubSegment = "addSubSegment";
    final String RemoveSubSegment = "removeSubSegment";

    private SegmentListAdapter mAdapter;

    private User user;
    private LoadingDialog loadingDialog;

    //控件
    private XListView xlistview;

    //列表数据网络访问处理
    private Handler mHandler = new MyHandler(this);
    /**
     * Created in initData; subscription requests reply to it.
     */
    private SegmentHandler segmentHandler;
    private SegmentService segmentService;

    /**
     * listType picks the endpoint: 0 means nearby (uses geohash), 1 means subscribed, and 2 means
     * created. Both are kept in the arguments, from which a page the system makes again after a
     * recreation takes them.
     */
    public SegmentListFragment(int listType, String geohash)
    {
        this.listType = listType;
        this.geohash = geohash;
        Bundle args = new Bundle();
        args.putInt("listType", listType);
        args.putString("geohash", geohash);
        setArguments(args);
    }

    /**
     * The system recreates the page with this constructor; onCreate then restores listType and
     * geohash from the arguments.
     */
    public SegmentListFragment()
    {
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults stay: the nearby list with an empty geohash.
        if (getArguments() != null) {
            listType = getArguments().getInt("listType");
            geohash = getArguments().getString("geohash");
        }
    }

    public void setGeohash(String geohash)
    {
        this.geohash = geohash;
        // Keeping the arguments in step means a recreated page keeps the new geohash.
        getArguments().putString("geohash", geohash);
        // A page whose list is not made yet loads it with this geohash when it is (initLoad); a page
        // the pager does not show after a recreation never is.
        if (xlistview == null) {
            return;
        }
        // A new geohash reloads the list from its first page, with the cached flag set.
        isRefresh = true;
        index = 0;
        getSegmentListData(index, false, true, geohash);
    }

    private String getFunctionName()
    {
        // Each name is the "func" the server echoes back. MyHandler ignores segments in replies
        // whose func does not match, and any type other than 0–2 falls back to the nearby name.
        switch (listType) {
            case 0:
                return "getSegmentsRecommend";
            case 1:
                return "getSubSegments";
            case 2:
                return "getSegmentsHost";
        }
        return "getSegmentsRecommend";
    }

    /**
     * 网络处理
     *
     * @param json
     */
    private void callback(String json)
    {
        // An empty reply is ignored. A reply whose status is not "ok" gets a generic network-error
        // toast, and any parse error is only logged.
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONObject jb = new JSONObject(json);
                String status = jb.getString("status");
                String func = jb.getString("func");
                if ("ok".equals(status)) {
                    if (AddSubSegment.equals(func)) {
                        // Success requires both a "ret" field and a value of 0; a missing "ret"
                        // counts as failure.
                        boolean result = jb.has("ret") && jb.getInt("ret") == 0;
                        if (result) {
                            showShortToast(getString(R.string.segment_add_success));
                            // Both the count update and the match save act on the row at
                            // operatePos.
                            updateSegmentSubCount(true);
                            afterSubSegment();

                        } else if (jb.has("errorMessage")) {
                            showShortToast(jb.getString("errorMessage"));

                        } else {
                            showShortToast(getString(R.string.segment_add_faild));

                        }
                    } else if (RemoveSubSegment.equals(func)) {
                        boolean result = jb.has("ret") && jb.getInt("ret") == 0;
                        if (result) {
                            showShortToast(getString(R.string.segment_remove_success));
                            updateSegmentSubCount(false);
                            //数据库操作
                            afterRemoveSubSegment();

                        } else {
                            showShortToast(getString(R.string.segment_remove_faild));

                        }
                    }

                } else {
                    showShortToast("网络出错了！");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "SegmentHandler Exception:", e);
            }
        }
    }

    /**
     * 更新赛段列表的订阅数量显示
     *
     * @param option true - 增加一条；false - 减少一条。
     */
    public void updateSegmentSubCount(boolean option)
    {
        // Example: a row with 5 subscribers becomes 6 and "Y" after subscribing, or 4 and "N"
        // after unsubscribing.
        Segment segment = (Segment) mAdapter.getItem(operatePos);
        if (segment != null) {
            int subCount = segment.getSubCount();
            String isSubed = "";
            if (option) {
                subCount = subCount + 1;
                isSubed = "Y";
            } else {
                subCount = subCount - 1;
                isSubed = "N";
            }
            segment.setSubCount(subCount);
            segment.setSubed(isSubed);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.fragment_segment_list, null);

        //控件初始化
        xlistview = (XListView) rootView.findViewById(R.id.segment_xlistview);
        //数据初始化
        initData();
        //服务器赛段数据加载处理
        initXlistview();

        return rootView;
    }

    /**
     * 数据初始化
     */
    private void initData()
    {
        //查询本地用户信息
        user = LitePal.findFirst(User.class);
        //赛段业务逻辑接口对象初始化
        segmentService = new SegmentServiceImpl(getActivity());
        //网络处理
        segmentHandler = new SegmentHandler(this);
    }


    /**
     * 服务器赛段数据加载处理
     */
    private void initXlistview()
    {
        mAdapter = new SegmentListAdapter(getActivity());
        mAdapter.setOnSegmentClickListener(this);
        xlistview.setAdapter(mAdapter);

        // Load-more stays off until a page reply says there is more.
        xlistview.setPullLoadEnable(false);

        xlistview.setDividerHeight(0);
        xlistview.setCacheColorHint(0);

        xlistview.setXListViewListener(new IXListViewListener() {
            @Override
            public void onRefresh()
            {
                // A refresh restarts from page 0 and replaces the list; load-more below keeps
                // index and appends.
                isRefresh = true;
                index = 0;

                // 获取数据
                getSegmentListData(index, false, true, geohash);
            }

            @Override
            public void onLoadMore()
            {
                isRefresh = false;

                // 获取数据
                getSegmentListData(index, false, true, geohash);
            }
        });

        // Passes 60 dp converted to pixels for the current screen.
        xlistview.initLoad(ScreenUtil.dip2px(getActivity(), 60));
    }

    @Override
    public void onFavoriteClick(int pos, Segment segment)
    {
        LogUtil.d(TAG, "onFavoriteClick" + segment.getSegmentId());
        // The position is stored before the dialog opens, so the reply can find the row later.
        this.operatePos = pos;
        onFavoriteClick(segment);

    }

    @Override
    public void onItemClick(int pos, Segment segment)
    {
        // Stored so that a delete result from the detail page removes this row.
        this.operatePos = pos;
        Intent intent = new Intent(getActivity(), SegmentInfoActivity.class);
        Bundle b = new Bundle();
        b.putLong("segmentId", segment.getSegmentId());
        intent.putExtras(b);
        startActivityForResult(intent, SegmentRequestCode);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // isPrepared is set only here, and lazyLoad only logs it.
        isPrepared = true;
    }

    @Override
    protected void lazyLoad()
    {
        LogUtil.i(TAG, "lazyLoad,isVisible=" + isVisible + ",isPrepared=" + isPrepared);
    }


    /**
     * 获取列表数据。
     *
     * @param index     页码。
     * @param canceled  是否支持取消。
     * @param needCache 是否使用缓存。
     */
    private void getSegmentListData(int index, boolean canceled, boolean needCache, String geohash)
    {
        // The user is read from the database again for each request, so the token sent is the
        // stored one. The service calls always pass true as their third argument.
        user = LitePal.findFirst(User.class);
        SegmentService segmentService = new SegmentServiceImpl(getActivity());
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton", user.getToken()));
        params.add(new RequestParameter("page", index + ""));
        // Only the nearby list sends the geohash; a listType outside 0–2 sends no request.
        if (listType == 0) {
            params.add(new RequestParameter("geohash", geohash));
            segmentService.getSegmentsRecommend(params, canceled, true, mHandler);
        } else if (listType == 1) {
            segmentService.getSubSegments(params, canceled, true, mHandler);
        } else if (listType == 2) {
            segmentService.getSegmentsHost(params, canceled, true, mHandler);
        }
    }

    //网络访问结束
    private void onLoadFinish()
    {
        // Replies can arrive while no list view exists, because mHandler is created before the
        // view.
        if (xlistview != null) {
            xlistview.stopRefresh();
            xlistview.stopLoadMore();
            xlistview.setRefreshTime(new Date().toLocaleString());
        }
    }

    /**
     * 赛段订阅。<br>
     * 如果原来没有订阅，则进行订阅；否则退订。
     *
     * @param segment 赛段。
     */
    public void onFavoriteClick(Segment segment)
    {
        // A segment without a host gets 0, which matches only a user whose account id is 0.
        long hostId = 0;
        if (segment.getHost() != null) {
            hostId = segment.getHost().getAccountid();
        }

        // 主人在订阅列表中想要取消订阅，提示不能取消自己创建的赛段.
        if (segment.isSubed() && user.getAccountid() == hostId) {
            showShortToast(getString(R.string.segment_host_remove_success));
            return;
        }

        // Scope为0时，退订提示追加说明
        String scopeTip = "";
        // Only for scope 0 does the unsubscribe message get the extra tip.
        if (segment.getScope() == 0) {
            scopeTip = getString(R.string.segment_list_remove_tip);
        }

        String message = !segment.isSubed() ?
                getString(R.string.segment_list_sub_description) :
                getString(R.string.segment_list_remove_sub_description) + scopeTip;
        new AlertDialog.Builder(getActivity(), 5).setTitle(getString(R.string.app_tip))
                .setMessage(message).setCancelable(false)
                .setPositiveButton(getString(R.string.app_confirm), (dialog, which) -> {
                    // Whether to subscribe or unsubscribe is decided from isSubed at the moment of
                    // confirming.
                    if (segment.isSubed()) {
                        toRemoveSubSegment(segment);
                    } else {
                        toAddSubSegment(segment);
                    }
                })
                .setNegativeButton(getString(R.string.app_cancel), (dialog, which) -> dialog.dismiss()).show();
    }

    /**
     * 添加订阅。
     *
     * @param segment 赛段实体。
     */
    private void toAddSubSegment(Segment segment)
    {
        // SegmentHandler closes this dialog when the reply arrives.
        showCustomLoadingDialog(getString(R.string.user_info_set));
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton", user.getToken()));
        params.add(new RequestParameter("segmentId", String.valueOf(segment.getSegmentId())));
        segmentService.addSubSegment(params, segmentHandler);
    }

    /**
     * 退订。
     *
     * @param segment 赛段实体。
     */
    private void toRemoveSubSegment(Segment segment)
    {
        showCustomLoadingDialog(getString(R.string.user_info_set));
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton", user.getToken()));
        params.add(new RequestParameter("segmentId", String.valueOf(segment.getSegmentId())));
        segmentService.removeSubSegment(params, segmentHandler);
    }


    /**
     * 订阅成功后保存赛段匹配数据
     */
    private void afterSubSegment()
    {
        Segment iSelectedDB = (Segment) mAdapter.getItem(operatePos);

        // Match data is fetched only for scopes at or above Segment.SegmentScopePrivate.
        if (iSelectedDB.getScope() >= Segment.SegmentScopePrivate) {
            SegmentMatchService.getInstance(getActivity()).getOneSegmentMatchForSave(iSelectedDB.getSegmentId());
        }

    }

    /**
     * 退订成功后移除赛段匹配数据
     */
    private void afterRemoveSubSegment()
    {
        Segment iSelectedDB = (Segment) mAdapter.getItem(operatePos);
        // The id is passed as a string.
        SegmentMatchService.getInstance(getActivity()).removeSegmentMatch("" + iSelectedDB.getSegmentId());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SegmentRequestCode) {
            //如果有返回数据
            if (resultCode == SegmentStatusDelete) {
                //移除赛段列表单条数据
                removeSegmentFromList(operatePos);
            }
        }
    }

    /**
     * 从赛段列表中移除一条Segment
     *
     * @param pos
     */
    private void removeSegmentFromList(int pos)
    {
        Segment segment = (Segment) mAdapter.getItem(pos);
        if (segment != null) {
            //从赛段列表进行移除
            mAdapter.removeOneData(pos);
            mAdapter.notifyDataSetChanged();
        }
    }

    //等待对话框
    public void showCustomLoadingDialog(String strMessage)
    {
        // The message is fixed when the dialog is created. A new message takes effect only after
        // closeCustomLoadingDialog has cleared the dialog.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity(), R.layout.dialog_layout_loading, R.style.LoadingDialogTheme, strMessage);
            loadingDialog.show();
        } else if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    //等待对话框关闭
    public void closeCustomLoadingDialog()
    {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
            // Clearing the dialog makes the next show build a new one with the new message.
            loadingDialog = null;

        }
    }

    public void showShortToast(String message)
    {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    public void showLongToast(String message)
    {
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * This handles list page replies; it ends every reply by stopping the refresh and
     * load-more indicators.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SegmentListFragment> mWeakReference;
        private SegmentListFragment mFragment;

        public MyHandler(SegmentListFragment tmp)
        {
            this.mWeakReference = new WeakReference<SegmentListFragment>(tmp);
            mFragment = mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg)
        {
            // A null fragment means the reply is dropped.
            if (mFragment == null) {
                return;
            }

            String json = (String) msg.obj;
            LogUtil.d(TAG, "json=" + json);
            mFragment.isDataComplete = true;
            // A null reply still stops the refresh and load-more indicators.
            if (json == null) {
                mFragment.onLoadFinish();
                return;
            }

            try {
                JSONObject jsStr = new JSONObject(json);
                String status = jsStr.getString("status");
                String func = jsStr.getString("func");
                if ("ok".equals(status)) {
                    // Only "NO" stops load-more; any other value enables it and moves to the next
                    // page.
                    if ("NO".equals(jsStr.getString("more"))) {
                        mFragment.xlistview.setPullLoadEnable(false);

                    } else {
                        mFragment.xlistview.setPullLoadEnable(true);
                        mFragment.index++;
                    }
                    // Segments are applied only when the reply's func matches this page's list
                    // type, so a reply for another list type is ignored.
                    if (mFragment.getFunctionName().equals(func)) {
                        List<Segment> segments = JSON.parseArray(jsStr.getJSONArray("segments").toString(),
                                Segment.class);
                        if (mFragment.isRefresh) {
                            mFragment.mAdapter.setData(segments);

                        } else {
                            mFragment.mAdapter.addData(segments);
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();

            } finally {
                // Runs after JSON errors too, so the indicators never stay spinning.
                mFragment.onLoadFinish();
            }
        }
    }

    /**
     * 订阅/退订网络访问Handler
     */
    private static class SegmentHandler extends  Handler {

        //弱引用解决内存泄漏
        private WeakReference<SegmentListFragment> fragmentWeakReference;

        private SegmentHandler(SegmentListFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            SegmentListFragment fragment = fragmentWeakReference.get();
            if(fragment == null) {
                return;
            }

            // The dialog is closed before the reply is checked, including on a null reply.
            fragment.closeCustomLoadingDialog();

            if(msg.obj == null) {
                // A null reply is treated as a connection failure.
                fragment.showShortToast(fragment.getActivity().getResources().getString(R.string.net_connect_error));

            } else {
                String json = (String) msg.obj;
                fragment.callback(json);
                super.handleMessage(msg);
            }
        }
    }
}
