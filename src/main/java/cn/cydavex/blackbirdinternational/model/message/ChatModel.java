/*
 * Loads the chat history with one friend and posts new messages to them. Unlike most models here
 * it keeps no User; the caller passes the user or the token into each call. Both methods return
 * the Disposable of the running request.
 */
package cn.cydavex.blackbirdinternational.model.message;

import cn.cydavex.blackbirdinternational.contract.message.ChatContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

public class ChatModel extends BaseModel implements ChatContract.IChatModel {
    public static ChatModel getInstance() {
        return new ChatModel();
    }

    /**
     * Numeric arguments are sent as decimal strings; id goes out as lastMessageId, alongside the
     * page number and friend id.
     */
    @Override
    public Disposable getUserMessageWithOneFriend(User user, int page, long friendId, long id, SimpleCallBack<String> callBack) {
        //根据好友id获取与好友之间的所有聊天消息
        return EasyHttp.get("message_getUserPrivateMessageWithOneFriend")
                .params("ton", user.getToken())
                .params("page", String.valueOf(page))
                .params("friendId", String.valueOf(friendId))
                .params("lastMessageId", String.valueOf(id))
                .execute(callBack);
    }

    @Override
    public Disposable sendMessageToServer(String title, String content, long friendId, String ton, SimpleCallBack<String> callBack) {
        // Uses POST rather than GET; title is sent as "message" and content as "messageParam", so
        // callers must pass them in that order.
        return EasyHttp.post("message_sendMessageV2")
                .params("ton", ton)
                .params("message", title)
                .params("friendId", String.valueOf(friendId))
                .params("messageParam", content)
                .execute(callBack);
    }
}
