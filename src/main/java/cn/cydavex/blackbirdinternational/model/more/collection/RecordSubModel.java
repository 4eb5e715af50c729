/*
 * Serves the subscribed-streams list and kudos toggling for the collection screen, and says
 * whether a stream belongs to the current user. The user is read from LitePal once in the
 * constructor; every request and the ownership check use it. The list can be read cache-first or
 * network-first, and both modes share one cache key per token and page.
 */
package cn.cydavex.blackbirdinternational.model.more.collection;

import cn.cydavex.blackbirdinternational.contract.more.collection.RecordSubContract;
import cn.cydavex.blackbirdinternational.module.home.bean.Stream;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.cache.model.CacheResult;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class RecordSubModel extends BaseModel implements RecordSubContract.IRecordSubModel {

    public static RecordSubModel newInstance() {
        return new RecordSubModel();
    }

    private User user;

    /**
     * Private, so newInstance is the only way in; each instance reads the stored user once here.
     */
    private RecordSubModel(){
        user = LitePal.findFirst(User.class);
    }

    @Override
    public Disposable getStreamsBySubFirst(int page, boolean onFirstCache, SimpleCallBack<CacheResult<String>> callBack) {
        GetRequest request = EasyHttp.get("stream_getSubStreams")
                .params("ton", user.getToken())
                .params("page", String.valueOf(page));
        Disposable disposable;
        // True serves the cached page before the network, useful for an instant first display;
        // false goes to the network first and falls back to the cache.
        if (onFirstCache) {
            // The key is the same in both branches, e.g. page 1 gives the token followed by
            // "stream_getSubStreams1", so the two modes read and write one entry.
            disposable = request.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(user.getToken() + "stream_getSubStreams" + page)
                    .execute(callBack);
        } else {
            disposable = request.cacheMode(CacheMode.FIRSTREMOTE)
                    .cacheKey(user.getToken() + "stream_getSubStreams" + page)
                    .execute(callBack);
        }
        return disposable;
    }

    @Override
    public Disposable onStreamKudos(long streamId, boolean isKudoded, SimpleCallBack<CacheResult<String>> callBack) {
        // The flag names the wanted state: true adds a kudo, false removes one; both send the same
        // token and stream id.
        if(isKudoded){
            return EasyHttp.get("stream_addStreamKudos")
                    .params("ton", user.getToken())
                    .params("streamId", String.valueOf(streamId))
                    .execute(callBack);
        } else {
            return EasyHttp.get("stream_removeStreamKudos")
                    .params("ton", user.getToken())
                    .params("streamId", String.valueOf(streamId))
                    .execute(callBack);
        }
    }

    @Override
    public boolean getIsMy(Stream stream) {
        // Returns false when no user was stored; otherwise the stream is the user's own only when
        // the sender's account id equals the user's, and stream must have a sender.
        if (user != null && user.getAccountid() == stream.getSender().getAccountid()) {
            return true;
        } else {
            return false;
        }
    }
}
