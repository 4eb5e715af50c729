/*
 * Sends home-screen requests for user info, unread messages, levels, medals, device token and
 * version checks. Unlike the other home models, it stores no User. Each call receives the user or
 * token it needs, so one instance can serve any account. getUserInfo returns an Observable and
 * supports cache modes. The other methods pass the raw text reply to a SimpleCallBack and return
 * the Disposable, which the caller can use to cancel the request.
 */
package cn.cydavex.blackbirdinternational.model.home;

import cn.cydavex.blackbirdinternational.contract.home.HomeContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class HomeModel extends BaseModel implements HomeContract.IHomeModel {

    public static HomeModel getInstance() {
        return new HomeModel();
    }

    @Override
    public Observable<String> getUserInfo(boolean isCached, User user) {

        // The user's own account id is sent as friendId, so this fetches the caller's own profile.
        GetRequest getRequest = EasyHttp.get("bk_getUserInfo")
                .params("ton", user.getToken())
                .params("friendId", String.valueOf(user.getAccountid()));
        // Both branches share the key "bk_getUserInfo" + token + account id. With isCached true, a
        // stored copy is returned without a request. With isCached false, the network is tried
        // first and the cache is used if that fails.
        if (isCached) {
            return getRequest.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey("bk_getUserInfo" + user.getToken() + user.getAccountid())//若缓存就Key一样
                    .execute(String.class);
        } else {
            return getRequest.cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey("bk_getUserInfo" + user.getToken() + user.getAccountid())//其他Key一样
                    .execute(String.class);

        }
    }

    /**
     * Only the token is sent. The returned Disposable lets the caller drop the callback if it
     * leaves before the reply arrives.
     */
    @Override
    public Disposable getUnReadMessage(SimpleCallBack<String> callBack,User user) {
        return EasyHttp.get("message_getUnreadMessageSimple")
                .params("ton", user.getToken())
                .execute(callBack);
    }

    /**
     * Only the token is sent, so which message counts as last is decided entirely by the server.
     */
    @Override
    public Disposable readLastSystemMessage(SimpleCallBack<String> callBack,User user) {
        return EasyHttp.get("message_readLastSystemMessage")
                .params("ton", user.getToken())
                .execute(callBack);
    }

    /**
     * level is sent as text under newLevel, for example 3 becomes "3".
     */
    @Override
    public Disposable requestLevel(User user, int level, SimpleCallBack<String> callBack) {
        return EasyHttp.get("achieve_requestNewLevel")
                .params("ton", user.getToken())
                .params("newLevel", String.valueOf(level))
                .execute(callBack);

    }

    /**
     * Same shape as requestLevel, but the number goes under the name level instead of newLevel.
     */
    @Override
    public Disposable getHistoryLevel(User user, int level, SimpleCallBack<String> callBack) {
        return EasyHttp.get("achieve_getLevelHistory")
                .params("ton", user.getToken())
                .params("level", String.valueOf(level))
                .execute(callBack);
    }

    @Override
    public Disposable checkMyMedals(User user, SimpleCallBack<String> callBack) {
        return EasyHttp.get("achieve_getMyMedals")
                .params("ton", user.getToken())
                .execute(callBack);
    }

    /**
     * The device token travels under the parameter name code, not under its own name. The ton
     * value is passed in directly rather than taken from a User.
     */
    @Override
    public Disposable setDeviceToken(String deviceToken,String ton,SimpleCallBack<String> callBack) {
        return EasyHttp.get("bk_setDeviceToken")
                .params("ton", ton)
                .params("code", deviceToken)
                .execute(callBack);
    }

    /**
     * v is passed through unchanged. Any comparison with the newest version happens on the server,
     * and the result is read from callBack.
     */
    @Override
    public Disposable checkVersion(String v, String ton, SimpleCallBack<String> callBack) {
        return EasyHttp.get("bk_checkVersion")
                .params("ton", ton)
                .params("v", v)
                .execute(callBack);
    }

}
