/*
 * Searches segments by a typed keyword and lets the user subscribe to or unsubscribe from the
 * results. goSearch trims the input and sends it, with the stored user's token, to the segment
 * service. The JSON reply arrives on MyHandler, which fills the adapter and shows or hides the
 * empty-result tip. Tapping a row's favorite control stores its position in operatePos, asks for
 * confirmation, then sends an add or remove request. That reply reaches SegmentHandler and
 * callback, and on success updateSegmentSub patches the row at operatePos and syncs the local
 * segment-match store. initData must run before any request, because every request reads the
 * user's token.
 */
package cn.cydavex.blackbirdinternational.module.segment.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.base.activity.BaseActivity;
import cn.cydavex.blackbirdinternational.module.segment.adapter.SegmentListAdapter;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.service.UserService;
import cn.cydavex.blackbirdinternational.ui.XListView;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.alibaba.fastjson.JSON;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePal;

/**
 * Implements the adapter's click callbacks, so each row's favorite tap and body tap are routed
 * back here.
 */
public class SegmentSearchActivity extends BaseActivity implements SegmentListAdapter.SegmentListOnClick {
    private static final String TAG = SegmentSearchActivity.class.getSimpleName();
    private XListView xlistview;
    private EditText searchSegmentInput;
    private TextView noTipTextView;
    private SegmentListAdapter mAdapter;
    private SegmentService segmentService;
    private SegmentHandler segmentHandler;
    private User user;
    private UserService userService;
    String searchString;
    /**
     * Advanced by MyHandler each time a search reply reports more results.
     */
    private int index = 0;
    /**
     * MyHandler reads this to choose between replacing and appending results; nothing here sets it
     * to false, so each reply replaces the list.
     */
    private boolean isRefresh = true;
    private boolean isPrepared = false;
    private boolean isDataComplete = false;
    /**
     * Position of the row whose favorite control was last tapped, -1 until the first tap;
     * updateSegmentSub uses it to find the row when the subscription reply comes back.
     */
    private int operatePos = -1;
    /**
     * Compared with the reply's "func" field in callback to tell an add reply from a remove reply.
     */
    final String AddSubSegment = "addSubSegment";
    final String RemoveSubSegment = "removeSubSegment";
    /**
     * Receives search replies, while segmentHandler receives subscription replies.
     */
    private Handler mHandler = new MyHandler(this);

    @Override
    public int getLayoutId() {
        return R.layout.activity_segment_search;
    }

    @Override
    public void initData() {
        // The first stored User supplies the token for every request this screen sends.
        user = LitePal.findFirst(User.class);
        segmentService = new SegmentServiceImpl(this);
        segmentHandler = new SegmentHandler(this);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        searchSegmentInput = (EditText) findViewById(R.id.search_segment_input);
        // Searches only on the key-down half of an Enter press, so one press searches once;
        // returning false lets the EditText still handle the key itself.
        searchSegmentInput.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == event.KEYCODE_ENTER && event.getAction() == event.ACTION_DOWN) {
                goSearch();
            }
            return false;
        });

        mAdapter = new SegmentListAdapter(this);
        mAdapter.setOnSegmentClickListener(this);

        xlistview = (XListView) findViewById(R.id.search_segment_xlistview);
        xlistview.setAdapter(mAdapter);
        // Both pull gestures start disabled; MyHandler enables load-more when a reply's "more"
        // field is anything other than "NO".
        xlistview.setPullLoadEnable(false);
        xlistview.setPullRefreshEnable(false);
        xlistview.setDividerHeight(0);
        xlistview.setCacheColorHint(0);

        noTipTextView = findViewById(R.id.search_segment_no_tip_textview);

        // Focus is requested and the keyboard forced visible so the user can type the query at
        // once.
        searchSegmentInput.setFocusable(true);
        searchSegmentInput.setFocusableInTouchMode(true);
        searchSegmentInput.requestFocus();
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(searchSegmentInput,0);
    }

    public void btnBackClick(View view){
        finish();
    }
    public void onSearchSegment(View view){
        goSearch();
    }

    /**
     * Blank input is ignored: "   " trims to empty and sends nothing. A non-blank query is saved
     * to the field, then the keyboard is hidden after the request is sent.
     */
    public void goSearch(){
        String searchString = searchSegmentInput.getText().toString().trim();
        if(!StringUtil.isEmpty(searchString)){
            this.searchString = searchString;
            getSegmentListData(index,false,searchString);
            InputMethodManager inputManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(searchSegmentInput.getWindowToken(),0);
        }
    }

    /**
     * Stores the row position before the dialog opens, because the reply arrives later and
     * updateSegmentSub needs it to find the row.
     */
    @Override
    public void onFavoriteClick(int operatePos, Segment segment) {
        LogUtil.d(TAG, "onFavoriteClick" + segment.getSegmentId());
        this.operatePos = operatePos;
        onFavoriteClick(segment);
    }

    @Override
    public void onItemClick(int pos, Segment segment) {
        // Opens the detail screen, passing the segment id as a long under the "segmentId" key.
        Intent intent = new Intent(SegmentSearchActivity.this,SegmentInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putLong("segmentId", segment.getSegmentId());
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * Sends the token under "ton", page "0" and the query, and passes isLoadMore, true and
     * mHandler to the service; the reply is handled by MyHandler.
     */
    private void getSegmentListData(int pageIndex,boolean isLoadMore,String searchString){
        SegmentService segmentService = new SegmentServiceImpl(this);
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", user.getToken()));
        parameters.add(new RequestParameter("page", "0"));
        parameters.add(new RequestParameter("searchString", searchString));

        segmentService.getSegmentsSearch(parameters,isLoadMore,true,mHandler);
    }

    /**
     * Stops both list spinners and stamps the refresh time; the null check covers a reply that
     * arrives before initView has run.
     */
    private void onLoadFinish() {
        if (xlistview != null) {
            xlistview.stopRefresh();
            xlistview.stopLoadMore();
            xlistview.setRefreshTime(new Date().toLocaleString());
        }
    }

    /**
     * Decodes search replies on the main thread and applies them to the activity's list and tip.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<SegmentSearchActivity> mWeakReference;
        private SegmentSearchActivity mActivity;

        public MyHandler(SegmentSearchActivity activity) {
            this.mWeakReference = new WeakReference<>(activity);
            mActivity = this.mWeakReference.get();
        }

        @Override
        public void handleMessage(Message msg) {
            if(mActivity == null){
                return;
            }
            String json = (String) msg.obj;
            LogUtil.d(TAG,"json=" + json);
            // Set before the null check, so even an empty reply marks the load complete; a null
            // reply returns before the try, so onLoadFinish is not called for it.
            mActivity.isDataComplete = true;

            if(json == null){
                return;
            }

            try {
                JSONObject object = new JSONObject(json);
                String status = object.getString("status");
                String func = object.getString("func");
                // Only an "ok" status is applied. For example,
                // {"status":"ok","func":"getSegmentsSearch","more":"NO","segments":[...]} disables
                // load-more and replaces the rows, while "more":"YES" enables load-more and
                // increments index.
                if("ok".equals(status)){
                    String more = object.getString("more");
                    if("NO".equals(more)){
                        mActivity.xlistview.setPullLoadEnable(false);
                    }else{
                        mActivity.xlistview.setPullLoadEnable(true);
                        mActivity.index ++ ;
                    }
                    if("getSegmentsSearch".equals(func)){
                        List<Segment> segmentList = JSON.parseArray(object.getJSONArray("segments").toString(),Segment.class);
                        if(mActivity.isRefresh){
                            mActivity.mAdapter.setData(segmentList);
                        }else{
                            mActivity.mAdapter.addData(segmentList);
                        }

                        // The tip depends on the adapter's total row count after the update, not
                        // on the size of this reply.
                        if(mActivity.mAdapter.getCount() == 0)   {
                            mActivity.noTipTextView.setVisibility(View.VISIBLE);
                        }else {
                            mActivity.noTipTextView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }finally {
                // Runs after an applied reply, a non-ok status or a JSON error alike, so the
                // spinners stop once a non-null reply is handled.
                mActivity.onLoadFinish();
            }
        }
    }

    /**
     * Builds the dialog text from the current state: the subscribe text if the segment is not
     * subscribed, otherwise the remove text, with an extra removal tip appended when scope is 0.
     */
    public void onFavoriteClick(Segment segment){
        String message = "";
        String removeTip = "";
        if(segment.getScope() == 0){
            removeTip = getString(R.string.segment_list_remove_tip);
        }
        if (!segment.isSubed()) {
            message = getString(R.string.segment_list_sub_description);
        }else {
            message = getString(R.string.segment_list_remove_sub_description) + removeTip;
        }

        new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(getString(R.string.app_tip))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.app_confirm), (dialog, which) -> {
                    // isSubed is checked again at click time to choose remove or add;
                    // setCancelable(false) forces a choice, and Cancel sends nothing.
                    if(segment.isSubed()){
                       toRemoveSubSegment(segment);
                    }else{
                       toAddSubSegment(segment);
                    }
                })
                .setNegativeButton(getString(R.string.app_cancel), (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
    }

    private void toAddSubSegment(Segment segment) {
        // The loading dialog opened here is closed by SegmentHandler when any reply arrives,
        // including a null one.
        this.showCustomLoadingDialog(getString(R.string.user_info_set));
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", user.getToken()));
        parameters.add(new RequestParameter("segmentId", String.valueOf(segment.getSegmentId())));

        segmentService.addSubSegment(parameters,segmentHandler);
    }

    private void toRemoveSubSegment(Segment segment) {
        // Same request shape as the add call, sent to the remove endpoint; the reply goes to the
        // same SegmentHandler.
        this.showCustomLoadingDialog(getString(R.string.user_info_set));
        List<RequestParameter> parameters = new ArrayList<>();
        parameters.add(new RequestParameter("ton", user.getToken()));
        parameters.add(new RequestParameter("segmentId", String.valueOf(segment.getSegmentId())));

        segmentService.removeSubSegment(parameters,segmentHandler);
    }

    /**
     * An empty msg is ignored. Success needs "ok" status and a "ret" field equal to 0: ret 0 gives
     * the success toast and updateSegmentSub, while ret 1 or no ret gives the failure toast. A
     * non-ok status shows a fixed network-error toast. A missing status or func field, or any
     * other exception, is only logged.
     */
    private void callback(String msg) {
        if(!StringUtil.isEmpty(msg)){
            try {
                JSONObject object = new JSONObject(msg);
                String status = object.getString("status");
                String func = object.getString("func");

                if ("ok".equals(status)) {
                    if (AddSubSegment.equals(func)) {
                        Boolean isSuccess = object.has("ret") && object.getInt("ret") == 0;
                        if (isSuccess) {
                            showShortToast(getString(R.string.segment_add_success));
                            updateSegmentSub(true);
                        } else {
                            showShortToast(getString(R.string.segment_add_faild));
                        }
                    } else if (RemoveSubSegment.equals(func)) {
                        Boolean isSuccess = object.has("ret") && object.getInt("ret") == 0;
                        if (isSuccess) {
                            showShortToast(getString(R.string.segment_remove_success));
                            updateSegmentSub(false);
                        } else {
                            showShortToast(getString(R.string.segment_remove_faild));
                        }
                    }
                } else {
                    showShortToast("网络出错了！");
                }
            } catch (Exception e) {
                LogUtil.e(TAG,"SegmentHandler Exception:",e);
            }
        }
    }

    /**
     * Patches the tapped row in place instead of searching again. For example, a segment with
     * subCount 5 becomes 6 and "Y" on add, or 4 and "N" on remove. The local match store is then
     * updated to match.
     */
    public void updateSegmentSub(boolean isAdd) {
        Segment seg = (Segment) mAdapter.getItem(operatePos);
        if (seg != null) {
            String isSubed = "N";
            int subCount = seg.getSubCount();
            if (isAdd) {
                isSubed = "Y";
                subCount++;
            } else {
                subCount--;
            }
            seg.setSubCount(subCount);
            seg.setSubed(isSubed);
            mAdapter.notifyDataSetChanged();
            if (isAdd) {
                afterSubSegment(seg);
            } else {
                afterRemoveSubSegment(seg);
            }
        }
    }

    private static class SegmentHandler extends Handler {

        /**
         * A weak reference, so a pending reply does not keep a closed activity alive; a cleared
         * reference drops the message.
         */
        private WeakReference<SegmentSearchActivity> activityWeakReference;

        private SegmentHandler(SegmentSearchActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            SegmentSearchActivity activity = activityWeakReference.get();
            if (activity != null) {
                // The loading dialog is closed first, so it goes away even when the reply is null
                // and only the connection-error toast follows.
                activity.closeCustomLoadingDialog();
                if (msg.obj == null) {
                    activity.showShortToast(activity.getResources().getString(R.string.net_connect_error));
                    return;
                }
                String json = (String) msg.obj;
                activity.callback(json);
                super.handleMessage(msg);
            }
        }

    }

    /**
     * Match data is fetched only when scope is at least SegmentScopePrivate; lower scopes skip the
     * fetch.
     */
    private void afterSubSegment(Segment segment) {
        if (segment.getScope() >= Segment.SegmentScopePrivate) {
            SegmentMatchService segmentMatchService = SegmentMatchService
                    .getInstance(getApplication());
            segmentMatchService.getOneSegmentMatchForSave(segment.getSegmentId());
        }
    }

    /**
     * Removal runs for any scope, with the id passed as a string.
     */
    private void afterRemoveSubSegment(Segment segment) {
        SegmentMatchService segmentMatchService = SegmentMatchService
                .getInstance(getApplication());
        segmentMatchService.removeSegmentMatch("" + segment.getSegmentId());
    }
}
