/*
 * Groups requests about one user: the detailed profile (as an Observable or through a callback),
 * adding or removing that user as a friend, and changing the head picture. Each request sends the
 * token the caller passes as "ton", and the model keeps no state. Both profile calls ask only for
 * capped medals and use the same cache key for a given token and user. So a response stored by one
 * of them can be read by the other.
 */
package cn.cydavex.blackbirdinternational.model.user;

import cn.cydavex.blackbirdinternational.contract.user.PersonInfoContract;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class PersonInfoModel extends BaseModel implements PersonInfoContract.IPersonInfoModel {

    public static PersonInfoModel getInstance(){
        return  new PersonInfoModel();
    }

    @Override
    public Observable<String> getUserInfoDetail(long userId, String token, boolean clearCache) {
        // The parameters are set once here; the two branches below differ only in cache mode.
        GetRequest getRequest=EasyHttp.get("user_getUserInfoDetail")
                .params("ton",token)
                .params("isCapMedalOnly","Y")
                .params("friendId",String.valueOf(userId));
        // When clearCache is true, the cached copy is read first and the network is used only if
        // there is none. When it is false, the network is tried first and the cache is the
        // fallback. Key example: token "t" and user 7 give "tuser_getUserInfoDetail7".
        if(clearCache){
            return getRequest
                    .cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(token+"user_getUserInfoDetail"+userId)
                    .execute(String.class);
        }else{
            return getRequest
                    .cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(token+"user_getUserInfoDetail"+userId)
                    .execute(String.class);
        }
    }


    /**
     * Always reads the cache first, under the same key as getUserInfoDetail for this token and
     * user.
     */
    @Override
    public Disposable getUserInfoDetailCallBack(long userId, String token, SimpleCallBack<CacheResult<String>> resultSimpleCallBack) {
        return EasyHttp.get("user_getUserInfoDetail")
                .params("ton",token)
                .params("isCapMedalOnly","Y")
                .params("friendId",String.valueOf(userId))
                .cacheMode(CacheMode.FIRSTCACHE)
                .cacheKey(token+"user_getUserInfoDetail"+userId)
                .execute(resultSimpleCallBack);
    }

    @Override
    public Disposable removeFriend(String token, long id,SimpleCallBack<String> simpleCallBack) {
        return EasyHttp.get("user_removeFriend")
                .params("ton",token)
                .params("friendId",String.valueOf(id))
                .execute(simpleCallBack);

    }

    @Override
    public Disposable addFriend(String token, long id,SimpleCallBack<String> simpleCallBack) {
        return EasyHttp.get("user_addFriend")
                .params("ton",token)
                .params("friendId",String.valueOf(id))
                .execute(simpleCallBack);

    }

    /**
     * Sends the picture value as it is given, as a GET query parameter.
     */
    @Override
    public Disposable updateHeadPicture(String headPicture, String ton, SimpleCallBack<String> simpleCallBack) {
        return EasyHttp.get("bk_updateHeadPicture")
                .params("ton",ton)
                .params("headPicture",headPicture)
                .execute(simpleCallBack);
    }
}
