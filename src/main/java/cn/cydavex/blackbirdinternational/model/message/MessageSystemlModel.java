/*
 * Loads system messages page by page for the stored user. The user is read from LitePal once in
 * the constructor. Each request sends its token, the page, a fixed start of "0" and the system
 * message type code.
 */
package cn.cydavex.blackbirdinternational.model.message;

import cn.cydavex.blackbirdinternational.contract.message.MessageSystemContract;
import cn.cydavex.blackbirdinternational.module.message.bean.MessageType;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class MessageSystemlModel extends BaseModel implements MessageSystemContract.IMessageSystemModel {


    public static MessageSystemlModel getInstance(){
        return new MessageSystemlModel();
    }

    private User user;

    /**
     * Private constructor; getInstance is the only entry and performs this lookup for every new
     * instance.
     */
    private MessageSystemlModel(){
        user = LitePal.findFirst(User.class);
    }

    @Override
    public Disposable getMessageSystemList(int page,  SimpleCallBack<String> callBack) {
        // The type is sent as the decimal string of MessageType.SYSTEM's code, not as the enum
        // name.
        return EasyHttp.get("message_getSystemMessages")
                .params("ton", user.getToken())
                .params("page", String.valueOf(page))
                .params("start", "0")
                .params("messageType", String.valueOf(MessageType.SYSTEM.getCode()))
                .execute(callBack);
    }
}
