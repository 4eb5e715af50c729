/*
 * Loads the signed-in user's own stream list and toggles kudos on streams. Every request uses the
 * token and account id of the first User row stored by LitePal. That row is read once, when the
 * model is built, and then shared by all methods. Stream requests return an Observable of the raw
 * reply text. Caching is chosen per call, and a cached read and a remote read use the same key.
 */
package cn.cydavex.blackbirdinternational.model.home;

import cn.cydavex.blackbirdinternational.contract.home.HomeMineContract;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;

import org.litepal.LitePal;

public class HomeMineModel extends BaseModel implements HomeMineContract.IHomeMineModel {
    private static final String TAG = "HomeMineModel";
    /**
     * Read once at construction, so a User row must already be stored before getInstance is
     * called. A changed login is only seen by a newly built model.
     */
    private User user = LitePal.findFirst(User.class);

    /**
     * Private so that the only way to get a model is getInstance, which builds a new one and
     * therefore re-reads the stored User.
     */
    private HomeMineModel() {

    }

    public static HomeMineModel getInstance() {
        return new HomeMineModel();
    }


    @Override
    public Observable<String> getStreamsOfAccount(long lastStreamId, boolean isCached) {

        LogUtil.e(TAG, "lastStreamId = " + lastStreamId);
        // lastStreamId is sent as text and also ends the cache key. Each value therefore gets its
        // own cache entry, for example token + "stream_getStreamsOfAccount" + "0" for the value 0.
        GetRequest getRequest = EasyHttp.get("stream_getStreamsOfAccount")
                .params("ton", user.getToken())
                .params("accountId", String.valueOf(user.getAccountid()))
                .params("lastStreamId", String.valueOf(lastStreamId));
        // FIRSTCACHE serves the cached copy when one exists and only goes to the network
        // otherwise. FIRSTREMOTE asks the network first and falls back to the cache if that fails.
        // Because both branches share one key, a fresh remote reply also refreshes what later
        // cached reads return.
        if (isCached) {
            return getRequest.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(user.getToken() + "stream_getStreamsOfAccount" + lastStreamId)//若缓存就Key一样
                    .execute(String.class);
        } else {
            return getRequest.cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(user.getToken() + "stream_getStreamsOfAccount" + lastStreamId)//其他Key一样
                    .execute(String.class);

        }
    }

    /**
     * isKudo picks the endpoint: true adds a kudo, false removes it. Both send the same token and
     * streamId, so the caller must track the current state.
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
     * True when the stream's sender has the same account id as the stored user. Both the stream
     * and its sender must be non-null.
     */
    @Override
    public boolean getIsSelf(Stream stream) {

        return user.getAccountid() == stream.getSender().getAccountid();
    }
}
