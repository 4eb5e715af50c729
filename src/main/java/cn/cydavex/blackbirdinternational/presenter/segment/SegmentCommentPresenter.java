/*
 * Presenter for segment comments that sends service replies through a callback that parses the
 * reply JSON. A static Handler holds the presenter weakly, hides the wait dialog, shows a
 * network-error toast when a message carries no text, and otherwise passes the text to callback.
 * The HTTP callback object sends both success bodies and error messages down the same path.
 */
package cn.cydavex.blackbirdinternational.presenter.segment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import cn.cydavex.blackbirdinternational.R;
import cn.cydavex.blackbirdinternational.contract.segment.SegmentCommentContract;
import cn.cydavex.blackbirdinternational.model.segment.SegmentCommentModel;
import cn.cydavex.blackbirdinternational.module.segment.service.SegmentService;
import cn.cydavex.blackbirdinternational.module.segment.service.impl.SegmentServiceImpl;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import java.lang.ref.WeakReference;

import org.json.JSONObject;
import org.litepal.LitePal;

public class SegmentCommentPresenter extends SegmentCommentContract.AbstractSegmentCommentPresenter {

    private Context mContext;
    private SegmentService segmentService;
    private SegmentCommentHandler handler;

    private User user;

    private static String TAG = "SegmentCommentPresenter";

    /**
     * The user field has no initializer, so it is still null here and the first stored User is
     * always loaded from LitePal.
     */
    public SegmentCommentPresenter(Context context) {
        this.mContext = context;
        this.segmentService = new SegmentServiceImpl(context);
        this.handler = new SegmentCommentHandler(this);
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
    }

    @Override
    public SegmentCommentContract.ISegmentCommentModel getModel() {
        return  SegmentCommentModel.newInstance();
    }

    public static SegmentCommentPresenter newInstance(Context context) {
        return new SegmentCommentPresenter(context);
    }

    /**
     * Loads the user again if it is still null, for example when nothing was stored at
     * construction time.
     */
    private User getUser(){
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        return user;
    }

    /**
     * Errors and successes share one path: on error the exception message goes to callback and is
     * parsed as JSON like a reply.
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
     * Reads "status" and "func" from the reply; getString throws when a key is missing or the text
     * is not JSON, and that is caught and logged.
     */
    private void callback(String response) {
        if (!StringUtil.isEmpty(response)) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                jsonObject.getString("status");
                jsonObject.getString("func");
            } catch (Exception e) {
                LogUtil.e(TAG, "SegmentHandler Exception:", e);
            }
        }
    }

    @Override
    public void onStart() {

    }

    /**
     * Static, holding the presenter only weakly, so pending messages do not keep a closed screen's
     * presenter in memory.
     */
    private static class SegmentCommentHandler extends Handler {

        private WeakReference<SegmentCommentPresenter> presenterWeakReference;

        private SegmentCommentHandler(SegmentCommentPresenter presenter) {
            presenterWeakReference = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            // Drops the message once the presenter has been garbage collected.
            SegmentCommentPresenter presenter = presenterWeakReference.get();
            if (presenter == null) {
                return;
            }

            // The dialog is hidden before any check, so it closes on failure as well as on
            // success.
            presenter.mIView.hideWaitDialog();
            // A null obj means the request produced no reply text, which is reported as a
            // connection error.
            if (msg.obj == null) {
                presenter.mIView.showToast(presenter.mIView.getActivity().getResources().getString(R.string.net_connect_error));
                return;
            }

            presenter.callback((String) msg.obj);
            super.handleMessage(msg);
        }
    }
}
