/*
 * Wraps the stream-detail requests: loading a stream and its record, paging comments, sending and
 * deleting comments, reporting, setting track visibility, subscribing and kudos. Each request is a
 * GET signed with the token of the User read when the object is built. The two loads return an
 * Observable of raw text. Every other method takes a SimpleCallBack and returns its Disposable, so
 * the caller can cancel it.
 */
package cn.cydavex.blackbirdinternational.model.record;

import cn.cydavex.blackbirdinternational.contract.record.RecordTrackContract;
import cn.cydavex.blackbirdinternational.module.user.bean.User;
import cn.cydavex.blackbirdinternational.util.LogUtil;
import cn.cydavex.sdk.base.BaseModel;

import com.zhouyou.http.EasyHttp;
import com.zhouyou.http.cache.model.CacheMode;
import com.zhouyou.http.callback.SimpleCallBack;
import com.zhouyou.http.request.GetRequest;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import org.litepal.LitePal;

public class RecordTrackModel extends BaseModel implements RecordTrackContract.IRecordTrackModel {
    private static final String TAG = "RecordTrackModel";
    /**
     * The first stored User, read once in the private constructor. Every method reads its token,
     * so a User row must exist before getInstance is called, and later changes reach only new
     * instances.
     */
    private User user;

    public static RecordTrackModel getInstance() {
        return new RecordTrackModel();
    }

    private RecordTrackModel() {
        user = LitePal.findFirst(User.class);
    }

    @Override
    public Observable<String> getStream(long streamId) {
        LogUtil.e(TAG, "streamId = " + streamId);
        // Network-first, so the cached entry, keyed by token and streamId, is used only as a
        // fallback.
        return EasyHttp.get("bk_getOneStream")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .cacheMode(CacheMode.FIRSTREMOTE)
                .cacheKey(user.getToken() + "bk_getOneStream" + streamId)
                .execute(String.class);
    }

    @Override
    public Observable<String> getRecord(long recordId, boolean fromCache) {
        LogUtil.e(TAG, "recordId = " + recordId);
        GetRequest request = EasyHttp.get("bk_getOneRecord")
                .params("ton", user.getToken())
                .params("recordId", String.valueOf(recordId));
        // fromCache chooses cache-first or network-first. Both paths write the same key, so token
        // "t" with recordId 7 gives "tbk_getOneRecord7", whichever path is taken.
        if (fromCache) {
            return request.cacheMode(CacheMode.FIRSTCACHE)
                    .cacheKey(user.getToken() + "bk_getOneRecord" + recordId)
                    .execute(String.class);
        }
        return request.cacheMode(CacheMode.FIRSTREMOTE)
                .cacheKey(user.getToken() + "bk_getOneRecord" + recordId)
                .execute(String.class);
    }

    /**
     * 获取comment数据列表
     *
     * @param page
     * @param streamId
     * @param callBack
     * @return
     */
    @Override
    public Disposable getCommentsMore(int page, long streamId, SimpleCallBack<String> callBack) {
        // Comments are not cached, and start is always sent as "0"; only page changes between
        // calls.
        return EasyHttp.get("bk_getCommentsMore")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .params("page", String.valueOf(page))
                .params("start", "0")
                .execute(callBack);
    }

    @Override
    public Disposable sendComment(String commentText, long streamId, String atList, String pictureUrl, SimpleCallBack<String> callBack) {
        // A null mention list is sent as an empty string. commentText and pictureUrl are passed
        // through unchanged.
        if (null == atList) {
            atList = "";
        }
        return EasyHttp.get("bk_sendComment")
                .params("ton", user.getToken())
                .params("comment", commentText)
                .params("imagePath", pictureUrl)
                .params("streamId", String.valueOf(streamId))
                .params("atlist", atList)
                .execute(callBack);
    }

    /**
     * 删除评论
     *
     * @param commentId
     * @param callBack
     * @return
     */
    @Override
    public Disposable deleteComment(long commentId, SimpleCallBack<String> callBack) {
        return EasyHttp.get("bk_deleteComment")
                .params("ton", user.getToken())
                .params("commentId", String.valueOf(commentId))
                .execute(callBack);
    }

    @Override
    public Disposable reportStream(long streamId, String title, String text, SimpleCallBack<String> callBack) {
        // Sends an empty commentId, with title as reportCause and text as reportMem.
        return EasyHttp.get("bk_sendReport")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .params("commentId", "")
                .params("reportCause", title)
                .params("reportMem", text)
                .execute(callBack);

    }

    @Override
    public Disposable setShowTrack(long streamId, int isShowTrack, SimpleCallBack<String> callBack) {
        return EasyHttp.get("bk_setShowTrack")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .params("isShowTrack", String.valueOf(isShowTrack))
                .execute(callBack);
    }

    @Override
    public Disposable subStream(long streamId, SimpleCallBack<String> callBack) {
        // Subscribing and unsubscribing use separate endpoints that take only the token and
        // streamId, and neither is cached.
        return EasyHttp.get("stream_addSubStream")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .execute(callBack);
    }

    @Override
    public Disposable unSubStream(long streamId, SimpleCallBack<String> callBack) {
        return EasyHttp.get("stream_removeSubStream")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .execute(callBack);
    }

    @Override
    public Disposable deleteStream(long streamId, SimpleCallBack<String> callBack) {
        return EasyHttp.get("bk_deleteStream")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .execute(callBack);
    }

    @Override
    public Disposable onKudosClick(long streamId, String kudosFlag, SimpleCallBack<String> callBack) {
        // kudosFlag is the current state. "Y" sends a removal, and any other value, null included,
        // adds a kudos, since "Y".equals accepts null.
        if ("Y".equals(kudosFlag)) {
            return EasyHttp.get("stream_removeStreamKudos")
                    .params("ton", user.getToken())
                    .params("streamId", String.valueOf(streamId))
                    .execute(callBack);
        }

        return EasyHttp.get("stream_addStreamKudos")
                .params("ton", user.getToken())
                .params("streamId", String.valueOf(streamId))
                .execute(callBack);
    }

}
