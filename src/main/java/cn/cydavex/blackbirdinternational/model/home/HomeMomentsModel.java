/*
 * Loads the recommended and friends stream lists for the moments screen, toggles kudos, and
 * fetches update info. Like the account stream model, it takes the first stored LitePal User once,
 * when it is built, and uses that user's token in every request. Each list request can read from
 * the cache first or the network first. Its cache key combines the token, the endpoint name and
 * lastStreamId, so the recommended and friends lists never overwrite each other's entries. Every
 * request returns an Observable of the raw reply text.
 */
package cn.cydavex.blackbirdinternational.model.home;

import cn.cydavex.blackbirdinternational.contract.home.HomeMomentsContract;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;

import org.litepal.LitePal;

public class HomeMomentsModel extends BaseModel implements HomeMomentsContract.IHomeMomentsModel {

    private static final String TAG = "HomeMomentsModel";
    /**
     * Filled once during construction, so a User row must exist before getInstance runs. A later
     * login is only picked up by a newly built model.
     */
    private User user = LitePal.findFirst(User.class);

    /**
     * Private so that instances come only from getInstance, which builds a new model and re-reads
     * the stored User each time.
     */
    private HomeMomentsModel() {

    }

    public static HomeMomentsModel getInstance() {
        return new HomeMomentsModel();
    }


    @Override
    public Observable<String> getStreamsByRecommend(long lastStreamId, boolean isCached) {
        LogUtil.e(TAG, "lastStreamId = " + lastStreamId);
        // Only the token and lastStreamId are sent. No account id is included, unlike the account
        // stream list.
        GetRequest getRequest = EasyHttp.get("stream_getStreamsByRecommend")
                .params("ton", user.getToken())
                .params("lastStreamId", String.valueOf(lastStreamId));

        // Both modes share one key. A cached read therefore returns whatever the last successful
        // remote read for this token and lastStreamId stored there.
        if (isCached) {
            return getRequest.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(user.getToken() + "stream_getStreamsByRecommend" + lastStreamId)//若缓存就Key一样
                    .execute(String.class);
        } else {
            return getRequest.cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(user.getToken() + "stream_getStreamsByRecommend" + lastStreamId)//其他Key一样
                    .execute(String.class);

        }
    }

    @Override
    public Observable<String> getStreamsByFriend(long lastStreamId, boolean isCached) {
        LogUtil.e(TAG, "lastStreamId = " + lastStreamId);

        // Built the same way as the recommended list. Only the endpoint name differs, and since
        // that name is part of the key, the two caches stay separate.
        GetRequest getRequest = EasyHttp.get("stream_getStreamsByFriend")
                .params("ton", user.getToken())
                .params("lastStreamId", String.valueOf(lastStreamId));
        // With isCached true, a stored page is served before any request is made. With isCached
        // false, the network is tried first and the cache is used if that fails.
        if (isCached) {
            return getRequest.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(user.getToken() + "stream_getStreamsByFriend" + lastStreamId)//若缓存就Key一样
                    .execute(String.class);
        } else {
            return getRequest.cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(user.getToken() + "stream_getStreamsByFriend" + lastStreamId)//其他Key一样
                    .execute(String.class);

        }
    }


    /**
     * true calls the add endpoint and false calls the remove endpoint. The two requests carry
     * identical parameters.
     */
    @Override
    public Observable<String> onStreamKudos(long streamId, boolean isKudo) {
        if (isKudo) {
            return EasyHttp.get("stream_addStreamKudos")
                    .params("ton", user.getToken())
                    .params("streamId", String.valueOf(streamId))
                    .execute(String.class);
        } else {
            return EasyHttp.get("stream_removeStreamKudos")
                    .params("ton", user.getToken())
                    .params("streamId", String.valueOf(streamId))
                    .execute(String.class);
        }
    }

    /**
     * Sends no cache mode, unlike the list calls, and only the stored user's token.
     */
    @Override
    public Observable<String> getMomentUpdateInfo() {
        return EasyHttp.get("bk_getUserUpdateInfo")
                .params("ton", user.getToken())
                .execute(String.class);
    }

    /**
     * Compares the stored user's account id with the stream sender's. The stream must carry a
     * non-null sender.
     */
    @Override
    public boolean getIsSelf(Stream stream) {
        return user.getAccountid() == stream.getSender().getAccountid();
    }
}
