/*
 * Loads the full medal list and the current user's own medals. Both methods read the token of the
 * first stored User, looked up lazily and then kept, and send it as "ton" in a GET. The callback
 * receives the raw response string.
 */
package cn.cydavex.blackbirdinternational.model.medal;

import cn.cydavex.blackbirdinternational.contract.medal.MedalListContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class MedalListModel extends BaseModel implements MedalListContract.IMedalListModel {
    /**
     * Set by whichever method runs first; both read the token from it afterwards.
     */
    private User user;

    /**
     * Returns a new instance on every call, not a shared one.
     */
    public static MedalListModel getInstance(){
        return new MedalListModel();
    }

    @Override
    public Disposable checkAllMedals(SimpleCallBack<String> callBack) {
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        String ton = user.getToken();
        return EasyHttp.get("achieve_getMedals")
                .params("ton", ton)
                .execute(callBack);
    }

    @Override
    public Disposable checkMyMedals(SimpleCallBack<String> callBack) {
        if(user == null){
            user = LitePal.findFirst(User.class);
        }
        String ton = user.getToken();
        return EasyHttp.get("achieve_getMyMedals")
                .params("ton", ton)
                .execute(callBack);
    }
}
