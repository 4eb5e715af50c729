/*
 * Loads a page of streams for the message detail view, choosing between two endpoints by message
 * type. The user is read from LitePal once when the model is built and its token is sent with each
 * request.
 */
package cn.cydavex.blackbirdinternational.model.message;

import cn.cydavex.blackbirdinternational.contract.message.MessageDetailContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class MessageDetailModel extends BaseModel implements MessageDetailContract.IMessageDetailModel {

    public static MessageDetailModel getInstance() {
        return new MessageDetailModel();
    }

    private User user;

    /**
     * Private, so getInstance is the only way to create one; the user lookup happens here, once
     * per instance.
     */
    private MessageDetailModel(){
        user = LitePal.findFirst(User.class);
    }

    @Override
    public Disposable getMessageDetailList(int page, String messageType, final SimpleCallBack<String> callBack) {
        GetRequest request;
        // Only the exact string "at" picks the at-streams endpoint; any other value, null
        // included, selects the ref-streams one.
        if("at".equals(messageType)){
            request = EasyHttp.get("bk_getAtStreams");
        } else {
            request = EasyHttp.get("bk_getRefStreams");
        }
        // Both endpoints get the same parameters, with "start" fixed at "0" and only the page
        // varying.
        return request.params("ton", user.getToken())
                .params("page", String.valueOf(page))
                .params("start", "0")
                .execute(callBack);
    }
}
