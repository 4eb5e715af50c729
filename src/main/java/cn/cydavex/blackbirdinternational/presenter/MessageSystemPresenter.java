/*
 * Loads the system-message list one page at a time and passes it to the view. A refresh or
 * load-more first sets `page` and `isLoading`, then asks the model for that page. The shared
 * `simpleCallBack` sends both success and error into `callBack`. `callBack` releases the lock,
 * parses the reply and updates the view. On failure, `showError` moves `page` back one step.
 * Nothing is requested until both a view and a model are attached.
 */
package cn.cydavex.blackbirdinternational.presenter;

import cn.cydavex.blackbirdinternational.contract.message.MessageSystemContract;
import cn.cydavex.blackbirdinternational.model.message.MessageSystemlModel;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Presenter of the system-message list: page 0 on refresh, the next page on load-more, as the
 * other message lists page.
 */
public class MessageSystemPresenter extends MessageSystemContract.AbstractMessageSystemPresenter {
    private static final String TAG = "MessageSystemPresenter";

    /**
     * Only the latest request is kept, so `onDestroy` can cancel the one still running.
     */
    private Disposable disposable;

    /**
     * Page of the request in flight or last answered, where 0 means a refresh. Load-more raises it
     * before asking and `showError` lowers it again. For example, if page 3 fails, `page` is left
     * at 2 and the next load-more asks for 3 again.
     */
    private int page = 0;

    /**
     * One request at a time; refresh and load-more share it.
     */
    private volatile boolean isLoading = false;

    /**
     * Returns a new presenter on every call, so no state is shared between screens.
     */
    public static MessageSystemPresenter getInstance() {
        return new MessageSystemPresenter();
    }

    /**
     * Errors arrive as null and are shown as the error of the current page.
     */
    private SimpleCallBack<String> simpleCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            callBack(null);
        }

        @Override
        public void onSuccess(String messages) {
            callBack(messages);
        }
    };

    @Override
    public MessageSystemContract.IMessageSystemModel getModel() {
        return MessageSystemlModel.getInstance();
    }

    @Override
    public void onStart() {

    }

    @Override
    public void getMessageSystemList() {
        if (mIView == null || mIModel == null) {
            return;
        }
        // A refresh that arrives while another request runs only stops the spinner; the running
        // request's answer is still shown when it comes.
        if (isLoading) {
            mIView.finishRefresh();
            return;
        }
        isLoading = true;
        // Resetting to 0 is what makes `callBack` clear the list and stop the spinner for this
        // answer.
        page = 0;
        disposable = mIModel.getMessageSystemList(page, simpleCallBack);
    }

    @Override
    public void getMessageSystemMore() {
        if (mIView == null || mIModel == null) {
            return;
        }
        // A load-more during a running request is dropped without touching `page`.
        if (isLoading) {
            return;
        }
        isLoading = true;
        page++;
        disposable = mIModel.getMessageSystemList(page, simpleCallBack);
    }

    private void callBack(String json) {
        // The lock is released before the view check, so a detached view cannot leave later
        // requests blocked.
        isLoading = false;
        if (mIView == null || mIModel == null) return;
        // The spinner is stopped before the reply is checked, so it also stops on errors.
        if (page == 0) {
            mIView.finishRefresh();
        }
        if (StringUtil.isEmpty(json)) {
            showError();
            return;
        }
        LogUtil.e(TAG, json);
        try {
            JSONObject jsonObject = new JSONObject(json);
            // `getString` throws when a key is absent. The catch below then treats the reply like
            // a failed request.
            String status = jsonObject.getString("status");
            if ("ok".equals(status)) {
                // `more` is read before the list, so a reply without it fails as a whole even if
                // it carries messages.
                String more = jsonObject.getString("more");
                List<Message> messages = new ArrayList<>();
                JSONArray array = jsonObject.getJSONArray("messages");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    messages.add(Message.parseJSON(array.getJSONObject(i)));
                }
                // A refresh replaces the list only when it brings messages; an empty first page
                // shows the empty view.
                if (messages.size() > 0) {
                    if (page == 0) {
                        mIView.clearData();
                    }
                    mIView.updateContentList(messages);
                } else if (page == 0) {
                    mIView.showEmptyView();
                }
                // Any value other than "NO", including an empty string, leaves load-more
                // available.
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                showError();
            }
        } catch (Exception e) {
            e.printStackTrace();
            showError();
        }
    }

    private void showError() {
        if (page == 0) {
            mIView.showNetworkError();
        } else {
            mIView.showLoadMoreError();
            page--;
        }
    }

    @Override
    public void onDestroy() {
        // After disposal the field is cleared, so a second `onDestroy` does nothing.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
