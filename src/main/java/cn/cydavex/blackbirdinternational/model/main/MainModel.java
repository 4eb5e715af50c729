/*
 * Fetches medal and level data from the server for the main screen. Each of the three methods
 * loads the first stored User from the local LitePal database into a field on first use, reads its
 * token, and sends a GET with that token as "ton". Each returns the Disposable so the caller can
 * cancel the request.
 */
package cn.cydavex.blackbirdinternational.model.main;

import cn.cydavex.blackbirdinternational.contract.main.MainContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.callback.SimpleCallBack;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class MainModel extends BaseModel implements MainContract.IMainModel {

    /**
     * Filled on the first call and reused by all three methods, so a token stored later is not
     * seen by this instance.
     */
    private User user;

    /**
     * Despite the name, every call builds a new instance, so nothing is shared between callers.
     */
    public static MainModel getInstance() {
        return new MainModel();
    }

    @Override
    public Disposable checkMedals(SimpleCallBack<String> callBack) {
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        String ton = user.getToken();
        return EasyHttp.get("achieve_getMedals").params("ton", ton).execute(callBack);
    }

    @Override
    public Disposable checkMyMedals(SimpleCallBack<String> callBack) {
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        String ton = user.getToken();
        return EasyHttp.get("achieve_getMyMedals").params("ton", ton).execute(callBack);
    }

    @Override
    public Disposable checkLevel(SimpleCallBack<String> callBack) {
        if (user == null) {
            user = LitePal.findFirst(User.class);
        }
        String ton = user.getToken();
        return EasyHttp.get("achieve_getLevels").params("ton", ton).execute(callBack);
    }
}
