/*
 * Loads the current user's message list page by page. The user is read once at construction and
 * its token is sent with each request. Results come from the network first and from a per-page
 * cache otherwise.
 */
package cn.cydavex.blackbirdinternational.model.message;

import cn.cydavex.blackbirdinternational.contract.message.MessageContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class MessageModel extends BaseModel implements MessageContract.IMessageModel {

    public static MessageModel getInstance() {
        return new MessageModel();
    }

    private User user;

    private MessageModel(){
        user = LitePal.findFirst(User.class);
    }

    @Override
    public Disposable getMessage(int page, SimpleCallBack<String> callBack) {
        // The cache key is token, then page, then name, e.g. page 2 gives the token followed by
        // "2message_getUserMessage", so each page is cached apart.
        return EasyHttp.get("message_getUserMessage")
                .params("ton", user.getToken())
                .params("page", String.valueOf(page))
                .cacheMode(CacheMode.FIRSTREMOTE)
                .cacheKey(user.getToken() + page + "message_getUserMessage")
                .execute(callBack);
    }
}
