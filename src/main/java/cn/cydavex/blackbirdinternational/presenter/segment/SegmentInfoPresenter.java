/*
 * Presenter for the segment detail screen. It sends get, subscribe, unsubscribe and delete
 * requests with the user token and segmentId, and the service posts each reply text to a weakly
 * held Handler. callback reads the reply's "func" to choose a branch. The branches fill the view,
 * update the cached Segment in place, or close the activity. initParam must run before any request
 * so that segmentId is set. A successful getSegmentInfo must come before the favorite, comment and
 * history actions, because they read the cached segment.
 */
package cn.cydavex.blackbirdinternational.presenter.segment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.base.RequestParameter;
import cn.cydavex.blackbirdinternational.contract.segment.SegmentInfoContract;
import cn.cydavex.blackbirdinternational.model.segment.SegmentInfoModel;
import cn.cydavex.blackbirdinternational.module.book.activity.BookDetailActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentCommentActivity;
import cn.cydavex.blackbirdinternational.module.segment.activity.SegmentOfRecordHistoryActivity;
import cn.cydavex.blackbirdinternational.module.segment.bean.Segment;
import cn.cydavex.blackbirdinternational.module.segment.bean.SegmentComment;
import cn.cydavex.blackbirdinternational.module.segment.bean.UserSegmentTopHistory;
import cn.cydavex.blackbirdinternational.module.segment.bean.creator.SegmentCreator;
import cn.cydavex.blackbirdinternational.module.segment.bean.creator.UserSegmentTopHistoryCreator;
import cn.cydavex.blackbirdinternational.module.segment.fragment.SegmentListFragment;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentMatchService;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.module.web.WebActivity;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.alibaba.fastjson.JSON;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.LitePal;

public class SegmentInfoPresenter extends SegmentInfoContract.AbstractSegmentInfoPresenter {

    private Context mContext;
    private SegmentService segmentService;
    private SegmentHandler handler;

    /**
     * Stays 0 until initParam reads it from the activity's bundle.
     */
    private long segmentId = 0L;
    /**
     * Cached from the last getSegmentInfo reply; goToBestHistoryActivity checks it before opening
     * history.
     */
    private UserSegmentTopHistory userSegmentTopHistory;

    /**
     * Set only by a successful getSegmentInfo reply; the subscribe branches change this copy in
     * place instead of fetching again.
     */
    private Segment segment;

    private User user;

    private static String TAG = "SegmentInfoPresenter";

    /**
     * These strings are compared with the reply's "func" field to tell which request a reply
     * answers.
     */
    final String AddSubSegment = "addSubSegment";
    final String RemoveSubSegment = "removeSubSegment";
    final String GetSegmentInfo = "getSegmentInfo";
    final String DeleteSegment = "deleteSegment";

    /**
     * Errors and successes share one path: an error's message is handed to callback and parsed as
     * if it were a reply.
     */
    SimpleCallBack<String> segmentCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            callback(e.getMessage());
        }
        @Override
        public void onSuccess(String response) {
            callback(response);
        }
    };

    /**
     * user has no initializer, so the first stored User is always loaded here; the request methods
     * read user.getToken() directly and need it non-null.
     */
    public SegmentInfoPresenter(Context context) {
        this.mContext = context;
        this.segmentService = new SegmentServiceImpl(context);
        this.handler = new SegmentHandler(this);
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
    }

    @Override
    public SegmentInfoContract.ISegmentInfoModel getModel() {
        return  SegmentInfoModel.newInstance();
    }

    public static SegmentInfoPresenter newInstance(Context context) {
        return new SegmentInfoPresenter(context);
    }

    private User getUser(){
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        return user;
    }

    /**
     * Each reply names its request in "func". With status "ok" the matching branch updates the
     * view. With any other status, only getSegmentInfo reacts, by showing an error and closing the
     * screen. A parse error, or any exception thrown in a branch, is caught and logged.
     */
    private void callback(String response) {
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                String status = jsonObject.getString("status");
                String func = jsonObject.getString("func");
                if ("ok".equals(status)) {
                    if (GetSegmentInfo.equals(func)) {
                        // Each part of the info reply is optional and is handled separately, so a
                        // reply without "segment" can still fill the history and comments.
                        if (jsonObject.has("segment")) {
                            JSONObject jsonSegment = jsonObject.getJSONObject("segment");
                            if (jsonSegment != null) {
                                this.segment = SegmentCreator.jsonToObject(jsonSegment);
                                mIView.updateSegmentInfo(segment);
                            }
                        }

                        // When the key is absent the view hides the best-result area; when it is
                        // present but cannot be built, nothing is changed.
                        if (jsonObject.has("userSegmentTopHistory")) {
                            JSONObject jsonUserSegmentTopHistory = jsonObject.getJSONObject("userSegmentTopHistory");
                            if (jsonUserSegmentTopHistory != null) {
                                this.userSegmentTopHistory = UserSegmentTopHistoryCreator.jsonToObject(jsonUserSegmentTopHistory);
                                if (this.userSegmentTopHistory != null) {
                                    mIView.updateUserSegmentTopHistory(userSegmentTopHistory, this.user);
                                }
                            }
                        } else {
                            mIView.setHideUserSegmentTopHistory(this.user);
                        }

                        if (jsonObject.has("comments")) {
                            JSONArray jsonComments = jsonObject.getJSONArray("comments");
                            // Comments are re-parsed with fastjson straight into SegmentComment
                            // beans.
                            List<SegmentComment> segmentComments = JSON.parseArray(jsonComments.toString(), SegmentComment.class);
                            mIView.setAdapterData(segmentComments);
                        }
                    } else if (AddSubSegment.equals(func)) {
                        // Only an explicit "ret" of 0 counts as success; a missing "ret" is
                        // treated as a failure.
                        boolean ret = jsonObject.has("ret") && jsonObject.getInt("ret") == 0;
                        if (ret) {
                            segment.setSubed("Y");
                            // The count is bumped locally, e.g. 5 subscribers become 6 without
                            // another request.
                            segment.setSubCount(segment.getSubCount() + 1);
                            mIView.setSegmentSubedView(segment);
                            mIView.showToast(mContext.getString(R.string.segment_add_success));
                            afterSubSegment();
                        } else {
                            if (jsonObject.has("errorMessage")) {
                                mIView.showToast(jsonObject.getString("errorMessage"));
                            } else {
                                mIView.showToast(mContext.getString(R.string.segment_add_faild));
                            }
                        }
                    } else if (RemoveSubSegment.equals(func)) {
                        boolean ret = jsonObject.has("ret") && jsonObject.getInt("ret") == 0;
                        if (ret) {
                            segment.setSubed("N");
                            // The count never drops below zero: a count of 0 stays 0 after
                            // unsubscribe.
                            if (segment.getSubCount() > 0) {
                                segment.setSubCount(segment.getSubCount() - 1);
                            }
                            mIView.setSegmentSubedView(segment);
                            mIView.showToast(mContext.getString(R.string.segment_remove_success));
                            afterRemoveSubSegment();
                        } else {
                            mIView.showToast(mContext.getString(R.string.segment_remove_faild));
                        }
                    } else if (DeleteSegment.equals(func)) {
                        boolean ret = jsonObject.has("ret") && jsonObject.getInt("ret") == 0;
                        if (ret) {
                            // Local match records for the segment are cleared before the screen
                            // closes.
                            afterRemoveSubSegment();
                            // 更新列表状态
                            mIView.getActivity().setResult(SegmentListFragment.SegmentStatusDelete);
                            mIView.getActivity().finish();
                        } else {
                            mIView.showToast(mContext.getString(R.string.segment_delete_faild));
                        }
                    }

                } else {
                    // Failed add, remove or delete replies with a non-ok status show nothing; only
                    // a failed info load closes the screen.
                    if (GetSegmentInfo.equals(func)) {
                        String errorMessage = mContext.getString(R.string.segment_get_info_faild);
                        if (jsonObject.has("errorMessage")) {
                            errorMessage = jsonObject.getString("errorMessage");
                        }
                        mIView.showToast(errorMessage);
                        mIView.getActivity().finish();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "SegmentHandler Exception:", e);
            }
        }
    }

    /**
     * Fetches and saves a match for segmentId only when the scope is at least
     * Segment.SegmentScopePrivate.
     */
    private void afterSubSegment() {
        // 只有私有及以上范围的里程碑，才会记录下来
        if (segment.getScope() >= Segment.SegmentScopePrivate) {
            SegmentMatchService.getInstance(mContext).getOneSegmentMatchForSave(segmentId);
        }
    }

    /**
     * The id is turned into a string because removeSegmentMatch takes a String key.
     */
    private void afterRemoveSubSegment() {
        // 移除该里程碑的匹配记录
        SegmentMatchService.getInstance(mContext).removeSegmentMatch(segmentId+"");
    }

    /**
     * The reply comes back later through handler and callback, not from this call; segmentId must
     * already be set by initParam.
     */
    @Override
    public void getSegmentInfo(boolean showLoadingDialog) {
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton",user.getToken()));
        params.add(new RequestParameter("segmentId", String.valueOf(this.segmentId)));
        segmentService.getSegmentInfo(params, showLoadingDialog, true, handler);
    }

    @Override
    public void deleteSegment() {
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton",user.getToken()));
        params.add(new RequestParameter("segmentId", String.valueOf(this.segmentId)));
        segmentService.deleteSegment(params, handler);
    }

    /**
     * The loading dialog shown here is closed by SegmentHandler when the reply arrives, whether it
     * succeeds or fails.
     */
    @Override
    public void toAddSubSegment() {
        mIView.showLoadingDialog(mContext.getString(R.string.user_info_set));
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton",user.getToken()));
        params.add(new RequestParameter("segmentId", String.valueOf(this.segmentId)));
        segmentService.addSubSegment(params, handler);
    }

    @Override
    public void toRemoveSubSegment() {
        mIView.showLoadingDialog(mContext.getString(R.string.user_info_set));
        List<RequestParameter> params = new ArrayList<>();
        params.add(new RequestParameter("ton",user.getToken()));
        params.add(new RequestParameter("segmentId", String.valueOf(this.segmentId)));
        segmentService.removeSubSegment(params, handler);
    }

    /**
     * Needs a loaded segment. A subscribed host only sees a toast and cannot unsubscribe.
     * Otherwise a confirm dialog describes the action, and on unsubscribe it adds an extra tip
     * when scope is 0. A host account id of 0 stands for "no host".
     */
    @Override
    public void onFavoriteClick() {
        long hostAccountId = (segment.getHost() != null) ? segment.getHost().getAccountid() : 0;
        if (segment.isSubed() && user.getAccountid() == hostAccountId) {
            mIView.showToast(mContext.getString(R.string.segment_host_remove_success));
            return;
        }
        String scopeTip = segment.getScope() == 0 ? mContext.getString(R.string.segment_list_remove_tip) : "";
        String msg = !segment.isSubed() ? mContext.getString(R.string.segment_list_sub_description) : (mContext.getString(R.string.segment_list_remove_sub_description) + scopeTip);
        new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setTitle(mContext.getString(R.string.app_tip))
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(mContext.getString(R.string.app_confirm), (dialogInterface, i) -> {
                    // isSubed is read again when the button is pressed, so the action follows the
                    // state at that moment.
                    if (segment.isSubed()) {
                        toRemoveSubSegment();
                    } else {
                        toAddSubSegment();
                    }
                })
                .setNegativeButton(mContext.getString(R.string.app_cancel), (dialogInterface, i) -> dialogInterface.dismiss())
                .show();
    }

    /**
     * Does nothing until a segment with a positive route book id is loaded; the download URL ends
     * with that id, and the detail screen opens read-only under request code 1000.
     */
    @Override
    public void goToRouteBookActivity(Activity activity) {
        if (segment == null || segment.getRefRouteBookId() <= 0) {
            return;
        }
        String url = "https://www.routeshare.example/routebook/download/" + segment.getRefRouteBookId();

        Intent intent = new Intent();
        intent.setClass(mContext, BookDetailActivity.class);
        intent.putExtra("routeBookName", segment.getRouteBookName());
        intent.putExtra("routeBookUrl", url);
        intent.putExtra("isEditable", false);
        intent.putExtra("trackmap","");

        activity.startActivityForResult(intent, 1000);
    }

    @Override
    public void goToBestHistoryActivity(Activity activity) {
        // History opens only if the user has a recorded best result with a positive duration.
        if (userSegmentTopHistory == null || userSegmentTopHistory.getDuration() <= 0) {
            return;
        }

        Intent intent = new Intent();
        intent.setClass(mContext, SegmentOfRecordHistoryActivity.class);
        intent.putExtra("segmentId", segment.getSegmentId());
        activity.startActivity(intent);
    }

    /**
     * Needs a loaded segment; the host id is passed only when a host exists, and the screen opens
     * under request code 100.
     */
    @Override
    public void toCommentActivity(Activity activity) {
        Intent intent = new Intent(activity, SegmentCommentActivity.class);
        intent.putExtra("segmentId", segmentId);
        if (segment.getHost() != null) {
            intent.putExtra("hostAccountId", segment.getHost().getAccountid());
        }
        activity.startActivityForResult(intent, 100);
    }

    /**
     * Uses the user passed in, not the field; age is sent as a string, e.g. 30 becomes "30".
     */
    @Override
    public void goToPersonInfoActivity(User user, Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putLong("friendId", user.getAccountid());
        bundle.putString("age", user.getAge() + "");
        bundle.putString("nickname", user.getNickname());
        bundle.putString("portrait", user.getPortrait());
        bundle.putString("gender", user.getGender());

        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext, PersonInfoActivity.class);
        activity.startActivity(intent);
    }

    @Override
    public void toSegmentIntroActivity(Activity activity) {
        Bundle bundle = new Bundle();
        bundle.putString("url", "https://www.routeshare.example/segment.html");
        Intent intent = new Intent();
        intent.putExtras(bundle);
        intent.setClass(mContext, WebActivity.class);
        activity.startActivity(intent);
    }

    /**
     * Bundle.getLong returns 0 when "segmentId" is absent, so requests would then be sent with id
     * 0.
     */
    @Override
    public void initParam(Bundle bundle) {
        segmentId = bundle.getLong("segmentId");
    }

    @Override
    public void onStart() {

    }

    /**
     * Static with a weak reference, so queued replies do not keep a closed screen's presenter
     * alive; replies after collection are dropped.
     */
    private static class SegmentHandler extends Handler {

        private WeakReference<SegmentInfoPresenter> presenterWeakReference;

        private SegmentHandler(SegmentInfoPresenter presenter) {
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            SegmentInfoPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return;
            }

            presenter.mIView.hideWaitDialog();
            // A null obj means no reply text arrived, so a connection error is shown instead of
            // parsing.
            if (msg.obj == null) {
                presenter.mIView.showToast(presenter.mIView.getActivity().getResources().getString(R.string.net_connect_error));
                return;
            }

            presenter.callback((String) msg.obj);
            super.handleMessage(msg);
        }
    }
}
