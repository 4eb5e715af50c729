/*
 * Loads the paged inbox list and decides where a tapped message leads, based on its numeric type.
 * Mention and reference summaries open MessageDetailActivity with "at" or "ref", system messages
 * open MessageSystemActivity, and chat messages open a profile or a chat depending on which method
 * handles the tap. getMessage reloads from page 0 and getMessageMore asks for the next page; both
 * feed handleGetMessage, which parses messages and updates the view. Screens opened for a result
 * use MESSAGE_REQUEST_CODE, and returning from any of them posts a MessageUpdateEvent on the
 * default EventBus. An isLoading flag allows one request at a time, and onDestroy disposes the
 * last subscription.
 */
package cn.cydavex.blackbirdinternational.presenter.message;

import android.content.Intent;
import android.os.Bundle;

import cn.cydavex.blackbirdinternational.contract.message.MessageContract;
import cn.cydavex.blackbirdinternational.event.message.MessageUpdateEvent;
import cn.cydavex.blackbirdinternational.model.message.MessageModel;
import cn.cydavex.blackbirdinternational.module.message.activity.ChatActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageDetailActivity;
import cn.cydavex.blackbirdinternational.module.message.activity.MessageSystemActivity;
import cn.cydavex.blackbirdinternational.module.message.bean.Message;
import cn.cydavex.blackbirdinternational.module.message.bean.MessageType;
import cn.cydavex.blackbirdinternational.module.user.activity.PersonInfoActivity;
import cn.cydavex.blackbirdinternational.util.DeviceThreeUtil;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;

import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.exception.ApiException;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagePresenter extends MessageContract.AbstractMessagePresenter {
    private static final String TAG = "MessagePresenter";

    /**
     * Shared by every for-result launch in this class, so returning from a chat, detail or system
     * screen all lead to the same update event.
     */
    public static final int MESSAGE_REQUEST_CODE = 1;

    private Disposable disposable;

    /**
     * Set before each request and cleared at the start of handleGetMessage; a second request made
     * in between is ignored.
     */
    private volatile boolean isLoading = false;
    private int page = 0;

    public static MessagePresenter getInstance() {
        return new MessagePresenter();
    }

    @Override
    public MessageContract.IMessageModel getModel() {
        return MessageModel.getInstance();
    }

    @Override
    public void getMessage() {
        // A dropped refresh still stops the refresh indicator.
        if (isLoading) {
            mIView.finishRefresh();
            return;
        }
        isLoading = true;
        page = 0;
        disposable = mIModel.getMessage(page, getMessageCallBack);
    }

    @Override
    public void getMessageMore() {
        if (isLoading) return;
        isLoading = true;
        // Advanced before the reply arrives; handleGetMessage steps it back when the page fails to
        // load.
        page++;
        disposable = mIModel.getMessage(page, getMessageCallBack);
    }

    private SimpleCallBack<String> getMessageCallBack = new SimpleCallBack<String>() {
        @Override
        public void onError(ApiException e) {
            handleGetMessage(null);
        }

        @Override
        public void onSuccess(String s) {
            handleGetMessage(s);
        }
    };

    /**
     * Reads page to tell a refresh (0) from a load-more. Unlike the detail presenter,
     * finishRefresh is called inside each page-0 branch instead of once at the top.
     */
    private void handleGetMessage(String response) {
        isLoading = false;
        if (StringUtil.isEmpty(response)) {
            if (page == 0) {
                mIView.showNetworkError();
                mIView.finishRefresh();
            } else {
                page--;
                mIView.showLoadMoreError();
            }
            return;
        }
        LogUtil.e(TAG, response);

        try {
            JSONObject jsonObjectSub = new JSONObject(response);
            String status = jsonObjectSub.getString("status");
            if ("ok".equals(status)) {
                String more = null;
                // "more" is optional here; when it is absent it stays null, which never equals
                // "NO", so load-more stays enabled.
                if (jsonObjectSub.has("more")) {
                    more = jsonObjectSub.getString("more");
                }
                // "messages" is required; if it is missing, JSONException is thrown and the load
                // counts as failed.
                JSONArray array = jsonObjectSub.getJSONArray("messages");
                List<Message> message = new ArrayList<Message>();
                DeviceThreeUtil.getLocalTimeZone();

                int length = array.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    // Messages are parsed in array order, so the view receives them in the order
                    // the server sent them.
                    message.add(Message.parseJSON(jsonObject));
                }

                // The list is cleared only when a refresh brings items; an empty refresh shows the
                // empty view and keeps the old rows.
                if (message.size() > 0) {
                    if (page == 0) {
                        mIView.clearData();
                        mIView.finishRefresh();
                    }
                    mIView.updateContentList(message);
                } else {
                    if (page == 0) {
                        mIView.showEmptyView();
                        mIView.finishRefresh();
                    }
                }
                if ("NO".equals(more)) {
                    mIView.showNoMoreData();
                }
            } else {
                if (page == 0) {
                    mIView.showNetworkError();
                    mIView.finishRefresh();
                } else {
                    page--;
                    mIView.showLoadMoreError();
                }
            }
        } catch (JSONException e) {
            // Only JSONException is caught here; a malformed reply is reported like a network
            // error on refresh or a load-more error otherwise.
            if (page == 0) {
                mIView.showNetworkError();
                mIView.finishRefresh();
            } else {
                page--;
                mIView.showLoadMoreError();
            }
        }
    }

    @Override
    public void onStart() {

    }

    @Override
    public void goToPersonInfoActivity(MessageActivity activity, Message message) {
        if (mIView == null) {
            return;
        }
        // Types that match no branch below open nothing.
        int type = message.getType();
        // 0: chat, 10: mention, 11: reference
        if (type == 0) {
            if (message.getSender() == null) return;
            Bundle bundle = new Bundle();
            // The sender's account id arrives as text and is parsed to a long, so a non-numeric id
            // throws NumberFormatException here.
            bundle.putLong("friendId", Long.parseLong(message.getSender().getAccountId()));
            bundle.putString("age", String.valueOf(message.getSender().getAge()));
            bundle.putString("nickname", message.getSender().getNickname());
            bundle.putString("portrait", message.getSender().getPortrait());
            bundle.putString("gender", message.getSender().getGender());
            // "from" is set explicitly to null.
            bundle.putString("from", null);
            mIView.startNewActivity(PersonInfoActivity.class, bundle);
        } else if (type == 10) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "at");
            mIView.startNewActivityForResult(MessageDetailActivity.class, bundle, MESSAGE_REQUEST_CODE);
        } else if (type == 11) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "ref");
            mIView.startNewActivityForResult(MessageDetailActivity.class, bundle, MESSAGE_REQUEST_CODE);
        } else if(type == MessageType.SYSTEM.getCode()) {
            mIView.startNewActivityForResult(MessageSystemActivity.class, MESSAGE_REQUEST_CODE);
        }
    }

    @Override
    public void goToMessageDetailActivity(MessageActivity activity, Message message) {
        if (mIView == null) {
            return;
        }
        int type = message.getType();
        // 0: chat, 10: mention, 11: reference
        if (type == 0) {
            if (message.getSender() == null) return;
            Bundle bundle = new Bundle();
            bundle.putLong("friendId", Long.parseLong(message.getSender().getAccountId()));
            // The chat screen receives the type as an int (0), while the detail screen receives a
            // string ("at" or "ref") under the same key.
            bundle.putInt("type", type);
            bundle.putString("nickname", message.getSender().getNickname());
            mIView.startNewActivityForResult(ChatActivity.class, bundle, MESSAGE_REQUEST_CODE);
        } else if (type == 10) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "at");
            mIView.startNewActivityForResult(MessageDetailActivity.class, bundle, MESSAGE_REQUEST_CODE);
        } else if (type == 11) {
            Bundle bundle = new Bundle();
            bundle.putString("type", "ref");
            mIView.startNewActivityForResult(MessageDetailActivity.class, bundle, MESSAGE_REQUEST_CODE);
        } else if(type == MessageType.SYSTEM.getCode()) {
            mIView.startNewActivityForResult(MessageSystemActivity.class, MESSAGE_REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(MessageActivity activity, int requestCode, int resultCode, Intent data){
        // resultCode and data are ignored, so cancelling or finishing the opened screen both post
        // a type 0 update event.
        if (requestCode == MESSAGE_REQUEST_CODE){
            MessageUpdateEvent messageUpdateEvent = new MessageUpdateEvent();
            messageUpdateEvent.setType(0);
            EventBus.getDefault().post(messageUpdateEvent);
        }
    }

    @Override
    public void onDestroy() {
        // Disposes only the latest request's subscription, so a reply still pending at teardown is
        // not delivered to the view.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
