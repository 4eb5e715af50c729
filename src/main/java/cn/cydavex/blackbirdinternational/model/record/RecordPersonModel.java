/*
 * Fetches a person's profile and stream list, and adds or removes kudos on a stream, each with one
 * EasyHttp GET. The profile read reports through a callback and returns a Disposable. The stream
 * list and kudos calls return an Observable of raw response text. The caller supplies the token on
 * every call, and the class keeps no state.
 */
package cn.cydavex.blackbirdinternational.model.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordPersonContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.blackbirdinternational.util.StringUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public class RecordPersonModel extends BaseModel implements RecordPersonContract.IRecordPersonModel {
    private static final String TAG = "RecordPersonModel";

    public static RecordPersonModel newInstance() {
        return new RecordPersonModel();
    }

    @Override
    public Disposable getUserInfo(String ton, long friendId, SimpleCallBack<CacheResult<String>> callBack) {
        // Cache-first, so a response stored under this key is delivered before the network is
        // tried. The key joins token, endpoint name and friendId, so token "t" with friendId 42
        // gives "tuser_getUserInfoDetail42".
        return EasyHttp.get("user_getUserInfoDetail")
                .params("ton", ton)
                .params("isCapMedalOnly", "Y")
                .params("friendId", String.valueOf(friendId))
                .cacheMode(CacheMode.FIRSTCACHE)
                .cacheKey(ton + "user_getUserInfoDetail" + friendId)
                .params("isCapMedalOnly", "Y")
                .execute(callBack);
    }

    @Override
    public Observable<String> getStreamsOfAccount(long lastStreamId, boolean fromCache, long friendId, User user, String startTime, String endTime) {
        LogUtil.e(TAG, "lastStreamId = " + lastStreamId);
        // friendId is sent as accountId, and the token is read from user, so user must be
        // non-null.
        GetRequest request = EasyHttp.get("stream_getStreamsOfAccount")
                .params("ton", user.getToken())
                .params("accountId", String.valueOf(friendId))
                .params("lastStreamId", String.valueOf(lastStreamId));
        // The range is sent only when both bounds are non-empty. The cache key below still
        // includes whatever was passed, so null bounds put "_null_null_" into it.
        if (!StringUtil.isEmpty(startTime) && !StringUtil.isEmpty(endTime)){
            request.params("startTime",startTime).params("endTime",endTime);
        }
        // Both branches use the same cache key, so a remote result refreshes the entry that a
        // later cache-first read returns. The key includes friendId and the time range, so lists
        // for different accounts or ranges with the same lastStreamId keep separate entries.
        String cacheKey = user.getToken() + "stream_getStreamsOfAccount" + friendId + "_" + startTime
                + "_" + endTime + "_" + lastStreamId + "PersonRecord";
        // FIRSTCACHE serves a stored entry before going to the network. FIRSTREMOTE asks the
        // network first and falls back to the stored entry when the request fails.
        if (fromCache) {
            return request.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(cacheKey)
                    .execute(String.class);
        }
        return request.cacheMode(CacheMode.FIRSTREMOTE)
                .cacheKey(cacheKey)
                .execute(String.class);

    }

    /**
     * 用户点赞，取消点赞
     *
     * @param streamId
     * @param like     true  点赞
     *                 false 取消点赞
     * @return
     */
    @Override
    public Observable<String> onStreamKudos(long streamId, boolean like, String ton) {
        // true goes to the add endpoint and false to the remove endpoint. Both send the same two
        // parameters, and neither is cached.
        if (like) {
            return EasyHttp.get("stream_addStreamKudos")
                    .params("ton", ton)
                    .params("streamId", String.valueOf(streamId))
                    .execute(String.class);
        }
        return EasyHttp.get("stream_removeStreamKudos")
                .params("ton", ton)
                .params("streamId", String.valueOf(streamId))
                .execute(String.class);

    }


}
