/*
 * Asks the server about the app version given by the caller, sending the stored user's token with
 * it. The user is looked up lazily on the first check and kept.
 */
package cn.cydavex.blackbirdinternational.model.more;

import cn.cydavex.blackbirdinternational.contract.more.AboutContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class AboutModel extends BaseModel implements AboutContract.IAboutModel {

    public static AboutModel getInstance() {
        return new AboutModel();
    }

    private User user;

    @Override
    public Disposable checkVersion(String version, SimpleCallBack<String> callBack) {
        // The lookup runs only while the field is still null, so later checks reuse the first
        // result.
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        return EasyHttp.get("bk_checkVersion")
                .params("ton", user.getToken())
                .params("v", version)
                .execute(callBack);
    }
}
